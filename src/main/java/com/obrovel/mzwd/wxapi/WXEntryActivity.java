/*
 * Receives WeChat SDK callbacks for this app: onCreate and onNewIntent pass the incoming intent to
 * the IWXAPI handler, which calls back into onReq or onResp on this activity. A denied, cancelled
 * or failed response shows a toast and closes the activity. A successful one runs the action
 * chosen by the static type field, then closes the activity.
 */
package com.obrovel.mzwd.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.BaseActivity;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.Util;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	/**
	 * Shared across all instances and read in onResp to pick the success action; a value matching
	 * none of the three constants below, such as 0, gives no extra action.
	 */
	public static int type;
	public static final int YAOQING=1;
	public static final int SHARE_QUESTION=2;
	public static final int SHARE_GOODS=3;
	
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
	        api.registerApp("WX_APP_ID_PLACEHOLDER");
	        // Dispatches the launching intent to onReq or onResp with this activity as the
	        // handler.
	        api.handleIntent(getIntent(), this);
	    }

	    @Override
	    protected void onNewIntent(Intent intent) {
	        super.onNewIntent(intent);
	        // Replaces the stored intent so later getIntent calls see the newest one, then
	        // dispatches it the same way onCreate does.
	        setIntent(intent);
	        api.handleIntent(intent, this);
	    }
	    public void onReq(BaseReq req) {
	        switch (req.getType()) {
	        }
	    }

	    public void onResp(BaseResp resp) {
	        // Only the three error codes and ERR_OK finish the activity; any other code leaves it
	        // open without a message.
	        switch (resp.errCode) {
	        case BaseResp.ErrCode.ERR_AUTH_DENIED:
	            
	            Toast.makeText(WXEntryActivity.this, "认证被否决", Toast.LENGTH_LONG).show();
	            finish();
	            break;
	        case BaseResp.ErrCode.ERR_USER_CANCEL:
	        	Toast.makeText(WXEntryActivity.this, "取消分享", Toast.LENGTH_LONG).show();
	            finish();
	        	break;
	        case BaseResp.ErrCode.ERR_SENT_FAILED:
	        	
	        	Toast.makeText(WXEntryActivity.this, "发送失败", Toast.LENGTH_LONG).show();
	        	finish();
	        	break;
	        	
	        case BaseResp.ErrCode.ERR_OK:
	        	switch (type) {
				case YAOQING:
					///------------邀请--------------
					JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
						
						@Override
						public void jsonDataAsyncTaskFinish(String content, String tag) {
							if(content!=null){
								try {
									JSONObject jsonObject=new JSONObject(content);
									// optInt gives 0 when number is absent or not numeric, which
									// selects the second message.
									int number=jsonObject.optInt("number");
									Log.e("-邀请成功--", "number"+number);
									// Only this branch resets type to 0, and only after a non-null
									// reply parses as JSON.
									type=0;
									if(number>0)Util.toastMessage(WXEntryActivity.this, "邀请成功！获得+"+number+"+金币！");
									else Util.toastMessage(WXEntryActivity.this, "邀请成功！邀请QQ好友每天最多获得20金币");
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, "http://qa.example/mobile/txinvite?type=weixin", null, UUID.randomUUID().toString());
					break;
				case SHARE_QUESTION:
					Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_LONG).show();
					
					break;
				case SHARE_GOODS:
					// The flag is cleared after use, so the coin lookup runs once per flagged
					// share; an unflagged share shows a plain success toast instead.
					if (MZApplictation.isPengYouQuanShare) {
						//获取金币数量
						Util.getSharedCoinsNumber(WXEntryActivity.this);
						MZApplictation.isPengYouQuanShare=false;
						
					}else {
						Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_LONG).show();
					}
					
					break;
	
				default:
					break;
				}
	        	
	       
	        	// Finishes for every type, including unknown ones, without waiting for the invite
	        	// request to return.
	        	finish();
	        	break;
	        default:
	           
	        	break;
	        }
	    }
	

}
