/*
 * Persists small app flags and cached strings as one-line text files, swallowing or logging
 * failures instead of throwing to callers. Three first-visit checks read a flag file and then
 * overwrite it with "false", so they return "true" until that write succeeds. Three settings are
 * loaded lazily into static fields on the first getter call and written through by their setters.
 * The remaining pairs write a whole string with one method and read back only its first line with
 * the other.
 */
package com.obrovel.mzwd.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;

public class StatusUtil {

	/**
	 * Absolute paths outside Constant.APP_DIR; every other file below lives under APP_DIR.
	 */
	private static final String IS_FIRST_HOME_FLAG = "/data/data/cn.com.hers.bbs_android/is_first_home_flag";
	private static final String IS_FIRST_LIST_FLAG = "/data/data/cn.com.hers.bbs_android/is_first_list_flag";
	private static final String IS_FIRST_DETAIL_FLAG = "/data/data/cn.com.hers.bbs_android/is_first_detail_flag";
	/**
	 * Flag values are stored and returned as these two strings rather than as booleans.
	 */
	public static final String trueStr = "true";
	public static final String falseStr = "false";
	/**
	 * Lazily loaded copies of the three setting files; null means not yet read, so each getter
	 * reads disk once until a setter stores null.
	 */
	private static String flowRate;
	private static String postReplay;
	private static String adminPoerate;
	private static final String WEIBO_CACHE_DIR = Constant.APP_DIR + "/weibo";
	private static final String IsLocal_CACHE_DIR = Constant.APP_DIR
			+ "/islocal";
	private static final String QQ_CACHE_DIR = Constant.APP_DIR + "/qq";
	private static final String QQWEIBO_CACHE = Constant.APP_DIR + "/qq_weibo";
	private static final String QQWEIBO_TIME_CACHE = Constant.APP_DIR
			+ "/qq_weibo_time";
	private static final String FLOW_RATE_FLAG = Constant.APP_DIR
			+ "/flow_rate_flag";
	private static final String POST_REPLAY_FLAG = Constant.APP_DIR
			+ "/post_replay_flag";
	private static final String ADMIN_POERATE_FLAG = Constant.APP_DIR
			+ "/admin_poerate_flag";

	public static  String content2="";
	
