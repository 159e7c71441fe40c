/*
 * Builds one category card from a CategoryEntity. It inflates the card layout, sizes the
 * background area and text blocks from the screen width, loads the background image asynchronously
 * and fills in the texts. The click listener is attached to the inflated child rather than to this
 * layout. It passes the category id and name to the next screen as string extras.
 */
package com.obrovel.mzwd.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hers.android.constant.async.ImageAsyncTask;
import cn.hers.android.constant.callback.ImageAsyncTaskCallback;
import cn.hers.android.constant.utils.UnitUtil;

import com.obrovel.mzwd.CategoryActivity;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.entity.CategoryEntity;

import java.util.UUID;

/**
 * One category card; tapping it opens CategoryActivity for that category. init() reads entity, so
 * entity must be set before init() runs; without one (the XML constructor) init() adds nothing.
 */
public class CategoryItem extends LinearLayout {
	private CategoryEntity entity;

	public CategoryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CategoryItem(Context context,CategoryEntity entity) {
		super(context);
		this.entity = entity;
		init();
	}

	private void init() {
		if (entity == null) return;

		View item = LayoutInflater.from(getContext()).inflate(
				R.layout.catrgory_item, null);

		 TextView category_name =  (TextView)item.findViewById(R.id.category_name);
		 TextView category_title =  (TextView)item.findViewById(R.id.category_title);
		 TextView category_questions =  (TextView)item.findViewById(R.id.category_questions);
		 TextView category_participation =  (TextView)item.findViewById(R.id.category_participation);
		 final LinearLayout category_bg_layout = (LinearLayout)item.findViewById(R.id.category_bg_layout);
		 // The background area is the screen width less 56 px, with height in a 584:108 ratio
		 // using integer division. On a 720 px screen that gives 664 by 664*108/584 = 122.
		 int width =UnitUtil.getScreenWidth(getContext())-56;
		 int  dapei_Height	 =	width*108/584 ;
		 LinearLayout.LayoutParams imageParams=new LinearLayout.LayoutParams(width, dapei_Height);
		 category_bg_layout.setGravity(Gravity.CENTER);
		 category_bg_layout.setLayoutParams(imageParams);
		 
		 LinearLayout view_title = (LinearLayout)item.findViewById(R.id.view_title);
		 LinearLayout view_content = (LinearLayout)item.findViewById(R.id.view_content);
		 
		 LinearLayout.LayoutParams dimensParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		 view_title.setGravity(Gravity.CENTER_VERTICAL);
		 view_content.setGravity(Gravity.CENTER_VERTICAL);
		 // Both text blocks share one params object with a left margin of width*60/292. For a
		 // width of 664 that is 136 px.
		 int dimensValue = width*60/292;
		 dimensParams.leftMargin =dimensValue ;
		 view_title.setLayoutParams(dimensParams);
		 view_content.setLayoutParams(dimensParams);
		 // The background is applied only when a bitmap arrives, so a failed load leaves the
		 // layout's default background. Each call uses a fresh random key.
		 ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
			
			@Override
			public void imageAsyncTaskFinish(String path, Bitmap bitmap) {
				if (bitmap!=null) {
					Drawable drawable = new BitmapDrawable(bitmap);  
					category_bg_layout.setBackgroundDrawable(drawable );
				}
			}
		}, entity.getBig(), UUID.randomUUID().toString());
		 
		 // Appending "" makes a null name show as the text "null" rather than failing.
		 category_name.setText(entity.getName()+"");
		 category_title.setText(" "+entity.getIntro());
		 category_questions.setText("问题: "+entity.getTotal()+"  ");
		 category_participation.setText("  回答:"+entity.getAnswers());
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getContext(),
						CategoryActivity.class);
				// Both extras are sent as strings built by concatenation.
				intent.putExtra("category_ID", entity.getId()+"");
				intent.putExtra("category_title", entity.getName()+"");
				getContext().startActivity(intent);
			}
		});
		// The card itself spans the full screen width, wider than the background area inset by 56
		// px inside it.
		int width2 =UnitUtil.getScreenWidth(getContext());
		LinearLayout.LayoutParams imageParams2=new LinearLayout.LayoutParams(width2, LayoutParams.WRAP_CONTENT);
		item.setLayoutParams(imageParams2);
		addView(item);
	}
	
}
