/*
 * Shows a paged list of questions for one category, taking the category id and list type from the
 * launching intent. load builds the request URL from page, pageSize, type and category_ID, and its
 * callback hands the JSON to handData. handData fills datalist and sets the title and answer-count
 * labels, then onLoad settles the XListView's refresh indicators and footer state. Pull-to-refresh
 * and the return from the ask screen reset page to 1, while load-more raises it; each failed load
 * steps page back so the same page is requested again.
 */
package com.obrovel.mzwd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.entity.CommonEntity;
import com.obrovel.mzwd.view.NewQuestionItem;
import com.obrovel.mzwd.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends BaseActivity implements XListView.IXListViewListener {
	private List<CommonEntity> datalist = new ArrayList<CommonEntity>();
	private ProgressDialog dialog;
	private BaseAdapter baseAdapter;
	private String category_ID = "0";
	/**
	 * 1-based page number sent with each request; only page 1 clears datalist before new rows are
	 * added.
	 */
	private int page = 1;
	/**
	 * Rows asked for per page; onLoad compares the returned count with it, so a count of 12
	 * against 20 marks the last page.
	 */
	private int pageSize = 20;
	private String type;
	private XListView listview = null;
	private Handler mHandler;
	private int count = 0; // 把每次取回来的新闻条数保存到count里，
	private int total = 0;
	private TextView title_category;
	private TextView taolun_count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_activity);
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		dialog.show();
		Intent intent = this.getIntent();
		category_ID = intent.getStringExtra("category_ID");
		type = intent.getStringExtra("type");
		title_category = (TextView) this.findViewById(R.id.title_category);
		taolun_count = (TextView) this.findViewById(R.id.taolun_count);

		listview = (XListView) findViewById(R.id.xListView);
		listview.setPullLoadEnable(true);
		baseAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				// With no data the adapter still reports one row, so getView can show the
				// placeholder image instead of an empty list.
				return datalist.size() == 0 ? 1 : datalist.size();
			}

			@Override
			public Object getItem(int position) {

				return datalist.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				if (datalist.size() == 0) {
					ImageView iv = new ImageView(CategoryActivity.this);
					view = iv;
					iv.setImageResource(R.drawable.no_watch_question);
					iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT);
					iv.setLayoutParams(params);
				} else {
					// Each data row is built as a new NewQuestionItem on every call; convertView
					// is not reused.
					view = new NewQuestionItem(CategoryActivity.this,
							5, null, false);
					((NewQuestionItem) view).setContent(datalist.get(position));
				}
				return view;
			}

		};

		listview.setAdapter(baseAdapter);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobclickAgent.onEvent(CategoryActivity.this,
						"question_detail_count");
				// The code treats position 0 and position datalist.size()+1 as rows outside the
				// data and subtracts one from every other position. With an empty list the
				// placeholder sits at position 1, which equals size()+1, so tapping it does
				// nothing.
				if (position == datalist.size() + 1 || position == 0) {
					return;
				}
				Intent intent = new Intent(CategoryActivity.this,
						QuestionDetailActivity.class);
				intent.putExtra("id", datalist.get(position - 1).getId() + "");
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.activity_hide);

			}
		});

		mHandler = new Handler();
		// load runs after the adapter is attached, so the first response has a list to update.
		load();
		findViewById(R.id.category_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.category_tiwen).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(CategoryActivity.this,
								"home_ask_question_count");
						Intent intent = new Intent(CategoryActivity.this,
								QuestioningActivity.class);
						intent.putExtra("category_ID", category_ID);
						// Request code 0 is matched in onActivityResult to refresh the list once
						// the ask screen closes.
						startActivityForResult(intent, 0);
						overridePendingTransition(R.anim.bottom_in,
								R.anim.activity_hide);
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the ask screen's request code triggers a refresh; the result code is not checked.
		if (requestCode == 0) {
			refresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void load() {
		// For page 2 the query ends in "&pagesize=20&page=2&category=" followed by category_ID.
		String url = "http://wenda.example"
				+ "/mobile/questions?type=" + type + "&pagesize=" + pageSize
				+ "&page=" + page + "&category=" + category_ID;
		// A fresh UUID key makes each request distinct. A null response leaves the list untouched,
		// steps a load-more page back and closes the dialog.
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

			@Override
			public void jsonDataAsyncTaskFinish(String content, String key) {
				if (content != null) {
					handData(content);
				} else {
					if (page > 1) page--;
					dialog.dismiss();
				}
				// onLoad runs after both outcomes, so the pull and load-more indicators stop
				// either way.
				onLoad();
			}
		}, url, null, UUID.randomUUID().toString());
	}
        
    private void handData(String content){
    	try {
			JSONObject jsonobject = new JSONObject(content);
			// count is the server's figure for this response; onLoad later uses it to decide
			// whether more pages exist.
			this.count = jsonobject.optInt("count");
			this.total = jsonobject.optInt("total");
			title_category.setText(jsonobject.optString("name")+"");
			taolun_count.setText(total+"人回答");
			// getJSONArray throws when "list" is absent. The catch below then skips the adapter
			// update.
			JSONArray jsonarray = jsonobject.getJSONArray("list");
            if(jsonarray!=null){
                // Page 1 replaces the list, as on the first load or a refresh; later pages append
                // to it.
                if (page == 1) {
                	datalist.clear();
                }
                // An empty array hides the footer, and a non-empty one shows it and appends each
                // element as a CommonEntity.
                if (jsonarray.length() > 0) {
                	listview.showFootView();
                	listview.setFooterDividersEnabled(true);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        datalist.add(new CommonEntity(jsonarray.optJSONObject(i)));
                    }
                }else{
                	listview.hideFootView();
                	listview.setFooterDividersEnabled(false); 
                }
            }
            baseAdapter.notifyDataSetChanged();
            dialog.dismiss();
		} catch (JSONException e) {
			e.printStackTrace(); 
			// Stepping back means a failed load-more of page 3 leaves page at 2, so the next
			// load-more asks for page 3 again.
			if (page > 1) page--;
			dialog.dismiss();
		}
    }
	
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		// Fewer rows than pageSize marks the end and sets footer state 3; a full page sets state
		// 0.
		if (count < pageSize) {
			listview.setFootViewState(3);
		} else {
			listview.setFootViewState(0);
		}
	}
	public void refresh(){
		// 停1秒后自动开始刷新
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Reset to page 1 so handData clears datalist before adding the fresh rows.
				page = 1;
				load();
			}
		}, 1000);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
		    	load();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// 停2秒自动开始加载更多
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// page is raised before load so the URL carries the next page; handData or the
				// null-response branch lowers it again if that load fails.
				page++;
		    	load();
	            baseAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);

	}
        
        
}
