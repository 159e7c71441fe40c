package com.obrovel.mzwd.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.hers.android.constant.utils.QqUtil;

import com.obrovel.mzwd.Login;
import com.obrovel.mzwd.listener.OnQQBindCompleteListener;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class MZQQUtil {
	/**
	 * Created eagerly and shared by every caller, so the fields below hold whichever activity,
	 * token and share label the most recent call stored; callbacks read them when they fire, not
	 * when the request was made.
	 */
	private static MZQQUtil mzqqUtil = new MZQQUtil();
	private Tencent mTencent;
	private Activity activity;
	private String openId;
	private String nickName;
	private String qqToken;
	private String qqtypeName;
	/**
	 * Holds an absolute expiry in epoch milliseconds, computed in BaseUiListener from the
	 * seconds-based expires_in, not the raw seconds the login returned.
	 */
	private String qq_expires_in;
	/**
	 * When false, updateUserInfo only proceeds if the returned nickname matches the QQ name
	 * already saved on Login.mZAccount; when true, any nickname is accepted and bound.
	 */
	private boolean doBind;
	private OnQQBindCompleteListener onQQBindCompleteListener;

	private MZQQUtil() {
	}

	public static MZQQUtil getInstance() {
		return mzqqUtil;
	}

	/**
	 * login && bind qq
	 * 
	 * @param bind
	 * @param activity
	 * @param onQQBindCompleteListener
	 */
	public void doLogin(boolean bind, Activity activity,
			OnQQBindCompleteListener onQQBindCompleteListener) {
		// The activity and listener are stored before login starts because the login and user-info
		// callbacks arrive later and read these fields instead of the parameters.
		this.activity = activity;
		this.onQQBindCompleteListener = onQQBindCompleteListener;
		// The Tencent instance is created once and reused by login and both share methods.
		if (mTencent == null) {
			mTencent = Tencent.createInstance(QqUtil.QQ_APP_KEY,
					activity.getApplicationContext());
		}
		this.doBind = bind;
		// BaseUiListener.onComplete first stores openId, qqToken and qq_expires_in, then calls
		// doComplete, so updateUserInfo always sees the tokens from this login.
		IUiListener listener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				updateUserInfo();
			}
		};
		mTencent.login(activity, "all", listener);

	}

	/**
	 * 授权请求，用于更新用户信息(获取用户信息链接)
	 */
	private void updateUserInfo() {
		// Without a valid session nothing is requested, and the caller's bind listener is never
		// called.
		if (mTencent != null && mTencent.isSessionValid()) {
			IRequestListener requestListener = new IRequestListener() {
				public void onComplete(final JSONObject response, Object state) {
					try {
						if (response.has("nickname")) {
							nickName = response.getString("nickname");
							// In the re-login case the old and new QQ nicknames must be equal,
							// otherwise the user is told it is not the previously bound account
							// and no bind request is sent.
							if (!doBind) {
								Log.e(1 + openId, 2 + Login.mZAccount
										.getOpenId());
								if (!nickName.equals(Login.mZAccount
										.getQqName())) {
									Util.toastMessage(activity, "该用户不是之前绑定的用户！");
									return;
								}
								Login.mZAccount
										.setQqToken(MZQQUtil.this.qqToken);
								Login.mZAccount
										.setExpired(MZQQUtil.this.qq_expires_in);
							}
							// The bind request sends the openid, token and absolute expiry
							// captured at login together with the nickname just fetched.
							Map<String, String> params = new HashMap<String, String>();
							params.put("target", "qq");
							params.put("openid", openId);
							params.put("nickname", nickName);
							params.put("token", qqToken);
							params.put("expires_in", qq_expires_in);

							JsonDataAsyncTask.getInstance().get(
									new JsonDataAsyncTaskCallback() {

										@Override
										public void jsonDataAsyncTaskFinish(
												String content, String key) {
											Log.e("[-qq_Bind_content-]", content
													+ "--");
											// A null or empty reply is treated the same as a
											// failed bind.
											if (null != content
													&& !"".equals(content)) {
												try {
													JSONObject jsonObject2 = new JSONObject(
															content);
													String status = jsonObject2
															.getString("status");
													// Status "0" is the only path that updates the saved
													// account and user and calls
													// onQQBindCompleteListener; status "1" shows the
													// server's error text if it is non-empty, and any
													// other status shows the generic failure.
													if ("0".equals(status)) {
														Login.mZAccount
																.setOpenId(openId);
														Login.mZAccount
																.setQqToken(qqToken);
														Login.mZAccount
																.setQqName(nickName);
														Login.mZAccount
																.setExpired(qq_expires_in);
														Login.user
																.setQqnickname(nickName);
														onQQBindCompleteListener
																.onComplete();
														Toast.makeText(
																activity,
																"绑定成功！",
																Toast.LENGTH_SHORT)
																.show();
													} else if ("1"
															.equals(status)) {
														if (!jsonObject2
																.getString(
																		"error")
																.equals("")) {
															Toast.makeText(
																	activity,
																	jsonObject2
																			.getString("error"),
																	Toast.LENGTH_SHORT)
																	.show();
														} else {
															Toast.makeText(
																	activity,
																	"绑定失败",
																	Toast.LENGTH_SHORT)
																	.show();
														}

													} else {
														Toast.makeText(
																activity,
																"绑定失败",
																Toast.LENGTH_SHORT)
																.show();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											} else {
												Toast.makeText(activity, "绑定失败",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									}, "https://api.example/mobile/bind", params, UUID
											.randomUUID().toString());

						} else {
							Util.toastMessage(activity, "授权失败！");
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

				// The failure callbacks of the user-info request are empty, so network or HTTP
				// errors end the flow with no message and no listener call.
				public void onIOException(final IOException e, final Object state) {
				}

				public void onMalformedURLException(
						final MalformedURLException e, final Object state) {
				}

				public void onJSONException(final JSONException e,
						final Object state) {
				}

				public void onConnectTimeoutException(
						final ConnectTimeoutException e, final Object state) {
				}

				public void onSocketTimeoutException(
						final SocketTimeoutException e, final Object state) {
				}

				public void onUnknowException(final Exception e,
						final Object state) {

				}

				public void onHttpStatusException(final HttpStatusException e,
						final Object state) {
				}

				public void onNetworkUnavailableException(
						final NetworkUnavailableException e, final Object state) {
				}
			};
			// 直接获取昵称&用户头像
			mTencent.requestAsync("user/get_simple_userinfo", null, "GET",
					requestListener, null);
		}
	}

	/**
	 * 分享到腾讯微博
	 * 
	 * @param activity
	 * @param bitmap
	 * @param content
	 */
	public void shareOnQQWeibo(final Activity activity, Bitmap bitmap,
			String content, String typeName) {
		this.activity = activity;
		this.qqtypeName = typeName;
		// The same lazy creation as in doLogin, so sharing works even if login never ran in this
		// process.
		if (mTencent == null) {
			mTencent = Tencent.createInstance(QqUtil.QQ_APP_KEY,
					activity.getApplicationContext());
		}
		// Credentials come from the saved account, not from this object's fields, so sharing
		// relies on an earlier successful bind having stored them.
		mTencent.setOpenId(Login.mZAccount.getOpenId());
		// 如果过期时间为空 则默认过期时间为100天 8640000
		if (TextUtils.isEmpty(Login.mZAccount.getExpired())) {
			mTencent.setAccessToken(Login.mZAccount.getQqToken(), "8640000");
		} else {
			// Converts the stored absolute expiry back into remaining seconds; for example, an
			// expiry of 7,777,000,000 ms read at 3,000,000 ms gives (7,777,000,000 - 3,000,000) /
			// 1000 = 7,774,000 seconds, and an expiry already past gives a negative value.
			mTencent.setAccessToken(Login.mZAccount.getQqToken(), Long
					.toString((Long.parseLong(Login.mZAccount.getExpired()) - System
							.currentTimeMillis()) / 1000));
		}

		Bundle bundle = new Bundle();
		bundle.putString("format", "json");

		bundle.putString("content", content);

		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The image is sent as JPEG at quality 40 under the "pic" key alongside the text.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
			byte[] buff = baos.toByteArray();
			bundle.putByteArray("pic", buff);
		}

		// BaseApiListener reports the result with toasts that use qqtypeName, which is why it is
		// stored before the request.
		mTencent.requestAsync("t/add_pic_t", bundle, "POST",
				new BaseApiListener("add_pic_t", false), null);

		if (bitmap != null && bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Identical to the other overload except that the response goes only to the caller's listener;
	 * qqtypeName is still stored and is read by BaseApiListener if a later request uses it.
	 */
	public void shareOnQQWeibo(final Activity activity, Bitmap bitmap,
			String content, String typeName, IRequestListener iRequestListener) {
		this.activity = activity;
		this.qqtypeName = typeName;
		if (mTencent == null) {
			mTencent = Tencent.createInstance(QqUtil.QQ_APP_KEY,
					activity.getApplicationContext());
		}
		mTencent.setOpenId(Login.mZAccount.getOpenId());
		// 如果过期时间为空 则默认过期时间为100天 8640000
		if (TextUtils.isEmpty(Login.mZAccount.getExpired())) {
			mTencent.setAccessToken(Login.mZAccount.getQqToken(), "8640000");
		} else {
			mTencent.setAccessToken(Login.mZAccount.getQqToken(), Long
					.toString((Long.parseLong(Login.mZAccount.getExpired()) - System
							.currentTimeMillis()) / 1000));
		}

		Bundle bundle = new Bundle();
		bundle.putString("format", "json");
		bundle.putString("content", content);
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
			byte[] buff = baos.toByteArray();
			bundle.putByteArray("pic", buff);
		}

		mTencent.requestAsync("t/add_pic_t", bundle, "POST",
				iRequestListener, null);

		if (bitmap != null && bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 检测过期时间
	 * 
	 * @param expiredString
	 * @return
	 */
	public boolean CheckExpries(String expiredString) {
		// An empty or null string counts as expired; a non-numeric string makes Long.parseLong
		// throw NumberFormatException.
		if (TextUtils.isEmpty(expiredString)) {
			return false;
		}
		long expried = Long.parseLong(expiredString);
		long present = System.currentTimeMillis();
		// The value is compared as epoch milliseconds, the form qq_expires_in is stored in, so it
		// is valid only while it lies strictly in the future.
		if (expried - present > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 用来监视腾讯微博 请求
	 * 
	 * 
	 */
	private class BaseApiListener implements IRequestListener {

		public BaseApiListener(String api, boolean needReAuth) {
		}

		@Override
		public void onComplete(final JSONObject response, Object state) {
			Log.e("BaseApiListener_onComplete", response.toString());
			// optInt returns 0 when "ret" is missing or not a number, so such a response is
			// reported as success.
			if (response.optInt("ret") == 0) {
				// Each branch stays silent when qqtypeName is null, so no typeName means no
				// feedback toast.
				if (qqtypeName != null) {
					Util.toastMessage(activity,
							"腾讯微博" + qqtypeName + "成功~");
				}
			} else if (response.optInt("ret") == 6) {
				if (qqtypeName != null) {
					Util.toastMessage(activity, "\t\t您还没有开通腾讯微博\n开通微博后才能"
							+ qqtypeName + "到腾讯微博~");
				}
			} else {
				if (qqtypeName != null) {
					Util.toastMessage(activity,
							"腾讯微博" + qqtypeName + "失败~");
				}

			}
		}

		@Override
		public void onIOException(final IOException e, final Object state) {

			Log.e("BaseApiListener_onIOException", e.toString());
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				final Object state) {

			Log.e("BaseApiListener_onMalformedURLException", e.toString());
		}

		@Override
		public void onJSONException(final JSONException e, final Object state) {

			Log.e("BaseApiListener_onJSONException", e.toString());
		}

		@Override
		public void onConnectTimeoutException(
				final ConnectTimeoutException e, final Object state) {

			Log.e("BaseApiListener_onConnectTimeoutException", e.toString());
		}

		@Override
		public void onSocketTimeoutException(
				final SocketTimeoutException e, final Object state) {

			Log.e("BaseApiListener_onSocketTimeoutException", e.toString());
		}

		@Override
		public void onUnknowException(final Exception e, final Object state) {

			Log.e("BaseApiListener_onUnknowException", e.toString());
		}

		@Override
		public void onHttpStatusException(final HttpStatusException e,
				final Object state) {

			Log.e("BaseApiListener_onHttpStatusException", e.toString());
		}

		@Override
		public void onNetworkUnavailableException(
				final NetworkUnavailableException e, final Object state) {

			Log.e("BaseApiListener_onNetworkUnavailableException", e.toString());
		}

	}

	/**
	 * 用来监视QQ登陆
	 * 
	 * 
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(final JSONObject response) {
			try {

				// The token fields are filled only when "msg" equals exactly "sucess"; any other
				// value leaves the previous login's values in place, yet doComplete still runs.
				if (response.getString("msg").equals("sucess")) {
					openId = response.getString("openid");
					qqToken = response.getString("access_token");
					// expires_in is in seconds, so it is multiplied by 1000 and added to the
					// current time; for example, at 1,000,000 ms with expires_in 7776000 the
					// stored value is 1,000,000 + 7,776,000,000 = 7,777,000,000.
					qq_expires_in = Long.toString(System.currentTimeMillis()
							+ Long.parseLong(response.getString("expires_in"))
							* 1000);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			doComplete(response);
		}

		/**
		 * Empty hook that subclasses override; doLogin uses it to start updateUserInfo after the
		 * tokens are saved.
		 */
		protected void doComplete(JSONObject values) {

		}

		/**
		 * Cancelling only dismisses the dialog; the bind listener is not called.
		 */
		@Override
		public void onCancel() {
			Util.dismissDialog();
		}

		@Override
		public void onError(final UiError e) {
			Util.toastMessage(activity,
					"Questioning_BaseUiListener_onError: " + e.errorDetail);
			Util.dismissDialog();
		}
	}
}
