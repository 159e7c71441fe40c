/* Stand-in for com.sina.weibo.sdk.api.share.IWeiboHandler (Weibo SDK): who takes the Weibo client's answer. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
