/*
 * Shows the user's paged list of exchange records, fetched as JSON from the mall orders endpoint
 * 20 per page. onCreate shows a progress dialog and requests page 1. The response callback parses
 * the reply into records, which the inner adapter reads directly, and onLoad then stops the list's
 * pull indicators and clears the isRefreshing flag. Pull-to-refresh resets page to 1 after a
 * one-second delay, while load-more advances page only when the last response reported a count of
 * 20. The fields page, count, isRefreshing and records are shared by the loaders and the adapter,
 * so the adapter's empty-state row depends on them too.
 */
package com.obrovel.mzwd;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.entity.ExchangeRecord;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRecordActivity extends BaseActivity implements XListView.IXListViewListener{
	protected static final String TAG = "===ExchangeRecordActivity===";
	private XListView listView;
	private ExchangeAdapter adapter;
	private Context context;
	private Handler handler;
	/**
	 * Starts at -1 so that, before the first response, the adapter's placeholder test (count == 0)
	 * fails and the list stays empty instead of showing the no-records image.
	 */
	private int count = -1;
	//页码
	private int page = 1;
	//是否正在刷新或加载
	private boolean isRefreshing;
	//兑换记录
	private List<ExchangeRecord> records = new ArrayList<ExchangeRecord>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		handler = new Handler();
		adapter = new ExchangeAdapter();
		setContentView(R.layout.activity_exchange_record);
		findViewById(R.id.back_button_exchange_record).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
			}
		});
		listView = (XListView)findViewById(R.id.list_exchange_record);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		listView.hideFootView();
		listView.setFooterDividersEnabled(false);
		showDialog();
		loadData();
	}

	/**
	 * Offline, the same cleanup as a finished load runs at once. Otherwise the request's callback
	 * passes a non-null body to handlingData and treats null as a finished load with no data
	 * change.
	 */
	private void loadData() {
		if (!MZApplictation.netWork) {
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
			onLoad();
			hideDialog();
			isRefreshing = false;
		}else{
			String url = "http://qa.example/mobile/mall_orders?page="+page+"&pagesize=20";
			JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
				
				@Override
				public void jsonDataAsyncTaskFinish(String json, String action) {
					if (json != null) {
						handlingData(json);
					}else{
						hideDialog();
						onLoad();
					}
				}
			}, url, null, UUID.randomUUID().toString());
		}
	}

	/**
	 * A JSONException is only logged, so the dialog is still hidden, the adapter notified and
	 * onLoad run, and any records parsed before the error stay in place. "count" is read with
	 * optInt, which gives 0 when the key is absent.
	 */
	private void handlingData(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			count = jsonObject.optInt("count");
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			// On page 1 the old records are replaced rather than appended to, and the footer is
			// shown only when this page has at least one row.
			if (page == 1) {
				if (jsonArray.length() == 0) {
					listView.hideFootView();
					listView.setFooterDividersEnabled(false);
				}else{
					listView.showFootView();
					listView.setFooterDividersEnabled(true);
				}
				records.clear();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				records.add(new ExchangeRecord(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Log.e(TAG+"_dataHandling_doInBackground", e.toString());
			e.printStackTrace();
		}
		hideDialog();
		adapter.notifyDataSetChanged();
		onLoad();
	}

	
	@Override
	public void onRefresh() {
		refresh();
	}

	/**
	 * The isRefreshing guard drops repeated pulls until onLoad clears it; page is reset to 1 only
	 * when the posted Runnable runs a second later.
	 */
	public void refresh() {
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
		if (!isRefreshing) {
			isRefreshing = true;
			// A count of exactly 20 is taken as a full page, so a count of 13, for example, stops
			// paging and only resets the indicators through onLoad.
			if (count == 20) {
				page++;
				loadData();
			}else{
				onLoad();
			}
		}
	}
	/**
	 * Every load path ends here, and this is the only place isRefreshing is released. Footer state
	 * 0 is set after a count of 20 and state 3 after any other count.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		if (count == 20) {
			listView.setFootViewState(0);
		}else{
			listView.setFootViewState(3);
		}
		isRefreshing = false;
	}
	private class ExchangeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reports one extra row for the no-records image when page 1 returned a count of 0;
			// otherwise the row count is the number of loaded records.
			return (page==1&&count==0)?1:records.size();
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
			// The placeholder ImageView carries no tag, which is why the reuse test below also
			// inflates a fresh row when convertView has no ViewHolder tag.
			if (records.size() == 0&&page==1&&count == 0) {
				//没有兑换记录时加载
				ImageView imageView = new ImageView(context);
				view = imageView;
				imageView.setImageResource(R.drawable.no_exchange);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(layoutParams);
				return view;
			}
			ViewHolder viewHolder = null;
			if (convertView == null|| convertView.getTag() == null) {
				convertView = View.inflate(context, R.layout.list_item_exchange_record, null);
				viewHolder = new ViewHolder();
				viewHolder.goodsView = (ImageView) convertView.findViewById(R.id.goods_view_exchange_record);
				viewHolder.goodsName = (TextView) convertView.findViewById(R.id.goods_name_exchange_record);
				viewHolder.coins = (TextView) convertView.findViewById(R.id.price_exchange_record);
				viewHolder.expressLayout = (LinearLayout) convertView.findViewById(R.id.express_layout);
				viewHolder.expressName = (TextView) convertView.findViewById(R.id.express_name);
				viewHolder.expressNo = (TextView) convertView.findViewById(R.id.express_no);
				viewHolder.state = (TextView) convertView.findViewById(R.id.state_exchange_record);
				
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ExchangeRecord exchangeRecord = records.get(position);
			// The image goes through the application's shared image loader, with its shared
			// display options and first-display listener.
			MZApplictation.imageLoader.displayImage(exchangeRecord.getPic(), viewHolder.goodsView, MZApplictation.picOption, MZApplictation.animateFirstListener);
			viewHolder.goodsName.setText(exchangeRecord.getTitle());
			viewHolder.coins.setText(""+exchangeRecord.getCoins());
			
			// Status codes 0, 1 and 2 map to not shipped, shipped and received.
			if (exchangeRecord.getStatus() == 0) {
				viewHolder.state.setText("未发货");
			}else if (exchangeRecord.getStatus() == 1) {
				viewHolder.state.setText("已发货");
			}else if (exchangeRecord.getStatus() == 2) {
				viewHolder.state.setText("已签收");
			}
			// The delivery company and tracking number appear only when a non-empty delivery id
			// exists. Visibility is set in both branches because a recycled row may arrive with
			// either state.
			if (exchangeRecord.getDeliveryid() == null || "".equals(exchangeRecord.getDeliveryid())) {
				viewHolder.expressLayout.setVisibility(View.GONE);
			}else{
				viewHolder.expressName.setText(exchangeRecord.getDelivery()+"：");
				viewHolder.expressNo.setText(exchangeRecord.getDeliveryid());
				viewHolder.expressLayout.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
	}
	/**
	 * Caches a row's child views in the row's tag, so rebinding a recycled row skips the
	 * findViewById lookups.
	 */
	private static class ViewHolder{
		private ImageView goodsView;
		private TextView goodsName;
		private TextView coins;
		private LinearLayout expressLayout;
		private TextView expressName;
		private TextView expressNo;
		private TextView state;
	}
	//显示dialog
		private void showDialog(){
			Util.showProgressDialog(context, null, null);
		}
		//隐藏dialog
		private void hideDialog(){
			Util.dismissDialog();
		}
}
