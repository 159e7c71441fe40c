/*
 * Shows a paged list of answers fetched as JSON from the myanswers endpoint. With no "uid" extra
 * the request has no user parameter; with one, the request is made for that uid. onCreate runs
 * init to wire the XListView and adapter, then shows a progress dialog and calls loadData.
 * Pull-to-refresh reloads page 1 after a one-second delay, and load-more asks for the next page.
 * Responses go through handlingData, which replaces the rows on page 1 and appends them otherwise,
 * and each load ends in onLoad, which stops the list indicators and sets the footer from count.
 */
package com.obrovel.mzwd;

import android.content.Context;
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

import com.obrovel.mzwd.entity.MyAnswer;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.ParseMsgUtil;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAnswersActivity extends BaseActivity implements XListView.IXListViewListener {

	private final String TAG = "====MyAnswersActivity====";
	/**
	 * True from the moment a refresh is scheduled until onLoad or the offline branch clears it, so
	 * repeated pulls in that time schedule only one reload.
	 */
	private boolean isRefreshing;
	/**
	 * One-based page number put in the request URL: refresh sets it to 1, onLoadMore adds one, and
	 * every failure path subtracts one again while it is above 1.
	 */
	private int page;
	private XListView list;
	/**
	 * Value of "count" from the latest response, -1 before any arrives; with -1 the empty
	 * placeholder stays off and onLoadMore treats it like a short page.
	 */
	private int count = -1;
	private Context context;
	private MyAnswerAdapter adapter;
	private Handler handler;
	private String uid;
	/**
	 * Rows backing the adapter, in adapter order; cleared when page 1 is parsed and appended to
	 * for later pages.
	 */
	private List<MyAnswer> myAnswers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_answers);

		// init must run before loadData, because the load callbacks use list and adapter.
		init();
		showDialog();
		loadData();

	}

	private void init() {
		context = this;
		page = 1;
		myAnswers = new ArrayList<MyAnswer>();

		// A uid extra switches the title and adds the uid to the request URL in loadData.
		uid = getIntent().getStringExtra("uid");
		if (uid != null) {
			((TextView) findViewById(R.id.title_activity_my_answers)).setText(R.string.title_activity_her_answers);
		}

		handler = new Handler();
		findViewById(R.id.back_button_activity_my_answers).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		adapter = new MyAnswerAdapter();
		list = (XListView) findViewById(R.id.list_activity_my_answers);
		list.setXListViewListener(this);
		list.setPullLoadEnable(true);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new VotesOnItemClickListener());
		// The footer stays hidden until the first page shows whether there is anything to list.
		list.hideFootView();
		list.setFooterDividersEnabled(false);

	}

	private void loadData() {

		// Offline, nothing is requested, so the page step from onLoadMore is undone and the dialog
		// and list indicators are released at once.
		if (!MZApplictation.netWork) {
			Toast.makeText(MyAnswersActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			if (page > 1) page--;
			onLoad();
			hideDialog();
			isRefreshing = false;
		} else {
			String url = null;
			if (uid != null) {
				// pagesize=20 is the same 20 that onLoadMore and onLoad compare count against.
				url = "http://qa.service.example/mobile/myanswers?page=" + page + "&pagesize=20&uid=" + uid;
			} else {
				url = "http://qa.service.example/mobile/myanswers?page=" + page + "&pagesize=20";
			}
			// Each request gets a fresh random task id, which the callback does not check; a null
			// json is taken as a failed request.
			JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

				@Override
				public void jsonDataAsyncTaskFinish(String json, String taskId) {
					if (json != null) {
						handlingData(json);
					} else {
						if (page > 1) page--;
						hideDialog();
						onLoad();
					}
				}
			}, url, null, UUID.randomUUID().toString());
		}
	}

	/**
	 * optInt gives 0 when "count" is absent, while a missing "list" throws and lands in the catch.
	 * For example, a page-2 response with 20 answers after a first page of 20 leaves 40 rows. If
	 * parsing fails partway, rows added before the failure stay and page is stepped back.
	 */
	private void handlingData(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);

			count = jsonObject.optInt("count");
			JSONArray answerArray = jsonObject.getJSONArray("list");

			if (page == 1) {

				// On page 1 the footer is shown only when count is non-zero, and old rows are
				// dropped before the new ones are appended.
				if (count == 0) {
					list.hideFootView();
					list.setFooterDividersEnabled(false);
				} else {
					list.showFootView();
					list.setFooterDividersEnabled(true);
				}
				myAnswers.clear();
			}
			for (int i = 0; i < answerArray.length(); i++) {

				myAnswers.add(new MyAnswer(answerArray.getJSONObject(i)));
			}

		} catch (JSONException e) {
			Log.e(TAG + "_handlingData", e.toString());
			e.printStackTrace();
			if (page > 1) page--;
		}
		// Reached after both success and a parse error, so the list redraws and the dialog and
		// indicators are released either way.
		adapter.notifyDataSetChanged();
		hideDialog();
		onLoad();
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	/**
	 * Schedules a page-1 reload after 1000 ms; while one is pending, further calls are ignored.
	 */
	private void refresh() {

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
		// A count below 20 means no further page is requested and only the indicator stops: count
		// 15 stops here, while count 20 asks for page 2.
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
		// be requested.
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
			// An empty first page (page 1, count 0) reports one row so getView can draw the
			// placeholder image.
			if (page == 1 && count == 0) {
				return 1;
			} else {
				return myAnswers.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// The placeholder is a new ImageView without a tag, so if it comes back as
			// convertView, the tag check below inflates a real row instead of reusing it.
			if (myAnswers.size() == 0 && page == 1 && count == 0) {
				ImageView imageView = new ImageView(context);
				imageView.setImageResource(R.drawable.no_activity_my_answers);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(params);
				return imageView;
			} else {
				ViewHolder holder;
				if (convertView == null || convertView.getTag() == null) {
					convertView = View.inflate(context, R.layout.list_item_my_answers, null);

					holder = new ViewHolder();
					holder.time = (TextView) convertView.findViewById(R.id.time_item_my_answers);
					holder.content01 = (TextView) convertView.findViewById(R.id.content_item_my_answers);
					holder.content02 = (TextView) convertView.findViewById(R.id.content02_item_my_answers);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// position is the adapter position into myAnswers; the click listener gets list
				// positions and subtracts one.
				MyAnswer myAnswer = myAnswers.get(position);
				holder.content01.setText(ParseMsgUtil.convetToHtml(myAnswer.getContent(), context));
				// The second text line shows the question the answer belongs to, with a "问题:"
				// prefix.
				holder.content02.setText(ParseMsgUtil.convetToHtml("问题:" + myAnswer.getQcontent(), context));
				holder.time.setText(myAnswer.getTime());
				return convertView;
			}

		}

	}

	private static class ViewHolder {
		private TextView time;
		private TextView content01;
		private TextView content02;
	}

	private class VotesOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// ignore the header, the empty placeholder and the footer
			if (position < 1 || position > myAnswers.size()) {
				return;
			}
			// Opens the answered question's detail screen with request code 1; its result arrives
			// in onActivityResult.
			MyAnswer myAnswer = myAnswers.get(position - 1);
			Intent intent = new Intent(context, QuestionDetailActivity.class);
			intent.putExtra("id", myAnswer.getQid());
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
		}

	}

	private void back() {
		finish();
		overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs back() and the event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of 1 from the question screen is passed on to this screen's caller and the list
		// reloads from page 1; any other result passes 0.
		if (resultCode == 1) {
			setResult(1);
			refresh();
		} else {
			setResult(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
