/* Stand-in for com.sina.weibo.sdk.api.WeiboMultiMessage (Weibo SDK): a share of text and picture together. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
