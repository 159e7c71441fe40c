package com.obrovel.mzwd.frame;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器,列表顺序即页序(首页、土豪榜、邀请好友共用)
 */
public class DemoFragmentAdapter extends FragmentPagerAdapter {

	private List<? extends Fragment> mFragmentList;

	public DemoFragmentAdapter(FragmentManager fm, List<? extends Fragment> fragmentList) {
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
