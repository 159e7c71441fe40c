/* Stand-in for cn.hers.android.constant.callback.CheckVersionFinishCallback (the maker's helper library). */
package cn.hers.android.constant.callback;

/** Outcome of CheckVersion: exactly one of the two is called. */
public interface CheckVersionFinishCallback {
	/** The check is over (a newer version was offered, or the check failed). */
	void finish();

	/** The installed version is the current one. */
	void notUpdate();
}
