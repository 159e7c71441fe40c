/*
 * Lists vote records fetched page by page as JSON, 20 at a time, in a pull-to-refresh XListView,
 * for the current user or for the user given by a "uid" extra. onCreate sets up the views, shows a
 * progress dialog and calls loadData. The request callback passes the body to handlingData, which
 * fills myVotes for VotesAdapter. Every outcome finishes in onLoad, which stops the list's
 * spinners, sets the footer from count and clears isRefreshing. A row tap opens that vote's
 * question, and a result of 1 from it refreshes the list and is reported to this screen's caller.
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

import com.obrovel.mzwd.entity.MyVote;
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

/**
 * 文件名：VotesActivity<br/>
 * 功  能：点赞列表
 */
public class VotesActivity extends BaseActivity implements XListView.IXListViewListener{

	private Context context;
	/**
	 * Guards refresh: true from the first pull until onLoad runs, so pulls in between are ignored.
	 */
	private boolean isRefreshing;
	/**
	 * 1-based page put in the request. Refresh resets it to 1, and load-more raises it before
	 * fetching.
	 */
	private int page;
	private XListView list;
	private VotesAdapter adapter;
	private ImageLoader imageLoader ;
	private DisplayImageOptions userIconOption;
	private ImageLoadingListener animateFirstListener;
	private final String TAG = "====VotesActivity====";
	private List<MyVote> myVotes;
	/**
	 * Server "count" from the last reply. At the initial -1, load-more is skipped and the empty
	 * image is not shown.
	 */
	private int count = -1;
	private Handler handler;
	/**
	 * When present, the title switches and the id is added to the request.
	 */
	private String uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_votes);
		init();
		showDialog();
		loadData();
	}

	private void init() {
		context = this;
		page = 1;
		myVotes = new ArrayList<MyVote>();
		imageLoader = ImageLoader.getInstance();
		// Uses the default user picture while loading, for an empty address and on failure, with
		// memory and disk caching.
		userIconOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_pic)
				.showImageForEmptyUri(R.drawable.user_pic)
				.showImageOnFail(R.drawable.user_pic).cacheInMemory(true)
				.cacheOnDisc(true).build();
		animateFirstListener = new AnimateFirstDisplayListener();
		handler = new Handler();
		
		uid = getIntent().getStringExtra("uid");
		if(uid != null){
			((TextView) findViewById(R.id.title_activity_votes)).setText(R.string.title_activity_her_votes);
		}
		
		findViewById(R.id.back_button_activity_votes).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						back();
					}
				});
		adapter = new VotesAdapter();
		list = (XListView) findViewById(R.id.list_activity_votes);
		list.setXListViewListener(this);
		list.setPullLoadEnable(true);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new VotesOnItemClickListener());
		list.hideFootView();
		list.setFooterDividersEnabled(false);
	}
	
	/**
	 * Fetches the current page. When offline it shows a toast and stops the dialog and spinners so
	 * the list does not stay in a loading state.
	 */
	private void loadData() {
		if(!MZApplictation.netWork){
			Toast.makeText(this, "网络不给力！", Toast.LENGTH_SHORT).show();
			hideDialog();
			onLoad();
			isRefreshing = false;
		}else{
			String url;
			if(uid != null){
				url = "http://qa.example/mobile/myvotes?page=" + page + "&pagesize=20&uid=" + uid;
			}else{
				url = "http://qa.example/mobile/myvotes?page=" + page + "&pagesize=20";
			}
			// A random key is sent with each request. Null content only stops the dialog and the
			// spinners, and the rows are left unchanged.
			JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

				@Override
				public void jsonDataAsyncTaskFinish(String content, String key) {
					if(content != null){
						handlingData(content);
					}else{
						hideDialog();
						onLoad();
					}
				}
			}, url, null, UUID.randomUUID().toString());
		}
	}
	
	/**
	 * Expects an object with "count" and "list". The first page replaces the rows and later pages
	 * append, so after page 2 there can be 40. A parse error is logged, and the list is still
	 * redrawn.
	 */
	private void handlingData(String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			// optInt turns a missing count into 0. count is stored before the list is read, so it
			// changes even if the list is missing.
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
				// Reached only once the list array was read, so a bad reply on refresh leaves the
				// previous rows visible.
				myVotes.clear();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				myVotes.add(new MyVote(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Log.e(TAG+"_handlingData", e.toString());
			e.printStackTrace();
		}
		
		adapter.notifyDataSetChanged();
		hideDialog();
		onLoad();
	}
	
	@Override
	public void onRefresh() {
		refresh();
	}
	/**
	 * Waits 1000 ms, then reloads from page 1. The isRefreshing flag stops overlapping refreshes.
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
		// With count below 20 there is no further page, so only the footer and spinners are reset.
		if(count < 20){
			onLoad();
		}else{
			page++;
			loadData();
		}
	}
	
	/**
	 * Footer state is 3 when count is below 20, otherwise 0. Clearing isRefreshing here lets the
	 * next pull start a refresh.
	 */
	private void onLoad() {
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
		// Result 1 is forwarded to this screen's caller and reloads from page 1. Any other result
		// sets RESULT_CANCELED.
		if(resultCode == 1){
			setResult(1);
			refresh();
		}else{
			setResult(RESULT_CANCELED);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private class VotesAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// One slot is reserved for the empty-state image only when page 1 has no rows and
			// count is 0.
			if(page == 1 && myVotes.size() == 0 && count == 0){
				return 1;
			}
			return myVotes.size();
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
			if(page == 1 && myVotes.size() == 0 && count == 0){
				ImageView imageView = new ImageView(context);
				imageView.setImageResource(R.drawable.no_activity_my_votes);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(params);
				return imageView;
			}
			ViewHolder holder;
			// The placeholder ImageView carries no tag, so it is never recycled as a row and a
			// fresh row is inflated.
			if(convertView == null || convertView.getTag() == null){
				convertView = View.inflate(context, R.layout.list_item_message, null);
				holder = new ViewHolder();
				
				holder.userIcon = (RoundCornerImageView) convertView.findViewById(R.id.user_icon_item_message);
				holder.userName = (TextView) convertView.findViewById(R.id.user_name_item_message);
				holder.time = (TextView) convertView.findViewById(R.id.time_item_message);
				holder.content = (TextView) convertView.findViewById(R.id.content_item_message);
				holder.questionContent = (TextView) convertView.findViewById(R.id.content02_item_message);
				holder.level = (ImageView) convertView.findViewById(R.id.level_item_message);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// position is adapter-relative here. The header offset applies only in the click
			// listener.
			MyVote myVote = myVotes.get(position);
			
			LevelUtil.showLevel(holder.level, myVote.getLevel());
			imageLoader.displayImage(myVote.getAvatar(), holder.userIcon ,userIconOption, animateFirstListener);
			holder.userName.setText(ParseMsgUtil.convetToHtml(myVote.getUserName(),context));
			holder.time.setText(myVote.getTime());
			holder.content.setText(ParseMsgUtil.convetToHtml(myVote.getContent(),context));
			holder.questionContent.setText(ParseMsgUtil.convetToHtml("问题：" + myVote.getQcontent(),context));
			
			return convertView;
		}
		
	}

	/**
	 * Holds a row's child views on its tag so recycled rows skip the lookups.
	 */
	private static class ViewHolder{
		
		private RoundCornerImageView userIcon;
		private TextView userName;
		private TextView time;
		private TextView content;
		private TextView questionContent;
		private ImageView level;
	}
	
	/**
	 * Opens the question for the tapped vote with request code 1, so the outcome arrives in
	 * onActivityResult.
	 */
	private class VotesOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 列表带有头部，位置需减一；点到头部、尾部或空数据视图时不处理
			int index = position - 1;
			if(index < 0 || index >= myVotes.size()){
				return;
			}
			MyVote myVote = myVotes.get(index);
			Intent intent = new Intent(context, QuestionDetailActivity.class);
			intent.putExtra("id",myVote.getQid());
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
		}
		
	}
}
