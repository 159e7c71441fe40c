package com.obrovel.mzwd.util;

import android.os.Handler;
import android.os.Looper;

import cn.hers.android.constant.utils.HttpUtil;

import com.obrovel.mzwd.listener.OnGifDownloadCompleteListener;

/**
 * Gif 下载：在后台线程下载，在主线程把数据交给监听器（失败时为 null）
 */
public class GifDownloadUtil {

	public static void getGif(final String url, final OnGifDownloadCompleteListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final byte[] gifByte = HttpUtil.send("GET", url, null, null, null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onComplete(gifByte);
						}
					}
				});
			}
		}.start();
	}
}
