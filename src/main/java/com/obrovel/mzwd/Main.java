/*
 * Splash screen that checks connectivity and syncs user feedback. On the first launch it records a
 * flag in the "share" preferences and starts push-service registration off the main thread. It
 * then either warns that there is no network or runs a version check against the server. Its
 * handler picks the next screen from Login.user: Welcome when it is null, MainActivity otherwise,
 * and it finishes itself in both cases.
 */
package com.obrovel.mzwd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.hers.android.constant.callback.CheckVersionFinishCallback;
import cn.hers.android.constant.utils.CheckVersion;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.obrovel.mzwd.util.Util;
import com.umeng.fb.FeedbackAgent;

@SuppressLint("HandlerLeak")
public class Main extends BaseActivity {

	private boolean hasNet = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Checked once at creation; later changes in connectivity are not seen here.
		hasNet = Util.detect(this);

		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();

		// 获取SharedPreferences对象
		Context ctx = Main.this;
		SharedPreferences sp = ctx.getSharedPreferences("share",
				Context.MODE_PRIVATE);
		// Defaults to true, so a missing key counts as a first run; the flag is committed as false
		// right away, so later launches skip push registration.
		isFirstRun = sp.getBoolean("isFirstRun", true);
		SharedPreferences.Editor editor = sp.edit();
		if (isFirstRun) {
			Log.e("debug", "第一次运行");
			editor.putBoolean("isFirstRun", false);
			editor.commit();

			new AsyncTask<Void, Void, Drawable>() {

				@Override
				protected Drawable doInBackground(Void... params) {
					// Runs on a background thread; the Drawable result is always null and is not
					// used.
					PushManager.startWork(getApplicationContext(),
							PushConstants.LOGIN_TYPE_API_KEY,
							Util.getMetaValue(Main.this, "api_key"));
					return null;
				}
			}.execute();
		}

		if (!hasNet) {
			// 请检测网络
			Toast.makeText(this, "网络异常.", Toast.LENGTH_LONG).show();
			handler.postDelayed(null, 2000);
		} else {
			// Both callbacks, update handled and no update needed, take the same path as the
			// no-network branch.
			CheckVersion.checkNotLoad(this, "com.obrovel.mzwd",
					"https://qa.app.example/mobile/android_version",
					new CheckVersionFinishCallback() {

						@Override
						public void finish() {
							handler.postDelayed(null, 2000);
						}

						@Override
						public void notUpdate() {
							handler.postDelayed(null, 2000);
						}
					});
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Login.user is static, so null here means no QQ login has succeeded in this process.
			if (Login.user == null) {
				Intent intent = new Intent(Main.this, Welcome.class);
				startActivity(intent);
				finish();
			} else {
				Log.e("uid--", Login.user.getUid() + "");
				Intent intent = new Intent(Main.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		};
	};

	/**
	 * Mirrors the stored preference and is only read inside onCreate.
	 */
	private boolean isFirstRun = true;
}
