/* Stand-in for com.sina.weibo.sdk.api.WeiboMessage (Weibo SDK): a share of one text or picture. */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
