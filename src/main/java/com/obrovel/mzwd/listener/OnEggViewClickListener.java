package com.obrovel.mzwd.listener;

/**
 * 彩蛋点击监听器
 */
public interface OnEggViewClickListener {

	/**
	 * @param eggContent 彩蛋内容，没有时为 null
	 */
	void onEggViewClick(String eggContent);
}
