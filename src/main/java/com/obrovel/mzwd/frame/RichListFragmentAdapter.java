package com.obrovel.mzwd.frame;

import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 土豪榜两个排行页的适配器
 */
public class RichListFragmentAdapter extends DemoFragmentAdapter {

	public RichListFragmentAdapter(FragmentManager fm, List<RichListChildFragment> fragmentList) {
		super(fm, fragmentList);
	}
}
