/* Stand-in for cn.hers.android.constant.utils.HersAgent (the maker's helper library): a stable id of this device. */
package cn.hers.android.constant.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class HersAgent {

	/** An id made once per installation and kept in SharedPreferences. */
	public static synchronized String getUid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("hers_agent", Context.MODE_PRIVATE);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("uid", uid).commit();
		}
		return uid;
	}
}
