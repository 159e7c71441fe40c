/*
 * Shows a code-entry invite screen that can pop up egg overlays and opens FriendFragment1. The
 * layout is inflated once and reused, and Login.user decides whether the new or old panel is shown
 * first. Submitting a non-blank code switches to the old panel and sends a GET request through
 * JsonDataAsyncTask. A JSON reply with a positive reward or a pid other than "0" adds an EggView
 * to the old panel through showCaiDan. When that view reports a click through onEggViewClick, it
 * is removed and self_view appears, and tapping self_view parses the same content again and can
 * show another egg.
 */
package com.obrovel.mzwd.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.hers.android.constant.utils.HersAgent;

import com.obrovel.mzwd.Login;
import com.obrovel.mzwd.MainActivity;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.listener.OnEggViewClickListener;
import com.obrovel.mzwd.util.LogUtil;
import com.obrovel.mzwd.view.EggView;
import com.umeng.analytics.MobclickAgent;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ValidFragment", "InlinedApi" })
public class FriendFragment extends Fragment implements OnEggViewClickListener{
	private Context context;
	private View friendListView;
	RelativeLayout huodong_view_new,huodong_view_old;
	LinearLayout self_view;
	
	private String imsi = "";
	public String token = "";
	
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance when the activity is recreated, so the cached friendListView and the
        // imsi value survive and onCreateView can return the same view tree.
        setRetainInstance(true);
        context = getActivity();
        // 获取用户标识
        imsi = HersAgent.getUid(context);
    }
	// 显示弹出彩蛋
		private LinearLayout caiDanLayout;
		private EggView caiDan;

		// Reward eggs use showType 1 and pid eggs use showType 2. The reward int arrives here as a
		// string in coins, e.g. reward 5 becomes "5". Each call adds a new EggView that fills
		// huodong_view_old, and caiDan then points only at the newest one.
		private void showCaiDan(String image, String zimage, String coins, int showType,
				String goodsPic, String title, String url) {
			// Requires onCreateView to have run first, since huodong_view_old is only assigned
			// there.
			caiDanLayout = (LinearLayout) huodong_view_old.findViewById(R.id.sub_white);
			caiDanLayout.setVisibility(View.VISIBLE);
			caiDan = new EggView(context, image, zimage, coins, showType, goodsPic,
					title, url, this);
			caiDan.setVisibility(View.GONE);
			caiDan.setGravity(Gravity.CENTER);
			huodong_view_old.addView(caiDan, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
		}
		
		// Removes only the EggView currently held in caiDan and hides its container. The field is
		// cleared even when no view was attached, so repeated calls do nothing.
		public void RemoveCaiDan() {
			if(huodong_view_old!=null&&caiDan!=null){
				huodong_view_old.removeView(caiDan);
				caiDanLayout.setVisibility(View.GONE);
			}
			caiDan = null;
		}
		
		
		@Override
		public void onEggViewClick(String eggContent) {
			// Takes the current egg off screen before the follow-up prompt in self_view is
			// offered.
			RemoveCaiDan();
			LogUtil.log("onEggViewClick(String eggContent)", eggContent);
			final String eggValue = eggContent;
			// With null content the prompt stays hidden, but the listener below is still
			// installed.
			if(eggValue!=null){
				self_view.setVisibility(View.VISIBLE);
			}
			// Each call replaces the previous listener, so a tap on self_view always parses the
			// content from the most recent egg click.
			self_view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					self_view.setVisibility(View.GONE);
					try {
						JSONObject jsonObject = new JSONObject(eggValue);
						// 领取特级幸运带来的奖励
						int reward = jsonObject.optInt("reward");
						String image = jsonObject.optString("image");
						String zimage = jsonObject.optString("zimage");
						String tip = jsonObject.optString("tip");
						String pic = jsonObject.optString("pic");
						String pid = jsonObject.optString("pid");
						String title = jsonObject.optString("title");
						
						// Both checks are independent. For example, reward 5 with pid "7" calls
						// showCaiDan twice and stacks two EggViews.
						if (reward > 0) {
							showCaiDan(image, zimage, reward + "", 1,
									pic, tip, "http://qa.example/mobile/hitegg");
						}

						// 小幸运
						if (!pid.equals("0")) {
							showCaiDan(image,zimage, reward + "", 2,pic, title, "http://qa.example/mobile/hitegg");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built and its listeners are wired only on the first call. Later calls return
		// the cached tree unchanged.
		if (friendListView == null) {
			friendListView = inflater.inflate(R.layout.friend_list_fragment,null);
			huodong_view_new=(RelativeLayout)friendListView.findViewById(R.id.huodong_view_new);
			huodong_view_old=(RelativeLayout)friendListView.findViewById(R.id.huodong_view_old);
			self_view=(LinearLayout)friendListView.findViewById(R.id.self_view);
			
			LogUtil.log("Login.user.getActivity_new()=",Login.user.getActivity_new());
			// Any value other than exactly "1" shows the old panel instead.
			if(Login.user.getActivity_new().equals("1")){
				huodong_view_new.setVisibility(View.VISIBLE);
			}else{
				huodong_view_old.setVisibility(View.VISIBLE);
			}
			
			friendListView.findViewById(R.id.friend_back).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							((MainActivity) context).getSlidingMenu().toggle();
						}
					});
			
			// An empty listener still makes the panel clickable, so it consumes taps instead of
			// passing them to views behind it.
			huodong_view_new.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			huodong_view_old.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			final EditText anhao_text=(EditText)friendListView.findViewById(R.id.anhao_text);
			
			// token only takes effect if it is set before the view is first created, because this
			// block never runs again.
			if(!token.equals("")){
				anhao_text.setText(token+"");
			}
			
			friendListView.findViewById(R.id.tijiao_but).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 录入暗号
			  		if(anhao_text.getText().toString().trim().equals("")){
			  			Toast.makeText(context, "请输入暗号", Toast.LENGTH_SHORT).show();
			  		}else{
			  			
			  			// Switching to the old panel before the request matters because showCaiDan
			  			// always attaches eggs to huodong_view_old.
			  			huodong_view_new.setVisibility(View.GONE);
						huodong_view_old.setVisibility(View.VISIBLE);
			  			
			  			MobclickAgent.onEvent(context,"send_signal_invite_friend_count");// 发送暗号邀请好友使用统计
			  			
			  			// The trimmed code becomes the target parameter and the imsi value becomes
			  			// the token parameter, both appended as typed.
			  			String url = "http://qa.example/mobile/inviteegg?target="+ anhao_text.getText().toString().trim() + "&token=" + imsi;
			  			// A fresh random UUID string is passed as the final argument on every
			  			// request.
			  			JsonDataAsyncTask.getInstance().get(
									new JsonDataAsyncTaskCallback() {
										@Override
										public void jsonDataAsyncTaskFinish(String content,String key)  {
											
											Log.e("-六十五 邀请金蛋接口-----",content+"");
											// A null reply shows a failure toast. A reply that is
											// not valid JSON is only printed, and the user sees
											// nothing.
											if (content != null) {
												try {
													JSONObject jsonObject = new JSONObject(content);
													// 领取特级幸运带来的奖励
													int reward = jsonObject.optInt("reward");
													String image = jsonObject.optString("image");
													String zimage = jsonObject.optString("zimage");
													String tip = jsonObject.optString("tip");
													String pic = jsonObject.optString("pic");
													String pid = jsonObject.optString("pid");
													String title = jsonObject.optString("title");
													String target = jsonObject.optString("target");
													
													LogUtil.log("reward="+reward, "pid="+pid+"***");
													
													if (reward > 0) {
														LogUtil.log("reward="+reward, "reward="+reward);
														// The target echoed in the reply is appended to the
														// URL handed to the egg.
														showCaiDan(image, zimage,reward + "", 1, pic, tip, "http://qa.example/mobile/hit_activity_egg?target="+target);
													}

													// 小幸运
													if (!pid.equals("0")) {
														LogUtil.log("pid", "pid="+pid+"***");
														showCaiDan(image, zimage,reward + "", 2,pic, title,"http://qa.example/mobile/hit_activity_egg?target="+target);
													}
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
											} else {

												Toast.makeText(context, "邀请失败", Toast.LENGTH_SHORT).show();
											}					
										}
									}, url, null,UUID.randomUUID().toString());
			  		}
				}
			});
			
			// Both send_number buttons run identical code. The static
			// FriendListChildFragment.action is set to 1 before FriendFragment1 is shown.
			friendListView.findViewById(R.id.send_number01).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FriendListChildFragment.action=1;
					
					MobclickAgent.onEvent(getActivity(),"invite_friends_page_count");// 邀请好友页面
					
					FragmentManager fm = getActivity().getSupportFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();
					transaction.setCustomAnimations(R.anim.push_right_in,R.anim.activity_hide);
					// Reuses a FriendFragment1 already registered under the "Friend1" tag, and
					// adds one into R.id.content only when none exists.
					FriendFragment1 friendFragment1 = (FriendFragment1) fm.findFragmentByTag("Friend1");
					if (friendFragment1 == null) {
						friendFragment1 = new FriendFragment1();
						transaction.add(R.id.content, friendFragment1, "Friend1");
					}
					// The visible fragment is looked up by the tag stored in
					// MainActivity.currentFragment, then hidden and pushed on the back stack under
					// that tag so Back returns to it.
					if (fm.findFragmentByTag(MainActivity.currentFragment)!= null) {						
						transaction.addToBackStack(MainActivity.currentFragment).hide(fm.findFragmentByTag(MainActivity.currentFragment));
					}
					transaction.show(friendFragment1).commit();
					// Must be updated after commit so the next screen switch knows which tag is
					// showing.
					MainActivity.currentFragment = "Friend1";
				}
			});
			
			friendListView.findViewById(R.id.send_number02).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FriendListChildFragment.action=1;
					
					MobclickAgent.onEvent(getActivity(),"invite_friends_page_count");// 邀请好友页面
					
					FragmentManager fm = getActivity().getSupportFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();
					transaction.setCustomAnimations(R.anim.push_right_in,R.anim.activity_hide);
					FriendFragment1 friendFragment1 = (FriendFragment1) fm.findFragmentByTag("Friend1");
					if (friendFragment1 == null) {
						friendFragment1 = new FriendFragment1();
						transaction.add(R.id.content, friendFragment1, "Friend1");
					}
					if (fm.findFragmentByTag(MainActivity.currentFragment)!= null) {						
						transaction.addToBackStack(MainActivity.currentFragment).hide(fm.findFragmentByTag(MainActivity.currentFragment));
					}
					transaction.show(friendFragment1).commit();
					MainActivity.currentFragment = "Friend1";
				}
			});
		}
		return friendListView;
	}
}
