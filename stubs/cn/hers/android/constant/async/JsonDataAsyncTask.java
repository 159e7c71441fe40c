/*
 * Stand-in for cn.hers.android.constant.async.JsonDataAsyncTask (the maker's helper library): runs the
 * request of HttpUtil.send in the background and hands the body (null on failure) to the callback on the
 * main thread.
 */
package cn.hers.android.constant.async;

import android.os.Handler;
import android.os.Looper;

import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.hers.android.constant.entity.UploadBean;
import cn.hers.android.constant.utils.HttpUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JsonDataAsyncTask {
	private static final JsonDataAsyncTask INSTANCE = new JsonDataAsyncTask();
	private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "JsonDataAsyncTask");
		t.setDaemon(true);
		return t;
	});

	public static JsonDataAsyncTask getInstance() {
		return INSTANCE;
	}

	/** GET, params (may be null) on the query. */
	public void get(JsonDataAsyncTaskCallback callback, String url, Map<String, String> params, String tag) {
		run(callback, "GET", url, params, null, tag);
	}

	/** POST, params as a urlencoded form. */
	public void post(JsonDataAsyncTaskCallback callback, String url, Map<String, String> params, String tag) {
		run(callback, "POST", url, params, null, tag);
	}

	/** POST multipart/form-data: the files and the params (may be null). */
	public void upload(JsonDataAsyncTaskCallback callback, String url, List<UploadBean> uploads,
			Map<String, String> params, String tag) {
		run(callback, "POST", url, params, uploads, tag);
	}

	private void run(JsonDataAsyncTaskCallback callback, String method, String url, Map<String, String> params,
			List<UploadBean> uploads, String tag) {
		pool.execute(() -> {
			byte[] body = HttpUtil.send(method, url, params, uploads, null);
			String content = body == null ? null : new String(body, StandardCharsets.UTF_8);
			new Handler(Looper.getMainLooper()).post(() -> callback.jsonDataAsyncTaskFinish(content, tag));
		});
	}
}
