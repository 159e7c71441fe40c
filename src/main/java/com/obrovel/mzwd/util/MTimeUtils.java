package com.obrovel.mzwd.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具
 */
public class MTimeUtils {

	/**
	 * 当前时间，如 "06-18 14:05"，用作列表的刷新时间
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date());
	}
}
