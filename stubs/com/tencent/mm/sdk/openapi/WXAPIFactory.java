/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory (WeChat SDK). Plain stand-in, no WeChat: a sent
 * request counts as done; its answer (ERR_OK) is delivered as WeChat does, by starting the app's
 * .wxapi.WXEntryActivity, whose handleIntent passes it to onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WXAPIFactory {
	private static final String ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String TRANSACTION = "_wxapi_baseresp_transaction";

	/**
	 * Ignores appId and checkSignature; registerApp always returns true without WeChat.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				// Always a plain BaseResp and never onReq, where the SDK delivers e.g.
				// SendMessageToWX.Resp.
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
				resp.transaction = intent.getStringExtra(TRANSACTION);
				handler.onResp(resp);
				return true;
			}

			public boolean sendReq(BaseReq req) {
				String pkg = context.getPackageName();
				Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
						.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK).putExtra(TRANSACTION, req.transaction)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(answer);
					return true;
				} catch (RuntimeException e) {
					Log.w("WXAPI", "no WXEntryActivity", e);
					return false;
				}
			}
		};
	}
}
