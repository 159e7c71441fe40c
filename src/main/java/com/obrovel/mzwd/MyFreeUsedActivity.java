/*
 * Shows three pages of applied items in a ViewPager, one MyapplyedView each, built with types 1, 2
 * and 3, under three image tabs. Clicking a tab or swiping to a page calls load() on that page's
 * view and swaps the tab images so only the selected tab uses its 02 drawable; a click also moves
 * the pager. The adapter's instantiateItem builds the views and stores them in fields the
 * listeners read, so a listener can only use a page once the pager has built it.
 */
package com.obrovel.mzwd;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.hers.android.constant.utils.UnitUtil;

import com.obrovel.mzwd.view.MyapplyedView;

public class MyFreeUsedActivity extends BaseActivity {
	private ViewPager mViewPager = null;
	/**
	 * Pages for types 1, 2 and 3; null until instantiateItem builds them, then read by the tab and
	 * page listeners.
	 */
	MyapplyedView appliedView, pendingSubmitView, submittedView;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfreeused_activity);

		findViewById(R.id.my_free_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MyFreeUsedActivity.this.finish();
			}
		});

		mViewPager = (ViewPager) findViewById(R.id.myfree_viewpager);

		final ImageView first = (ImageView) findViewById(R.id.yishenqing);
		final ImageView second = (ImageView) findViewById(R.id.daitijiao);
		final ImageView third = (ImageView) findViewById(R.id.yitijiao);

		// Each tab is a third of the screen wide, with height 88/213 of the width: on a 720-pixel
		// screen, 240 × 88 / 213 = 99 after integer division.
		int width = UnitUtil.getScreenWidth(this) / 3;
		int dapei_Height = width * 88 / 213;
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, dapei_Height);

		first.setLayoutParams(imageParams);
		second.setLayoutParams(imageParams);
		third.setLayoutParams(imageParams);

		first.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Loads this page's data, gives this tab its 02 image and the others their 01
				// image, then moves the pager.
				appliedView.load();
				first.setImageResource(R.drawable.yishenqing02);
				second.setImageResource(R.drawable.daitijiao01);
				third.setImageResource(R.drawable.yitijiao01);
				mViewPager.setCurrentItem(0);
			}
		});
		second.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				pendingSubmitView.load();
				first.setImageResource(R.drawable.yishenqing01);
				second.setImageResource(R.drawable.daitijiao02);
				third.setImageResource(R.drawable.yitijiao01);
				mViewPager.setCurrentItem(1);
			}
		});
		third.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				submittedView.load();
				first.setImageResource(R.drawable.yishenqing01);
				second.setImageResource(R.drawable.daitijiao01);
				third.setImageResource(R.drawable.yitijiao02);
				mViewPager.setCurrentItem(2);
			}
		});
		// With three pages and a limit of 3, every page stays attached, so destroyItem is never
		// called; this adapter does not override it, and PagerAdapter's default throws.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page object is the page's view itself, as instantiateItem returns it.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				View rootview = null;
				// Position 0 gets type 1, position 1 type 2 and position 2 type 3.
				if (position == 0) {
					appliedView = new MyapplyedView(MyFreeUsedActivity.this, 1);
					rootview = appliedView;
				}
				if (position == 1) {
					pendingSubmitView = new MyapplyedView(MyFreeUsedActivity.this, 2);
					rootview = pendingSubmitView;
				}
				if (position == 2) {
					submittedView = new MyapplyedView(MyFreeUsedActivity.this, 3);
					rootview = submittedView;
				}
				// The view is added to the container here, as ViewPager expects instantiateItem to
				// do.
				container.addView(rootview);
				return rootview;
			}

		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Mirrors the tab clicks without moving the pager. When a click changes the page,
				// setCurrentItem also fires this callback, so load() runs from both.
				if (position == 0) {
					appliedView.load();
					first.setImageResource(R.drawable.yishenqing02);
					second.setImageResource(R.drawable.daitijiao01);
					third.setImageResource(R.drawable.yitijiao01);
				}
				if (position == 1) {
					pendingSubmitView.load();
					first.setImageResource(R.drawable.yishenqing01);
					second.setImageResource(R.drawable.daitijiao02);
					third.setImageResource(R.drawable.yitijiao01);
				}
				if (position == 2) {
					submittedView.load();
					first.setImageResource(R.drawable.yishenqing01);
					second.setImageResource(R.drawable.daitijiao01);
					third.setImageResource(R.drawable.yitijiao02);
				}

			}
		});
	}

}
