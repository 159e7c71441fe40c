/* Stand-in for com.sina.weibo.sdk.auth.WeiboAuthListener (Weibo SDK): result of an authorisation, on the main thread. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	/** @param values uid, access_token, expires_in (seconds) */
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
