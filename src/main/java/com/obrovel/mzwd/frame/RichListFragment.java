/*
 * Hosts two ranking pages, RichListChildFragment types "0" and "1", in a ViewPager topped by two
 * tab labels and a menu button. Tapping a tab and swiping to a page both highlight the active tab
 * and set MainActivity's sliding-menu touch mode: full-screen on page 0, none on any other page.
 * The menu button toggles the sliding menu and returns to page 0. The fragment is retained and its
 * view cached, so the same two child instances serve the adapter and loadData for its whole life.
 */
package com.obrovel.mzwd.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrovel.mzwd.MainActivity;
import com.obrovel.mzwd.R;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class RichListFragment extends Fragment {

	private View richListView;
	private RichListFragmentOnClickListener onClickListener;
	private ViewPager viewPager;
	private TextView rank01;
	private TextView rank02;
	private Context context;
	/**
	 * The children are built in the constructor, once per instance. Index 0 is type "0" and index
	 * 1 is type "1".
	 */
	private List<RichListChildFragment> mFragmentList = new ArrayList<RichListChildFragment>(2);
	private RichListFragmentAdapter adapter;
	private final String TAG = "====RichListFragment====";
	public RichListFragment() {
		super();
		mFragmentList.add(new RichListChildFragment("0"));
		mFragmentList.add(new RichListChildFragment("1"));
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "____onCreate____");
		// The host is assumed to be MainActivity; every listener casts this context to reach the
		// sliding menu.
		context = getActivity();
		// A retained instance keeps the child list and cached view across configuration changes
		// instead of rebuilding them.
		setRetainInstance(true);
		onClickListener = new RichListFragmentOnClickListener();
		adapter = new RichListFragmentAdapter(getChildFragmentManager(), mFragmentList);
	}
	/**
	 * Reloads both pages. Call it only after both children have built their views, because a
	 * child's load touches its list view.
	 */
	public void loadData()
	{
		mFragmentList.get(0).loadData();
		mFragmentList.get(1).loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "____onCreateView____");
		// The view is inflated and wired only once; later calls return the cached layout.
		if (richListView == null) {
			Log.e(TAG, "____onCreateView____richListView == null");
			richListView = inflater.inflate(R.layout.rich_list_fragment, null);
			rank01 = (TextView) richListView.findViewById(R.id.rank01);
			rank02 = (TextView) richListView.findViewById(R.id.rank02);
			rank01.setOnClickListener(onClickListener);
			rank02.setOnClickListener(onClickListener);
			richListView.findViewById(R.id.slide_rich_list).setOnClickListener(onClickListener);
			viewPager = (ViewPager) richListView.findViewById(R.id.viewpager_rich_list);
			// A limit of 2 keeps both pages attached, so neither child's view is torn down while
			// paging.
			viewPager.setOffscreenPageLimit(2);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(onPageChangeListener);
		}
		
		return richListView;
	}
	/*
	 * 事件监听处理
	 * */
	ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				rank01.setBackgroundResource(R.drawable.top_bar_bg);
				rank02.setBackgroundResource(0);
				((MainActivity) context).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				break;
			case 1:
				rank02.setBackgroundResource(R.drawable.top_bar_bg);
				rank01.setBackgroundResource(0);
				((MainActivity) context).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				break;
			default:
				((MainActivity) context).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				break;
			}
		}
	};
	private class RichListFragmentOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Toggles the sliding menu, counts the event, and moves back to page 0, which fires
			// onPageSelected if the page changes.
			case R.id.slide_rich_list:
				((MainActivity) context).getSlidingMenu().toggle();
				MobclickAgent.onEvent(getActivity(), "left_menu_count");
				viewPager.setCurrentItem(0);
				break;
			// Tapping a tab does the same work as onPageSelected right away, before the pager
			// reports the change.
			case R.id.rank01:
				rank01.setBackgroundResource(R.drawable.top_bar_bg);
				rank02.setBackgroundResource(0);
				viewPager.setCurrentItem(0);
				((MainActivity) context).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				break;
			case R.id.rank02:
				rank02.setBackgroundResource(R.drawable.top_bar_bg);
				rank01.setBackgroundResource(0);
				((MainActivity) context).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				viewPager.setCurrentItem(1);
				break;

			default:
				break;
			}
		}
	}
	private void back() {
		((MainActivity) context).switchView("Index", true);
		((MainActivity) context).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
}
