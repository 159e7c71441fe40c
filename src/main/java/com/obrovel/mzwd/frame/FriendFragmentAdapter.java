package com.obrovel.mzwd.frame;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 邀请好友四个页面(新浪、QQ、微信、通讯录)的适配器
 */
public class FriendFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragmentList;

	public FriendFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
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
