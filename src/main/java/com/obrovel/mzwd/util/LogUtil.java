package com.obrovel.mzwd.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

	/** 是否输出日志 */
	private static final boolean DEBUG = true;

	/**
	 * 输出日志，msg 为 null 时输出 "null"
	 */
	public static void log(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
