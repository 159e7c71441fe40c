package com.obrovel.mzwd.listener;

/**
 * 登录完成监听器
 */
public interface OnLoginCompleteListener {

	void onComplete();
}
