package com.obrovel.mzwd.util;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;

/**
 * 消息内容解析：HTML 标记转为样式
 */
public class ParseMsgUtil {

	/**
	 * 将文本转为可显示的 SpannableStringBuilder。换行保留；text 为 null 时返回空内容。
	 */
	public static SpannableStringBuilder convetToHtml(String text, Context context) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (text == null) {
			return builder;
		}
		builder.append(Html.fromHtml(text.replace("\r\n", "\n").replace("\n", "<br/>")));
		return builder;
	}
}
