/*
 * Shows one coin-ranking list, chosen by a type string sent as the query parameter. The first view
 * creation shows a progress dialog and loads from the wealth endpoint. The JSON "list" replaces
 * the rows and the adapter redraws them; for type "0" the user's own coins and national rank are
 * also shown. Pull-to-refresh goes through refresh, which delays, checks isRefreshing and reloads.
 * Every load path ends in hideDialog and onLoad, which clear the flag and stop the refresh
 * animation. Rows split coins into blocks of 10000 and remainders, the top three get medals, and a
 * tap opens that user's HomeActivity.
 */
package com.obrovel.mzwd.frame;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.HomeActivity;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.entity.Rich;
import com.obrovel.mzwd.util.LevelUtil;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "ValidFragment"})
public class RichListChildFragment extends Fragment implements XListView.IXListViewListener {

	// Shared by handlingData (which fills it), the adapter (which renders it) and the click
	// listener (which indexes it).
	private List<Rich> riches;
	private RichListAdapter adapter;
	private XListView listView;
	private Handler handler;
	// True from the moment a delayed refresh starts until onLoad runs. It stops overlapping
	// pull-to-refresh loads.
	private boolean isRefreshing;
	
	public RichListChildFragment() {
		super();
	}
	// Type "0" also shows the user's rank line. With the no-argument constructor, type stays null,
	// the URL ends in "type=null" and no rank line is shown.
	public RichListChildFragment(String type) {
		super();
		this.type = type;
	}
	public String getType() {
		return type;
	}
	private final String TAG = "====RichListChildFragment====";
	private String type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list, adapter and handler must exist before onCreateView, which binds the adapter
		// and starts loading.
		riches = new ArrayList<Rich>();
		adapter = new RichListAdapter();
		handler = new Handler();	
	}
	RelativeLayout richListView;
	private TextView userRankTextView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is cached. Inflation, setup and the first load happen only once, and
		// later calls return the same view without reloading.
		if (richListView == null) {
			richListView = (RelativeLayout) inflater.inflate(
					R.layout.rich_list_view, null);
			richListView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			
			listView = (XListView) richListView.findViewById(R.id.list_view_rich_list);

			// Only pull-to-refresh is enabled, which matches the empty onLoadMore.
			listView.setPullLoadEnable(false);
			listView.setFooterDividersEnabled(false);
			listView.setXListViewListener(this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new MyOnItemClickListener());

			// The rank TextView is looked up only for type "0". handlingData writes to it only
			// under the same check, so it is set whenever it is used.
			if("0".equals(type))
			{
				userRankTextView = (TextView) richListView.findViewById(R.id.userRank);
				userRankTextView.setVisibility(View.VISIBLE);
			}
			// 查询数据
			showDialog();
			loadData();
		}
		return richListView;
	}

	public void loadData()
	{
		
		// With no network, the load is skipped but the dialog, refresh animation and isRefreshing
		// are still reset, as after a real load.
		if(MZApplictation.netWork)
		{
			String url = "http://qa.example/mobile/wealth?type="+type;
			JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
				@Override
				public void jsonDataAsyncTaskFinish(String content, String key) {
					//数据更新后更新界面
					if(content!=null)
					{
						handlingData(content);
					}
					else
					{
						// A failed request still ends the dialog and refresh state; handlingData
						// does the same on success.
						hideDialog();
						onLoad();
					}
				}
			}, url, null, UUID.randomUUID().toString());
		}
		else{
			Toast.makeText(getActivity(),"网络不给力！",Toast.LENGTH_SHORT).show();
			onLoad();
			hideDialog();
			isRefreshing = false;
		}
	}
	private void handlingData(String content)
	{
		try {
			//数据解析
			JSONObject jsonObject = new JSONObject(content);
			// Both values default to "" when their keys are absent, which leaves blanks in the
			// rank text.
			String wealth = jsonObject.optString("wealth");
			String coins = jsonObject.optString("coins");
		
			if("0".equals(type))
			{
				userRankTextView.setText("我的金币"+coins+"个,全国排名"+wealth+"位");
			}
			// getJSONArray throws before clear runs if "list" is missing, so the old rows stay. A
			// bad entry inside the loop leaves only the rows added before it.
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			riches.clear();
			for (int i = 0;i < jsonArray.length(); i++) {
				riches.add(new Rich(jsonArray.getJSONObject(i)));
			}
			adapter.notifyDataSetChanged();

		} catch (JSONException e) {
			Log.e(TAG+"handlingData_144", e.toString());
			e.printStackTrace();
		}
		// Runs whether or not parsing succeeded, so the dialog never stays open after a reply.
		hideDialog();
		onLoad();
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {

	}

	// Waits 1000 ms, then loads only if no refresh is already running. A second pull during a load
	// is ignored.
	private void refresh() {
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!isRefreshing) {
					isRefreshing = true;
					loadData();
				}
			}
		}, 1000);
	}

	// Must follow every load outcome; otherwise isRefreshing stays true and later pulls never
	// reload.
	private void onLoad() {
		isRefreshing = false;
		listView.stopRefresh();
	}

	private void showDialog()
	{
		Util.showProgressDialog(getActivity(), null, null);
	}
	private void hideDialog()
	{
		Util.dismissDialog();
	}
	// getItem and getItemId are placeholders. Rows are read straight from riches by position.
	private class RichListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return riches.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard holder reuse: views are looked up once per inflated row and then fetched
			// from the tag.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.list_item_rich_list, null);
				holder = new ViewHolder();
				holder.userIcon = (ImageView) convertView
						.findViewById(R.id.user_icon_item_rich_list);
				holder.userName = (TextView) convertView
						.findViewById(R.id.user_name_item_rich_list);
				holder.number = (TextView) convertView
						.findViewById(R.id.number_item_rich_list);
				holder.number2 = (TextView) convertView
						.findViewById(R.id.number_item_rich_list_yuanbao);
				holder.medal = (ImageView) convertView
						.findViewById(R.id.medal_item_rich_list);
				holder.level = (ImageView) convertView
						.findViewById(R.id.level_item_rich_list);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Rich rich = riches.get(position);
			LevelUtil.showLevel(holder.level,rich.getLevel());

			MZApplictation.imageLoader.displayImage(rich.getAvatar(),
					holder.userIcon, MZApplictation.userIconOption,
					MZApplictation.animateFirstListener);

			holder.userName.setText(rich.getUserName());

			// Coins split into blocks of 10000 and a remainder. For example, 123456 gives yuanbao
			// 12 and jinbi 3456, while 9999 gives yuanbao 0, jinbi 9999 and hides the yuanbao icon
			// and number.
			int coins=Integer.parseInt(rich.getNumber());
			int yuanbao=coins/10000;
			int jinbi=coins;
			if(yuanbao>=1){
				jinbi=coins-yuanbao*10000;
			}
			// This icon is not kept in the holder, so it is looked up again on every bind.
			ImageView pic_rich_yuanbao=(ImageView)convertView.findViewById(R.id.pic_rich_yuanbao);
			if(yuanbao<1){
				pic_rich_yuanbao.setVisibility(View.GONE);
				holder.number2.setVisibility(View.GONE);
			}else{
				pic_rich_yuanbao.setVisibility(View.VISIBLE);
				holder.number2.setVisibility(View.VISIBLE);
				holder.number2.setText(yuanbao+"");
			}
			holder.number.setText(jinbi+"");
			// Medals follow list order: positions 0, 1 and 2 get first, second and third. Every
			// other row hides the medal, so recycled views don't keep one.
			switch (position) {
			case 0:
				holder.medal.setImageResource(R.drawable.first_medal);
				holder.medal.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.medal.setImageResource(R.drawable.second_medal);
				holder.medal.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.medal.setImageResource(R.drawable.third_medal);
				holder.medal.setVisibility(View.VISIBLE);
				break;
			default:
				holder.medal.setVisibility(View.GONE);
				break;
			}
			return convertView;
		}

	}

	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The listener treats position 0 as a non-data row, so position p maps to riches[p-1].
			// For example, tapping position 1 opens the top-ranked user.
			if (position > 0) {
				Intent intent = new Intent(getActivity(), HomeActivity.class);
				Rich rich = riches.get(position - 1);
				intent.putExtra("uid", rich.getUid());
				intent.putExtra("userName", rich.getUserName());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
			}
		}

	}

	// Caches one row's child views through the row's tag.
	private static class ViewHolder {
		private ImageView userIcon;
		private TextView userName;
		private TextView number;
		private TextView number2;
		private ImageView medal;
		private ImageView level;
	}

	// These lifecycle overrides only delegate to Fragment.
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
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
