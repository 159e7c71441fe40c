/*
 * Stand-in for com.sina.weibo.sdk.auth.sso.SsoHandler (Weibo SDK). Plain stand-in, no Weibo client and no
 * network: authorize answers on the main thread with the identity of the settings stub.weibo.uid,
 * stub.weibo.token and stub.weibo.expires (seconds).
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	public SsoHandler(Activity activity, WeiboAuth auth) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", System.getProperty("stub.weibo.uid", "1234567890"));
		values.putString("access_token", System.getProperty("stub.weibo.token", "WEIBO_TOKEN_0123456789"));
		values.putString("expires_in", System.getProperty("stub.weibo.expires", "2592000"));
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
	}

	/** The answer of the Weibo client's screen; authorize needs none. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
