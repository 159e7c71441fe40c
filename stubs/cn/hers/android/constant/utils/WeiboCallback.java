/* Stand-in for cn.hers.android.constant.utils.WeiboCallback (the maker's helper library): steps of a WeiboUtil call. */
package cn.hers.android.constant.utils;

public interface WeiboCallback {
	/** Before the call; on the caller's thread. */
	void previous();

	/** The answer text (JSON); on the main thread. */
	void finish(String result);
}
