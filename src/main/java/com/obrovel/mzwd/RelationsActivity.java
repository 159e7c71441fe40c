/*
 * Shows a paged list of users related to a given uid, or a list requested without a uid when none
 * is passed, and lets the viewer follow or unfollow each entry. The intent's type picks which
 * relation list is requested. onCreate runs init, opens a progress dialog and calls loadData,
 * which requests one page of 20 entries; handlingData parses the reply into the shared friends
 * list, which the adapter renders. Pull-to-refresh resets page to 1 after a one-second delay, and
 * load-more advances page; failed loads step page back so the next attempt asks for the same page
 * again. count, page and friends are shared by the adapter, the loaders and the click handlers,
 * and every load path ends in onLoad, which stops the list's refresh and load-more indicators.
 */
package com.obrovel.mzwd;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.entity.RelationFriend;
import com.obrovel.mzwd.listener.AnimateFirstDisplayListener;
import com.obrovel.mzwd.util.LevelUtil;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.ParseMsgUtil;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.view.RoundCornerImageView;
import com.obrovel.mzwd.view.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelationsActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private Context context;
	private XListView list;
	private MyAnswerAdapter adapter;

	/**
	 * One-based page index, set to 1 in init and sent as the page query parameter.
	 */
	private int page;
	/**
	 * Holds the server's count; it stays -1 until the first reply so the adapter's
	 * empty-placeholder test (count == 0) cannot fire early, while count < 20 still blocks
	 * load-more.
	 */
	private int count = -1;
	private String uid;
	private List<RelationFriend> friends;

	private ImageLoader imageLoader;
	private DisplayImageOptions userIconOption;
	private ImageLoadingListener animateFirstListener;

	private Handler handler;
	/**
	 * Guards refresh so repeated pulls during the one-second delay post only one reload; onLoad
	 * and the offline branch clear it.
	 */
	private boolean isRefreshing;
	private int type;// 0表示粉丝，1表示关注

	private final String TAG = "====RelationsActivity====";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relations);
		init();
		showDialog();
		loadData();
	}

	private void init() {
		context = this;
		page = 1;
		friends = new ArrayList<RelationFriend>();
		imageLoader = ImageLoader.getInstance();
		// The same default avatar covers loading, an empty URI and a failed load; images are
		// cached in memory and on disk.
		userIconOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_pic)
				.showImageForEmptyUri(R.drawable.user_pic)
				.showImageOnFail(R.drawable.user_pic).cacheInMemory(true)
				.cacheOnDisc(true).build();
		animateFirstListener = new AnimateFirstDisplayListener();

		handler = new Handler();

		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		// A missing type extra falls back to 0.
		type = intent.getIntExtra("type", 0);

		TextView title = ((TextView) this
				.findViewById(R.id.title_activity_relations));
		if (type == 0) {
			title.setText("粉丝");
		} else {
			title.setText("关注");
		}

		findViewById(R.id.back_button_activity_relations).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						back();
					}
				});

		adapter = new MyAnswerAdapter();
		list = (XListView) findViewById(R.id.list_activity_relations);
		list.setXListViewListener(this);
		list.setPullLoadEnable(true);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new VotesOnItemClickListener());
		// The footer stays hidden until a first-page reply reports a non-zero count.
		list.hideFootView();
		list.setFooterDividersEnabled(false);
	}

	// 连网获取数据
	private void loadData() {
		if (!MZApplictation.netWork) {
			Toast.makeText(this, "网络不给力！", Toast.LENGTH_SHORT).show();
			// Undoes the increment made by onLoadMore so the same page is requested next time;
			// page 1 is never lowered.
			if (page > 1) page--;
			onLoad();
			hideDialog();
			isRefreshing = false;
		} else {
			String url;
			// Without a uid the query carries only page, pagesize and type; with one, uid is
			// added.
			if (uid == null) {
				url = "http://qa.example/mobile/relations?page=" + page
						+ "&pagesize=20&&type=" + type;
			} else {
				url = "http://qa.example/mobile/relations?page=" + page
						+ "&pagesize=20&uid=" + uid + "&type=" + type;
			}
			// Each request gets a random key; the callback ignores the key it receives.
			JsonDataAsyncTask.getInstance().get(
					new JsonDataAsyncTaskCallback() {

						@Override
						public void jsonDataAsyncTaskFinish(String content,
								String key) {
							if (content != null) {
								handlingData(content);
							} else {
								// A null reply counts as a failure: the page is rolled back and
								// friends is left unchanged.
								if (page > 1) page--;
								hideDialog();
								onLoad();
							}
						}
					}, url, null, UUID.randomUUID().toString());
		}

	}

	// 处理回来的数据
	private void handlingData(String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			// optInt yields 0 when the field is absent, which then counts as an empty result.
			count = jsonObject.optInt("count");
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			// Only page 1 replaces the list and decides footer visibility; later pages are
			// appended.
			if (page == 1) {
				if (count == 0) {
					list.hideFootView();
					list.setFooterDividersEnabled(false);
				} else {
					list.showFootView();
					list.setFooterDividersEnabled(true);
				}
				friends.clear();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				friends.add(new RelationFriend(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Log.e(TAG + "_handlingData", e.toString());
			e.printStackTrace();
			// The adapter is still notified below, so entries added before the parse failure stay
			// visible.
			if (page > 1) page--;
		}
		adapter.notifyDataSetChanged();
		hideDialog();
		onLoad();
	}

	// 刷新
	@Override
	public void onRefresh() {
		refresh();
	}

	private void refresh() {
		if (!isRefreshing) {
			isRefreshing = true;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// page is reset inside the runnable, so a refresh takes effect only after the
					// 1000 ms delay.
					page = 1;
					loadData();
				}
			}, 1000);
		}
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// Uses the same threshold of 20 as onLoad: with count 15 the indicators just stop; with
		// count 35, page goes from 1 to 2 and page 2 is fetched.
		if (count < 20) {
			onLoad();
		} else {
			page++;
			loadData();
		}
	}

	private class VotesOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Shifts past the list's leading row; a tap on the first friend arrives as position 1
			// and maps to index 0.
			position -= 1;
			// header, footer or the empty placeholder has no friend behind it
			if (position < 0 || position >= friends.size()) {
				return;
			}
			RelationFriend friend = friends.get(position);

			Intent intent = new Intent(context, HomeActivity.class);
			intent.putExtra("uid", friend.getUid());
			intent.putExtra("userName", friend.getUserName());
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
		}
	}

	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		// The footer state follows the same rule as onLoadMore: below 20 it gets state 3,
		// otherwise state 0.
		if (count < 20) {
			list.setFootViewState(3);
		} else {
			list.setFootViewState(0);
		}
		isRefreshing = false;
	}

	private void showDialog() {
		Util.showProgressDialog(context, null, "加载中...");
	}

	private void hideDialog() {
		Util.dismissDialog();
	}

	private class MyAnswerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// When the first page reports count 0, a single row is reported so getView can draw
			// the placeholder image; otherwise there is one row per friend.
			return page == 1 && count == 0 ? 1 : friends.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// The placeholder is a fresh ImageView with no tag, so the check below never mistakes
			// it for a row that holds a ViewHolder.
			if (page == 1 && friends.size() == 0 && count == 0) {
				ImageView imageView = new ImageView(context);
				view = imageView;
				if (type == 0) {
					imageView.setImageResource(R.drawable.no_follow);
				} else {
					imageView.setImageResource(R.drawable.no_watch);
				}
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(layoutParams);
			} else {
				ViewHolder holder;
				// A recycled view is reused only if it carries a ViewHolder tag; otherwise the row
				// layout is inflated again.
				if (convertView != null && convertView.getTag() != null) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					convertView = View.inflate(context,
							R.layout.list_item_acitivity_relations, null);
					holder = new ViewHolder();
					holder.userName = ((TextView) convertView
							.findViewById(R.id.user_name_item_relations));
					holder.icon = ((RoundCornerImageView) convertView
							.findViewById(R.id.user_icon_item_relations));
					holder.level = ((ImageView) convertView
							.findViewById(R.id.level_item_relations));
					holder.followButton = ((ImageView) convertView
							.findViewById(R.id.follow_item_relations));
					convertView.setTag(holder);
				}

				RelationFriend friend = friends.get(position);
				holder.userName.setText(ParseMsgUtil.convetToHtml(
						friend.getUserName(), context));
				imageLoader.displayImage(friend.getAvatar(), holder.icon,
						userIconOption, animateFirstListener);
				LevelUtil.showLevel(holder.level, friend.getLevel());
				if (type == 0) {
					if (friend.getWatch() == 0) {
						holder.followButton.setImageResource(R.drawable.follow);
					} else {
						holder.followButton
								.setImageResource(R.drawable.followed);
					}
				} else {
					if (friend.getWatch() == 0) {
						holder.followButton.setImageResource(R.drawable.follow);
					} else {
						holder.followButton
								.setImageResource(R.drawable.followed);
					}
				}

				// Stores the row index on the button so the click reads the index the row holds
				// now rather than a captured value.
				holder.followButton.setTag(position);
				holder.followButton.setOnClickListener(new View.OnClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onClick(final View v) {
						final int position = (Integer) v.getTag();
						// An entry with watch 0 is followed at once; otherwise a confirmation
						// dialog runs first and then sends the same request, whose reply sets the
						// new state.
						if (friends.get(position).getWatch() == 0) {
							follow((ImageView) v, position);
						} else {
							new AlertDialog.Builder(context,
									AlertDialog.THEME_HOLO_LIGHT)
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													follow((ImageView) v,
															position);
												}
											})
									.setNegativeButton("取消", null)
									.setMessage("您将取消关注该好友").show();
						}
					}
				});
				view = convertView;
			}

			return view;
		}
	}

	/**
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	private static class ViewHolder {
		private RoundCornerImageView icon;
		private TextView userName;
		private ImageView level;
		private ImageView followButton;

	}

	private void back() {
		finish();
		overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		// back() finishes the activity with its animation, and the key event is still passed on to
		// super.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends a request for the friend's uid; with status 0 the reply's follow field sets watch to 1
	 * or 0 and the list redraws. Any other status shows a failure toast, a null reply or bad JSON
	 * leaves the state unchanged, and the dialog is dismissed in every case.
	 */
	private void follow(final ImageView v, final int position) {
		// Opens a progress dialog with an empty title and message; the callback closes it.
		Util.showProgressDialog(context, "", "");
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

			@Override
			public void jsonDataAsyncTaskFinish(String content, String key) {
				if (content != null) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.optInt("status") == 0) {
							if (jsonObject.optInt("follow") == 1) {
								friends.get(position).setWatch(1);
								Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
							} else {
								friends.get(position).setWatch(0);
								Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT).show();
							}
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Util.dismissDialog();
			}
		}, "http://qa.example/mobile/follow?target=" + friends.get(position).getUid(), null,
				UUID.randomUUID().toString());
	}
}
