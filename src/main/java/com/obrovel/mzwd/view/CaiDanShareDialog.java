/*
 * Dialog that shows a custom share layout with three image buttons, a title and a message text.
 * onCreate inflates that layout and looks up all five views. The setters therefore only work once
 * the dialog has been created, normally through show(). Before that, the view fields are still
 * null.
 */
package com.obrovel.mzwd.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrovel.mzwd.R;

/**
 * 彩蛋界面 分享对话框
 */
public class CaiDanShareDialog extends AlertDialog{
	
	ImageButton qqWeiBoButton;
	ImageButton pengYouQuanButton;
	ImageButton sinaButton;
	TextView titleTV;
	TextView messageTV;

	public CaiDanShareDialog(Context context, int theme) {
		super(context, theme);
	}

	public CaiDanShareDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caidan_share_dialog);
		qqWeiBoButton = (ImageButton) findViewById(R.id.qq_weibo_caidan_share);
		pengYouQuanButton = (ImageButton) findViewById(R.id.pengyouquan_caidan_share);
		sinaButton = (ImageButton) findViewById(R.id.sina_caidan_share);
		titleTV = (TextView) findViewById(R.id.title_caidan_share);
		messageTV = (TextView) findViewById(R.id.message_caidan_share);
	}

	/**
	 * A null title leaves the current text unchanged. Because the parameter is a String, a String
	 * argument binds here rather than to AlertDialog's setTitle(CharSequence).
	 */
	public void setTitle(String title) {
		if(title != null){
			titleTV.setText(title);
		}
	}
	public void setMessage(String message) {
		if(message != null){
			messageTV.setText(message);
		}
	}
	
	/**
	 * A null listener is ignored, so it cannot clear a listener set earlier. The other two button
	 * setters behave the same way.
	 */
	public void setQqWeiBoButtonOnClickListener(View.OnClickListener clickListener){
		if(clickListener != null){
			qqWeiBoButton.setOnClickListener(clickListener);
		}
	}
	public void setPengYouQuanButtonOnClickListener(View.OnClickListener clickListener){
		if(clickListener != null){
			pengYouQuanButton.setOnClickListener(clickListener);
		}
	}
	public void setSinaButtonOnClickListener(View.OnClickListener clickListener){
		if(clickListener != null){
			sinaButton.setOnClickListener(clickListener);
		}
	}
	
}
