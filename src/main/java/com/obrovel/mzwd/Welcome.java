/*
 * Shows a five-page vertical pager with welcome images in the middle and QQ and Sina Weibo login
 * buttons on the first and last pages. A QQ login runs in a fixed order. Tencent.login hands
 * openid, token and expiry to BaseUiListener, whose override shows the dialog and calls
 * updateUserInfo. requestListener then reads nickname and avatar, sends everything to the app's
 * login endpoint, and opens SetInformation or MainActivity. The login fields are shared instance
 * state written by one callback and read by the next. Sina login goes through MZSinaWeiBoUtil,
 * whose SsoHandler must receive activity results through onActivityResult.
 */
package com.obrovel.mzwd;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import cn.hers.android.constant.utils.EncryptUtil;
import cn.hers.android.constant.utils.HttpUtil;
import cn.hers.android.constant.utils.QqUtil;

import com.obrovel.mzwd.entity.User;
import com.obrovel.mzwd.listener.OnLoginCompleteListener;
import com.obrovel.mzwd.listener.OnSinaBindOrLoginCompleteListener;
import com.obrovel.mzwd.util.MZSinaWeiBoUtil;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.verticalvp.PagerAdapter;
import com.obrovel.mzwd.verticalvp.VerticalViewPager;
import com.obrovel.mzwd.view.LoginView;
import com.obrovel.mzwd.view.MyGifView;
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

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class Welcome extends BaseActivity {
	private VerticalViewPager mViewPager;
	/**
	 * Kept so onActivityResult can forward results to it; it stays null until sinaLogin runs, and
	 * the null check there covers that.
	 */
	private SsoHandler mSsoHandler;// 新浪微博
	/**
	 * Static and replaced on every QQ button tap, so updateUserInfo always uses the instance
	 * created by the latest tap.
	 */
	public static Tencent mTencent;
	/**
	 * Static hook, run only when onActivityResult sees request code 1 with result code 1.
	 */
	public static OnLoginCompleteListener onLoginCompleteListener;
	private String qqnickname;
	private String figureurl_qq_2;
	private String openid;
	/**
	 * Expiry as absolute epoch milliseconds in decimal text, not the relative seconds QQ returns.
	 */
	public String qq_expires_in;
	private String access_token;
	/**
	 * Read once in onCreate; it only decides between the offline toast and attaching the page
	 * listener.
	 */
	private boolean hasNet = true;
	/**
	 * Shown after QQ authorization succeeds; every outcome of requestListener dismisses it.
	 */
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		dialog = new ProgressDialog(this);
		dialog.setTitle("请稍等");
		dialog.setMessage("加载中...");
		hasNet = Util.detect(Welcome.this);
		mViewPager = (VerticalViewPager) findViewById(R.id.viewpager);
		// The adapter is set before the network check, so the pages and login buttons appear even
		// when offline.
		mViewPager.setAdapter(new MyPagerAdapter());
		if (!hasNet) {
			Toast.makeText(Welcome.this, "网络异常.", Toast.LENGTH_LONG).show();
		} else {
			// All three callbacks are empty, so attaching this listener changes nothing about
			// paging.
			mViewPager
					.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
						}

						@Override
						public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
		}
	}

	/**
	 * Asynchronous profile request whose result or error arrives in requestListener; mTencent must
	 * already hold the instance from the QQ button tap.
	 */
	private void updateUserInfo() {
		mTencent.requestAsync("user/get_simple_userinfo", null,
				"GET", requestListener, null);
	}

	/**
	 * Every failure callback only dismisses the dialog and shows the user nothing; onComplete
	 * hands the profile to doComplete.
	 */
	IRequestListener requestListener = new IRequestListener() {
		@Override
		public void onJSONException(JSONException e, Object state) {
			dialog.dismiss();
		}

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
		public void onNetworkUnavailableException(NetworkUnavailableException e,
				Object state) {
			dialog.dismiss();
		}

		@Override
		public void onComplete(JSONObject response, Object state) {
			doComplete(response);
		}

		protected void doComplete(JSONObject response) {
			try {
				// getString throws if the avatar key is absent, which skips to the outer catch;
				// the finally block still closes the dialog.
				figureurl_qq_2 = response.getString("figureurl_qq_2");
				// Without a nickname nothing is sent, and the finally block only dismisses the
				// dialog.
				if (response.has("nickname")) {
					qqnickname = response.getString("nickname");
					Map<String, String> params = new HashMap<String, String>();
					// The md5 parameter is the hash of openid concatenated with a fixed suffix.
					String md5 = EncryptUtil.md5(openid
							+ "YOUR_MD5_SALT");
					params.put("type", "qq");
					params.put("openid", openid);
					params.put("nickname", qqnickname);
					params.put("token", access_token);
					params.put("expired", qq_expires_in);
					params.put("md5", md5);
					// Empty values only raise a toast here; whether the request goes out depends
					// solely on the null check below.
					if ("".equals(openid) || "".equals(qqnickname)
							|| "".equals(access_token)
							|| "".equals(qq_expires_in)) {
						Util.toastMessage(Welcome.this, "登录失败");
					}
					if (openid == null || qqnickname == null
							|| access_token == null || qq_expires_in == null) {
						Util.toastMessage(Welcome.this, "登录失败");
					} else {
						// 登录
						String content = HttpUtil.get(
								"https://qa.example/mobile/login", params, null);
						// A null result means no usable response came back, so the user sees the
						// failure toast.
						if (content == null) {
							Util.toastMessage(Welcome.this, "登录失败");
							return;
						}
						try {
							JSONObject jsonObject2 = new JSONObject(content);
							// Status "0" means success, "1" means failure with an optional server
							// message, and any other value gets the generic failure toast.
							String status = jsonObject2.getString("status");
							if ("0".equals(status)) {// 登录成功
								dialog.dismiss();
								// The User is built from the server reply, then the QQ nickname
								// and avatar are set on it.
								Login.user = new User(jsonObject2);
								Login.user.setQqnickname(qqnickname);
								Login.user.setAvatar(figureurl_qq_2);
								getAcount();
								// getString throws if "new" is missing, landing in the inner catch
								// with only a log entry; both branches call finish() so Back does
								// not return here.
								if(jsonObject2.getString("new").equals("1")){//新用户
									Intent intent = new Intent(Welcome.this, SetInformation.class);
									startActivity(intent);
									Welcome.this.finish();
								}else{
									Intent intent = new Intent(Welcome.this, MainActivity.class);
									startActivity(intent);
									Welcome.this.finish();
								}
							} else if ("1".equals(status)) {// 登录失败
								if(!jsonObject2.getString("error").equals("")){
									Util.toastMessage(Welcome.this, jsonObject2.getString("error"));
								}else {
									Util.toastMessage(Welcome.this, "登录失败");
								}
							}else{
								Util.toastMessage(Welcome.this, "登录失败");
							}
						} catch (JSONException e) {
							Log.e("AuthDialogListener", e.toString());
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			} finally {
				dialog.dismiss();
			}
		}
	};

	/**
	 * Bridges the QQ authorization callback to the button handlers, which override doComplete to
	 * continue the login.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(JSONObject response) {
			try {
				openid = response.getString("openid");
				access_token = response.getString("access_token");
				// expires_in is in seconds, so "7776000" with a clock of 1000 ms gives 1000 +
				// 7776000000 = 7776001000.
				qq_expires_in = Long.toString(System.currentTimeMillis() + Long.parseLong(response.getString("expires_in")) * 1000);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Called whether or not parsing succeeded; fields that failed to parse stay as they
			// were, and the null check in requestListener catches any still null.
			doComplete(response);
		}

		/**
		 * Empty here; each QQ button handler overrides it to show the dialog and fetch the
		 * profile.
		 */
		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			Util.toastMessage(Welcome.this, "onError: " + e.errorDetail);
			// Errors and cancels close the dialog through Util.dismissDialog, not the activity's
			// dialog field.
			Util.dismissDialog();
		}

		@Override
		public void onCancel() {
			Util.dismissDialog();
		}
	}

	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Fixed five pages: 0 is login with gf to skip ahead, 1 to 3 are images, and 4 is
			// login without gf.
			return 5;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Valid because instantiateItem returns the added view itself as the page key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View rootview = null;
			if (position == 0) {
				LoginView loginview = new LoginView(Welcome.this);
				// The buttons are reached as static members of LoginView right after the new view
				// is built, not through loginview.
				LoginView.login_view_qq
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// A new Tencent instance on every tap replaces the static one that
								// updateUserInfo reads.
								mTencent = Tencent.createInstance(
										QqUtil.QQ_APP_KEY, Welcome.this);
								// Counts the tap for analytics before authorization begins.
								MobclickAgent
								.onEvent(
										getApplicationContext(),
										"qq_login_count");
								IUiListener listener = new BaseUiListener() {
									@Override
									protected void doComplete(JSONObject values) {
										dialog.show();
										updateUserInfo();
									}
								};
								// Requests the "all" scope; on success the overridden doComplete
								// shows the dialog and starts the profile request.
								mTencent.login(Welcome.this, "all", listener);
							}
						});
				LoginView.login_view_sina
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(getApplicationContext(),"sina_login_count");
								sinaLogin();
							}
						});
				// Jumps from the first login page to the first image page.
				LoginView.gf.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mViewPager.setCurrentItem(1);
					}
				});
				container.addView(loginview);
				rootview = loginview;
			} else if (position == 1) {
				// Pages 1 to 3 differ only in the drawable; MyGifView wraps the full-size image
				// view.
				ImageView imageView = new ImageView(Welcome.this);
				imageView.setScaleType(ScaleType.FIT_XY);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setImageResource(R.drawable.welcome01);
				MyGifView mv = new MyGifView(Welcome.this);
				mv.setWel(imageView);
				container.addView(mv);
				rootview = mv;
			} else if (position == 2) {
				ImageView imageView = new ImageView(Welcome.this);
				imageView.setScaleType(ScaleType.FIT_XY);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setImageResource(R.drawable.welcome02);
				MyGifView mv = new MyGifView(Welcome.this);
				mv.setWel(imageView);
				container.addView(mv);
				rootview = mv;
			} else if (position == 3) {
				ImageView imageView = new ImageView(Welcome.this);
				imageView.setScaleType(ScaleType.FIT_XY);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setImageResource(R.drawable.welcome03);
				MyGifView mv = new MyGifView(Welcome.this);
				mv.setWel(imageView);
				container.addView(mv);
				rootview = mv;
			} else if (position == 4) {
				// 登录
				LoginView loginview = new LoginView(Welcome.this);
				LoginView.login_view_qq
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mTencent = Tencent.createInstance(
										QqUtil.QQ_APP_KEY, Welcome.this);
							MobclickAgent
									.onEvent(
											getApplicationContext(),
											"qq_login_count");
								IUiListener listener = new BaseUiListener() {
									@Override
									protected void doComplete(JSONObject values) {
										dialog.show();
										updateUserInfo();
									}
								};
								mTencent.login(Welcome.this, "all", listener);
							}
						});
				LoginView.login_view_sina
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(getApplicationContext(),
										"sina_login_count");
								sinaLogin();
							}
						});
				// The last page hides gf and offers only the two login buttons.
				LoginView.gf.setVisibility(View.GONE);
				container.addView(loginview);
				rootview = loginview;
			}
			return rootview;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			// Removes exactly the view instantiateItem added for this position.
			container.removeView((View) view);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the listener runs, finish() is requested, but the SSO forwarding below still runs
		// for the same result.
		if (requestCode == 1 && resultCode == 1) {
			if (onLoginCompleteListener != null) {
				onLoginCompleteListener.onComplete();
			}
			finish();
		}
		// Exceptions from the SSO callback are logged and swallowed so the activity keeps running.
		try {
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			Log.e("Exception", e.toString());
			e.printStackTrace();
		}
	}

	private void sinaLogin() {
		// The returned handler is stored so onActivityResult can pass authorization results back
		// to it.
		mSsoHandler = MZSinaWeiBoUtil.getInstance().sinaLogin(Welcome.this,
				new OnSinaBindOrLoginCompleteListener() {
					@Override
					public void onComplete(boolean success, Bundle info) {
						// On failure or a null bundle nothing happens, and the user stays on the
						// current page.
						if (success && info != null) {
							if (info.getInt("new") == 1) {
								Intent intent = new Intent(Welcome.this, SetInformation.class);
								startActivity(intent);
								Welcome.this.finish();
							} else {
								Intent intent = new Intent(Welcome.this, MainActivity.class);
								startActivity(intent);
								Welcome.this.finish();
							}
							// Runs after the next screen starts and finish() is requested;
							// finish() does not return early, so getAcount still executes.
							getAcount();
						}
					}
				});
	}
}
