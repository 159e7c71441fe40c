/*
 * Stand-in for cn.hers.android.constant.utils.WeiboUtil (the maker's helper library): the Sina Weibo web
 * sign-in keys and calls. Plain stand-in: no network, the answers carry the identity of the settings
 * stub.weibo.uid, stub.weibo.nickname, stub.weibo.token, stub.weibo.expires (seconds), as Weibo JSON.
 */
package cn.hers.android.constant.utils;

import android.os.Handler;
import android.os.Looper;

import cn.hers.android.constant.entity.UploadBean;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class WeiboUtil {
	public static final String WEIBO_APP_KEY = "WEIBO_APP_KEY_PLACEHOLDER";
	public static final String WEIBO_SECRET_KEY = "WEIBO_SECRET_KEY_PLACEHOLDER";
	/** Redirect target of the web authorisation; ThirdWeb catches it. */
	public static final String CALLBACK_URL = "http://bbs.site.example/xwb.php";
	/** Token of the signed-in Weibo user, set by the callers. */
	public static String OAUTH_TOKEN = "";

	/** Exchanges the authorisation code; answers {access_token, remind_in, expires_in, uid}. */
	public static void getAccessToken(String code, WeiboCallback callback) {
		String expires = System.getProperty("stub.weibo.expires", "2592000");
		answer(callback, Map.of("access_token", System.getProperty("stub.weibo.token", "WEIBO_TOKEN_0123456789"),
				"remind_in", expires, "expires_in", expires, "uid", System.getProperty("stub.weibo.uid", "1234567890")));
	}

	/** Answers the user's profile {id, screen_name, name}. */
	public static void showUserById(String uid, String accessToken, WeiboCallback callback) {
		String nickname = System.getProperty("stub.weibo.nickname", "微博用户");
		answer(callback, Map.of("id", uid, "screen_name", nickname, "name", nickname));
	}

	/** Posts a status with pictures; answers the new status {id, text} at once (an empty string would mean failure). */
	public static String upload(List<UploadBean> uploads, String content, String accessToken) {
		return new JSONObject(Map.of("id", System.currentTimeMillis(), "text", content)).toString();
	}

	private static void answer(WeiboCallback callback, Map<String, ?> result) {
		callback.previous();
		String text = new JSONObject(result).toString();
		new Handler(Looper.getMainLooper()).post(() -> callback.finish(text));
	}
}
