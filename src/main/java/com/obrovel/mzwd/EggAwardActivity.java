/*
 * Lists the user's egg award orders 20 per page in an XListView with pull-to-refresh and
 * load-more. loadData checks the global network flag, requests the page held in page and appends
 * parsed EggAward items to eggAwards, clearing it first on page 1. Every path ends in onLoad,
 * which stops the indicators and clears isRefreshing. count holds the server's count for the last
 * response; it decides whether load-more fetches another page and whether the adapter shows the
 * empty-state image. Unshipped rows get a button that opens PopActivity, and any activity result
 * triggers a refresh.
 */
package com.obrovel.mzwd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.entity.EggAward;
import com.obrovel.mzwd.util.LogUtil;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EggAwardActivity extends BaseActivity implements XListView.IXListViewListener {

	private final static String TAG = "===EggAwardActivity===";
	
	private Context context;
	private XListView list;
	private EggAwardAapter adapter;
	
	private List<EggAward> eggAwards;
	
	private int page = 1;
	/**
	 * -1 until the first response, so it is neither the empty signal 0 nor a full page; onLoadMore
	 * treats -1 as below 20 and fetches nothing.
	 */
	private int count = -1;
	private Handler handler;
	/**
	 * Set while a delayed refresh is pending or loading, so repeated pulls do not queue several
	 * refreshes; onLoad and the offline branch clear it.
	 */
	private boolean isRefreshing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_egg_award);
		context = this;
		eggAwards = new ArrayList<EggAward>();

		init();
		
		// The dialog is shown only for the first load; refresh and load-more rely on the list's
		// own indicators.
		showDialog();
		loadData();
	}

	
	private void init() {
		// back
		findViewById(R.id.back_button_activity_egg_award).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		handler = new Handler();
		
		adapter = new EggAwardAapter();
		list = (XListView) findViewById(R.id.list_activity_egg_award);
		list.setXListViewListener(this);
		list.setPullLoadEnable(true);
		list.setAdapter(adapter);
		// The footer stays hidden until page 1 comes back non-empty.
		list.hideFootView();
	}
	
	private void loadData() {
		// Offline, no request is made; a load-more page is stepped back and the indicators are
		// reset as after a failure.
		if (!MZApplictation.netWork) {
			Toast.makeText(this, "网络不给力！", Toast.LENGTH_SHORT).show();
			if (page > 1) page--;
			onLoad();
			hideDialog();
			isRefreshing = false;
		} else {
			JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
				
				@Override
				public void jsonDataAsyncTaskFinish(String content, String key) {
					LogUtil.log(TAG + "loadData", "content=" + content);
					if (content != null) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							count = jsonObject.optInt("count");
							JSONArray eggAwardArray = jsonObject.getJSONArray("list");
							// Footer visibility is decided only on page 1; later pages leave it as
							// it is.
							if (page == 1) {
								eggAwards.clear();
								if (eggAwardArray.length() == 0) {
									list.hideFootView();
									list.setFooterDividersEnabled(false);
								}else {
									list.showFootView();
									list.setFooterDividersEnabled(true);
								}
							}
							for (int i = 0; i < eggAwardArray.length(); i++) {
								JSONObject eggAwardJSONObject = eggAwardArray.getJSONObject(i);
								eggAwards.add(new EggAward(eggAwardJSONObject));
							}
						} catch (JSONException e) {
							// page steps back so the next load-more asks for the same page again.
							if (page > 1) page--;
							Log.e(TAG + "_handlingData", e.toString());
							e.printStackTrace();
						}
						// Reached after success and after a parse failure alike, so the list,
						// dialog and indicators are updated either way.
						adapter.notifyDataSetChanged();
						hideDialog();
						onLoad();
					}else {
						if (page > 1) page--;
						hideDialog();
						onLoad();
					}
				}
			}, "http://wenda.example/mobile/egg_orders?page=" + page + "&pagesize=20", null, UUID
					.randomUUID().toString());
		}
	}

	//============================
	//			PullView
	//============================
	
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
		// A last response with fewer than 20 items means there is no further page. A count of 7
		// only stops the indicator, while a count of 20 requests page 2.
		if (count < 20) {
			onLoad();
		}else {
			page++;
			loadData();
		}
	}

	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		// Uses the same threshold as onLoadMore, so the footer state matches whether load-more
		// would fetch.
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		finish();
		overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result refreshes, whatever the request or result code, so returning from
		// PopActivity reloads page 1.
		refresh();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class EggAwardAapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row for the placeholder only when page 1 reported a count of 0; otherwise the
			// row count is the list size.
			return (page == 1 && count == 0) ? 1 : eggAwards.size();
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
			if (eggAwards.size() == 0 && page == 1 && count == 0) {
				ImageView imageView = new ImageView(context);
				imageView.setImageResource(R.drawable.no_egg_award);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				android.widget.AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(params);
				return imageView;
			}else {
				final ViewHolder viewHolder;
				// The placeholder ImageView has no tag, so a recycled view without one is replaced
				// by a freshly inflated row instead of being cast to ViewHolder.
				if (convertView == null || convertView.getTag() == null) {
					convertView = View.inflate(context, R.layout.list_item_egg_award, null);
					viewHolder = new ViewHolder();
					
					viewHolder.awardName = (TextView) convertView.findViewById(R.id.name_item_egg_award);
					viewHolder.time = (TextView) convertView.findViewById(R.id.time_item_egg_award);
					viewHolder.status = (TextView) convertView.findViewById(R.id.status_item_egg_award);
					viewHolder.address = (TextView) convertView.findViewById(R.id.address_item_egg_award);
					viewHolder.button = (ImageButton) convertView.findViewById(R.id.button_item_egg_award);
					
					viewHolder.expressLayout = (LinearLayout) convertView.findViewById(R.id.express_layout);
					viewHolder.expressName = (TextView) convertView.findViewById(R.id.express_name);
					viewHolder.expressNo = (TextView) convertView.findViewById(R.id.express_no);
					
					convertView.setTag(viewHolder);
				}else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				
				EggAward eggAward = eggAwards.get(position);

				viewHolder.awardName.setText(eggAward.getTitle());
				viewHolder.time.setText(eggAward.getTime());
				viewHolder.address.setText(eggAward.getAddress());
				
				// Each status branch sets the button's visibility itself because a recycled row
				// may still carry the state of another award.
				if (eggAward.getStatus() == 0) {
					viewHolder.status.setText("未发货");
					viewHolder.button.setVisibility(View.VISIBLE);
					// The award id rides on the button's tag, and the click handler reads it back
					// from the view it receives.
					viewHolder.button.setTag(eggAward.getId());
					viewHolder.button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String id = (String) v.getTag();
							Intent intent = new Intent(context, PopActivity.class);
							intent.putExtra("param_name_id", id);
							intent.putExtra("param_name_type", 2);
							startActivityForResult(intent, 1);
							overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
						}
					});
				}else if (eggAward.getStatus() == 1) {
					viewHolder.status.setText("已发货");
					viewHolder.button.setVisibility(View.GONE);
				}else if (eggAward.getStatus() == 2) {
					viewHolder.button.setVisibility(View.GONE);
					viewHolder.status.setText("已签收");
				}
				
				// The express line appears only when a delivery id is present; the else branch is
				// needed to hide it on recycled rows.
				if (!TextUtils.isEmpty(eggAward.getDeliveryid())) {
					viewHolder.expressName.setText(eggAward.getDeliveryname() + "：");
					viewHolder.expressNo.setText(eggAward.getDeliveryid());
					viewHolder.expressLayout.setVisibility(View.VISIBLE);
				}else {
					viewHolder.expressLayout.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's subviews so findViewById runs only when a row is inflated.
	 */
	private static class ViewHolder{

		private TextView awardName;
		
		private TextView time;
		
		private TextView status;
		
		private TextView address;
		
		private ImageButton button;
		
		private LinearLayout expressLayout;
		private TextView expressName;
		private TextView expressNo;
		
	}
	
	
}
