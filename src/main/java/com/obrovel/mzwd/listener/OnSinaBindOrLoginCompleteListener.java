package com.obrovel.mzwd.listener;

import android.os.Bundle;

/**
 * 新浪微博绑定或登录完成监听器
 */
public interface OnSinaBindOrLoginCompleteListener {

	/**
	 * @param success 是否成功
	 * @param data    返回的数据，失败时可能为 null
	 */
	void onComplete(boolean success, Bundle data);
}
