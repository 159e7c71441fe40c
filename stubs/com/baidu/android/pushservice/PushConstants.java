/* Stand-in for com.baidu.android.pushservice.PushConstants (Baidu push). */
package com.baidu.android.pushservice;

public class PushConstants {
	/** startWork signs in with the app's API key. */
	public static final int LOGIN_TYPE_API_KEY = 0;
}
