/* Stand-in for com.sina.weibo.sdk.api.share.BaseResponse (Weibo SDK): the Weibo client's answer to a share. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	/** 0 done, 1 cancelled, 2 failed. */
	public int errCode;
	public String errMsg;
}
