/*
 * Stand-in for cn.hers.android.constant.utils.QqUtil (the maker's helper library): the QQ web sign-in
 * keys and calls. Plain stand-in: no network, the answers carry the identity of the settings stub.qq.openid,
 * stub.qq.nickname, stub.qq.token, stub.qq.expires (seconds), in the formats of the QQ web API.
 */
package cn.hers.android.constant.utils;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Map;

public class QqUtil {
	public static final String QQ_APP_KEY = "QQ_APP_KEY_PLACEHOLDER";
	/** Redirect target of the web authorisation; ThirdWeb catches it. */
	public static final String CALLBACK_URL = "http://bbs.site.example/api/callback.php";

	/** Exchanges the authorisation code; answers "access_token=..&expires_in=..&refresh_token=..". */
	public static void getAccessToken(String code, QqCallback callback) {
		answer(callback, "access_token=" + setting("token") + "&expires_in=" + setting("expires")
				+ "&refresh_token=" + setting("token"));
	}

	/** Answers JSONP "callback( {"client_id":..,"openid":..} );". */
	public static void getOpenId(String accessToken, QqCallback callback) {
		answer(callback, "callback( " + new JSONObject(Map.of("client_id", QQ_APP_KEY, "openid", setting("openid")))
				+ " );");
	}

	/** Answers the user's profile JSON {ret, msg, nickname}. */
	public static void showUserById(String openId, String name, String accessToken, QqCallback callback) {
		answer(callback, new JSONObject(Map.of("ret", 0, "msg", "", "nickname", setting("nickname"))).toString());
	}

	private static void answer(QqCallback callback, String result) {
		callback.previous();
		new Handler(Looper.getMainLooper()).post(() -> callback.finish(result));
	}

	private static String setting(String name) {
		switch (name) {
		case "openid":
			return System.getProperty("stub.qq.openid", "8F6B3E2A1C4D5E6F708192A3B4C5D6E7");
		case "nickname":
			return System.getProperty("stub.qq.nickname", "QQ用户");
		case "token":
			return System.getProperty("stub.qq.token", "QQ_TOKEN_0123456789ABCDEF");
		default:
			return System.getProperty("stub.qq.expires", "7776000");
		}
	}
}
