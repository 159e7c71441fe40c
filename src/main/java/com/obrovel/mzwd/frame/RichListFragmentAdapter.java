package com.obrovel.mzwd.frame;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 土豪榜两个排行页的适配器
 */
public class RichListFragmentAdapter extends FragmentPagerAdapter {

	private List<RichListChildFragment> mFragmentList;

	public RichListFragmentAdapter(FragmentManager fm, List<RichListChildFragment> fragmentList) {
		super(fm);
		this.mFragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList.size();
	}
}
