/* Stand-in for com.sina.weibo.sdk.api.share.BaseRequest (Weibo SDK): a request to the Weibo client. */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	/** Identifies the request; it comes back in the response. */
	public String transaction;
}
