package com.obrovel.mzwd.frame;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页ViewPager的适配器,每页一个ContentFragment,顺序即页序
 */
public class DemoFragmentAdapter extends FragmentPagerAdapter {

	private List<ContentFragment> mFragmentList;

	public DemoFragmentAdapter(FragmentManager fm, List<ContentFragment> fragmentList) {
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
