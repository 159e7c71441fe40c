/* Stand-in for com.baidu.android.pushservice.PushManager (Baidu push). Plain stand-in: no push service, the start is logged. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i("PushManager", "startWork type=" + loginType + " key=" + apiKey);
	}
}
