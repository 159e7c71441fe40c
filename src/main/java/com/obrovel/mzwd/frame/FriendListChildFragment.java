/*
 * Shows the signed-in user's Sina Weibo friends in a pull-to-refresh, load-more list, 20 per page,
 * and lets the user select friends to invite. onCreateView shows either a bind prompt or the list.
 * The bind prompt runs Sina SSO through MZSinaWeiBoUtil and, on success, stores name, token and
 * uid on Login.mZAccount. The list view calls loadData, whose response handlingData parses into
 * friends and suggestedFriends before onLoad resets the list's loading state. The ids list is
 * shared by the item click listener, the adapter that draws each selection, and invite(), which
 * sends it; every change also updates the invite button and count on FriendFragment1.
 */
package com.obrovel.mzwd.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.Login;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.entity.Friend;
import com.obrovel.mzwd.entity.RelationFriend;
import com.obrovel.mzwd.listener.AnimateFirstDisplayListener;
import com.obrovel.mzwd.listener.OnSinaBindOrLoginCompleteListener;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.MZSinaWeiBoUtil;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.view.RoundCornerImageView;
import com.obrovel.mzwd.view.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪好友列表
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class FriendListChildFragment extends Fragment implements XListView.IXListViewListener {
	
	// Prefix joined to a suffix in every Log.e call here, so all log tags from this fragment start
	// the same way.
	private final String TAG = "====FriendListChildFragment====";
	
	private RelativeLayout sinaFriendView;
	private LinearLayout unBindView;//sina未绑定页面
	private RelativeLayout friendlistView;
	private XListView listView;
	
	private LinearLayout my_view;
	
	// Set by sinaBind to the handler returned by MZSinaWeiBoUtil; being public and static, it is
	// reachable without a reference to this fragment instance.
	public static SsoHandler mSsoHandler;
	private RichListAdapter adapter;
	
	// Set true by the delayed refresh task just before loadData, and cleared by onLoad and by the
	// offline branch of loadData; a delayed refresh that runs while it is true is dropped.
	private boolean isRefreshing;//是否正在刷新
	private ImageLoader imageLoader;
	private DisplayImageOptions userIconOption;
	private ImageLoadingListener animateFirstListener;
	
	private Handler handler;//向UI线程发消息
	
	private Activity activity;
	
	private List<Friend> friends;//用于存放新浪好友数据
	private List<RelationFriend> suggestedFriends;
	
	// Starts at 1 and is reset to 1 on refresh; onLoadMore increases it by one per request, and a
	// failed load steps it back.
	private int page;//页数
	// Taken from the response's "total", defaulting to 0; onLoadMore and onLoad compare it with
	// friends.size() to tell whether another page exists.
	private int total;// 总数
	
	/**当前选中需要邀请的用户ID，邀请时在此发起网络请求*/
	public List<String> ids;
	
	/**邀请请求中的action参数*/
	public static int action = 0;
	
	/**当前需要邀请的用户的数量*/
	public int inviteCount;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is kept here for toasts, the progress dialog and inflating rows in the
		// adapter.
		activity = getActivity();
		super.onCreate(savedInstanceState);
		friends = new ArrayList<Friend>();
		suggestedFriends = new ArrayList<RelationFriend>();
		adapter = new RichListAdapter();
		imageLoader = ImageLoader.getInstance();
		// One placeholder avatar serves for loading, an empty URI and a failed load; images are
		// cached both in memory and on disc.
		userIconOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_pic)
				.showImageForEmptyUri(R.drawable.user_pic)
				.showImageOnFail(R.drawable.user_pic).cacheInMemory(true)
				.cacheOnDisc(true).build();
		animateFirstListener = new AnimateFirstDisplayListener();
		handler = new Handler();
		// Pages are counted from 1; handlingData treats page 1 as a fresh list and clears friends.
		page = 1;
		ids = new ArrayList<String>();//初始化存储用户的集合
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only once per fragment instance; later onCreateView calls return
		// the same view, and only the bound or unbound state is chosen again.
		if(sinaFriendView == null){
			sinaFriendView = (RelativeLayout) inflater.inflate(R.layout.sina_friend_view, null);
			sinaFriendView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			
			unBindView = (LinearLayout) sinaFriendView.findViewById(R.id.unbind_view_sina_friend_view);
			friendlistView = (RelativeLayout) sinaFriendView.findViewById(R.id.list_view_sina_friend_view);
		}
		
		// Only an empty sinaId shows the bind prompt; "".equals(null) is false, so a null id goes
		// to the list branch.
		String sinaId = Login.mZAccount.getSinaId();
		if("".equals(sinaId)){//如果未绑定新浪
			showUnbindView();
		}else{
			showFriendListView();
		}
		return sinaFriendView;
	}
	
	/**
	 * 显示未绑定新浪的界面
	 */
	private void showUnbindView(){
		unBindView.setVisibility(View.VISIBLE);
		friendlistView.setVisibility(View.GONE);
		ImageView sinaBindButton = (ImageView) unBindView.findViewById(R.id.sina_bind_button);
		sinaBindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "invite_sina_friends_count");
				sinaBind();
			}
		});
	}
	
	private void sinaBind(){
		// The list is shown only when binding succeeds with a non-null bundle; otherwise the bind
		// prompt stays visible.
		FriendListChildFragment.mSsoHandler = MZSinaWeiBoUtil.getInstance().sinaBind(getActivity(), new OnSinaBindOrLoginCompleteListener() {
			@Override
			public void onComplete(boolean isSuccess, Bundle bundle) {
				if(isSuccess && bundle != null){
					Login.mZAccount.setSinaName(bundle.getString("name"));
					Login.mZAccount.setAuth(bundle.getString("access_token"));
					Login.mZAccount.setSinaId(bundle.getString("uid"));
					showFriendListView();
				}
			}
		});
	}
	
	/**
	 * 显示好友列表界面
	 */
	private void showFriendListView() {
		unBindView.setVisibility(View.GONE);
		friendlistView.setVisibility(View.VISIBLE);
		// Each call finds the list again and re-attaches adapter and listeners, because this runs
		// both from onCreateView and after a successful bind.
		listView = (XListView) friendlistView.findViewById(R.id.list_view_friend_list);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new FriendListChildItemClickListener());
		listView.setFooterDividersEnabled(true);
		// The dialog is hidden later by handlingData, by the null-content branch or by the offline
		// branch.
		showDialog();
		loadData();
	}
	
	/**
	 * 获取好友数据
	 */
	public void loadData() {
		// Offline, the page increment made by onLoadMore is undone so the next attempt asks for
		// the same page; e.g. page 3 falls back to 2, while page 1 stays 1.
		if(!MZApplictation.netWork) {
			Toast.makeText(getActivity(), "网络不给力！", Toast.LENGTH_SHORT).show();
			if (page > 1) page--;
			onLoad();
			hideDialog();
			isRefreshing = false;
			return;
		}
		// For page 2 the query ends in "page=2&pagesize=20".
		String url = new StringBuilder()
				.append("http://qa.example/mobile/tweibofriends?")
				.append("page=")
				.append(page)
				.append("&pagesize=20")
				.toString();
		Log.e(TAG + "loadData_url", url);
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(String content, String url) {
				Log.e(TAG + "loadData_content_", String.valueOf(content));
				// A null content is treated as a failed request: nothing is parsed, only the
				// loading state and the page are reset.
				if (content != null) {
					handlingData(content);
				} else {
					if (page > 1) page--;
					hideDialog();
					onLoad();
				}
			}
		}, url, null, UUID.randomUUID().toString());
	}
	
	// Parses one page response: "list" holds friends, "users" holds suggested users and "total"
	// the friend count; page 1 replaces friends, later pages append to them.
	private void handlingData(String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			// getJSONArray throws if "list" or "users" is missing; the catch leaves both lists
			// unchanged and steps the page back; the dialog is still hidden and the list stops
			// loading below.
			JSONArray userJsonArray = jsonObject.getJSONArray("users");
			total = jsonObject.optInt("total", 0);
			Log.e(TAG+"total",total+"--");
			Log.e(TAG+"待关注好友userJsonArray",userJsonArray.length()+"--");
			Log.e(TAG+"我的粉丝，我的关注jsonArray",jsonArray.length()+"--");
			if(page == 1){
				friends.clear();
			}
			// Footer state 3 is the same state onLoad uses when everything is loaded; onLoad,
			// called below, then sets the footer again from total and friends.size().
			if(jsonArray.length()==0){
				listView.setFootViewState(3);
			}
			// suggestedFriends is always replaced by the "users" of the latest response, whatever the
			// page.
			suggestedFriends.clear();
			if(userJsonArray != null && userJsonArray.length() != 0){
				for (int i = 0; i < userJsonArray.length(); i++) {
					Log.e(TAG+"userJsonArray.getJSONObject(i))",userJsonArray.getJSONObject(i)+"--");
					suggestedFriends.add(new RelationFriend(userJsonArray.getJSONObject(i)));
				}
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				friends.add(new Friend(jsonArray.getJSONObject(i)));
			}
			// Redraws rows, and with them the suggested-user section that row 0 builds from
			// suggestedFriends.
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			if (page > 1) page--;
			Log.e(TAG +"handlingData_134", e.toString());
			e.printStackTrace();
		}
		// Runs after both a good parse and a JSONException, so the dialog and list indicators
		// never stay on.
		hideDialog();
		onLoad();
	}
	
	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		// No request is made when every friend is loaded; e.g. total 45 with 40 loaded requests
		// page 3, while total 40 with 40 loaded only stops the footer spinner.
		if(total == friends.size()){
			onLoad();
			return;
		}else{
			page++;
		}
		loadData();
	}

	private void refresh() {
		// The reload waits 1000 ms on the handler, which was created in onCreate and so runs on
		// that thread; page is reset to 1 only when the task actually runs.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG+"isRefreshing","isRefreshing==" + isRefreshing);
				if (!isRefreshing) {
					page = 1;
					isRefreshing = true;
					loadData();
				}
			}
		}, 1000);
	}

	// Ends both the pull-down and the load-more animations; footer state 3 marks that all friends
	// are loaded and 0 that more can be pulled.
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		if(total == friends.size()){
			listView.setFootViewState(3);
		}else{
			listView.setFootViewState(0);
		}
		isRefreshing = false;
	}
	
	private void showDialog(){
		Util.showProgressDialog(activity,null,null);
	}
	
	private void hideDialog(){
		Util.dismissDialog();
	}
	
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

	// Toggles the clicked friend's id in ids and mirrors the selection count onto
	// FriendFragment1's invite button and counter.
	private class FriendListChildItemClickListener implements AdapterView.OnItemClickListener {
		/*position是从0开始的
		 * 而因为listView添加了一个空布局，所以是以0为起始点，还要减1
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			Log.e(TAG+"___FriendListChildItemClickListener", "postition=" + position);
			if (position != 1) {
				// Per the comment above, the list position is one ahead of the friends index; e.g.
				// position 2 reads friends[1].
				String id = friends.get(position - 1).getId();
				if (ids.contains(id)) {
					ids.remove(id);
				} else {
					ids.add(id);
				}
				// inviteCount always mirrors ids.size() after a toggle.
				inviteCount = ids.size();
				// A non-zero count switches the invite button to yaoqing02 and shows the number;
				// zero restores yaoqing01 and hides the counter.
				if (inviteCount != 0) {
					FriendFragment1.invite.setBackgroundResource(R.drawable.yaoqing02);
					FriendFragment1.inviteCount.setText(""+inviteCount);
					FriendFragment1.inviteCount.setVisibility(View.VISIBLE);
				}else{
					FriendFragment1.invite.setBackgroundResource(R.drawable.yaoqing01);
					FriendFragment1.inviteCount.setVisibility(View.INVISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	// One row per loaded friend; getItem and getItemId carry no data, so rows are bound directly
	// from friends by position.
	private class RichListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return friends.size();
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
			ViewHolder viewHolder = new ViewHolder();
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.list_item_friend_list2, null);
				ViewHolder holder = new ViewHolder();
				holder.show_message=(TextView) convertView.findViewById(R.id.show_message);
				holder.show_view = (LinearLayout) convertView.findViewById(R.id.show_view_sina);
				holder.userIcon = (RoundCornerImageView) convertView.findViewById(R.id.user_icon_item_friend_list);
				holder.userName = (TextView) convertView.findViewById(R.id.user_name_item_friend_list);
				holder.radio = (ImageView) convertView.findViewById(R.id.radio_item_friend_list);
				convertView.setTag(holder);
			}
			// The holder is built once when a row view is inflated and kept as its tag, so
			// recycled views skip the findViewById calls.
			viewHolder = (ViewHolder)convertView.getTag();
			final Friend friend = friends.get(position);
			// The radio image shows whether this friend's id is in ids, so selections survive
			// recycling and notifyDataSetChanged.
			if(ids.size() > 0 && ids.contains(friend.getId())){
				viewHolder.radio.setImageResource(R.drawable.contacts_02);
			}else{
				viewHolder.radio.setImageResource(R.drawable.contacts_01);
			}
			imageLoader.displayImage(friend.getAvatar(), viewHolder.userIcon, userIconOption, animateFirstListener);
			viewHolder.userName.setText(friend.getUserName());
			// Only row 0 carries the extra section of suggested users from suggestedFriends and its own
			// radio click listener; every other row hides show_view and drops that listener, which
			// a recycled row 0 view would still carry.
			if(0==position){
				// Tapping row 0's radio toggles its id exactly as an item click does, including
				// the FriendFragment1 updates.
				viewHolder.radio.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String id = friend.getId();
						if (ids.contains(id)) {
							ids.remove(id);
						} else {
							ids.add(id);
						}
						inviteCount = ids.size();
						if (inviteCount != 0) {
							FriendFragment1.invite.setBackgroundResource(R.drawable.yaoqing02);
							FriendFragment1.inviteCount.setText(""+inviteCount);
							FriendFragment1.inviteCount.setVisibility(View.VISIBLE);
						}else{
							FriendFragment1.invite.setBackgroundResource(R.drawable.yaoqing01);
							FriendFragment1.inviteCount.setVisibility(View.INVISIBLE);
						}
						adapter.notifyDataSetChanged();
					}
				});
				viewHolder.show_view.setVisibility(View.VISIBLE);
				// my_view is looked up in the current row 0 view and kept in a field, where the
				// follow callbacks below remove rows from it; clearing it first keeps repeated
				// getView calls from stacking duplicate suggestion rows.
				my_view = (LinearLayout) convertView.findViewById(R.id.my_view);
				my_view.removeAllViews();
				if (suggestedFriends.size()>0) {
					viewHolder.show_message.setVisibility(View.VISIBLE);
					for(int i=0;i<suggestedFriends.size();i++){
						// Users already marked as watched get no row.
						if (suggestedFriends.get(i).getWatch() == 1) continue;
						final View insideconvertView = View.inflate(activity, R.layout.list_item_friend_list3, null);
						RoundCornerImageView userIcon_i = (RoundCornerImageView) insideconvertView.findViewById(R.id.user_icon_item_friend_list);
						TextView userName_i = (TextView) insideconvertView.findViewById(R.id.user_name_item_friend_list);
						final ImageView radio_i = (ImageView) insideconvertView.findViewById(R.id.radio_item_friend_list);
						final RelationFriend friend_i = suggestedFriends.get(i);
						radio_i.setImageResource(R.drawable.sina_attent01);
						radio_i.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// One follow request per tap, targeting the user's uid; status 0
								// with follow 1 marks the user watched, status 0 with any other
								// follow value marks them unwatched, and any other status shows a
								// failure toast.
								JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
									@Override
									public void jsonDataAsyncTaskFinish(String content, String url) {
										if(content!=null){
											try {
												JSONObject jsonObject = new JSONObject(content);
												if (jsonObject.optInt("status")==0) {
													if (jsonObject.optInt("follow")==1) {
														friend_i.setWatch(1);
														Toast.makeText(activity, "关注成功", Toast.LENGTH_SHORT).show();
														radio_i.setImageResource(R.drawable.sina_attent02);
														// A followed user's row is removed from the section
														// at once and, watched now, left out when it is rebuilt.
														my_view.removeView(insideconvertView);
													}else{
														friend_i.setWatch(0);
														radio_i.setImageResource(R.drawable.sina_attent01);
														Toast.makeText(activity, "取消关注成功", Toast.LENGTH_SHORT).show();
													}
												}else{
													Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										// The dialog is dismissed for every response, including a
										// null one.
										Util.dismissDialog();
									}
								}, "http://qa.example/mobile/follow?"+"target="+friend_i.getUid(), null, UUID.randomUUID().toString());
							}
						});
						imageLoader.displayImage(friend_i.getAvatar1(), userIcon_i, userIconOption, animateFirstListener);
						userName_i.setText(friend_i.getUserName());
						my_view.addView(insideconvertView);
					}
				}else{
					viewHolder.show_message.setVisibility(View.GONE);
				}
			}else{
				viewHolder.radio.setOnClickListener(null);
				viewHolder.radio.setClickable(false);
				viewHolder.show_view.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	// Views of one friend row, reused through the row view's tag.
	private static class ViewHolder {
		private RoundCornerImageView userIcon;
		private TextView userName;
		private ImageView radio;
		private LinearLayout show_view;
		private TextView show_message;
	}

	/**
	 * 发送当前需要邀请用户的ID到后台
	 */
	public void invite() {
		// Sends the selected ids as one comma-joined list; e.g. ids "11" and "22" give
		// "sinaids=11,22," and deleteCharAt then drops the final character, leaving
		// "sinaids=11,22".
		showDialog();
		StringBuffer buffer = new StringBuffer("http://qa.example/mobile/weiboinvite?"+"action="+action+"&sinaids=");
		for (String id : ids) {
			buffer.append(id+",");
		}
		String url = buffer.deleteCharAt(buffer.length()-1).toString();
		Log.e(TAG+"__invite", "url="+url);
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(String content, String url) {
				if (content != null) {
					try {
						JSONObject json = new JSONObject(content);
						// Status 0 clears the selection and the invite badge, then schedules a
						// page-1 reload through refresh; the toast shows the "number" field of the
						// response.
						if(json.optInt("status") == 0){
							inviteCount = 0;
							FriendFragment1.invite.setBackgroundResource(R.drawable.yaoqing01);
							FriendFragment1.inviteCount.setVisibility(View.INVISIBLE);
							ids.clear();
							refresh();
							Toast.makeText(activity, "邀请成功~,获得"+json.optString("number")+"枚金币！", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(activity, "邀请失败", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Log.e(TAG+"__invite", e.toString());
						e.printStackTrace();
					}
				}
				// Hidden for every response, whether it succeeded, failed, was null or failed to
				// parse.
				hideDialog();
			}
		}, url, null, UUID.randomUUID().toString());
	}
}
