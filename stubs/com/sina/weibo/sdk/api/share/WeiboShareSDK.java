/*
 * Stand-in for com.sina.weibo.sdk.api.share.WeiboShareSDK (Weibo SDK). Plain stand-in, no Weibo client:
 * it counts as installed and supporting text-and-picture shares; a sent request is accepted and logged.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.util.Log;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return true;
			}

			public boolean isWeiboAppInstalled() {
				return true;
			}

			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			}

			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			public int getWeiboAppSupportAPI() {
				return 10351;
			}

			public boolean sendRequest(BaseRequest request) {
				Log.i("WeiboShareSDK", "share sent: " + request.transaction);
				return true;
			}
		};
	}
}
