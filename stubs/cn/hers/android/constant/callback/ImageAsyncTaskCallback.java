/* Stand-in for cn.hers.android.constant.callback.ImageAsyncTaskCallback (the maker's helper library). */
package cn.hers.android.constant.callback;

import android.graphics.Bitmap;

/** Answer of an ImageAsyncTask download, on the main thread. */
public interface ImageAsyncTaskCallback {
	/** @param bitmap the decoded image, null when the download or decoding failed */
	void imageAsyncTaskFinish(String url, Bitmap bitmap);
}
