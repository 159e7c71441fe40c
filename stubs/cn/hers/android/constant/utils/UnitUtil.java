/* Stand-in for cn.hers.android.constant.utils.UnitUtil (the maker's helper library): screen units. */
package cn.hers.android.constant.utils;

import android.content.Context;

public class UnitUtil {

	public static int dpToPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
