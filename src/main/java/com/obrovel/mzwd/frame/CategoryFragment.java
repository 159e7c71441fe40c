/*
 * Shows a progress dialog and downloads the category list as a JSON array. It turns each element
 * into a CategoryEntity, adds one CategoryItem view per entity to a vertical layout, then closes
 * the dialog. onCreate starts the request, and the callback fills catrgory_layout, which
 * onCreateView finds in a root view that is inflated once and reused. The instance is retained, so
 * list and the root view outlive configuration changes.
 */
package com.obrovel.mzwd.frame;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.R;
import com.obrovel.mzwd.entity.CategoryEntity;
import com.obrovel.mzwd.view.CategoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment{

	private final String TAG="CategoryFragment";
	
	private RelativeLayout catrgoryFragment;
	
	private LinearLayout catrgory_layout;
	
	private List<CategoryEntity> list = new ArrayList<CategoryEntity>();
	
	private ProgressDialog dialog;
	   
	public CategoryFragment() {
		 
	}
	
	 
	@SuppressLint("ValidFragment")
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setRetainInstance(true); 
		// Starts empty so that the callback's display loop adds only this request's categories.
		list.clear();
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("加载中...");
		dialog.show();
		load();
	}
	
	private void load(){
		   JsonDataAsyncTaskCallback callback = new JsonDataAsyncTaskCallback() {
            @Override
            public void jsonDataAsyncTaskFinish(String content, String id) { 
                // Left before the answer came: the activity, and the dialog's window with it, is gone.
                if (getActivity() == null) return;
                if (content != null) {  
                    try { 
                    	JSONArray array = new JSONArray(content);
                    	if(array != null && array.length() > 0){
                    		for (int i = 0; i < array.length(); i++) {
                    			JSONObject bj = array.getJSONObject(i);
                    			list.add(new CategoryEntity(bj));
                    		}
                    	}
                    	// Walks the whole list, not only the rows just parsed; if parsing fails
                    	// midway, the rows already added stay in list but get no views.
                    	for(int i = 0; i < list.size(); i ++){
                    		CategoryItem view = new CategoryItem(getActivity(), list.get(i));
                    		catrgory_layout.addView(view);
                    	}
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }  
                // Also reached after a failed parse or a null response, so those cases close the
                // dialog too.
                dialog.dismiss(); 
            } 
        }; 
        // The random UUID is the request id; the callback ignores it.
        JsonDataAsyncTask.getInstance().get(callback, "http://qa.maker.example/mobile/categories", null, UUID.randomUUID().toString()); 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated once per retained instance; later calls reuse the same root and look up
		// catrgory_layout again.
		if(catrgoryFragment == null){
			catrgoryFragment = (RelativeLayout) inflater.inflate(R.layout.activity_catrgory, null);
		}
		
		catrgory_layout = (LinearLayout) catrgoryFragment.findViewById(R.id.catrgory_layout);
		
		return catrgoryFragment;
	} 
    
	@Override
	public void onStart() { 
		super.onStart();
	} 
}
