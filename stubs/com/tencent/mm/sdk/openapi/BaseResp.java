/* Stand-in for com.tencent.mm.sdk.openapi.BaseResp (WeChat SDK): WeChat's answer to a request. */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public int errCode;
	public String transaction;

	/**
	 * The SDK also defines ERR_COMM and ERR_UNSUPPORT.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
	}
}
