/*
 * Shows a paged list of questions loaded as JSON. It shows the current user's questions or, when
 * the launching intent carries a "uid" extra, that user's questions under a different title.
 * onCreate builds the list, shows a progress dialog and calls loadData, whose callback hands the
 * response to handlingData; that fills myQuestions, refreshes the adapter and calls onLoad to stop
 * the list indicators. The fields page and count are shared: a pull-down refresh resets page to 1
 * after a one-second delay, load-more increments it, and failed loads step it back. Tapping a row
 * opens the question detail, and a result code of 1 from there is passed on to this screen's
 * caller and triggers a refresh.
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

import com.obrovel.mzwd.entity.Question;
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

public class MyQuestionsActivity extends BaseActivity implements com.obrovel.mzwd.view.XListView.IXListViewListener{

	private final String TAG = "====MyQuestionsActivity====";

	private Context context;
	private String uid;

	private List<Question> myQuestions;

	private XListView list;
	private MyAnswerAdapter adapter;
	private int page;
	/**
	 * Starts at -1 until a response is parsed, then holds the server's "count"; it selects the
	 * footer state, gates load-more and decides whether the empty placeholder row is shown.
	 */
	private int count = -1;
	private Handler handler;
	/**
	 * Keeps repeated pull gestures within the delay from scheduling more than one reload; onLoad
	 * and the offline branch clear it.
	 */
	private boolean isRefreshing;
	/**
	 * loadData appends the page number, a fixed page size of 20 and, when set, the uid.
	 */
	public String url = "http://qa.example/mobile/myquestions?page=";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_questions);

		init();

		showDialog();

		loadData();
	}

	private void init() {
		context = this;
		page = 1;
		myQuestions = new ArrayList<Question>();
		uid = getIntent().getStringExtra("uid");
		// A uid extra means another user's questions, so the title resource is swapped before it
		// is applied below.
		if (uid != null) {
			title = R.string.title_activity_her_qeustions;
		}
		handler = new Handler();
		((TextView) findViewById(R.id.title_my_questions)).setText(getResources()
				.getString(title));
		findViewById(R.id.back_button_activity_my_questions).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						back();
					}
				});

		adapter = new MyAnswerAdapter();
		list = (XListView) findViewById(R.id.list_activity_my_questions);
		list.setXListViewListener(this);
		list.setPullLoadEnable(true);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new VotesOnItemClickListener());
		// The footer stays hidden until handlingData sees a first page with a non-zero count.
		list.hideFootView();
		list.setFooterDividersEnabled(false);
	}

	public void loadData() {
		// When offline, the page increment made by onLoadMore is undone so the next attempt asks
		// for the same page, and the indicators and dialog are cleared.
		if (!MZApplictation.netWork) {
			Toast.makeText(this, "网络不给力！", Toast.LENGTH_SHORT).show();
			if (page > 1) page--;
			onLoad();
			hideDialog();
			isRefreshing = false;
			return;
		}

		String url = null;
		if (uid != null) {
			// For example, page 2 with uid "abc" ends the URL with "2&pagesize=20&uid=abc".
			url = this.url + page + "&pagesize=" + 20 + "&uid=" + uid;
		} else {
			url = this.url + page + "&pagesize=" + 20;
		}
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

			@Override
			public void jsonDataAsyncTaskFinish(String result, String key) {
				// A null result means the request failed; stepping page back keeps it on the last
				// page that loaded.
				if (null != result) {
					handlingData(result);
				} else {
					if (page > 1) page--;
					hideDialog();
					onLoad();
				}
			}
		}, url, null, UUID.randomUUID().toString());
	}

	private void handlingData(String result) {

		try {
			JSONObject msg = new JSONObject(result);
			count = msg.optInt("count");

			JSONArray array = msg.getJSONArray("list");

			// Page 1 replaces the list and sets the footer, and later pages append. For example,
			// count 0 on page 1 hides the footer and leaves the adapter showing only the empty
			// image.
			if (page == 1) {
				if (count == 0) {
					list.hideFootView();
					list.setFooterDividersEnabled(false);
				} else {
					list.showFootView();
					list.setFooterDividersEnabled(true);
				}
				this.myQuestions.clear();
			}
			for (int i = 0; i < array.length(); i++) {
				myQuestions.add(new Question(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Log.e(TAG + "_handlingData", e.toString());
			e.printStackTrace();
			// A parse failure on a later page rolls page back so that the next load-more requests
			// it again.
			if (page > 1) page--;
		}

		// Runs after parse errors too, so the list, the dialog and the indicators always settle.
		adapter.notifyDataSetChanged();

		hideDialog();
		onLoad();
	}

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
					page = 1;
					loadData();
				}
			}, 1000);
		}
	}

	@Override
	public void onLoadMore() {
		// With fewer than 20 items reported, no further page is requested and only the indicators
		// are reset.
		if (count < 20) {
			onLoad();
		} else {
			page++;
			loadData();
		}
	}

	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();

		// The footer state is chosen by comparing count with the page size of 20.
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

	private void back() {
		finish();
		overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 回答适配器
	private class MyAnswerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A first page reporting count 0 yields one row, which getView renders as the
			// placeholder image.
			return (page == 1 && count == 0) ? 1 : myQuestions.size();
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
			View view = null;
			if (!(myQuestions.size() == 0 && page == 1 && count == 0)) {
				ViewHolder holder = null;
				// Only views carrying a ViewHolder tag are reused; the placeholder ImageView has
				// no tag, so a fresh row is inflated instead.
				if (null != convertView && convertView.getTag() != null) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					convertView = View.inflate(context,
							R.layout.my_question_item, null);
					holder = new ViewHolder();
					holder.time = (TextView) convertView.findViewById(R.id.time);
					holder.question_tv = (TextView) convertView
							.findViewById(R.id.title);
					holder.answerNumber = (TextView) convertView.findViewById(R.id.answers);
					convertView.setTag(holder);
				}

				Question question = myQuestions.get(position);
				holder.time.setText(question.getTime());
				holder.question_tv.setText(ParseMsgUtil.convetToHtml(question.getContent() + "", context));
				holder.time.setText(question.getTime() + "");
				holder.answerNumber.setText(question.getAnswerNumber() + "");
				view = convertView;
			} else {
				ImageView iv = new ImageView(context);
				iv.setImageResource(emptyImage);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				iv.setLayoutParams(params);

				view = iv;
			}

			return view;
		}
	}

	private static class ViewHolder {
		private TextView question_tv;
		private TextView time;
		private TextView answerNumber;
	}

	public int emptyImage = R.drawable.no_activity_my_questions;
	public int title = R.string.title_activity_my_questions;

	private class VotesOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position < 1 || position > myQuestions.size()) {// the empty placeholder has no question
				return;
			}
			// Click positions are one ahead of myQuestions indexes, so position 1 opens the first
			// question.
			Question q = myQuestions.get(position - 1);
			Intent intent = new Intent(context, QuestionDetailActivity.class);
			intent.putExtra("id", q.getId());
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A detail screen that returns 1 makes this screen return 1 as well and reload from page
		// 1.
		if (resultCode == 1) {
			setResult(1);
			refresh();
		}else{
			setResult(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
