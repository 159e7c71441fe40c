/* Stand-in for cn.hers.android.constant.utils.QqCallback (the maker's helper library): steps of a QqUtil call. */
package cn.hers.android.constant.utils;

public interface QqCallback {
	/** Before the call; on the caller's thread. */
	void previous();

	/** The answer text; on the main thread. */
	void finish(String result);
}
