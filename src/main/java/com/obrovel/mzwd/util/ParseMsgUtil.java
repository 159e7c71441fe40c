package com.obrovel.mzwd.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;

/**
 * 消息内容解析：HTML 标记转为样式，emoji 字符换成 emoji_* 图标
 */
public class ParseMsgUtil {

	/** 组合键帽 U+20E3，如 "#\u20e3" */
	private static final int KEYCAP = 0x20e3;
	/** 变体选择符 U+FE0F */
	private static final int VARIATION_SELECTOR = 0xfe0f;

	/**
	 * 将文本转为可显示的 SpannableStringBuilder。换行保留；text 为 null 时返回空内容。
	 */
	public static SpannableStringBuilder convetToHtml(String text, Context context) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (text == null) {
			return builder;
		}
		builder.append(Html.fromHtml(text.replace("\r\n", "\n").replace("\n", "<br/>")));
		replaceEmoji(builder, context);
		return builder;
	}

	/**
	 * 把有对应图标（drawable emoji_xxxx 或 emoji_xxxx_yyyy）的 emoji 换成图片
	 */
	private static void replaceEmoji(SpannableStringBuilder builder, Context context) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, resources.getDisplayMetrics());
		int i = 0;
		while (i < builder.length()) {
			int cp = Character.codePointAt(builder, i);
			int end = i + Character.charCount(cp);
			int next = -1;
			int nextEnd = end;
			if (nextEnd < builder.length() && builder.charAt(nextEnd) == VARIATION_SELECTOR) {
				nextEnd++;
			}
			if (nextEnd < builder.length()) {
				next = Character.codePointAt(builder, nextEnd);
			}
			if (!isEmojiCandidate(cp, next)) {
				i = end;
				continue;
			}
			int resId = 0;
			if (next != -1) {
				resId = resources.getIdentifier("emoji_" + hex(cp) + "_" + hex(next), "drawable", packageName);
				if (resId != 0) {
					end = nextEnd + Character.charCount(next);
				}
			}
			if (resId == 0) {
				resId = resources.getIdentifier("emoji_" + hex(cp), "drawable", packageName);
			}
			if (resId != 0) {
				// 紧跟的变体选择符一并替换
				if (end < builder.length() && builder.charAt(end) == VARIATION_SELECTOR) {
					end++;
				}
				Drawable drawable = resources.getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			i = end;
		}
	}

	/**
	 * 只查这些范围：©®、符号区、私用区（旧版 emoji 编码）、U+1F000 以上，以及键帽组合
	 */
	private static boolean isEmojiCandidate(int cp, int next) {
		return cp == 0xa9 || cp == 0xae
				|| (cp >= 0x2000 && cp < 0x3300)
				|| (cp >= 0xe000 && cp < 0xe600)
				|| cp >= 0x1f000
				|| (next == KEYCAP && (cp == '#' || (cp >= '0' && cp <= '9')));
	}

	private static String hex(int cp) {
		return String.format("%04x", cp);
	}
}