	/**
	 * Returns the stored flag, then marks it seen. Trace: with no file, FileReader throws and
	 * content stays "true"; the second block creates the file holding "false", so the next call
	 * returns "false".
	 */
	public static String isFirstHome() {
		String content = trueStr;
		try {
			File f = new File(IS_FIRST_HOME_FLAG);
			Reader r = new FileReader(f);
			BufferedReader br = new BufferedReader(r);
			content = br.readLine();
			// An empty file makes readLine return null, and a blank first line gives ""; both
			// count as a first visit.
			if (content == null || "".equals(content))
				content = trueStr;
			br.close();
			r.close();
		} catch (Exception e) {
		}
		// Runs even when the read failed, which is what creates the file on the first call; if
		// this write also fails, every call keeps returning "true".
		try {
			File f = new File(IS_FIRST_HOME_FLAG);
			Writer w = new FileWriter(f);
			w.write(falseStr);
			w.close();
		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * Same read-then-mark sequence as isFirstHome, on IS_FIRST_LIST_FLAG.
	 */
	public static String isFirstList() {
		String content = trueStr;
		try {
			File f = new File(IS_FIRST_LIST_FLAG);
			Reader r = new FileReader(f);
			BufferedReader br = new BufferedReader(r);
			content = br.readLine();
			if (content == null || "".equals(content))
				content = trueStr;
			br.close();
			r.close();
		} catch (Exception e) {
		}
		try {
			File f = new File(IS_FIRST_LIST_FLAG);
			Writer w = new FileWriter(f);
			w.write(falseStr);
			w.close();
		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * Same read-then-mark sequence as isFirstHome, on IS_FIRST_DETAIL_FLAG.
	 */
	public static String isFirstDetail() {
		String content = trueStr;
		try {
			File f = new File(IS_FIRST_DETAIL_FLAG);
			Reader r = new FileReader(f);
			BufferedReader br = new BufferedReader(r);
			content = br.readLine();
			if (content == null || "".equals(content))
				content = trueStr;
			br.close();
			r.close();
		} catch (Exception e) {
		}
		try {
			File f = new File(IS_FIRST_DETAIL_FLAG);
			Writer w = new FileWriter(f);
			w.write(falseStr);
			w.close();
		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * Reads FLOW_RATE_FLAG only while the field is null; later calls return the cached value even
	 * if the file changes. A missing, empty or unreadable file yields "true".
	 */
	public static String getFlowRate() {
		if (flowRate == null) {
			flowRate = trueStr;
			try {
				File f = new File(FLOW_RATE_FLAG);
				Reader r = new FileReader(f);
				BufferedReader br = new BufferedReader(r);
				flowRate = br.readLine();
				if (flowRate == null || "".equals(flowRate))
					flowRate = trueStr;
				br.close();
				r.close();
			} catch (Exception e) {
			}
		}
		return flowRate;
	}
	/**
	 * Returns "false" whenever Wi-Fi is reported available, without loading or changing the cache;
	 * otherwise it behaves exactly like getFlowRate().
	 */
	public static String getFlowRate(Context context) {

		ConnectivityManager manger = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manger
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo.isAvailable()) {
			return falseStr;
		} else {
			if (flowRate == null) {
				flowRate = trueStr;
				try {
					File f = new File(FLOW_RATE_FLAG);
					Reader r = new FileReader(f);
					BufferedReader br = new BufferedReader(r);
					flowRate = br.readLine();
					if (flowRate == null || "".equals(flowRate))
						flowRate = trueStr;
					br.close();
					r.close();
				} catch (Exception e) {
				}
			}
			return flowRate;
		}
	}
	/**
	 * The field is updated before the write, so getters see the new value even if the file write
	 * fails. FileWriter truncates the file first; with a null argument, write throws and leaves an
	 * empty file and a null field, so the next getter reloads and returns "true".
	 */
	public static void setFlowRate(String tFlowRate) {
		flowRate = tFlowRate;
		try {
			File f = new File(FLOW_RATE_FLAG);
			Writer w = new FileWriter(f);
			w.write(flowRate);
			w.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Same one-time lazy load as getFlowRate(), defaulting to "true" for POST_REPLAY_FLAG.
	 */
	public static String getPostReplay() {
		if (postReplay == null) {
			postReplay = trueStr;
			try {
				File f = new File(POST_REPLAY_FLAG);
				Reader r = new FileReader(f);
				BufferedReader br = new BufferedReader(r);
				postReplay = br.readLine();
				if (postReplay == null || "".equals(postReplay))
					postReplay = trueStr;
				br.close();
				r.close();
			} catch (Exception e) {
			}
		}
		return postReplay;
	}

	/**
	 * Write-through setter: the field first, then the file, with errors swallowed.
	 */
	public static void setPostReplay(String tPostReplay) {
		postReplay = tPostReplay;
		try {
			File f = new File(POST_REPLAY_FLAG);
			Writer w = new FileWriter(f);
			w.write(postReplay);
			w.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Same one-time lazy load as getFlowRate(), for ADMIN_POERATE_FLAG.
	 */
	public static String getAdminPoerate() {
		if (adminPoerate == null) {
			adminPoerate = trueStr;
			try {
				File f = new File(ADMIN_POERATE_FLAG);
				Reader r = new FileReader(f);
				BufferedReader br = new BufferedReader(r);
				adminPoerate = br.readLine();
				if (adminPoerate == null || "".equals(adminPoerate))
					adminPoerate = trueStr;
				br.close();
				r.close();
			} catch (Exception e) {
			}
		}
		return adminPoerate;
	}

	/**
	 * Same write-through pattern as setFlowRate, including the null case.
	 */
	public static void setAdminPoerate(String tAdminPoerate) {
		adminPoerate = tAdminPoerate;
		try {
			File f = new File(ADMIN_POERATE_FLAG);
			Writer w = new FileWriter(f);
			w.write(adminPoerate);
			w.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Overwrites the whole file, but getIsLocal reads back only the first line, so any content
	 * after a line break is lost on read.
	 */
	public static void cacheIsLocal(String content) {
		File cachefile = new File(IsLocal_CACHE_DIR);
		try {
			Writer w = new FileWriter(cachefile);
			w.write(content);
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns "" when the file is absent or reading fails. Returns null when the file exists but
	 * is empty, because readLine returns null at end of stream.
	 */
	public static String getIsLocal() {
		String content = "";
		File cachefile = new File(IsLocal_CACHE_DIR);
		if (cachefile.exists()) {
			try {
				Reader r = new FileReader(cachefile);
				BufferedReader br = new BufferedReader(r);
				content = br.readLine();
				br.close();
				r.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * Same overwrite-then-first-line pairing as cacheIsLocal, on WEIBO_CACHE_DIR, which is opened
	 * as a file.
	 */
	public static void cacheWeibo(String content) {
		File cachefile = new File(WEIBO_CACHE_DIR);
		try {
			Writer w = new FileWriter(cachefile);
			w.write(content);
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same "" and null results as getIsLocal.
	 */
	public static String getWeibo() {
		String content = "";
		File cachefile = new File(WEIBO_CACHE_DIR);
		if (cachefile.exists()) {
			try {
				Reader r = new FileReader(cachefile);
				BufferedReader br = new BufferedReader(r);
				content = br.readLine();
				br.close();
				r.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * Reads what cacheQQ wrote, with the same "" and null results as getIsLocal.
	 */
	public static String getQQ() {
		String content = "";
		File cachefile = new File(QQ_CACHE_DIR);
		if (cachefile.exists()) {
			try {
				Reader r = new FileReader(cachefile);
				BufferedReader br = new BufferedReader(r);
				content = br.readLine();
				br.close();
				r.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * File.delete reports a missing file by returning false, which is ignored, so calling this
	 * with nothing cached does nothing; afterwards getWeibo returns "".
	 */
	public static void delWeibo() {
		File cachefile = new File(WEIBO_CACHE_DIR);
		try {
			cachefile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void cacheQQ(String content) {
		File cachefile = new File(QQ_CACHE_DIR);
		try {
			Writer w = new FileWriter(cachefile);
			w.write(content);
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes the file, so getQQ falls back to "" until cacheQQ runs again.
	 */
	public static void delQQ() {
		File cachefile = new File(QQ_CACHE_DIR);
		try {
			cachefile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The matching time value lives in a separate file, QQWEIBO_TIME_CACHE, which delQQWeibo
	 * leaves in place.
	 */
	public static String getQQWeibo() {
		String content = "";
		File cachefile = new File(QQWEIBO_CACHE);
		if (cachefile.exists()) {
			try {
				Reader r = new FileReader(cachefile);
				BufferedReader br = new BufferedReader(r);
				content = br.readLine();
				br.close();
				r.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	public static void cacheQQWeibo(String content) {
		File cachefile = new File(QQWEIBO_CACHE);
		try {
			Writer w = new FileWriter(cachefile);
			w.write(content);
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void delQQWeibo() {
		File cachefile = new File(QQWEIBO_CACHE);
		try {
			cachefile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the raw string from cacheQQWeiboTime with no parsing, using the same "" and null
	 * rules as getIsLocal.
	 */
	public static String getQQWeiboTime() {
		String content = "";
		File cachefile = new File(QQWEIBO_TIME_CACHE);
		if (cachefile.exists()) {
			try {
				Reader r = new FileReader(cachefile);
				BufferedReader br = new BufferedReader(r);
				content = br.readLine();
				br.close();
				r.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	public static void cacheQQWeiboTime(String content) {
		File cachefile = new File(QQWEIBO_TIME_CACHE);
		try {
			Writer w = new FileWriter(cachefile);
			w.write(content);
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Public, unlike the other cache paths, so the path is reachable from outside this class.
	 */
	public static final String ANSWER_DIR = Constant.APP_DIR + "/answer";

	/**
	 * Overwrites the file; getAnswer returns only its first line.
	 */
	public static void cacheAnswer(String content) {
		File cachefile = new File(ANSWER_DIR);
		try {
			Writer w = new FileWriter(cachefile);
			w.write(content);
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same "" and null results as getIsLocal.
	 */
	public static String getAnswer() {
		String content = "";

		File cachefile = new File(ANSWER_DIR);
		if (cachefile.exists()) {
			try {
				Reader r = new FileReader(cachefile);
				BufferedReader br = new BufferedReader(r);
				content = br.readLine();
				br.close();
				r.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return content;
	}

	/**
	 * Public like ANSWER_DIR.
	 */
	public static final String SYSTEM_DIR = Constant.APP_DIR + "/system";

	/**
	 * Same "" and null results as getIsLocal.
	 */
	public static String getSystem() {
		String content = "";
		File cachefile = new File(SYSTEM_DIR);
		if (cachefile.exists()) {
			try {
				Reader r = new FileReader(cachefile);
				BufferedReader br = new BufferedReader(r);
				content = br.readLine();
				br.close();
				r.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;

	}

	/**
	 * Overwrites SYSTEM_DIR; getSystem returns only the first line of content.
	 */
	public static void cacheSystem(String content) {
		File cachefile = new File(SYSTEM_DIR);
		try {
			Writer w = new FileWriter(cachefile);
			w.write(content);
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
