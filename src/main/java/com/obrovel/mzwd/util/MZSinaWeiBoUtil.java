/*
 * Runs Weibo single sign-on to bind an account or log in, and sends share requests to the
 * installed Weibo client. sinaBind or sinaLogin stores the activity, shows a progress dialog and
 * starts SSO with an AuthListener tagged SINA_BIND or SINA_LOGIN. When the token is valid, the
 * listener fetches the user's name from the Weibo users/show endpoint and then calls the private
 * sinaBind or sinaLogin. That call posts the token to the app's server, dismisses the dialog and
 * reports success to the caller's listener. The singleton keeps mAccessToken and context between
 * these steps, so a second flow started before the first finishes overwrites them. shareOnSina
 * records the static shareType, which onResponse reads later to decide how to react to the
 * client's reply.
 */
package com.obrovel.mzwd.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.hers.android.constant.utils.EncryptUtil;

import com.obrovel.mzwd.Login;
import com.obrovel.mzwd.entity.User;
import com.obrovel.mzwd.listener.OnSinaBindOrLoginCompleteListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MZSinaWeiBoUtil {
	private static final String TAG = "==MZSinaWeiBoUtil==";
	/** 请求登陆的类型为绑定 */
	public final static int SINA_BIND = 1;
	/** 请求登陆的类型为登陆 */
	public final static int SINA_LOGIN = 2;
	/** 微博分享类型，问题分享 */
	public final static int SHARE_QUESTION = 1;
	/** 微博分享类型，菜单分享 */
	public final static int SHARE_CAIDAN = 2;
	/** 授权信息 */
	public Oauth2AccessToken mAccessToken;
	/** Activity */
	private Activity context;
	/**
	 * Replaced by every getSinaShareAPI call, so it always holds the most recently created share
	 * API; shareOnSina works with the returned local rather than this field.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	/** 微博分享类型 */
	public static int shareType;

	/**
	 * 构造函数，私有
	 */
	private MZSinaWeiBoUtil() {
	}

	/**
	 * 获取 MZSinaWeiBoUtil 实例
	 * 
	 * @return MZSinaWeiBoUtil 实例
	 */
	public static MZSinaWeiBoUtil getInstance() {
		return mzSinaWeiBoUtil;
	}
	
	/**
	 * Created when the class loads, before getInstance can run, so declaring it after getInstance
	 * has no effect on the order of use.
	 */
	private static MZSinaWeiBoUtil mzSinaWeiBoUtil = new MZSinaWeiBoUtil();

	/**
	 * 获取 SsoHandler
	 * 
	 * @param activity
	 *            activity
	 * @return SsoHandler SsoHandler
	 */
	private SsoHandler getSsoHandler(Activity activity) {
		// A new auth object and SsoHandler are made for each request, using the "all" scope with
		// the configured app key and callback URL.
		WeiboAuth mWeiboAuth = new WeiboAuth(activity, Constant.WEIBO_APP_KEY,
				Constant.CALLBACK_URL, "all");
		return new SsoHandler(activity, mWeiboAuth);
	}

	// ********************************************* 微博绑定
	// *************************************************/
	/**
	 * android微博SDK新浪微博绑定
	 * 
	 * @param activity
	 * @param onSinaBindCompleteListener
	 * @return
	 */
	public SsoHandler sinaBind(Activity activity,
			OnSinaBindOrLoginCompleteListener onSinaBindCompleteListener) {
		// Kept on the singleton because AuthListener and the server callbacks show their toasts on
		// this context; nothing clears it afterward.
		context = activity;
		// The dialog stays up through SSO, the profile fetch and the server call; cancel, SDK
		// exception, invalid session, failed profile fetch and the server reply each dismiss it.
		Util.showProgressDialog(activity, null, null);
		SsoHandler mSsoHandler = getSsoHandler(activity);
		mSsoHandler.authorize(new AuthListener(onSinaBindCompleteListener,
				SINA_BIND));
		// The handler that started authorization is handed back to the caller, which keeps the
		// only reference to it.
		return mSsoHandler;
	}

	/**
	 * 绑定受信后台接口
	 * 
	 * @param context
	 *            Context
	 * @param name
	 *            sina名
	 * @param mAccessToken
	 *            授权信息
	 * @param onSinaBindCompleteListener
	 *            oauth授权监听器
	 */
	private void sinaBind(final Context context, final String name,
			final Oauth2AccessToken mAccessToken,
			final OnSinaBindOrLoginCompleteListener onSinaBindCompleteListener) {
		// Sends the SSO uid and token plus the display name, marked with target=weibo, which the
		// login request below replaces with type=weibo.
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("target", "weibo");
		dataMap.put("sina_uid", mAccessToken.getUid());
		dataMap.put("username", name);
		dataMap.put("auth", mAccessToken.getToken());
		dataMap.put("secret", Constant.WEIBO_SECRET_KEY);
		// Runs when the request finishes; a null or empty body counts as failure and the caller's
		// listener is never called.
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
			/**
			 * jsonData异步加载数据完成回调
			 */
			public void jsonDataAsyncTaskFinish(String content, String callbackTag) {
				Util.dismissDialog();
				try {
					if (content == null || "".equals(content)) {
						Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject json = new JSONObject(content);
					String status = json.getString("status");
					// Only status "0" reaches the listener, and then always with true; any other
					// status only shows the server's error text, which optString turns into an
					// empty string when absent.
					if ("0".equals(status)) {
						Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
						Bundle bundle = new Bundle();
						bundle.putString("name", name);
						bundle.putString("uid", mAccessToken.getUid());
						bundle.putString("access_token", mAccessToken.getToken());
						// The expiry time is turned into a String, so listeners read every bundle
						// value as a String.
						bundle.putString("expires_in", mAccessToken.getExpiresTime() + "");
						onSinaBindCompleteListener.onComplete(true, bundle);
					} else {
						Toast.makeText(context, json.optString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A body without a status key, or one that is not JSON, ends here: it is only
					// logged, with no toast, and the dialog is already gone.
					Log.e("[sinaBind--JSONException]", e.toString());
					e.printStackTrace();
				}
			}
		}, "https://wenda.example/mobile/bind", dataMap, UUID.randomUUID().toString());
	}

	// ********************************微博登陆*************************************
	/**
	 * android微博SDK新浪微博登陆
	 * 
	 * @param activity
	 * @param onSinaLoginCompleteListener
	 * @return
	 */
	public SsoHandler sinaLogin(Activity activity,
			OnSinaBindOrLoginCompleteListener onSinaLoginCompleteListener) {
		context = activity;
		Util.showProgressDialog(activity, null, null);
		SsoHandler mSsoHandler = getSsoHandler(activity);
		mSsoHandler.authorize(new AuthListener(onSinaLoginCompleteListener,
				SINA_LOGIN));
		return mSsoHandler;
	}
	
	/**
	 * 登陆受信后台接口
	 * 
	 * @param name
	 *            sina名
	 * @param mAccessToken
	 *            授权信息
	 * @param onSinaBindCompleteListener
	 *            oauth授权监听器
	 */
	private void sinaLogin(final String name, final Oauth2AccessToken mAccessToken,
			final OnSinaBindOrLoginCompleteListener onSinaBindCompleteListener) {
		// Builds the same payload as binding, except for the type key and the extra md5 value
		// added below.
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("type", "weibo");
		dataMap.put("sina_uid", mAccessToken.getUid());
		dataMap.put("username", name);
		dataMap.put("auth", mAccessToken.getToken());
		dataMap.put("secret", Constant.WEIBO_SECRET_KEY);
		// 用 uid 加上密钥生成校验串
		String md5 = EncryptUtil.md5(mAccessToken.getUid()
				+ "MD5_SALT_PLACEHOLDER");
		dataMap.put("md5", md5);
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
			/**
			 * jsonData异步加载数据完成回调
			 */
			public void jsonDataAsyncTaskFinish(String content, String callbackTag) {
				Util.dismissDialog();
				try {
					if (content == null || "".equals(content)) {
						Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject json = new JSONObject(content);
					String status = json.getString("status");
					if ("0".equals(status)) {
						Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
						// The app-wide user is replaced from the whole reply before the listener
						// runs, so onComplete can already read Login.user.
						Login.user = new User(json);
						Bundle bundle = new Bundle();
						bundle.putString("name", name);
						bundle.putString("uid", mAccessToken.getUid());
						bundle.putString("access_token", mAccessToken.getToken());
						bundle.putString("expires_in", mAccessToken.getExpiresTime() + "");
						// optInt yields 0 when new or forbidden is missing, so listeners always
						// get an int.
						bundle.putInt("new", json.optInt("new"));
						bundle.putInt("forbidden", json.optInt("forbidden"));
						onSinaBindCompleteListener.onComplete(true, bundle);
						// The ban toast comes after onComplete, so it shows after whatever the
						// listener does.
						if (json.optInt("forbidden") == 1) {
							Toast.makeText(context, "您已被禁言！" + json.optString("forbiddentime"), Toast.LENGTH_SHORT).show();
						}
					} else if ("1".equals(status)) {
						// If the error key is absent, getString throws and the catch below only
						// logs.
						if (!json.getString("error").equals("")) {
							Toast.makeText(context, json.getString("error"), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					Log.e("[sina--JSONException]", e.toString());
					e.printStackTrace();
				}
			}
		}, "https://wenda.example/mobile/login", dataMap, UUID.randomUUID().toString());
	}

	// *********************************************微博绑定回调*****************************************/
	class AuthListener implements WeiboAuthListener {
		/** 授权类型，SINA_BIND 或 SINA_LOGIN */
		private int type;
		/**
		 * The caller's listener, passed on unchanged to whichever server call type selects.
		 */
		OnSinaBindOrLoginCompleteListener onSinaBindCompleteListener;
		public AuthListener(OnSinaBindOrLoginCompleteListener onSinaBindCompleteListener, int type) {
			this.onSinaBindCompleteListener = onSinaBindCompleteListener;
			this.type = type;
		}

		/** 授权成功 */
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// Only a valid session goes on to the server; otherwise the bundle's code value, if
			// present, is appended to the failure toast.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(context, mAccessToken);
				Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
				// Asks the Weibo user profile endpoint, with the new token, for the display name
				// that the server calls send.
				Map<String, String> dataMap1 = new HashMap<String, String>();
				dataMap1.put("access_token", mAccessToken.getToken());
				dataMap1.put("uid", mAccessToken.getUid());
				JsonDataAsyncTask.getInstance().get(
						new JsonDataAsyncTaskCallback() {
							/**
							 * jsonData异步加载数据完成回调
							 */
							public void jsonDataAsyncTaskFinish(String content, String callbackTag) {
								try {
									// Only null is checked here; an empty body fails JSON parsing
									// and reaches the catch, which also dismisses the dialog.
									if (content == null) {
										Util.dismissDialog();
										Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
										return;
									}
									JSONObject json = new JSONObject(content);
									// optString gives an empty string when name is missing, and
									// the flow still goes on with it.
									final String name = json.optString("name");
									// The dialog stays open on this path; the chosen server call
									// dismisses it when its reply arrives.
									if (type == SINA_BIND) {
										sinaBind(context, name, mAccessToken, onSinaBindCompleteListener);
									} else if (type == SINA_LOGIN) {
										sinaLogin(name, mAccessToken, onSinaBindCompleteListener);
									}
								} catch (JSONException jsone) {
									Util.dismissDialog();
									Log.e("AuthDialogListener", jsone.toString());
									jsone.printStackTrace();
								}
							}
						}, "https://api.weibo.com/2/users/show.json", dataMap1, UUID
								.randomUUID().toString());
			} else {
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				Util.dismissDialog();
			}
		}

		/** 取消授权 */
		@Override
		public void onCancel() {
			// Cancelling and SDK exceptions end the flow without calling the caller's listener;
			// only a toast and the dialog dismissal happen.
			String message = "取消授权";
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			Util.dismissDialog();
		}

		/** 授权异常 */
		@Override
		public void onWeiboException(WeiboException e) {
			String message = "Auth exception : " + e.getMessage();
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			Util.dismissDialog();
		}
	}

	// ************************************************** 微博分享   *****************************************/
	/**
	 * 分享
	 * 
	 * @param context
	 *            Context
	 * @param title
	 *            分享文本
	 * @param bmp
	 *            分享图片
	 * @param shareType 分享的类型
	 */
	public void shareOnSina(Context context, String title, Bitmap bmp, int shareType) {
		// A new, registered share API is created on every share, and shareType is saved statically
		// so that onResponse, called later, knows which kind of share is answering.
		IWeiboShareAPI mWeiboShareAPI =  getSinaShareAPI(context);
		MZSinaWeiBoUtil.shareType = shareType;
		sendMessage(context, mWeiboShareAPI, title, bmp);
	}

	/**
	 * 生成新浪微博分享接口
	 * @param context Context
	 * @return IWeiboShareAPI
	 */
	public IWeiboShareAPI getSinaShareAPI(final Context context) {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, Constant.WEIBO_APP_KEY);
		
		// The app is registered with the client before any request is sent through this API.
		mWeiboShareAPI.registerApp();
		// The download listener is attached only when no client is installed, and it only reacts
		// when the download is cancelled.
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
				@Override
				public void onCancel() {
					Toast.makeText(context, "取消下载", Toast.LENGTH_SHORT).show();
				}
			});
		}
		return mWeiboShareAPI;
	}

	/**
	 * Turns the client's reply code into user feedback; codes other than 0, 1 and 2 do nothing.
	 */
	public void onResponse(Context context, BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case 0: // 成功
			// shareType is static and set by shareOnSina, so a reply is read according to the most
			// recent share call.
			if (shareType == SHARE_QUESTION) {
				Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
			} else if (shareType == SHARE_CAIDAN) {
				// For menu shares, a set MZApplictation.isSinaShare flag takes the coins path
				// once: Util.getSharedCoinsNumber runs and the flag is cleared, so later menu
				// shares only toast until something sets it again.
				if (MZApplictation.isSinaShare) {
					Util.getSharedCoinsNumber(context);
					MZApplictation.isSinaShare = false;
				} else {
					Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case 1: // 取消
			Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
			break;
		case 2: // 失败
			Toast.makeText(context, "分享失败" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
			break;
		}
	}

	private void sendMessage(Context context, IWeiboShareAPI mWeiboShareAPI, String title, Bitmap bmp) {
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			// For example, a client reporting 10351 or higher gets text and image in one request;
			// a lower value gets the single-object message.
			if (supportApi >= 10351) {
				sendMultiMessage(mWeiboShareAPI, title, bmp);
			} else {
				sendSingleMessage(mWeiboShareAPI, title, bmp);
			}
		} else {
			// One branch covers both a missing client and one without SDK share support, so only
			// this toast appears and no request is sent.
			Toast.makeText(context, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()}
	 * >= 10351 时使用，可同时分享文本和图片。
	 * 
	 * @param mWeiboShareAPI
	 *            微博分享接口
	 * @param title
	 *            分享的文本
	 * @param bmp
	 *            分享的图片
	 */
	private void sendMultiMessage(IWeiboShareAPI mWeiboShareAPI,String title, Bitmap bmp) {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		// A null title or bitmap leaves that part unset; if both are null, an empty multi message
		// is still sent.
		if (title != null) {
			TextObject textObject = getTextObj(title);
			weiboMessage.textObject = textObject;
		}

		if (bmp != null) {
			ImageObject imageObject = getImageObj(bmp);
			weiboMessage.imageObject = imageObject;
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。只能分享一条消息，有图片时图片取代文本。
	 * 
	 * @param mWeiboShareAPI
	 *            微博分享接口
	 * @param title
	 *            分享的文本
	 * @param bmp
	 *            分享的图片
	 */
	private void sendSingleMessage(IWeiboShareAPI mWeiboShareAPI, String title, Bitmap bmp) {
		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		// If both title and bitmap are null, mediaObject stays unset and the request is still
		// sent.
		if (title != null) {
			weiboMessage.mediaObject = getTextObj(title);
		}
		if (bmp != null) {
			weiboMessage.mediaObject = getImageObj(bmp);
		}
		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}

	/** 创建文本消息对象。 */
	public static TextObject getTextObj(String title) {
		TextObject textObject = new TextObject();
		textObject.text = title;
		return textObject;
	}

	/** 创建图片消息对象。 */
	public static ImageObject getImageObj(Bitmap bitmapObject) {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmapObject);
		return imageObject;
	}

}
