/* Stand-in for cn.hers.android.constant.callback.JsonDataAsyncTaskCallback (the maker's helper library). */
package cn.hers.android.constant.callback;

/** Answer of a JsonDataAsyncTask request, on the main thread. */
public interface JsonDataAsyncTaskCallback {
	/** @param content the response body, null when the request failed */
	void jsonDataAsyncTaskFinish(String content, String tag);
}
