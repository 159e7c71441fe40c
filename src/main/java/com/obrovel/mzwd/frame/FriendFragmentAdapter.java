package com.obrovel.mzwd.frame;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 邀请好友四个页面(新浪、QQ、微信、通讯录)的适配器
 */
public class FriendFragmentAdapter extends DemoFragmentAdapter {

	public FriendFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm, fragmentList);
	}
}
