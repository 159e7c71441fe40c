/* Stand-in for com.umeng.fb.FeedbackAgent (Umeng feedback). Plain stand-in: no feedback service, calls are logged. */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private static final String TAG = "FeedbackAgent";

	public FeedbackAgent(Context context) {
	}

	/** Fetches replies to the user's feedback; there is no service, so there are none. */
	public void sync() {
		Log.i(TAG, "sync");
	}

	/** Opens the feedback conversation; there is no service, so nothing opens. */
	public void startFeedbackActivity() {
		Log.i(TAG, "startFeedbackActivity");
	}
}
