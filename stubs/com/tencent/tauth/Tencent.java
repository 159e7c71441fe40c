/*
 * Stand-in for com.tencent.tauth.Tencent (QQ Connect SDK). Plain stand-in, no network: login answers
 * with the identity of the settings stub.qq.openid, stub.qq.nickname, stub.qq.token, stub.qq.expires
 * (seconds) and stub.qq.figureurl; requests answer success, shares too unless stub.qq.share is "cancel"
 * (the user backs out of QQ). Every answer comes on the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Map;

public class Tencent {
	private final String appId;
	private String openId;
	private String accessToken;
	/** Epoch ms at which the session ends. */
	private long expiresAt;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Signs in; answers {ret, openid, access_token, expires_in, msg} and keeps the session. */
	public void login(Activity activity, String scope, IUiListener listener) {
		// Ignores activity and scope; no QQ or web sign-in screen opens, as it does with the SDK.
		String openid = System.getProperty("stub.qq.openid", "8F6B3E2A1C4D5E6F708192A3B4C5D6E7");
		String token = System.getProperty("stub.qq.token", "QQ_TOKEN_0123456789ABCDEF");
		String expires = System.getProperty("stub.qq.expires", "7776000");
		main(() -> {
			setOpenId(openid);
			setAccessToken(token, expires);
			listener.onComplete(new JSONObject(Map.of("ret", 0, "openid", openid, "access_token", token,
					"expires_in", expires, "msg", "sucess")));
		});
	}

	public boolean isSessionValid() {
		return accessToken != null && accessToken.length() > 0 && System.currentTimeMillis() < expiresAt;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/** @param expiresIn seconds from now */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		try {
			expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			expiresAt = 0;
		}
	}

	/**
	 * Open API call. "user/get_simple_userinfo" answers {ret, msg, nickname, figureurl_qq_1, figureurl_qq_2};
	 * any other path (e.g. "t/add_pic_t") answers {ret: 0, msg: "ok"}.
	 */
	public void requestAsync(String graphPath, Bundle params, String httpMethod, IRequestListener listener, Object state) {
		// Ignores params and httpMethod; the SDK's get_simple_userinfo also answers fields such as
		// gender, missing here.
		Map<String, Object> values;
		if ("user/get_simple_userinfo".equals(graphPath)) {
			String figure = System.getProperty("stub.qq.figureurl",
					"http://qzapp.qlogo.cn/qzapp/" + appId + "/" + openId + "/100");
			values = Map.of("ret", 0, "msg", "", "nickname", System.getProperty("stub.qq.nickname", "QQ用户"),
					"figureurl_qq_1", figure, "figureurl_qq_2", figure);
		} else {
			values = Map.of("ret", 0, "msg", "ok");
		}
		main(() -> listener.onComplete(new JSONObject(values), state));
	}

	/** Share to a QQ friend; answers {ret: 0}, or onCancel when stub.qq.share is "cancel". */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		// Ignores activity and params; QQ, which the SDK opens to share, never opens.
		if ("cancel".equals(System.getProperty("stub.qq.share"))) {
			main(listener::onCancel);
			return;
		}
		main(() -> listener.onComplete(new JSONObject(Map.of("ret", 0))));
	}

	private static void main(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
