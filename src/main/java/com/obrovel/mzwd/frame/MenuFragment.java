/*
 * Drives a five-page ViewPager of ContentFragment pages from a row of header tabs and keeps the
 * tabs, the pager, the post button and the sliding menu in step. The fragment list must be handed
 * in through setmFragmentList before onCreate runs, because onCreate builds the pager adapter from
 * it. Tab clicks and pager swipes write the same shared state: pageIndex, isShow, isChedan, the
 * highlighted tab and the post button's background. That state later decides which "type" extra
 * the post button sends. A broadcast receiver mirrors PollingService's static counters into two
 * badge views.
 */
package com.obrovel.mzwd.frame;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrovel.mzwd.MainActivity;
import com.obrovel.mzwd.QuestioningActivity;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.util.PollingService;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@SuppressLint({ "NewApi", "ValidFragment" })
public class MenuFragment extends Fragment implements Preference.OnPreferenceClickListener {
	// Set in onCreate and read by getSlidingMenu and every click handler, so none of them may run
	// before onCreate.
	public static MainActivity mActivity = null;
	// Index of the pager page that is showing, 0 to 4. It starts at 1 to match the page that
	// onCreate selects first.
	public static int pageIndex = 1;
	private TextView home_slide2, home_slide4, home_slide5, home_slide6,
			home_slide7;
	private List<ContentFragment> mFragmentList;
	private ViewPager mViewPager = null;
	private Button tiwen;
	private long timeLimit1 = 0, timeLimit3 = 0, timeLimit4 = 0, timeLimit5 = 0,
			timeLimit6 = 0;
	// True only while page 1 is current. It starts true because onCreate opens on page 1.
	private boolean isShow = true;
	// True only while page 2 is current. Every tab handler and pager case sets isShow and isChedan
	// together, so at most one of them is true.
	private boolean isChedan = false;
	public static TextView new_message_count, user_new_message;
	public static BroadcastReceiver mBroadReceiver;
	// Claims no preference clicks; returning false leaves the event to the default handling.
	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}

	// Must be called before onCreate. The adapter, the refresh calls and the lazy loads all index
	// into this list at positions 0 to 4.
	public void setmFragmentList(List<ContentFragment> mFragmentList) {
		this.mFragmentList = mFragmentList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment instance is kept across configuration changes, so the list and flags passed
		// in survive an activity rebuild.
		setRetainInstance(true);
		mActivity = (MainActivity) getActivity();
		// The pager and all the tab views are looked up in the activity's layout, not in a view of
		// this fragment.
		mViewPager = (ViewPager) mActivity.findViewById(R.id.viewpager);

		((MainActivity) getActivity()).getSlidingMenu().toggle();
		DemoFragmentAdapter demoFragmentAdapter = new DemoFragmentAdapter(
				mActivity.getSupportFragmentManager(), mFragmentList);
		mViewPager.setOffscreenPageLimit(5);// 后台缓存多少页面
		mViewPager.setAdapter(demoFragmentAdapter);
		// The first page is selected before the page listener is attached, so onPageSelected does
		// not fire for it. The tab highlight at the end of onCreate is set by hand for that
		// reason.
		mViewPager.setCurrentItem(1);
		mViewPager.setOnPageChangeListener(onPageChangeListener);
		mActivity.findViewById(R.id.home_slide).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						MobclickAgent.onEvent(getActivity(), "left_menu_count");
						mActivity.getSlidingMenu().toggle();
					}
				});
		tiwen = (Button) mActivity.findViewById(R.id.tiwen);
		tiwen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						QuestioningActivity.class);
				// Page 1 sends type 1 and page 2 sends type 2. Any other page starts the activity
				// with no type extra.
				if (isShow) {
					MobclickAgent
							.onEvent(getActivity(), "xiu_send_posts_count");
					intent.putExtra("type", 1);
				} else {
					MobclickAgent.onEvent(getActivity(),
							"home_ask_question_count");
				}
				if(isChedan)
				{
					intent.putExtra("type", 2);
				}
				// Started through the activity with request code 5, so the result goes to the
				// activity's result handler.
				mActivity.startActivityForResult(intent, 5);
				getActivity().overridePendingTransition(R.anim.bottom_in,
						R.anim.activity_hide);
			}
		});
		new_message_count = (TextView)mActivity.findViewById(R.id.new_message_count);
		user_new_message = (TextView)mActivity.findViewById(R.id.user_new_message);
		
		// A failure while registering is printed and then ignored, and the setup of the tabs below
		// still runs.
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("notice_change");
			mBroadReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// Only the "notice_change" action is in the filter. The action check repeats
					// that guard.
					if (action.equals("notice_change")) {
						// Examples: a count of 150 shows "99+", 7 shows "7", and 0 writes "0" but
						// hides the badge.
						if(PollingService.count>0)
						{
							if(PollingService.count>99)
							{
								new_message_count.setText("99+");
							}else
							{
								new_message_count.setText(PollingService.count+"");
							}
							new_message_count.setVisibility(View.VISIBLE);
						}else
						{
							new_message_count.setText(PollingService.count+"");
							new_message_count.setVisibility(View.INVISIBLE);
						}
						
						// Unlike the first badge, this one has no 99+ cap and is hidden without
						// being given new text when the count is 0 or less.
						if(PollingService.newmessages>0)
						{
							user_new_message.setText(PollingService.newmessages+"");
							user_new_message.setVisibility(View.VISIBLE);
						}else
						{
							user_new_message.setVisibility(View.INVISIBLE);
						}
					}
				}
			};
			getActivity().registerReceiver(mBroadReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		home_slide6 = (TextView) mActivity.findViewById(R.id.home_slide6);
		home_slide6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tab home_slide6 maps to page 1. The tabs are mapped 2 to page 0, 6 to page 1, 7
				// to page 2, 4 to page 3 and 5 to page 4.
				pageIndex = 1;
				tiwen.setBackgroundResource(R.drawable.show_fatie);
				isShow = true;
				isChedan = false;
				MobclickAgent.onEvent(getActivity(), "home_show_count");
				home_slide6.setBackgroundResource(R.drawable.top_bar_bg);
				home_slide4.setBackgroundResource(0);
				home_slide2.setBackgroundResource(0);
				home_slide5.setBackgroundResource(0);
				mViewPager.setCurrentItem(1);
				// refresh at most once every 10 seconds
				if (timeLimit5 == 0
						|| (System.currentTimeMillis() - timeLimit5) >= 10000) {
					// Each tab keeps its own timestamp. Because the timestamp starts at 0, the
					// first click always refreshes; a click 4 s later is skipped, and one 12 s
					// later refreshes again.
					mFragmentList.get(1).Meunrefresh();
					timeLimit5 = System.currentTimeMillis();
				}
			}
		});
		
		home_slide2 = (TextView) mActivity.findViewById(R.id.home_slide2);
		home_slide2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Selecting page 0 here also fires onPageSelected, which sets the same state again
				// and may load data on its own.
				pageIndex = 0;
				isShow = false;
				isChedan = false;
				tiwen.setBackgroundResource(R.drawable.tiwen);
				MobclickAgent.onEvent(getActivity(), "home_newest_count");
				home_slide2.setBackgroundResource(R.drawable.top_bar_bg);
				home_slide4.setBackgroundResource(0);
				home_slide5.setBackgroundResource(0);
				home_slide6.setBackgroundResource(0);
				mViewPager.setCurrentItem(0);
				// timeLimit1 throttles only page 0, in the same way as timeLimit5 does for page 1.
				if (timeLimit1 == 0
						|| (System.currentTimeMillis() - timeLimit1) >= 10000) {
					mFragmentList.get(0).Meunrefresh();
					timeLimit1 = System.currentTimeMillis();
				}
			}
		});
		
		home_slide7 = (TextView) mActivity.findViewById(R.id.home_slide7);
		home_slide7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Page 2 uses its own top_bar_bg02 highlight and, like page 1, shows the
				// show_fatie post button.
				pageIndex = 2;
				tiwen.setBackgroundResource(R.drawable.show_fatie);
				isShow = false;
				isChedan = true;
				MobclickAgent.onEvent(getActivity(), "home_chedan_count");
				home_slide7.setBackgroundResource(R.drawable.top_bar_bg02);
				home_slide2.setBackgroundResource(0);
				home_slide4.setBackgroundResource(0);
				home_slide5.setBackgroundResource(0);
				home_slide6.setBackgroundResource(0);
				mViewPager.setCurrentItem(2);
				if (timeLimit6 == 0
						|| (System.currentTimeMillis() - timeLimit6) >= 10000) {
					mFragmentList.get(2).Meunrefresh();
					timeLimit6 = System.currentTimeMillis();
				}
			}
		});
		
		home_slide4 = (TextView) mActivity.findViewById(R.id.home_slide4);
		home_slide4.setOnClickListener(new View.OnClickListener() {

	
			@Override
			public void onClick(View arg0) {
				// Page 3 refreshes under its own timestamp, timeLimit3.
				pageIndex = 3;
				tiwen.setBackgroundResource(R.drawable.tiwen);
				isShow = false;
				isChedan = false;
				MobclickAgent.onEvent(getActivity(), "home_hottest_count");
				home_slide4.setBackgroundResource(R.drawable.top_bar_bg);
				home_slide2.setBackgroundResource(0);
				home_slide5.setBackgroundResource(0);
				home_slide6.setBackgroundResource(0);
				home_slide7.setBackgroundResource(0);
				mViewPager.setCurrentItem(3);
				if (timeLimit3 == 0
						|| (System.currentTimeMillis() - timeLimit3) >= 10000) {
					mFragmentList.get(3).Meunrefresh();
					timeLimit3 = System.currentTimeMillis();
				}
			}
		});
		
		home_slide5 = (TextView) mActivity.findViewById(R.id.home_slide5);
		home_slide5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Page 4 refreshes under its own timestamp, timeLimit4.
				pageIndex = 4;
				tiwen.setBackgroundResource(R.drawable.tiwen);
				isShow = false;
				isChedan = false;
				MobclickAgent.onEvent(getActivity(), "home_respond_count");
				home_slide5.setBackgroundResource(R.drawable.top_bar_bg);
				home_slide4.setBackgroundResource(0);
				home_slide2.setBackgroundResource(0);
				home_slide6.setBackgroundResource(0);
				home_slide7.setBackgroundResource(0);
				mViewPager.setCurrentItem(4);
				if (timeLimit4 == 0
						|| (System.currentTimeMillis() - timeLimit4) >= 10000) {
					mFragmentList.get(4).Meunrefresh();
					timeLimit4 = System.currentTimeMillis();
				}
			}
		});
		// Sets the starting highlight on tab 6 by hand, because the setCurrentItem(1) call above
		// ran before the listener was attached.
		home_slide2.setBackgroundResource(0);
		home_slide4.setBackgroundResource(0);
		home_slide5.setBackgroundResource(0);
		home_slide6.setBackgroundResource(R.drawable.top_bar_bg);
		home_slide7.setBackgroundResource(0);
	}

	// Covers swipes as well as tab clicks. It repeats each tab handler's state changes without the
	// 10-second refresh and without the analytics event.
	ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			// Each case loads its page only when nqv reports it as not yet loaded, so going back
			// to a page does not fetch it again.
			switch (position) {
			case 0:
				pageIndex = 0;
				if(!mFragmentList.get(0).nqv.isLoaded)
					mFragmentList.get(0).nqv.loadData();
				home_slide2.setBackgroundResource(R.drawable.top_bar_bg);
				tiwen.setBackgroundResource(R.drawable.tiwen);
				isShow = false;
				isChedan = false;
				
				home_slide4.setBackgroundResource(0);
				home_slide5.setBackgroundResource(0);
				home_slide6.setBackgroundResource(0);
				home_slide7.setBackgroundResource(0);
				// Page 0 is the only one where a full-screen drag opens the sliding menu. Every
				// other case turns the drag off, most likely so that horizontal swipes go to the
				// pager.
				getSlidingMenu().setTouchModeAbove(
						SlidingMenu.TOUCHMODE_FULLSCREEN);
				break;
			case 1:
				pageIndex = 1;
				if(!mFragmentList.get(1).nqv.isLoaded)
					mFragmentList.get(1).nqv.loadData();
				tiwen.setBackgroundResource(R.drawable.show_fatie);
				isShow = true;
				isChedan = false;
				home_slide6.setBackgroundResource(R.drawable.top_bar_bg);
				home_slide4.setBackgroundResource(0);
				home_slide2.setBackgroundResource(0);
				home_slide5.setBackgroundResource(0);
				home_slide7.setBackgroundResource(0);
				getSlidingMenu().setTouchModeAbove(
						SlidingMenu.TOUCHMODE_NONE);
				break;
			case 2:
				pageIndex = 2;
				isShow = false;
				isChedan = true;
				tiwen.setBackgroundResource(R.drawable.show_fatie);
				if(!mFragmentList.get(2).nqv.isLoaded)
					mFragmentList.get(2).nqv.loadData();
				home_slide7.setBackgroundResource(R.drawable.top_bar_bg02);
				home_slide2.setBackgroundResource(0);
				home_slide5.setBackgroundResource(0);
				home_slide6.setBackgroundResource(0);
				home_slide4.setBackgroundResource(0);
				getSlidingMenu().setTouchModeAbove(
						SlidingMenu.TOUCHMODE_NONE);
				break;
			case 3:
				pageIndex = 3;
				isShow = false;
				isChedan = false;
				tiwen.setBackgroundResource(R.drawable.tiwen);
				if(!mFragmentList.get(3).nqv.isLoaded)
					mFragmentList.get(3).nqv.loadData();
				home_slide4.setBackgroundResource(R.drawable.top_bar_bg);
				home_slide5.setBackgroundResource(0);
				home_slide2.setBackgroundResource(0);
				home_slide6.setBackgroundResource(0);
				home_slide7.setBackgroundResource(0);
				getSlidingMenu().setTouchModeAbove(
						SlidingMenu.TOUCHMODE_NONE);
				break;
			case 4:
				pageIndex = 4;
				isShow = false;
				isChedan = false;
				tiwen.setBackgroundResource(R.drawable.tiwen);
				if(!mFragmentList.get(4).nqv.isLoaded)
					mFragmentList.get(4).nqv.loadData();
				home_slide5.setBackgroundResource(R.drawable.top_bar_bg);
				home_slide4.setBackgroundResource(0);
				home_slide2.setBackgroundResource(0);
				home_slide6.setBackgroundResource(0);
				home_slide7.setBackgroundResource(0);
				getSlidingMenu().setTouchModeAbove(
						SlidingMenu.TOUCHMODE_NONE);
				break;
			// Only reached if the adapter holds more than five pages. Such a page changes no state
			// and only turns off the menu drag.
			default:
				getSlidingMenu().setTouchModeAbove(
						SlidingMenu.TOUCHMODE_NONE);
				break;
			}

		}
	};

	// Relies on mActivity having been set in onCreate.
	private SlidingMenu getSlidingMenu() {
		return mActivity.getSlidingMenu();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Adds nothing to the superclass behaviour. The post button's request is started on the
		// activity, so its result is not routed here.
		super.onActivityResult(requestCode, resultCode, data);

	}

}
