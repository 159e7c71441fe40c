/*
 * Hosts four friend-invite pages in a ViewPager, with a row of tab icons and an invite button
 * above them. The pages are created once in onCreate, in a fixed order that the position switches
 * below depend on. Tapping a tab icon moves the pager. onPageSelected then syncs the icons, the
 * invite button, the invite count and the sliding menu's swipe mode to the selected page. The
 * invite button forwards to the current page's fragment only while the count label is visible.
 */
package com.obrovel.mzwd.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovel.mzwd.MainActivity;
import com.obrovel.mzwd.R;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class FriendFragment1 extends Fragment {
	
	private Context context;
	private View friendListView;
	/**
	 * Static, so these hold the views of the most recently created instance and can be reached
	 * without a reference to it.
	 */
	public static Button invite;
	private ImageView inviteSina, inviteQQ, inviteWeiXin, invite_contacts;
	public static TextView inviteCount;
	private ViewPager viewPager;
	/**
	 * Insertion order fixes the page indices: 0 friend list, 1 QQ, 2 WeiXin, 3 contacts.
	 */
	private List<Fragment> mFragmentList = new ArrayList<Fragment>(4);
	private FriendListChildFragment friendChildFragment;
	private FriendFragmentOnClickListener onClickListener;
	private FriendFragmentAdapter adapter;
	// 标志用户当前选择的是哪页
	private int currentPosition;
	// 通讯录好友列表
	private ContactsFragment contactsFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Keeps the page fragments and adapter across activity recreation, so they are built only
		// once.
		setRetainInstance(true);
		friendChildFragment = new FriendListChildFragment();
		mFragmentList.add(friendChildFragment);
		mFragmentList.add(new QQfriendFragment());
		mFragmentList.add(new WeiXinFragment());
		contactsFragment = new ContactsFragment();
		mFragmentList.add(contactsFragment);
		onClickListener = new FriendFragmentOnClickListener();
		// Uses the child fragment manager because the pages are nested inside this fragment.
		adapter = new FriendFragmentAdapter(getChildFragmentManager(),
				mFragmentList);
	}

	/**
	 * Delegates to the page 0 fragment only.
	 */
	public void loadData() {
		friendChildFragment.loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (friendListView == null) {
			friendListView = inflater.inflate(R.layout.friend_list_fragment1,
					null);
			
			friendListView.findViewById(R.id.my_title).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Shows the static FriendListChildFragment.action value followed by a
							// colon.
							Toast.makeText(context, FriendListChildFragment.action+":",Toast.LENGTH_SHORT).show();
						}
					});
			
			invite = (Button) friendListView.findViewById(R.id.invite);
			inviteCount = (TextView) friendListView.findViewById(R.id.invite_count);
			inviteSina = (ImageView) friendListView.findViewById(R.id.invite_sina);
			inviteQQ = (ImageView) friendListView.findViewById(R.id.invite_qq);
			inviteWeiXin = (ImageView) friendListView.findViewById(R.id.invite_weixin);
			invite_contacts = (ImageView) friendListView.findViewById(R.id.invite_contacts);
			invite.setOnClickListener(onClickListener);
			inviteSina.setOnClickListener(onClickListener);
			inviteQQ.setOnClickListener(onClickListener);
			inviteWeiXin.setOnClickListener(onClickListener);
			invite_contacts.setOnClickListener(onClickListener);
			friendListView.findViewById(R.id.slide_friend_list).setOnClickListener(onClickListener);

			viewPager = (ViewPager) friendListView.findViewById(R.id.viewpager_friend_list);
			// A limit of 4 keeps all four pages alive, so their state survives switching tabs.
			viewPager.setOffscreenPageLimit(4);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(onPageChangeListener);
		}
		return friendListView;
	}

	private class FriendFragmentOnClickListener implements
			android.view.View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 左上角View
			case R.id.slide_friend_list:
				((MainActivity) context).getSlidingMenu().toggle();
				// Besides toggling the menu, this sends the pager back to the first page.
				viewPager.setCurrentItem(0);
				
				MobclickAgent.onEvent(getActivity(),"left_menu_count");// 侧边栏使用统计
				
				break;
			// 邀请
			case R.id.invite:
				
				MobclickAgent.onEvent(getActivity(),"invite_invited_count");// 邀请按钮
				
				// 邀请数
				if (inviteCount.getVisibility() == View.VISIBLE) {
					switch (currentPosition) {
					case 0:
						friendChildFragment.invite();
						break;
					case 3:// 邀请好友列表
						contactsFragment.sendMessage();
						
						break;
					}
				} else {
					Toast.makeText(context, "您还没有选择要邀请的好友~", Toast.LENGTH_SHORT).show();
				}
				break;
			// 新浪
			case R.id.invite_sina:
				MobclickAgent.onEvent(getActivity(), "invite_sina_friends_count");// 邀请新浪好友使用统计
				
				// Icons are set here as well as in onPageSelected, because setCurrentItem on the
				// page already showing does not fire that callback.
				inviteSina.setImageResource(R.drawable.invite_sina02);
				inviteQQ.setImageResource(R.drawable.invite_qq01);
				inviteWeiXin.setImageResource(R.drawable.invite_weixin01);
				invite_contacts.setImageResource(R.drawable.invite_contacts01);
				viewPager.setCurrentItem(0);
				((MainActivity) context).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				break;
			// QQ
			case R.id.invite_qq:
				MobclickAgent.onEvent(getActivity(),"invite_qq_friends_count");// 邀请QQ好友使用统计
				
				inviteSina.setImageResource(R.drawable.invite_sina01);
				inviteQQ.setImageResource(R.drawable.invite_qq02);
				inviteWeiXin.setImageResource(R.drawable.invite_weixin01);
				invite_contacts.setImageResource(R.drawable.invite_contacts01);
				((MainActivity) context).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				// The QQ, WeiXin and contacts cases rely on onPageSelected, when the page changes,
				// to apply the rest of the page state.
				viewPager.setCurrentItem(1);
				break;
			// 微信
			case R.id.invite_weixin:
				MobclickAgent.onEvent(getActivity(),"invite_weixin_friends_count");// 邀请微信好友使用统计
				
				inviteSina.setImageResource(R.drawable.invite_sina01);
				inviteQQ.setImageResource(R.drawable.invite_qq01);
				inviteWeiXin.setImageResource(R.drawable.invite_weixin02);
				invite_contacts.setImageResource(R.drawable.invite_contacts01);
				viewPager.setCurrentItem(2);
				break;
			// 联系人
			case R.id.invite_contacts:
				MobclickAgent.onEvent(getActivity(),"invite_weixin_friends_count");// 邀请微信好友使用统计
				
				inviteSina.setImageResource(R.drawable.invite_sina01);
				inviteQQ.setImageResource(R.drawable.invite_qq01);
				inviteWeiXin.setImageResource(R.drawable.invite_weixin01);
				invite_contacts.setImageResource(R.drawable.invite_contacts02);
				viewPager.setCurrentItem(3);
				break;
			}
		}
	}

	/**
	 * A count of 0 swaps in the yaoqing01 background and hides the label with INVISIBLE, which
	 * keeps its layout space. Any other value, e.g. 3, shows "3" over the yaoqing02 background.
	 */
	private void setInviteCount(int count) {
		if (count == 0) {
			invite.setBackgroundResource(R.drawable.yaoqing01);
			inviteCount.setVisibility(View.INVISIBLE);
		} else {
			invite.setBackgroundResource(R.drawable.yaoqing02);
			inviteCount.setText(count + "");
			inviteCount.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only page 0 restores the friend list's pending count. Pages 1 to 3 reset it to 0, and the
	 * invite button is hidden on pages 1 and 2.
	 */
	SimpleOnPageChangeListener onPageChangeListener = new SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			switch (position) {
			case 0:
				setInviteCount(friendChildFragment.inviteCount);
				invite.setVisibility(View.VISIBLE);
				inviteSina.setImageResource(R.drawable.invite_sina02);
				inviteQQ.setImageResource(R.drawable.invite_qq01);
				inviteWeiXin.setImageResource(R.drawable.invite_weixin01);
				invite_contacts.setImageResource(R.drawable.invite_contacts01);
				((MainActivity) context).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				break;
			case 1:
				setInviteCount(0);
				invite.setVisibility(View.GONE);
				inviteSina.setImageResource(R.drawable.invite_sina01);
				inviteQQ.setImageResource(R.drawable.invite_qq02);
				inviteWeiXin.setImageResource(R.drawable.invite_weixin01);
				invite_contacts.setImageResource(R.drawable.invite_contacts01);
				((MainActivity) context).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				break;
			case 2:
				setInviteCount(0);
				invite.setVisibility(View.GONE);
				inviteSina.setImageResource(R.drawable.invite_sina01);
				inviteQQ.setImageResource(R.drawable.invite_qq01);
				inviteWeiXin.setImageResource(R.drawable.invite_weixin02);
				invite_contacts.setImageResource(R.drawable.invite_contacts01);
				((MainActivity) context).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				break;
			case 3:
				setInviteCount(0);
				invite.setVisibility(View.VISIBLE);
				inviteSina.setImageResource(R.drawable.invite_sina01);
				inviteQQ.setImageResource(R.drawable.invite_qq01);
				inviteWeiXin.setImageResource(R.drawable.invite_weixin01);
				invite_contacts.setImageResource(R.drawable.invite_contacts02);
				((MainActivity) context).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				break;

			// With four pages this branch is reached only by positions beyond 3, and it only
			// disables the menu swipe.
			default:
				((MainActivity) context).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				break;
			}
		}
	};
}
