/* Stand-in for com.iflytek.ui.RecognizerDialogListener (iFlytek speech): results of a RecognizerDialog, on the main thread. */
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {
	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	/** @param error null when the recognition ended well */
	void onEnd(SpeechError error);
}
