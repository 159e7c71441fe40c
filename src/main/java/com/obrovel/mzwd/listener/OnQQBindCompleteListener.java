package com.obrovel.mzwd.listener;

/**
 * QQ绑定完成监听器
 */
public interface OnQQBindCompleteListener {

	void onComplete();
}
