package com.obrovel.mzwd.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.obrovel.mzwd.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享：发给微信好友、分享到朋友圈。分享结果由 WXEntryActivity 按 WXEntryActivity.type 处理。
 */
public class ShareUtil {

	private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
	/** 缩略图边长 */
	private static final int THUMB_SIZE = 150;

	/**
	 * 分享网页给微信好友
	 * 
	 * @param url     网页地址
	 * @param thumb   缩略图，可为 null
	 * @param title   标题
	 * @param content 描述，可为 null
	 * @param type    WXEntryActivity.SHARE_QUESTION 或 SHARE_GOODS
	 */
	public static void shareOnWeiXin(Context context, String url, Bitmap thumb, String title, String content, int type) {
		share(context, url, thumb, title, content, type, SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * 分享网页到微信朋友圈（朋友圈只显示标题）
	 */
	public static void shareOnPengYouQuan(Context context, String url, Bitmap thumb, String title, String content, int type) {
		share(context, url, thumb, title, content, type, SendMessageToWX.Req.WXSceneTimeline);
	}

	private static void share(Context context, String url, Bitmap thumb, String title, String content, int type, int scene) {
		WXEntryActivity.type = type;
		IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
		api.registerApp(WX_APP_ID);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		if (thumb != null) {
			msg.thumbData = toThumbData(thumb);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	private static byte[] toThumbData(Bitmap bitmap) {
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		if (thumb != bitmap) {
			thumb.recycle();
		}
		return out.toByteArray();
	}
}
