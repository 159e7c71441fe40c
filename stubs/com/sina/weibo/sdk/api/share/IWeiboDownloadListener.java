/* Stand-in for com.sina.weibo.sdk.api.share.IWeiboDownloadListener (Weibo SDK): the offer to install the Weibo client. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {
	void onCancel();
}
