/*
 * Stand-in for com.iflytek.ui.RecognizerDialog (iFlytek speech dictation dialog). Plain stand-in, no
 * microphone and no service: show() hands the text of the setting stub.speech.text to the listener as
 * the (last) result, then ends without error.
 */
package com.iflytek.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.speech.RecognizerResult;

import java.util.ArrayList;

public class RecognizerDialog {
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String initParams) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void setEngine(String engine, String params, String grammar) {
	}

	public void show() {
		ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
		results.add(new RecognizerResult(System.getProperty("stub.speech.text", "我的皮肤很干怎么办")));
		RecognizerDialogListener l = listener;
		new Handler(Looper.getMainLooper()).post(() -> {
			l.onResults(results, true);
			l.onEnd(null);
		});
	}
}
