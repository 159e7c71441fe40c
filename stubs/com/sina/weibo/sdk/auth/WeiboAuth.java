/* Stand-in for com.sina.weibo.sdk.auth.WeiboAuth (Weibo SDK): the app's authorisation settings. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
