/* Stand-in for com.tencent.mm.sdk.openapi.BaseReq (WeChat SDK): a request to WeChat. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	/** Identifies the request; it comes back in the response. */
	public String transaction;

	public abstract int getType();
}
