/*
 * Shows the user's product comments as a paged list fetched as JSON from the mycomments endpoint,
 * with pull-to-refresh and load-more on an XListView. onCreate creates the row list, wires the
 * back button, runs init and then starts the first loadData. Refresh waits one second and reloads
 * page 1, while load-more asks for the next page. The response callback parses inline, replacing
 * rows on page 1 and appending otherwise, and each load ends in onLoad, which stops the list
 * indicators and sets the footer from count. Each row loads its product picture asynchronously and
 * turns the score into a star rating and a label.
 */
package com.obrovel.mzwd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.ImageAsyncTask;
import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.ImageAsyncTaskCallback;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.entity.MyCommnets;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentsActivity extends BaseActivity implements XListView.IXListViewListener {
	private static final String TAG = "MyCommentsActivity";
	/**
	 * Set while a delayed refresh is pending so extra pulls are ignored; cleared in onLoad and the
	 * offline branch.
	 */
	private boolean isRefreshing;
	/**
	 * One-based page in the request; starts at 1 here, is raised by onLoadMore and lowered again
	 * on failure.
	 */
	private int page = 1;
	private XListView list;
	/**
	 * Latest "count" from the server, -1 until a response is parsed; below 20 it ends paging.
	 */
	private int count = -1;
	private Context context;
	private EggAwardAapter adapter;
	private Handler handler;
	private List<MyCommnets> commemtsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before init, because setAdapter can already ask for a count, and with count at
		// -1 getCount reads this list's size.
		commemtsList = new ArrayList<MyCommnets>();
		setContentView(R.layout.mycomments);
		findViewById(R.id.back_mycomments).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		// Set before init and showDialog, since the progress dialog and the views the adapter
		// builds both use it.
		context = this;
		init();
		showDialog();
		loadData();

	}

	private void init() {

		handler = new Handler();
		adapter = new EggAwardAapter();
		list = (XListView) findViewById(R.id.list_mycomments);
		list.setXListViewListener(this);
		list.setPullLoadEnable(true);
		list.setAdapter(adapter);
		// The footer stays hidden until the first page arrives.
		list.hideFootView();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Position 0 is the header. The footer, and with an empty list the placeholder, have
				// no product to open.
				if (position == 0 || position > commemtsList.size()) {
					return;
				} else {
					Intent intent = new Intent(MyCommentsActivity.this, ProductDetailActivity.class);
					// Subtract one because list positions count the header, while commemtsList
					// starts at 0.
					intent.putExtra("id", commemtsList.get(position - 1).getPid());
					startActivity(intent);
				}

			}
		});
	}

	private void loadData() {

		// Offline, no request is made, so the page step from onLoadMore is undone and the dialog
		// and indicators are released.
		if (!MZApplictation.netWork) {
			Toast.makeText(MyCommentsActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			if (page > 1) page--;
			onLoad();
			hideDialog();
			isRefreshing = false;
		} else {
			// The URL is built when the request starts, so it carries the page value of that
			// moment; the random task id is not checked in the callback.
			JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

				@Override
				public void jsonDataAsyncTaskFinish(String json, String taskId) {
					// Logs every raw response, null included.
					Log.e(TAG + "loadData", "content=" + json);
					if (json != null) {
						try {
							JSONObject jsonObject = new JSONObject(json);

							count = jsonObject.optInt("count");
							JSONArray commentArray = jsonObject.getJSONArray("list");
							// On page 1 old rows are dropped, and the footer is shown only if this
							// page itself returned rows.
							if (page == 1) {
								commemtsList.clear();
								if (commentArray.length() == 0) {
									list.hideFootView();
									list.setFooterDividersEnabled(false);
								} else {
									list.showFootView();
									list.setFooterDividersEnabled(true);
								}
							}
							for (int i = 0; i < commentArray.length(); i++) {

								commemtsList.add(new MyCommnets(commentArray.getJSONObject(i)));
							}

						} catch (JSONException e) {
							// Rows appended before a parse error stay, and page is stepped back so
							// a later load-more asks for it again.
							Log.e(TAG + "_handlingData", e.toString());
							e.printStackTrace();
							if (page > 1) page--;
						}
						// Runs after success or a parse error, so the list redraws and the dialog
						// and indicators are released either way.
						adapter.notifyDataSetChanged();
						hideDialog();
						onLoad();
					} else {
						// A null json means the request failed: undo the page step and release the
						// dialog and indicators.
						if (page > 1) page--;
						hideDialog();
						onLoad();
					}
				}
			}, "http://qa.service.example/" + "mobile/mycomments?page=" + page + "&pagesize=20", null, UUID
					.randomUUID().toString());
		}
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	private void refresh() {

		// Only one delayed reload can be pending; it resets page to 1 after 1000 ms.
		if (!isRefreshing) {
			isRefreshing = true;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					page = 1;
					loadData();
				}
			}, 1000);
		}
	}

	@Override
	public void onLoadMore() {
		// A count below 20 ends paging: count 12 only stops the indicator, while count 20 requests
		// page 2.
		if (count < 20) {
			onLoad();
		} else {
			page++;
			loadData();
		}
	}

	private void onLoad() {
		// 完成刷新
		list.stopRefresh();
		// 完成加载
		list.stopLoadMore();
		// Same 20 threshold as onLoadMore, so the footer state matches whether another page would
		// be fetched.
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

	@SuppressLint("InlinedApi")
	private class EggAwardAapter extends BaseAdapter {

		@Override
		public int getCount() {
			// An empty first page reports one row, which getView draws as a placeholder.
			if (page == 1 && count == 0) {
				return 1;
			} else {
				return commemtsList.size();
			}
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The placeholder has no tag, so when it comes back as convertView, the tag check
			// below inflates a real row instead of reusing it.
			if (commemtsList.size() == 0 && page == 1 && count == 0) {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(params);
				return imageView;
			} else {
				final ViewHolder imageHolder;
				if (convertView == null || convertView.getTag() == null) {
					convertView = View.inflate(context, R.layout.list_item_mycomments, null);
					imageHolder = new ViewHolder();

					imageHolder.comments_bar = (RatingBar) convertView.findViewById(R.id.comments_bar);
					imageHolder.content_comment = (TextView) convertView.findViewById(R.id.content_comment);
					imageHolder.score_comments = (TextView) convertView.findViewById(R.id.score_comments);
					imageHolder.tcomments_title = (TextView) convertView.findViewById(R.id.tcomments_title);
					imageHolder.comments_pic = (ImageView) convertView.findViewById(R.id.comments_pic);
					convertView.setTag(imageHolder);
				} else {
					imageHolder = (ViewHolder) convertView.getTag();
				}
				// position indexes commemtsList directly; only the click listener has to allow for
				// the header.
				MyCommnets mcomment = commemtsList.get(position);
				// Each getView starts its own image load with a random task id. The row is cleared
				// and tagged with its picture, so a late bitmap for a recycled row is dropped.
				imageHolder.comments_pic.setImageDrawable(null);
				imageHolder.comments_pic.setTag(mcomment.getPic());
				ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {

					@Override
					public void imageAsyncTaskFinish(String uri, Bitmap bitmap) {
						if (bitmap != null && imageHolder.comments_pic.getTag().equals(uri)) {
							imageHolder.comments_pic.setImageBitmap(bitmap);
						}
					}
				}, mcomment.getPic(), UUID.randomUUID().toString());
				imageHolder.tcomments_title.setText(mcomment.getName());
				imageHolder.content_comment.setText(mcomment.getContent());
				// The score is halved for the star bar: a score of 8 shows 4 stars.
				imageHolder.comments_bar.setRating(mcomment.getScore() / 2);
				// Only the even scores 2 to 10 set a label here.
				if (mcomment.getScore() == 2) imageHolder.score_comments.setText("失望");
				if (mcomment.getScore() == 4) imageHolder.score_comments.setText("打折");
				if (mcomment.getScore() == 6) imageHolder.score_comments.setText("一般");
				if (mcomment.getScore() == 8) imageHolder.score_comments.setText("不错");
				if (mcomment.getScore() == 10) imageHolder.score_comments.setText("超级推荐");
				return convertView;
			}
		}
	}

	private static class ViewHolder {
		private RatingBar comments_bar;
		private TextView content_comment;
		private TextView score_comments;
		private TextView tcomments_title;
		private ImageView comments_pic;
	}

	private void back() {
		finish();
		overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs back() and still passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from page 1 on any call, whatever the request or result code.
		refresh();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
