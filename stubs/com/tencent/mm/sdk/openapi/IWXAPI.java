/* Stand-in for com.tencent.mm.sdk.openapi.IWXAPI (WeChat SDK). */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** Hands WeChat's answer carried by the intent to the handler; false when the intent carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Sends the request to WeChat; its answer reaches the app's .wxapi.WXEntryActivity. */
	boolean sendReq(BaseReq req);
}
