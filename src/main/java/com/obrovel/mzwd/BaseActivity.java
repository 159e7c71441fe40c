/*
 * Base class for the app's activities, with a shared loading dialog that can be toggled from any
 * thread, an account fetch that stores into the static Login.mZAccount, and a hook that passes
 * Sina Weibo share results to MZSinaWeiBoUtil. The dialog is created lazily once per activity and
 * is dismissed in onDestroy, so subclasses calling super.onDestroy never leave it attached to a
 * dead window.
 */
package com.obrovel.mzwd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.entity.MZAccount;
import com.obrovel.mzwd.util.MZSinaWeiBoUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity 基类：账号信息获取、加载对话框
 */
public class BaseActivity extends Activity {

	/** 加载对话框 */
	private ProgressDialog loadDialog;

	/**
	 * 获取账号信息，保存到 Login.mZAccount
	 */
	public void getAcount() {
		// This is a GET without parameters; on a null response or bad JSON, Login.mZAccount keeps
		// whatever value it had before.
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

			@Override
			public void jsonDataAsyncTaskFinish(String response, String guid) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						Login.mZAccount = new MZAccount(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, "http://qa.app.example/mobile/account", null, UUID.randomUUID().toString());
	}

	/**
	 * 新浪微博客户端分享后带着结果回到发起分享的界面，结果交给MZSinaWeiBoUtil
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The share API is fetched with this activity, and its callback hands each response back
		// together with this activity.
		MZSinaWeiBoUtil.getInstance().getSinaShareAPI(this).handleWeiboResponse(intent, new IWeiboHandler.Response() {
			@Override
			public void onResponse(BaseResponse baseResp) {
				MZSinaWeiBoUtil.getInstance().onResponse(BaseActivity.this, baseResp);
			}
		});
	}

	/**
	 * 显示加载对话框
	 */
	public void loadShow() {
		// Both show and hide go through runOnUiThread, so they can be called from network
		// callbacks on other threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Nothing is shown once the activity is finishing, so no dialog gets attached to a
				// window that is going away.
				if (isFinishing()) {
					return;
				}
				// A single dialog is reused, and the isShowing check keeps repeated loadShow calls
				// from stacking dialogs.
				if (loadDialog == null) {
					loadDialog = new ProgressDialog(BaseActivity.this);
					loadDialog.setMessage("加载中...");
				}
				if (!loadDialog.isShowing()) {
					loadDialog.show();
				}
			}
		});
	}

	/**
	 * 隐藏加载对话框
	 */
	public void loadHide() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the window is destroyed so it does not outlive the
		// activity.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
		super.onDestroy();
	}
}
