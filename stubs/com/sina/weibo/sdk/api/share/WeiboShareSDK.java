/*
 * Stand-in for com.sina.weibo.sdk.api.share.WeiboShareSDK (Weibo SDK). Plain stand-in, no Weibo client:
 * it counts as installed and supporting text-and-picture shares; a sent request is accepted, and the
 * answer comes back as the Weibo client sends it: the sharing activity is started again with it, to be
 * read by handleWeiboResponse.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WeiboShareSDK {

	private static final String ERR_CODE = "weibo_resp_errcode";

	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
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
				if (context instanceof Activity) {
					context.startActivity(new Intent(context, context.getClass()).putExtra(ERR_CODE, 0)
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
				}
				return true;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra(ERR_CODE, 2);
				handler.onResponse(response);
				return true;
			}
		};
	}
}
