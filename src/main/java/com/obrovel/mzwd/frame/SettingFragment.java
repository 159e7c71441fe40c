/*
 * Shows the settings screen and wires its rows: the two notification switches, inviting friends,
 * feedback, cache clearing, version check, and binding or unbinding a QQ or Sina Weibo account to
 * the logged-in account. onCreate reads the cached switch states and starts fetching the account
 * into the shared Login.mZAccount if it is still null. onCreateView inflates the layout once and
 * reuses it. onStart looks up the child views and attaches the listeners, and onResume then fills
 * the account labels from Login.user and Login.mZAccount. QQ binding runs in three asynchronous
 * steps (Tencent login, a user-info request for the nickname, a bind request to the server), which
 * pass openId, qqToken, qq_expires_in and nickName to each other through fields.
 */
package com.obrovel.mzwd.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.CheckVersionFinishCallback;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.hers.android.constant.utils.BitmapUtil;
import cn.hers.android.constant.utils.CheckVersion;
import cn.hers.android.constant.utils.QqUtil;

import com.obrovel.mzwd.Login;
import com.obrovel.mzwd.MainActivity;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.entity.MZAccount;
import com.obrovel.mzwd.listener.OnSinaBindOrLoginCompleteListener;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.MZSinaWeiBoUtil;
import com.obrovel.mzwd.util.StatusUtil;
import com.obrovel.mzwd.util.Util;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment {
	/**
	 * Handler returned by sinaBind. It is public and static so it can be reached outside this
	 * instance, and it is replaced on every Weibo bind attempt.
	 */
	public static SsoHandler mSsoHandler;
	public static final String CHECK_BIND = null;
	// 设置项布局
	private LinearLayout settingView;
	/**
	 * These two are set on each invite-friends click and used only within that click.
	 */
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	
	/**
	 * The invite page, found by the tag "Friend1" or created on the first click.
	 */
	private FriendFragment1 fragment;
	
	/**
	 * BaseUiListener.onComplete fills openId, qqToken and qq_expires_in, and the user-info reply
	 * fills nickName. All four are then sent together in the bind request. qq_expires_in holds an
	 * absolute time in milliseconds as a decimal string.
	 */
	private String openId, qqToken, qq_expires_in, nickName;
	
	// 上下文
	private Activity activity;
	
	// QQTencent操作类
	private Tencent mTencent;
	
	// 回答图片和系统通知图片
	private ImageView setting_huida,setting_xitong;
	// 各个开关状态
	private boolean huidaValue=true;
	/**
	 * Both switch flags default to on. onCreate overrides them from the cache, and changeNotice
	 * keeps them in step with the icons and the cache.
	 */
	private boolean xitongValue=true;
	/**
	 * 微博跳转箭头
	 */
	private ImageView sinaArrows;
	/**
	 * QQ跳转箭头
	 */
	private ImageView qqArrows;
	/**
	 * 微博昵称
	 */
	private TextView sinaText;
	/**
	 * QQ昵称
	 */
	private TextView qqText;
	/**
	 * 登陆用户名
	 */
	private TextView login_user;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, so settingView, the flags and the activity taken on the next line
		// persist when the host activity is recreated.
		setRetainInstance(true);
		
		activity = getActivity();
		// Tencent client used for the QQ login and the user-info request of the bind flow.
		mTencent = Tencent.createInstance(QqUtil.QQ_APP_KEY,activity);
		
		String huidaContent=StatusUtil.getAnswer();
		String xitongContent=StatusUtil.getSystem();
		// A null or empty cached value keeps the default of on. Any other value than "on", e.g.
		// "off", turns the switch off.
		if(huidaContent!=null&&!"".equals(huidaContent)){
			if (huidaContent.equals("on")) {
				huidaValue=true;
			}
			else{
				huidaValue=false;
			}
			
		}
		if(xitongContent!=null&&!"".equals(xitongContent)){
			if (xitongContent.equals("on")) {
				xitongValue=true;
			}
			else{
				xitongValue=false;
			}
		}
		//获取账号信息
		getAcount();
	}

	/**
	 * Applies a switch change. Key "answer_notice" drives the answer switch and any other key
	 * drives the system switch. Value "on" sets the on icon, flag and cache, and any other value
	 * sets off. Only the local cache and icon change here. It needs setting_huida and
	 * setting_xitong, which onStart looks up, so it can only run after onStart.
	 */
	private void changeNotice(String mykey,String value) {
		// The same analytics event is sent for either switch.
		MobclickAgent.onEvent(getActivity(), "set_answer_notice_count");
		if (mykey.equals("answer_notice")) {
			if (value.equals("on")) {
				setting_huida.setImageResource(R.drawable.on);
				huidaValue=true;
				StatusUtil.cacheAnswer("on");
			}
			else{
				setting_huida.setImageResource(R.drawable.off);
				huidaValue=false;
				StatusUtil.cacheAnswer("off");
			}
		}
		else{
			if (value.equals("on")) {
				setting_xitong.setImageResource(R.drawable.on);
				xitongValue=true;
				StatusUtil.cacheSystem("on");
			}
			else{
				setting_xitong.setImageResource(R.drawable.off);
				xitongValue=false;
				StatusUtil.cacheSystem("off");
			}
		}		
	}

	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("SettingFragment", "-onCreateView-");
		// Inflated only once. Later calls, for example after the view is destroyed and recreated,
		// return the same retained view.
		if (settingView == null) {
			// 加载设置布局
			settingView = (LinearLayout) inflater.inflate(R.layout.setting,
					null);
			// The view is inflated without a parent, so the layout params are set by hand to fill
			// the container.
			settingView.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return settingView;
	}
	/**
	 * Fills the account rows from the logged-in user. The login label names QQ or Weibo according
	 * to Login.mZAccount.getType(). The row of the login type always shows as bound, and the other
	 * row only when its id (sina id or openId) is non-empty. Nothing changes when Login.user is
	 * null or the type is neither "qq" nor "weibo". Rows are not reset to unbound here; only the
	 * unbind callbacks do that.
	 */
	private void updateStatus() {
		if (Login.user != null) {
			if (Login.mZAccount.getType().equals("qq")) {
				login_user.setText("QQ登录用户(" + Login.user.getUsername() + ")");
				qqArrows.setVisibility(View.GONE);
				qqText.setText(Login.user.getUsername());
				if (!TextUtils.isEmpty(Login.mZAccount.getSinaId())) {
					sinaArrows.setVisibility(View.GONE);
					sinaText.setText(Login.mZAccount.getSinaName());
				}
			} else if (Login.mZAccount.getType().equals("weibo")) {
				login_user.setText("新浪微博用户(" + Login.user.getUsername() + ")");
				sinaArrows.setVisibility(View.GONE);
				sinaText.setText(Login.mZAccount.getSinaName());
				if (!TextUtils.isEmpty(Login.mZAccount.getOpenId())) {
					qqArrows.setVisibility(View.GONE);
					qqText.setText(Login.mZAccount.getQqName());
				}
			}
		}
	}
	/**
	 * QQ登录
	 */
	private void doLogin() {
		// The progress dialog stays open until BaseUiListener.onError or onCancel, a bind failure,
		// or a bind reply dismisses it.
		Util.showProgressDialog(activity, null, null);
		IUiListener listener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {

				// Runs after BaseUiListener.onComplete has stored the openId, token and expiry
				// that updateUserInfo sends.
				updateUserInfo();

			}
		};
		// Starts the Tencent login requesting the "all" scope. The result arrives in the listener
		// above.
		mTencent.login(activity, "all", listener);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/** A QQ binding that failed: says so and closes the progress dialog. */
	private void bindFailed() {
		// Shared ending for every failure path of the QQ bind flow.
		Util.toastMessage(activity, "绑定失败");
		Util.dismissDialog();
	}

	/**
	 * 
	 * 上传QQ个人信息
	 */
	private void updateUserInfo() {
		// Only requests with a valid QQ session, i.e. after the login in doLogin has succeeded.
		if (mTencent != null && mTencent.isSessionValid()) {
			IRequestListener requestListener = new IRequestListener() {

				// Every transport, HTTP or parsing failure of the user-info request ends as a
				// failed bind.
				@Override
				public void onUnknowException(Exception e, Object state) {
					bindFailed();
				}

				@Override
				public void onSocketTimeoutException(SocketTimeoutException e,
						Object state) {
					bindFailed();
				}

				@Override
				public void onNetworkUnavailableException(
						NetworkUnavailableException e, Object state) {
					bindFailed();
				}

				@Override
				public void onMalformedURLException(MalformedURLException e,
						Object state) {
					bindFailed();
				}

				@Override
				public void onJSONException(JSONException e, Object state) {
					bindFailed();
				}

				@Override
				public void onIOException(IOException e, Object state) {
					bindFailed();
				}

				/**
				 * 读取个人信息成功后调用
				 * 
				 * @param response
				 *            从服务器返回的json数据
				 */
				@Override
				public void onComplete(JSONObject response, Object state) {
					try {
						// The nickname is required for the bind request. A reply without it stops
						// the bind here.
						if (!response.has("nickname")) {
							bindFailed();
							return;
						}
						nickName = response.getString("nickname");

						
						// 上传各种信息,进行绑定

						Map<String, String> params = new HashMap<String, String>();
						// Bind parameters: the target service, the QQ openid, the nickname, the
						// access token and the absolute expiry time.
						params.put("target", "qq");
						params.put("openid", openId);
						params.put("nickname", nickName);
						params.put("token", qqToken);
						params.put("expired", qq_expires_in);
						// Third step: sends the binding to the server, with a fresh random UUID as
						// the request key.
						JsonDataAsyncTask.getInstance().get(
								new JsonDataAsyncTaskCallback() {

									@Override
									public void jsonDataAsyncTaskFinish(
											String content, String key) {

										// A null content means the request produced no reply. The
										// bind is treated as failed.
										if (content == null) {
											bindFailed();
											return;
										}
										try {
											JSONObject jsonObject2 = new JSONObject(
													content);
											String status = jsonObject2
													.getString("status");
											// Status "0" is success. The QQ fields are copied into
											// the shared account and user so that updateStatus
											// shows them bound, and the row is updated in place.
											if ("0".equals(status)) {
												Login.mZAccount
														.setOpenId(openId);
												Login.mZAccount
														.setQqToken(qqToken);
												Login.mZAccount
														.setQqName(nickName);
												Login.mZAccount
														.setExpired(qq_expires_in);
												Login.user.setQqnickname(nickName);
												qqText.setText(nickName);
												// 隐藏图片
												qqArrows.setVisibility(View.GONE);
												Toast.makeText(activity,
														"绑定成功！",
														Toast.LENGTH_SHORT)
														.show();

											} else if ("1".equals(status)) {
												// Status "1" carries a server message in "error",
												// and an empty message falls back to the generic
												// failure text. Any other status also shows the
												// generic text.
												if (!jsonObject2.getString(
														"error").equals("")) {
													Toast.makeText(activity,
															jsonObject2
																	.getString("error"),
															Toast.LENGTH_SHORT)
															.show();
												} else {
													Toast.makeText(activity,
															"绑定失败",
															Toast.LENGTH_SHORT)
															.show();
												}
											} else {
												Toast.makeText(activity,
														"绑定失败",
														Toast.LENGTH_SHORT)
														.show();
											}
										} catch (JSONException e) {

											e.printStackTrace();
										}
										// Reached after success, after any status and after a JSON
										// parse failure, so any non-null reply closes the progress
										// dialog.
										Util.dismissDialog();
									}
								}, "https://qa.site.example/mobile/bind", params,
								UUID.randomUUID().toString());

					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}

				@Override
				public void onHttpStatusException(HttpStatusException e,
						Object state) {
					bindFailed();
				}

				@Override
				public void onConnectTimeoutException(ConnectTimeoutException e,
						Object state) {
					bindFailed();
				}
			};
			// Second step: asks Tencent for the simple user info to get the nickname. Results
			// arrive in the listener above.
			mTencent.requestAsync("user/get_simple_userinfo", null,
					"GET", requestListener, null);

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// The label views are already set, because the lifecycle always runs onStart before
		// onResume.
		updateStatus();
		super.onResume();

	}

	/**
	 * Looks up the views and attaches all row listeners each time the fragment starts.
	 * setOnClickListener replaces the earlier listener, so repeated starts do not stack them.
	 */
	@Override
	public void onStart() {
		// 读取当前版本号
		TextView version = (TextView) settingView
				.findViewById(R.id.more_version_text);
		// If the package cannot be found, the label keeps its layout text.
		try {
			PackageManager packManager = activity.getPackageManager();
			PackageInfo packInfo = packManager.getPackageInfo(
					activity.getPackageName(), 0);
			version.setText("当前版本号 " + packInfo.versionName);
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		login_user = (TextView) settingView.findViewById(R.id.login_user);
		sinaArrows = (ImageView) settingView.findViewById(R.id.sina_arrows);
		qqArrows = (ImageView) settingView.findViewById(R.id.qq_arrows);
		sinaText = (TextView) settingView.findViewById(R.id.sina_text);
		qqText = (TextView) settingView.findViewById(R.id.qq_text);
		
		// 滑出抽屉
		settingView.findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					// Toggles the sliding menu of the host, which must be a MainActivity for the
					// cast to succeed.
					@Override
					public void onClick(View v) {
						((MainActivity) activity).getSlidingMenu().toggle();
						//页面统计参数
						MobclickAgent.onEvent(getActivity(), "left_menu_count");
					}
				});
		setting_huida=(ImageView) settingView.findViewById(R.id.setting_huida);
		// The icon reflects the flag read in onCreate.
		if (huidaValue) {
			setting_huida.setImageResource(R.drawable.on);
		}
		else{
			
			setting_huida.setImageResource(R.drawable.off);
		}
		setting_huida.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without network (MZApplictation.netWork false) the switch does not change. The
				// toast says so, and nothing is cached.
				if (!MZApplictation.netWork) {
					Toast.makeText(getActivity(), "网络不给力！", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				// Flips the current state: on becomes off and off becomes on.
				if (huidaValue) {
					
					changeNotice("answer_notice","off");
				}
				else{
					
					changeNotice("answer_notice","on");
				}
				
			}
		});
		setting_xitong=(ImageView) settingView.findViewById(R.id.setting_xitong);
		if (xitongValue) {
			setting_xitong.setImageResource(R.drawable.on);
		}
		else{
			
			setting_xitong.setImageResource(R.drawable.off);
		}
		setting_xitong.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!MZApplictation.netWork) {
					Toast.makeText(getActivity(), "网络不给力！", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				if (xitongValue) {
					changeNotice("system_notice","off");
				}
				else{
					changeNotice("system_notice","on");
				}
				
			}
		});
		//邀请好友
		settingView.findViewById(R.id.setting_friends).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//页面统计参数
						MobclickAgent.onEvent(getActivity(), "invite_friends_page_count");
						// Sets the shared FriendListChildFragment.action to 0 before the invite
						// page is shown.
						FriendListChildFragment.action = 0;
						
						fragmentManager = getActivity().getSupportFragmentManager();
						
						transaction = fragmentManager.beginTransaction();
						transaction.setCustomAnimations(R.anim.push_right_in,R.anim.activity_hide);
						
						// Reuses the fragment tagged "Friend1" when it exists, so repeated clicks
						// do not add a second copy.
						fragment = (FriendFragment1) fragmentManager.findFragmentByTag("Friend1");
						if (fragment == null) {
							fragment = new FriendFragment1();
							transaction.add(R.id.content, fragment, "Friend1");
						}
						// The page named by MainActivity.currentFragment is hidden and recorded on
						// the back stack, so Back returns to it.
						if ((fragmentManager.findFragmentByTag(MainActivity.currentFragment)) != null) {
							// 添加返回栈,并隐藏当前页面
							transaction.addToBackStack(MainActivity.currentFragment).hide(fragmentManager.findFragmentByTag(MainActivity.currentFragment));
						}
						transaction.show(fragment).commit();
						// Kept in step with what is shown, so the next navigation hides this page.
						MainActivity.currentFragment="Friend1";
					}
				});

		// 用户反馈
		settingView.findViewById(R.id.setting_fankui).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//页面统计参数
						MobclickAgent.onEvent(getActivity(), "set_feedback_count");
						FeedbackAgent agent = new FeedbackAgent(activity);
						agent.startFeedbackActivity();

					}
				});

		// 清除缓存
		settingView.findViewById(R.id.setting_clean_cache).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//页面统计参数
						MobclickAgent.onEvent(getActivity(), "set_clean_cache_count");
						BitmapUtil.cleanCache(activity);
					}
				});
		// 检查更新
		settingView.findViewById(R.id.more_version).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!MZApplictation.netWork) {
							Toast.makeText(getActivity(), "网络不给力！", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						//页面统计参数
						MobclickAgent.onEvent(getActivity(), "set_check_version_count");
						// Checks the server's version for package "com.obrovel.mzwd". Only the
						// no-update case is handled here, with a dialog saying the app is current;
						// finish() does nothing.
						CheckVersion.checkLoad(activity, "com.obrovel.mzwd",
								"https://qa.site.example/mobile/android_version",
								new CheckVersionFinishCallback() {
									@Override
									public void notUpdate() {
										AlertDialog.Builder dialog = new AlertDialog.Builder(
												activity)
												.setTitle("美人帮")
												.setMessage("当前已是最新版本！")
												.setNegativeButton(
														"确定",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														});
										dialog.show();
									}
									@Override
									public void finish() {
									}
								});

					}
				});
		// 微博绑定
		settingView.findViewById(R.id.sina_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//页面统计参数
						MobclickAgent.onEvent(getActivity(), "set_sina_binding_count");
						// The Weibo row acts only for accounts logged in through QQ. For a Weibo
						// login, clicks only log the analytics event.
						if (Login.mZAccount.getType().equals("qq")) {
							if (!MZApplictation.netWork) {
								Toast.makeText(getActivity(), "网络不给力！",
										Toast.LENGTH_SHORT).show();
								return;
							}
							// An empty sina id means unbound and starts binding. Any other value,
							// null included, asks to unbind.
							if ("".equals(Login.mZAccount.getSinaId())) {
								sinaBind();
							} else {
								new AlertDialog.Builder(activity)
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialoginterface,
															int i) {
														// The unbind request sends no parameters. On status
														// "0" the local sina fields are cleared and the row
														// returns to its unbound text and arrow. A null
														// reply leaves everything as it is.
														JsonDataAsyncTask
																.getInstance()
																.get(new JsonDataAsyncTaskCallback() {

																	@Override
																	public void jsonDataAsyncTaskFinish(
																			String content,
																			String key) {
																		if (content != null) {
																			try {
																				JSONObject jsonObject = new JSONObject(
																						content);
																				// optString returns "" for a missing status, so such
																				// a reply goes to the error toast.
																				if ("0".equals(jsonObject
																						.optString("status"))) {
																					Login.mZAccount
																							.setSinaId("");
																					Login.mZAccount
																							.setSinaName("");
																					Login.mZAccount
																							.setAuth("");
																					Toast.makeText(
																							activity,
																							"解除绑定成功！",
																							Toast.LENGTH_SHORT)
																							.show();
																					sinaText.setText("点击绑定新浪微博");
																					sinaArrows.setVisibility(View.VISIBLE);
																				} else {
																					Toast.makeText(
																							activity,
																							jsonObject
																									.optString("error"),
																							Toast.LENGTH_SHORT)
																							.show();
																				}
																			} catch (JSONException e) {
																				e.printStackTrace();
																			}
																		}
																	}
																}, "http://qa.site.example/mobile/unbind",
																		null,
																		UUID.randomUUID()
																				.toString());

													}
												})
										.setNegativeButton("取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												})
										.setMessage("您将解除新浪微博绑定").show();
							}
						}
					}
				});
		// qq绑定
		settingView.findViewById(R.id.qq_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!MZApplictation.netWork) {
							Toast.makeText(getActivity(), "网络不给力！",
									Toast.LENGTH_SHORT).show();
							return;
						}
						//页面统计参数
						MobclickAgent.onEvent(getActivity(), "set_qq_binding_count");
						// Mirrors the Weibo row but acts only for accounts logged in through
						// Weibo. TextUtils.isEmpty is used here, so both null and "" start the QQ
						// login.
						if (Login.mZAccount.getType().equals("weibo")) {
							if (TextUtils.isEmpty(Login.mZAccount.getOpenId())) {

								// qq登录
								doLogin();
							} else {
								new AlertDialog.Builder(activity)
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialoginterface,
															int i) {
														JsonDataAsyncTask
																.getInstance()
																.get(new JsonDataAsyncTaskCallback() {

																	@Override
																	public void jsonDataAsyncTaskFinish(
																			String content,
																			String key) {
																		if (content != null) {
																			try {
																				JSONObject jsonObject = new JSONObject(
																						content);
																				if ("0".equals(jsonObject
																						.optString("status"))) {
																					// Clears the QQ name, openId and token; the stored
																					// expiry is left unchanged.
																					Login.mZAccount
																							.setQqName("");
																					Login.mZAccount
																							.setOpenId("");
																					Login.mZAccount
																							.setQqToken("");
																					Toast.makeText(
																							activity,
																							"解除绑定成功！",
																							Toast.LENGTH_SHORT)
																							.show();
																					qqText.setText("点击绑定QQ");
																					qqArrows.setVisibility(View.VISIBLE);
																				} else {
																					Toast.makeText(
																							activity,
																							jsonObject
																									.optString("error"),
																							Toast.LENGTH_SHORT)
																							.show();
																				}
																			} catch (JSONException e) {
																				e.printStackTrace();
																			}
																		}
																	}
																}, "http://qa.site.example/mobile/unbind",
																		null,
																		UUID.randomUUID()
																				.toString());

													}
												})
										.setNegativeButton("取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												})
										.setMessage("您将解除QQ账号绑定").show();
							}
						}
					}
				});
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 新浪绑定
	 */
	private void sinaBind() {
		// On success, the name, access_token and uid from the bundle are stored in the shared
		// account, which updateStatus reads. The arrow is not hidden here, so it stays until
		// updateStatus runs.
		mSsoHandler = MZSinaWeiBoUtil.getInstance().sinaBind(getActivity(),
				new OnSinaBindOrLoginCompleteListener() {

					@Override
					public void onComplete(boolean success, Bundle mBundle) {
						// A failed result or a null bundle changes nothing.
						if (success && mBundle != null) {

							sinaText.setText(mBundle.getString("name"));
							Login.mZAccount.setSinaName(mBundle
									.getString("name"));
							Login.mZAccount.setAuth(mBundle.getString("access_token"));
							Login.mZAccount.setSinaId(mBundle.getString("uid"));
						}

					}
				});

	}
	/**
	 * 获取账号信息
	 */
	public void getAcount() {
		// Fetches only when no account is held yet, and stores the parsed MZAccount as the shared
		// Login.mZAccount. A null reply or a parse failure leaves it null.
		if(Login.mZAccount == null){
			JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

				@Override
				public void jsonDataAsyncTaskFinish(
						String content, String key) {

					if (content != null) {
						try {
							JSONObject jsonObject=new JSONObject(content);
							Login.mZAccount=new MZAccount(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}, "https://qa.site.example/mobile/account", null, UUID.randomUUID().toString());
		}

	}
	/**
	 * 自定义QQ登录监听器
	 */
	private class BaseUiListener implements IUiListener {

		/**
		 * First step of QQ binding. When "msg" equals the literal compared below, it stores
		 * openid, access_token and the expiry converted to an absolute time. Other values leave
		 * those fields unchanged. doComplete runs in either case.
		 */
		@Override
		public void onComplete(JSONObject response) {
			try {
				String status = response.getString("msg");

				if (status.equals("sucess")) {
					openId = response.getString("openid");
					qqToken = response.getString("access_token");
					// expires_in is multiplied by 1000 and added to the current time in
					// milliseconds. For example, 7776000 gives now + 7,776,000,000.
					long expires_int = (System.currentTimeMillis() + 1000 * Long
							.parseLong(response.getString("expires_in")));
					qq_expires_in = Long.toString(expires_int);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			doComplete(response);

		}

		/**
		 * Hook for subclasses. doLogin overrides it to start the user-info request.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			// Shows the error detail and closes the login progress dialog.
			Util.toastMessage(activity, "Questioning_BaseUiListener_onError: "
					+ e.errorDetail);
			Util.dismissDialog();

		}

		@Override
		public void onCancel() {

			// A cancelled login only closes the progress dialog; no bind is attempted.
			Util.dismissDialog();

		}
	}
}
