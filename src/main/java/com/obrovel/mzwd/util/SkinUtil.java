/*
 * Sets an ImageView's drawable from keywords found in text; the checks have no else, so when
 * several keywords appear, the last matching check wins.
 */
package com.obrovel.mzwd.util;

import android.widget.ImageView;

import com.obrovel.mzwd.R;

public class SkinUtil {

	public static void showSkin(ImageView img, String text) {

		if (text != null) {

			if (text.contains("干性")) {
				img.setImageResource(R.drawable.gan);
			}

			if (text.contains("中性")) {
				img.setImageResource(R.drawable.zhong);
			}
			if (text.contains("油性")) {
				img.setImageResource(R.drawable.you);
			}
			// Null text, or text with none of the five keywords, leaves the current image
			// untouched.
			if (text.contains("混合")) {
				img.setImageResource(R.drawable.hun);
			}
			if (text.contains("敏感")) {
				img.setImageResource(R.drawable.min);
			}

		}

	}

}
