/*
 * Builds one tab page chosen by the label passed to its constructor: five labels give a
 * NewQuestionView with a type code, and "圈子" gives a CategoryView. refresh and Meunrefresh forward
 * to the question view. On the "问答" page, onStart and onStop start and stop its egg-winner
 * display.
 */
package com.obrovel.mzwd.frame;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrovel.mzwd.view.CategoryView;
import com.obrovel.mzwd.view.NewQuestionView;

/** 
 * 这个Fragment只代表内容界面中的内容部分 
 */ 
@SuppressLint("ValidFragment")
public class ContentFragment extends Fragment{

	private static final String TAG = "ContentFragment";  
	
	private String text = null;
	CategoryView cf;  
	NewQuestionView nqv;
	/**
	 * Leaves text null, and onCreateView and onStart call text.equals, so the page must be made
	 * with the String constructor.
	 */
	public ContentFragment() { 
		super();
	}
	
	public ContentFragment(String text){
		super();
		this.text = text;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps text across configuration changes, since the retained
		// fragment is not rebuilt.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		
		// A label matching none of the six cases returns a null view, so the page has no content.
		if(text.equals("问答")){
			nqv = new NewQuestionView(getActivity(),"0");
			rootView = nqv;
		}
		
		if(text.equals("圈子")){
			cf = new CategoryView(getActivity());
			rootView = cf;
		}
		
		if(text.equals("热门")){
			nqv = new NewQuestionView(getActivity(),"2");
			rootView = nqv;
		}
		
		if(text.equals("抢答")){
			nqv = new NewQuestionView(getActivity(),"3");
			rootView = nqv;
		}
		
		if(text.equals("秀")){
			nqv = new NewQuestionView(getActivity(),"6");
			rootView = nqv;
		}
		
		if(text.equals("私房话")){
			nqv = new NewQuestionView(getActivity(),"7");
			rootView = nqv;
		}
		
		return rootView;
	}  
	
	/**
	 * Needs nqv, which is null on the "圈子" page and before onCreateView runs.
	 */
	public void refresh(){
		nqv.refresh();
	}
	
	public void Meunrefresh(){
		nqv.Meunrefresh();
	}

	public String getText() {
		return text;
	}
	
	@Override
	public void onDestroy() { 
		super.onDestroy();
	}
 
	@Override
	public void onDetach() { 
		super.onDetach(); 
	}

	@Override
	public void onResume() { 
		super.onResume() ;
	}
	
	@Override
	public void onStart() { 
		// Only the "问答" page runs this, and only once its view exists.
		if(text.equals("问答")){
			if(nqv!=null){
			startShowEggWinner();
			}
		}
		super.onStart();
	}
	
	@Override
	public void onStop() { 
		if(text.equals("问答")){
			if(nqv!=null){
			stopShowEggWinner();
			}
		}
		super.onStop();
	}

	private void startShowEggWinner() {
		   nqv.startShowEggWinnerView(600, 60);
	}

	private void stopShowEggWinner() {
	    nqv.stopShowEggWinnerView();
	}
}
