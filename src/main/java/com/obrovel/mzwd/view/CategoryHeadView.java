/*
 * Header view for a category. It inflates a fixed layout, keeps references to its image, texts and
 * check box, and fills the name and question count from a JSON object.
 */
package com.obrovel.mzwd.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrovel.mzwd.R;

import org.json.JSONObject;

public class CategoryHeadView extends RelativeLayout {
	
	RoundCornerImageView imageView;
	TextView name;
	TextView content;
	TextView questionNumber;
	TextView watchNumber;
	CheckBox watchCheckBox;
	
	
	private String TAG = "==CategoryHeadView==";

	public CategoryHeadView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		// Inflated with no parent, so the root's XML layout params are dropped; the next line
		// supplies full width and wrapped height instead.
		RelativeLayout rootLayout = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.category_head_view, null);
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(rootLayout);
		imageView = (RoundCornerImageView) rootLayout.findViewById(R.id.image_category_head_view);
		name = (TextView) rootLayout.findViewById(R.id.name_category_head_view);
		content = (TextView) rootLayout.findViewById(R.id.content_category_head_view);
		questionNumber = (TextView) rootLayout.findViewById(R.id.question_number_category_head_view);
		watchNumber = (TextView) rootLayout.findViewById(R.id.watch_number_category_head_view);
		watchCheckBox = (CheckBox) rootLayout.findViewById(R.id.watch_checkbox_category_head_view);
		// Fires on both checking and unchecking, including changes made from code, and routes
		// every change to watch().
		watchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				watch();
			}
		});
	}
		
	/**
	 * 设置内容
	 */
	public void setContent(JSONObject jsonObject){
		// optString yields an empty string for a missing key, so an absent field shows as blank
		// text. The remaining views keep whatever the layout gives them.
		name.setText(jsonObject.optString("name"));
		questionNumber.setText(jsonObject.optString("total"));
	}
	
	private void watch() {
		
	}
	
}
