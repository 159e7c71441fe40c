package com.obrovel.mzwd.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具，所有值存于同一个文件
 */
public class SharePreferenceUtil {

	private static final String PREF_NAME = "mzwd_pref";

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static int getPrefInt(Context context, String key, int defValue) {
		return getPref(context).getInt(key, defValue);
	}

	public static void setPrefInt(Context context, String key, int value) {
		getPref(context).edit().putInt(key, value).commit();
	}

	public static void setPrefString(Context context, String key, String value) {
		getPref(context).edit().putString(key, value).commit();
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		getPref(context).edit().putBoolean(key, value).commit();
	}
}
