/*
 * Shows another user's profile: header data, follower and following counts, a follow toggle and a
 * short list of activity rows. onCreate reads "uid" and "userName" from the launching intent and
 * wires every click handler. It then calls loadData, which fetches the profile JSON and fills the
 * shared fields (coins, the counts, watch, jinbiValue, yuanbaoValue) that HomeAdapter reads when
 * the list is redrawn. Pull-to-refresh reaches loadData again through refresh, and the
 * isRefreshing flag keeps those loads from overlapping until onLoad clears it. follow sends a
 * toggle request and updates watch, followCount and the button image from the server's reply.
 */
package com.obrovel.mzwd;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.ImageAsyncTask;
import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.ImageAsyncTaskCallback;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.util.LevelUtil;
import com.obrovel.mzwd.util.LogUtil;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.view.CircleImageView;
import com.obrovel.mzwd.view.XListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人首页
 */
public class HomeActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Passed to every startActivityForResult call made from the list rows.
	 */
	private static final int MYLIST_REQUEST_CODE = 1;

	private Context context;

	/** 用户头像 */
	private CircleImageView user_pic;

	/** 关注按钮 */
	private ImageView followButton;

	private XListView listView;
	private HomeAdapter adapter;

	private boolean isRefreshing;

	private Handler handler;

	/**
	 * Row labels; coins[i] is the value shown beside names[i], so the two arrays must stay the
	 * same length.
	 */
	private String[] names = { "她的金币", "她的提问", "她的回答", "她的赞同", "赞同她的", "发私信" };
	private String[] names2 = { "官方公告", "她的回答", "她的赞同", "赞同她的", "发私信" };
	/**
	 * Filled by loadData. The last slot is never written or read, because the last row is always
	 * the private-message row.
	 */
	private String[] coins = new String[6];

	private TextView watchCountView;
	private TextView followCountView;
	/**
	 * Taken from the profile's "watch_count" and "follow_count". followCount is also changed
	 * locally after each follow toggle so the label updates without a reload.
	 */
	private int watchCount;
	private int followCount;
	/** 用户的id */
	private String uid;
	private String userName;
	/**
	 * Zero means the viewer does not follow this user. Any other value means they do, which
	 * selects the button image and whether unfollowing needs a confirmation.
	 */
	private int watch;

	private ProgressDialog dialog;

	private static final String TAG = "HomeFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		Intent intent = getIntent();

		uid = intent.getStringExtra("uid");
		userName = intent.getStringExtra("userName");

		// The special account gets the five-row label set and a five-slot coins array, so the two
		// arrays stay the same length.
		if (userName.equals("美妆问答")) {
			coins = new String[5];
			names = names2;
		}

		((TextView) findViewById(R.id.third_title_home_activity))
				.setText(userName);

		context = this;

		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中..");
		// The dialog stays up until the first loadData callback, or its offline branch, calls
		// loadHide.
		loadShow();

		watchCountView = (TextView) findViewById(R.id.watch_count);
		followCountView = (TextView) findViewById(R.id.follow_count);

		followButton = (ImageView) findViewById(R.id.follow_home_activity);

		handler = new Handler();

		adapter = new HomeAdapter();
		listView = (XListView) findViewById(R.id.list_view_home_activity);

		listView.setPullRefreshEnable(true);
		// Only pull-to-refresh is enabled, which is why onLoadMore is empty.
		listView.setPullLoadEnable(false);

		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new HomeItemClickListener());
		listView.setFootViewState(3);

		findViewById(R.id.back_home_activity).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finishActivity();
					}
				});

		findViewById(R.id.show_level_home_activity).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(context, Browser.class);

						// The level page URL comes from Login.user rather than from the profile
						// being viewed.
						LogUtil.log(TAG, Login.user.getUrl());
						intent.putExtra("param_name_url", Login.user.getUrl()
								+ "");

						intent.putExtra("param_name_title", "美人帮用户等级");
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.activity_hide);
					}
				});

		findViewById(R.id.guanzhus_home_activity).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// With a zero count a toast is shown instead of opening the list. Type 1
						// lists the users this uid follows, and type 0 (below) lists its
						// followers.
						if (watchCount > 0) {
							Intent intent = new Intent(context,
									RelationsActivity.class);
							intent.putExtra("type", 1);
							intent.putExtra("uid", uid);
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in,
									R.anim.activity_hide);
						} else {
							Toast.makeText(context, "还没有关注的好友~",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		findViewById(R.id.fensis_home_activity).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (followCount > 0) {
							Intent intent = new Intent(context,
									RelationsActivity.class);
							intent.putExtra("type", 0);
							intent.putExtra("uid", uid);
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in,
									R.anim.activity_hide);
						} else {
							Toast.makeText(context, "还没有粉丝~",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		followButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(final View v) {
				// Following happens at once. Unfollowing first asks for confirmation, and both
				// paths call the same follow method because the server toggles the state.
				if (watch == 0) {
					follow((ImageView) v);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context,
							AlertDialog.THEME_HOLO_LIGHT);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									follow((ImageView) v);
								}
							}).setNegativeButton("取消", null)
							.setMessage("您将取消关注该好友").show();
				}
			}
		});

		user_pic = (CircleImageView) findViewById(R.id.user_pic_home_activity);
		TextView home_user_name = (TextView) findViewById(R.id.user_name_home_activity);
		home_user_name.setText(userName);

		loadData();
	}

	@Override
	public void onRefresh() {

		refresh();
	}

	/**
	 * The one-second delay lets the pull animation show. The flag check drops a refresh while
	 * another load is still pending, and onLoad resets the flag.
	 */
	private void refresh() {

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isRefreshing) {
					isRefreshing = true;
					loadData();
				}
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Ends both list animations and reopens refresh. It is called on every loadData outcome, so a
	 * failed load cannot leave the list stuck refreshing.
	 */
	private void onLoad() {

		listView.stopRefresh();
		listView.stopLoadMore();
		isRefreshing = false;
	}

	private class HomeAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Both branches give the length of names, which is 5 for the special account and 6
			// otherwise.
			return userName.equals("美妆问答") ? 5 : coins.length;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The last row uses a different layout holding the message button, which opens the
			// feedback screen after logging an analytics event.
			if (position == names.length - 1) {
				convertView = View.inflate(context, R.layout.list_item_home1,
						null);

				ImageView sixin_but = (ImageView) convertView
						.findViewById(R.id.sixin_but);

				sixin_but.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(getApplicationContext(),
								"set_feedback_count");

						FeedbackAgent agent = new FeedbackAgent(context);
						agent.startFeedbackActivity();
					}
				});

				// The button is switched to visible only for the special account; for other users
				// it keeps whatever the layout sets.
				if (userName.equals("美妆问答")) {
					sixin_but.setVisibility(View.VISIBLE);
				}
			} else {
				convertView = View.inflate(context, R.layout.list_item_home,
						null);
				LinearLayout first_view = (LinearLayout) convertView
						.findViewById(R.id.first_view);
				((TextView) convertView.findViewById(R.id.name_home))
						.setText(names[position]);

				TextView textView = (TextView) convertView
						.findViewById(R.id.coins_home);
				textView.setText(coins[position]);

				// Row 0 carries the split coin display. The extra block is shown only when coins
				// has six slots, meaning a regular user.
				if (position == 0) {
					if (coins.length != 5) {
						first_view.setVisibility(View.VISIBLE);
					}

					TextView yuanbao = (TextView) convertView
							.findViewById(R.id.yuanbao);
					ImageView yuanbao_pic = (ImageView) convertView
							.findViewById(R.id.yuanbao_pic);
					TextView jinbi = (TextView) convertView
							.findViewById(R.id.jinbi);

					// When the total is below 10000 the yuanbao text and icon are hidden and only
					// jinbiValue is shown.
					if (yuanbaoValue < 1) {
						yuanbao.setVisibility(View.GONE);
						yuanbao_pic.setVisibility(View.GONE);
					} else {
						yuanbao.setText(yuanbaoValue + "");
					}

					jinbi.setText(jinbiValue + "");

					textView.setTextColor(getResources().getColor(R.color.grey));
				}
			}

			return convertView;
		}
	}

	private class HomeItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Positions 1 to 4 open the questions, answers, votes and voted-me lists for this uid.
			// Any other position does nothing here.
			if (userName.equals("美妆问答")) {
				switch (position) {
				case 1:
					Intent intent1 = new Intent(context,
							MyQuestionsActivity.class);
					intent1.putExtra("uid", uid);
					startActivityForResult(intent1, MYLIST_REQUEST_CODE);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.activity_hide);
					break;
				case 2:
					Intent intent2 = new Intent(context,
							MyAnswersActivity.class);
					intent2.putExtra("uid", uid);
					startActivityForResult(intent2, MYLIST_REQUEST_CODE);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.activity_hide);
					break;
				case 3:
					Intent intent3 = new Intent(context, VotesActivity.class);
					intent3.putExtra("uid", uid);
					startActivityForResult(intent3, MYLIST_REQUEST_CODE);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.activity_hide);
					break;
				case 4:
					Intent intent4 = new Intent(context, VotedMeActivity.class);
					intent4.putExtra("uid", uid);
					startActivityForResult(intent4, MYLIST_REQUEST_CODE);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.activity_hide);
					break;
				}
			} else {
				// For regular users the same four screens sit one position later, at 2 to 5.
				switch (position) {
				case 2:
					Intent intent1 = new Intent(context,
							MyQuestionsActivity.class);
					intent1.putExtra("uid", uid);
					startActivityForResult(intent1, MYLIST_REQUEST_CODE);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.activity_hide);
					break;
				case 3:
					Intent intent2 = new Intent(context,
							MyAnswersActivity.class);
					intent2.putExtra("uid", uid);
					startActivityForResult(intent2, MYLIST_REQUEST_CODE);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.activity_hide);
					break;
				case 4:
					Intent intent3 = new Intent(context, VotesActivity.class);
					intent3.putExtra("uid", uid);
					startActivityForResult(intent3, MYLIST_REQUEST_CODE);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.activity_hide);
					break;
				case 5:
					Intent intent4 = new Intent(context, VotedMeActivity.class);
					intent4.putExtra("uid", uid);
					startActivityForResult(intent4, MYLIST_REQUEST_CODE);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.activity_hide);
					break;
				}
			}
		}
	}

	/**
	 * Sends the toggle request for uid and applies the reply to watch, followCount and the given
	 * button image. A non-zero "status" shows a failure toast and changes nothing.
	 */
	private void follow(final ImageView image) {

		Util.showProgressDialog(context, "", "");

		// The request carries no desired state, so the new state is read from the reply's "follow"
		// field rather than from watch.
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

			@Override
			public void jsonDataAsyncTaskFinish(String content, String urlString) {

				if (content != null) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.optInt("status") == 0) {
							// follow 1 means now following and adds one follower; any other value
							// means unfollowed and subtracts one.
							if (jsonObject.optInt("follow") == 1) { // 关注成功，粉丝数加一

								watch = 1;

								followCount++;
								followCountView.setText(followCount + "");
								image.setImageResource(R.drawable.yiguanzhu);
								Toast.makeText(context, "关注成功",
										Toast.LENGTH_SHORT).show();
							} else {
								watch = 0;

								followCount--;
								followCountView.setText(followCount + "");
								image.setImageResource(R.drawable.jiaguanzhu);
								Toast.makeText(context, "取消关注成功",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Runs even when content is null or parsing fails, so the progress dialog is
				// always closed.
				Util.dismissDialog();
			}
		}, "http://wenda.example/mobile/follow?target=" + uid, null, UUID.randomUUID().toString());
	}

	/**
	 * Written by loadData from the profile's "coins" total and read by row 0 of HomeAdapter. They
	 * hold 0 until the first successful load.
	 */
	int jinbiValue;
	int yuanbaoValue;

	/** 加载数据 */
	private void loadData() {

		// MZApplictation.netWork is checked before each request; when it is false the offline
		// branch below ends the loading state at once.
		if (MZApplictation.netWork) {

			JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

				@Override
				public void jsonDataAsyncTaskFinish(String content,
						String urlString) {

					// The loading dialog is hidden and the list's refresh state cleared (by onLoad)
					// whether or not a response arrives.
					loadHide();
					if (content != null) {
						try {
							JSONObject jsonObject = new JSONObject(content);

							TextView home_user_info = (TextView) findViewById(R.id.user_info_home_activity);

							if (userName.equals("美妆问答")) {
								home_user_info.setVisibility(View.INVISIBLE);
							}

							// getString throws when "skin" or "age" is missing. The catch-all
							// below then skips the avatar, counts and list update, leaving the
							// earlier values in place.
							home_user_info.setText(jsonObject
									.getString("skin")
									+ " "
									+ jsonObject.getString("age") + "肤龄");

							ImageAsyncTask
									.getInstance()
									.execute(
											new ImageAsyncTaskCallback() {

												@Override
												public void imageAsyncTaskFinish(
														String urlString,
														Bitmap bitmap) {

													if (bitmap != null) {
														user_pic.setImageBitmap(bitmap);
													}
												}
											},
											jsonObject.optString("avatar200"),
											UUID.randomUUID().toString());

							// The special account has no coin row, so its counts fill slots 0 to
							// 3.
							if (userName.equals("美妆问答")) {
								coins[0] = jsonObject.optString("question_count");
								coins[1] = jsonObject.optString("answer_count");
								coins[2] = jsonObject.optString("vote_count");
								coins[3] = jsonObject.optString("voted_count");
							} else {
								String coinsCount = jsonObject
										.optString("coins");
								// 金币设置为0
								if (coinsCount == null || coinsCount.equals("")) {
									coinsCount = "0";
								}

								// Integer division gives the number of 10000 units, and jinbiValue
								// keeps the remainder. For example, "25300" gives yuanbao 2 and
								// jinbi 5300, and "800" gives yuanbao 0 and jinbi 800. A
								// non-numeric value throws and is swallowed by the catch.
								yuanbaoValue = Integer.parseInt(coinsCount)/10000;

								jinbiValue = 0;
								if (yuanbaoValue >= 1) {
									jinbiValue = Integer.parseInt(coinsCount)
											- yuanbaoValue * 10000;
								} else {
									jinbiValue = Integer.parseInt(coinsCount);
								}

								coins[0] = "全国排名"
										+ jsonObject.optString("wealth") + "位";
								coins[1] = jsonObject.optString("question_count");
								coins[2] = jsonObject.optString("answer_count");
								coins[3] = jsonObject.optString("vote_count");
								coins[4] = jsonObject.optString("voted_count");
							}

							// optInt yields 0 for missing keys, so an incomplete reply shows "not
							// following" and zero counts.
							watch = jsonObject.optInt("watch");
							watchCount = jsonObject.optInt("watch_count");
							followCount = jsonObject.optInt("follow_count");

							LevelUtil
									.showLevelOnHome(
											(ImageView) findViewById(R.id.show_level_home_activity),
											jsonObject.optInt("level"));

							if (watch == 0) {
								followButton.setImageResource(R.drawable.jiaguanzhu);
							} else {
								followButton
										.setImageResource(R.drawable.yiguanzhu);
							}

							watchCountView.setText(watchCount + "");
							followCountView.setText(followCount + "");

							// Redraws the rows from the updated coins, jinbiValue and yuanbaoValue
							// fields.
							adapter.notifyDataSetChanged();

						} catch (Exception e) {
						}
					}
					// Runs whether or not content arrived or parsed, ending the refresh started by
					// onRefresh.
					onLoad();
				}
			}, "http://wenda.example/mobile/profile?uid=" + uid, null, UUID.randomUUID()
					.toString());

		} else {
			// Offline path: it mirrors the callback's cleanup so the dialog and the pull header do
			// not stay visible.
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
			loadHide();
			onLoad();
			isRefreshing = false;
		}
	}

	@Override
	public void loadShow() {

		// show and hide may throw when the window is no longer valid. Any exception is ignored so
		// loading state changes never crash the screen.
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void loadHide() {
		try {
			dialog.hide();
		} catch (Exception e) {
		}
	}

	private void finishActivity() {
		finish();
		overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes with the slide-out animation, and the event is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
}
