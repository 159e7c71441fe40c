/*
 * Stand-in for cn.hers.android.constant.async.ImageAsyncTask (the maker's helper library): downloads an
 * image through HttpUtil.send in the background, decodes it with BitmapFactory and hands the bitmap (null
 * on failure) to the callback on the main thread.
 */
package cn.hers.android.constant.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import cn.hers.android.constant.callback.ImageAsyncTaskCallback;
import cn.hers.android.constant.utils.HttpUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageAsyncTask {
	private static final ImageAsyncTask INSTANCE = new ImageAsyncTask();
	private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "ImageAsyncTask");
		t.setDaemon(true);
		return t;
	});

	public static ImageAsyncTask getInstance() {
		return INSTANCE;
	}

	public void execute(ImageAsyncTaskCallback callback, String url, String tag) {
		pool.execute(() -> {
			byte[] data = HttpUtil.send("GET", url, null, null, null);
			Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			new Handler(Looper.getMainLooper()).post(() -> callback.imageAsyncTaskFinish(url, bitmap));
		});
	}
}
