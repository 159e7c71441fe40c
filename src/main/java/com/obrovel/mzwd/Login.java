/*
 * Offers QQ and Sina Weibo sign-in. For QQ, the Tencent SDK login stores openid, token and an
 * absolute expiry in fields, then the click's subclass callback shows a progress dialog and
 * requests the QQ profile. The profile response and those fields are then sent, with an MD5
 * signature, to the app's login endpoint, whose JSON builds the static User. For Sina, a helper
 * returns an SsoHandler that must receive onActivityResult for its authorization to complete.
 * After either succeeds, getAcount loads the account into the static mZAccount asynchronously, and
 * the user moves to SetInformation when the server marks the account as new, or to MainActivity
 * otherwise.
 */
package com.obrovel.mzwd;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.hers.android.constant.utils.EncryptUtil;
import cn.hers.android.constant.utils.HttpUtil;
import cn.hers.android.constant.utils.QqUtil;

import com.ant.liao.GifView;
import com.obrovel.mzwd.entity.MZAccount;
import com.obrovel.mzwd.entity.User;
import com.obrovel.mzwd.listener.OnLoginCompleteListener;
import com.obrovel.mzwd.listener.OnSinaBindOrLoginCompleteListener;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.MZSinaWeiBoUtil;
import com.obrovel.mzwd.util.Util;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class Login extends BaseActivity {

	/**
	 * Static, so other screens can reach it; it is created again on every onCreate of this
	 * activity.
	 */
	public static Tencent mTencent;
	public static OnLoginCompleteListener onLoginCompleteListener;
	/**
	 * Set only after the server accepts a QQ login; Main checks it for null to choose its next
	 * screen.
	 */
	public static User user;
	/**
	 * Filled asynchronously by getAcount and stays null until that request returns parseable JSON.
	 */
	public static MZAccount mZAccount;

	/**
	 * Shown once QQ authorization completes; every outcome of requestListener dismisses it.
	 */
	private ProgressDialog dialog;
	/**
	 * Assigned by sinaLogin; onActivityResult forwards every result to it.
	 */
	private SsoHandler mSsoHandler;

	/**
	 * Request code for a third-party login result; the two result codes below tell success from
	 * failure.
	 */
	public static final int THIRD_REQUEST_CODE = 1;
	public static final int THIRD_RESULT_CODE_SUCCESS = 1;
	public static final int THIRD_RESULT_CODE_FAIL = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		dialog = new ProgressDialog(this);
		dialog.setTitle("请稍等");
		dialog.setMessage("加载中...");
		mTencent = Tencent.createInstance(QqUtil.QQ_APP_KEY, this);
		GifView gif = (GifView) findViewById(R.id.gif);
		gif.setGifImage(R.drawable.jiantou);
		findViewById(R.id.qq_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Neither SDK is started without network; the user only gets a toast.
				if (!MZApplictation.netWork) {
					Toast.makeText(getApplicationContext(), "网络不给力！",
							Toast.LENGTH_SHORT).show();
				} else {
					MobclickAgent.onEvent(getApplicationContext(),
							"qq_login_count");
					// BaseUiListener.onComplete stores openid, token and expiry before calling
					// this doComplete, so updateUserInfo runs with them already set.
					IUiListener listener = new BaseUiListener() {
						@Override
						protected void doComplete(JSONObject values) {
							dialog.show();
							updateUserInfo();
						}
					};
					mTencent.login(Login.this, "all", listener);
				}
			}
		});

		findViewById(R.id.sina_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!MZApplictation.netWork) {
					Toast.makeText(getApplicationContext(), "网络不给力！",
							Toast.LENGTH_SHORT).show();
				} else {
					MobclickAgent.onEvent(getApplicationContext(),
							"sina_login_count");
					sinaLogin();
				}
			}

			private void sinaLogin() {
				mSsoHandler = MZSinaWeiBoUtil.getInstance().sinaLogin(
						Login.this, new OnSinaBindOrLoginCompleteListener() {
							@Override
							public void onComplete(boolean success, Bundle data) {
								if (success && data != null) {
									// A "new" value of 1 marks a first login, which goes to the
									// information screen instead of the main screen.
									if (data.getInt("new") == 1) {
										Intent intent = new Intent(Login.this,
												SetInformation.class);
										startActivity(intent);
										finish();
									} else {
										Intent intent = new Intent(Login.this,
												MainActivity.class);
										startActivity(intent);
										finish();
									}
									// Called after finish(); the request still runs and fills the
									// static mZAccount.
									getAcount();
								}
							}
						});

			}
		});
	}

	/**
	 * Absolute expiry in milliseconds since the epoch, as a decimal string, not the SDK's relative
	 * seconds.
	 */
	public String qq_expires_in;
	private String openid, qqnickname, access_token, figureurl_qq_2;

	private void updateUserInfo() {
		// The response arrives in requestListener.onComplete, and failures arrive in its exception
		// callbacks.
		mTencent.requestAsync("user/get_simple_userinfo", null,
				"GET", requestListener, null);
	}

	IRequestListener requestListener = new IRequestListener() {
		@Override
		public void onComplete(final JSONObject response, Object state) {
			doComplete(response);
		}

		protected void doComplete(JSONObject response) {
			try {
				// Read first; if the key is missing, the JSONException skips everything below and
				// finally dismisses the dialog.
				figureurl_qq_2 = response.getString("figureurl_qq_2");
				// Without a nickname nothing is sent and no message appears; only the dialog is
				// dismissed.
				if (response.has("nickname")) {
					qqnickname = response.getString("nickname");
					Map<String, String> params = new HashMap<String, String>();
					// Signature sent as "md5": an MD5 of openid followed by a fixed suffix.
					String md5 = EncryptUtil.md5(
							openid + "YOUR_MOBILE_SIGN_KEY");
					params.put("type", "qq");
					params.put("openid", openid);
					params.put("nickname", qqnickname);
					params.put("token", access_token);
					params.put("expired", qq_expires_in);
					params.put("md5", md5);

					if ("".equals(openid) || "".equals(qqnickname) || "".equals(access_token) || "".equals(qq_expires_in)) {
						Util.toastMessage(Login.this, "登录失败");
					}
					// Any null value ends with a failure toast and no request to the server.
					if (openid == null || qqnickname == null
							|| access_token == null || qq_expires_in == null) {
						Util.toastMessage(Login.this, "登录失败");
					} else {
						// Synchronous call that returns the response body; a null body is treated
						// as a failed login.
						String content = HttpUtil.get(
								"https://qa.app.example/mobile/login",
								params, null);
						if (content == null) {
							Util.toastMessage(Login.this, "登录失败");
							return;
						}
						try {
							JSONObject jsonObject2 = new JSONObject(content);
							String status = jsonObject2.getString("status");
							// Status "0" is success; "1" carries a message in "error", which is
							// shown if non-empty; any other status gets the generic failure toast.
							if ("0".equals(status)) {
								dialog.dismiss();
								user = new User(jsonObject2);
								user.setQqnickname(qqnickname);
								user.setAvatar(figureurl_qq_2);
								// Starts the account load before navigating, so it is already in
								// flight when the next screen opens.
								getAcount();
								if (jsonObject2.getString("new").equals("1")) {
									Intent intent = new Intent(Login.this,
											SetInformation.class);
									startActivity(intent);
									finish();
								} else {
									Intent intent = new Intent(Login.this,
											MainActivity.class);
									startActivity(intent);
									finish();
								}
							} else if ("1".equals(status)) {
								if(!jsonObject2.getString("error").equals("")){
									Util.toastMessage(Login.this,
											jsonObject2.getString("error"));
								}else{
									Util.toastMessage(Login.this, "登录失败");
								}
							} else {
								Util.toastMessage(Login.this, "登录失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early return on a null body, so the dialog
				// never stays open.
				dialog.dismiss();
			}
		}

		// Transport and parse failures only dismiss the dialog; no message is shown.
		@Override
		public void onIOException(IOException e, Object state) {
			dialog.dismiss();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			dialog.dismiss();
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			dialog.dismiss();
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
			dialog.dismiss();
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
			dialog.dismiss();
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			dialog.dismiss();
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			dialog.dismiss();
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {
			dialog.dismiss();
		}
	};

	/**
	 * Base for QQ UI callbacks: onComplete stores the credentials and then calls the doComplete
	 * hook, which does nothing here and is overridden by the login click.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(JSONObject response) {

			try {
				openid = response.getString("openid");
				access_token = response.getString("access_token");
				// For example, an expires_in of 3600 received at current time T ms gives T +
				// 3,600,000.
				qq_expires_in = Long
						.toString(System.currentTimeMillis()
								+ (Long.parseLong(response
										.getString("expires_in")) * 1000));

			} catch (JSONException e2) {
				// If parsing fails, the fields keep their previous values, but doComplete still
				// runs.
				e2.printStackTrace();
			}
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			// Errors and cancels close Util's dialog, not this activity's dialog field.
			Util.toastMessage(Login.this, "onError: " + e.errorDetail);
			Util.dismissDialog();

		}

		@Override
		public void onCancel() {
			Util.dismissDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent dataIntent) {
		super.onActivityResult(requestCode, resultCode, dataIntent);
		// Only a success result with this request code notifies the listener and closes the
		// screen; a failure leaves it open.
		if (requestCode == THIRD_REQUEST_CODE) { // 登录
			if (resultCode == THIRD_RESULT_CODE_SUCCESS) { // 登录成功
				if (onLoginCompleteListener != null) {
					onLoginCompleteListener.onComplete();
				}
				finish();
			}
		}

		// 使用SSO授权必须添加如下代码
		try {
			// Forwarded whatever the request code is, so the Sina SDK can pick out its own result;
			// any exception it throws is only logged.
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode,
						dataIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getAcount() {
		// The request is sent and not awaited, with a fresh random UUID as its guid; a null
		// response or unparseable JSON leaves mZAccount unchanged.
		JsonDataAsyncTask.getInstance().get(
				new JsonDataAsyncTaskCallback() {

					@Override
					public void jsonDataAsyncTaskFinish(String response,
							String guid) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								mZAccount = new MZAccount(jsonObject);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, "http://qa.app.example/mobile/account", null,
				UUID.randomUUID().toString());
	}

}
