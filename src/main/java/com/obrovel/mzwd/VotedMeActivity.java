/*
 * Shows a paged list of vote entries fetched as JSON, 20 per request, in a pull-to-refresh
 * XListView, either for the current user or for the user named by a "uid" extra. onCreate builds
 * the views, shows a progress dialog and calls loadData. The async callback hands the body to
 * handlingData, which fills votedMes for the adapter, and every path ends in onLoad, which stops
 * the list's spinners and clears isRefreshing. The fields page, count and isRefreshing are shared
 * by the list callbacks, the loader and the adapter. Tapping a row opens the question detail
 * screen, and a result of 1 from it triggers a refresh.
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

import com.obrovel.mzwd.entity.VotedMe;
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

public class VotedMeActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private Context context;
	private final String TAG = "====VotedMeActivity====";
	private MyAnswerAdapter adapter;
	private XListView list;
	private List<VotedMe> votedMes;
	/**
	 * Holds the "count" from the last parsed reply. Starting at -1 means that before any reply,
	 * load-more does nothing (it is below 20) and the empty placeholder is not shown (it is not
	 * 0).
	 */
	private int count = -1;
	/**
	 * 1-based page sent to the server. It is raised before a load-more request and lowered again
	 * when that request fails, so the next attempt asks for the same page.
	 */
	private int page;
	/**
	 * Set while a delayed refresh is pending or loading, so repeated pulls queue nothing extra.
	 * onLoad clears it.
	 */
	private boolean isRefreshing;
	private ImageLoader imageLoader ;
	private DisplayImageOptions userIconOption;
	private ImageLoadingListener animateFirstListener;
	private Handler handler;
	/**
	 * Null means the current user's list. Otherwise the title changes and the id is appended to
	 * the request.
	 */
	private String uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voted_me);
		init();
		showDialog();
		loadData();
	}

	/**
	 * Must run after setContentView because it looks up views. The footer stays hidden until the
	 * first page reports a nonzero count.
	 */
	private void init() {
		context = this;
		page = 1;
		votedMes = new ArrayList<VotedMe>();
		imageLoader = ImageLoader.getInstance();
		userIconOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_pic)
				.showImageForEmptyUri(R.drawable.user_pic)
				.showImageOnFail(R.drawable.user_pic).cacheInMemory(true)
				.cacheOnDisc(true).build();
		animateFirstListener = new AnimateFirstDisplayListener();
		
		uid = getIntent().getStringExtra("uid");
		if(uid != null){
			((TextView) findViewById(R.id.title_activity_voted_me)).setText(R.string.title_activity_voted_she);
		}
		
		handler = new Handler();
		findViewById(R.id.back_button_activity_voted_me).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						back();
					}
				});
		adapter = new MyAnswerAdapter();
		list = (XListView) findViewById(R.id.list_activity_voted_me);
		list.setXListViewListener(this);
		list.setPullLoadEnable(true);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new VotesOnItemClickListener());
		list.setFooterDividersEnabled(false);
		list.hideFootView();
	}
	
	private void loadData() {
		if(!MZApplictation.netWork){
			Toast.makeText(this, "网络不给力！", Toast.LENGTH_SHORT).show();
			// Undoes the increment from onLoadMore so a retry fetches the same page. Page 1 is
			// never lowered.
			if (page > 1) page--;
			onLoad();
			isRefreshing = false;
			hideDialog();
		}else{
			String url;
			if(uid != null){
				url = "http://qa.example/mobile/myvoted?page=" + page + "&pagesize=20&uid=" + uid;
			}else{
				url = "http://qa.example/mobile/myvoted?page=" + page + "&pagesize=20";
			}
			// Each request gets a fresh random key. Null content takes the same rollback path as
			// the offline branch.
			JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

				@Override
				public void jsonDataAsyncTaskFinish(String content, String key) {
					if(content != null){
						handlingData(content);
					}else{
						if (page > 1) page--;
						hideDialog();
						onLoad();
					}
				}
			}, url, null, UUID.randomUUID().toString());
		}
	}
	
	
	/**
	 * Expects an object with "count" and "list". A missing count reads as 0 through optInt, while
	 * a missing list throws into the catch. Page 1 replaces the rows and later pages append, so
	 * two full pages give 40 rows.
	 */
	private void handlingData(String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			count = jsonObject.optInt("count");
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			if(page == 1){ //如果是第一页则清空adapter里面的数据，因为这些数据在之前已经加载了
				if(count == 0){
					list.hideFootView();
					list.setFooterDividersEnabled(false);
				}else{
					list.showFootView();
					list.setFooterDividersEnabled(true);
				}
				// Cleared only after the list array was read, so a failed refresh leaves the old
				// rows on screen.
				votedMes.clear();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				votedMes.add(new VotedMe(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Log.e(TAG+"_handlingData", e.toString());
			e.printStackTrace();
			if (page > 1) page--;
		}
		
		// Runs on success and failure alike, so the dialog and spinners always stop.
		adapter.notifyDataSetChanged();
		hideDialog();
		onLoad();
	}

	@Override
	public void onRefresh() {
		refresh();
	}
	
	/**
	 * Reloads page 1 after 1000 ms. Calls made during that wait or the load that follows do
	 * nothing.
	 */
	private void refresh(){
		if(!isRefreshing){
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
		// A count below 20 means no further page is requested and the footer is only reset.
		if(count < 20){
			onLoad();
		}else{
			page++;
			loadData();
		}
	}
	
	/**
	 * Ends both spinners and sets the footer state from count: 3 when count is below 20, otherwise
	 * 0.
	 */
	private void onLoad(){
		list.stopRefresh();
		list.stopLoadMore();
		if(count < 20){
			list.setFootViewState(3);
		}else{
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
	
	/**
	 * 点击返回键，触发事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of 1 from the detail screen is passed up to this screen's caller and reloads
		// from page 1. Any other result reports RESULT_CANCELED, and requestCode is not checked.
		if(resultCode == 1){
			setResult(1);
			refresh();
		}else{
			setResult(RESULT_CANCELED);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private class MyAnswerAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reports one slot when the first page says count 0, so getView can draw the
			// empty-state image.
			if(page == 1 && count == 0){
				return 1;
			}
			return votedMes.size();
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
			if(page == 1 && votedMes.size() == 0 && count == 0){ //如果没数据则显示该view
				ImageView imageView = new ImageView(context);
				imageView.setImageResource(R.drawable.no_activity_voted_me);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(params);
				return imageView;
			}
			ViewHolder holder;
			// The empty-state ImageView has no tag, so a recycled placeholder is never reused as a
			// row and a fresh row is inflated instead.
			if(convertView == null || convertView.getTag() == null){
				convertView = View.inflate(context, R.layout.list_item_voted_mes, null);
				holder = new ViewHolder();
				
				holder.userIcon = (RoundCornerImageView) convertView.findViewById(R.id.user_icon_item_voted_mes);
				holder.userName = (TextView) convertView.findViewById(R.id.user_name_item_voted_mes);
				holder.time = (TextView) convertView.findViewById(R.id.time_item_voted_mes);
				holder.content = (TextView) convertView.findViewById(R.id.content02_item_voted_mes);
				holder.vote = (TextView) convertView.findViewById(R.id.content_item_voted_mes);
				holder.level = (ImageView) convertView.findViewById(R.id.level_item_mes);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			VotedMe votedMe = votedMes.get(position);
			LevelUtil.showLevel(holder.level, votedMe.getLevel());
			holder.userName.setText(ParseMsgUtil.convetToHtml(votedMe.getUsername(),context));
			holder.time.setText(votedMe.getTime());
			imageLoader.displayImage(votedMe.getAvatar(), holder.userIcon ,userIconOption, animateFirstListener);
			holder.content.setText(ParseMsgUtil.convetToHtml("回答："+votedMe.getContent(), context));
			holder.vote.setText(votedMe.getVote());
			holder.time.setText(votedMe.getTime()+"");
			return convertView;
		}
	}
	
	private static class ViewHolder{
		
		private RoundCornerImageView userIcon;
		private TextView userName;
		private TextView time;
		private TextView content;
		private ImageView level;
		private TextView vote;
	}
	
	/**
	 * Starts the detail screen with request code 1, so its result returns through
	 * onActivityResult.
	 */
	private class VotesOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 列表带有头部，位置需减一；点到头部、尾部或空数据视图时不处理
			int index = position - 1;
			if(index < 0 || index >= votedMes.size()){
				return;
			}
			VotedMe votedMe = votedMes.get(index);
			Intent intent = new Intent(context, QuestionDetailActivity.class);
			intent.putExtra("id",votedMe.getQid());
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
		}
		
	}
}
