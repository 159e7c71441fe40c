/*
 * Shows a first-login screen whose start button can post a bundled picture and a text, then opens
 * MainActivity and closes this screen. The share runs only when the checkbox is ticked at click
 * time. The account type on Login.mZAccount then picks the route: "qq" hands a decoded bitmap to
 * MZQQUtil on the calling thread, and "weibo" runs shareOnSina on a background task. Any other
 * type shares nothing. Opening MainActivity does not wait for either share to finish.
 */
package com.obrovel.mzwd;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import cn.hers.android.constant.entity.UploadBean;
import cn.hers.android.constant.utils.WeiboUtil;

import com.obrovel.mzwd.util.MZQQUtil;

import java.util.ArrayList;
import java.util.List;

public class FirstLoginActivity extends Activity {

	private final String TAG = "===FirstLoginActivity===";
	/**
	 * Its checked state is read only inside the click handler, so toggling it has no effect until
	 * the button is pressed.
	 */
	private CheckBox radioButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_login);

		radioButton = (CheckBox) findViewById(R.id.share_radio);

		findViewById(R.id.start_use).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (radioButton.isChecked()) {
							// The string constant is on the left, so a null account type fails
							// both tests and falls through to navigation without sharing.
							if ("qq".equals(Login.mZAccount.getType())) {
								Bitmap bmp = BitmapFactory.decodeResource(
										getResources(), R.drawable.share_pic);
								MZQQUtil.getInstance().shareOnQQWeibo(
										FirstLoginActivity.this,
										bmp,
										getResources().getString(
												R.string.share_content_first_login),
										null);
							} else if ("weibo".equals(Login.mZAccount.getType())) {
								shareOnSina();
							}
						}
						
						Intent intent = new Intent(FirstLoginActivity.this,
								MainActivity.class);
						startActivity(intent);
						// Finishing here takes this screen off the back stack, so pressing Back in
						// MainActivity does not return to it.
						finish();
					}
				});
	}

	private void shareOnSina() {
		// The Drawable result type is not used: doInBackground returns null and onPostExecute is
		// empty, so the outcome only reaches the log.
		new AsyncTask<Void, Void, Drawable>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Drawable doInBackground(Void... params) {

				List<UploadBean> uploadBeans = new ArrayList<UploadBean>();
				// 微博分享图片
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.share_pic);
				// The bitmap is first written into the shared media store, because the upload
				// needs a file path. The returned content URI is then queried for its DATA column
				// to get that path.
				Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
						getContentResolver(), bmp, null, null));
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, proj, null,
						null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// Moves onto the single row for the inserted image before the path is read.
				cursor.moveToFirst();
				String picPath = cursor.getString(column_index);
				UploadBean uib = new UploadBean(picPath, "pic", "pic",
						"image/png");
				uploadBeans.add(uib);

				// 微博分享文本
				String content = getResources().getString(
						R.string.share_content_first_login);

				// WeiboUtil.upload gets the one-element file list, the text and the account's auth
				// value. An empty returned string counts as failure and any other string as
				// success, and both cases only log.
				String upload = WeiboUtil.upload(uploadBeans, content,
						Login.mZAccount.getAuth());
				if (!upload.equals("")) {
					Log.e(TAG, "新浪微博分享成功！");
				} else {
					Log.e(TAG, "新浪微博分享失败！");
				}
				return null;
			}

			@Override
			protected void onPostExecute(Drawable result) {

			}

		}.execute();

	}

}
