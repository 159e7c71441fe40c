package com.obrovel.mzwd.util;

import android.os.Handler;
import android.os.Looper;

import com.obrovel.mzwd.listener.OnGifDownloadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Gif 下载：在后台线程下载，在主线程把数据交给监听器（失败时为 null）
 */
public class GifDownloadUtil {

	private static final int TIMEOUT = 15000;

	public static void getGif(final String url, final OnGifDownloadCompleteListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final byte[] gifByte = download(url);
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

	private static byte[] download(String url) {
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} catch (Exception e) {
			LogUtil.log("GifDownloadUtil", "download failed: " + url + " " + e);
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
