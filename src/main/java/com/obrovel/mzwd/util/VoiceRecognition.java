/*
 * Wraps an iFlytek RecognizerDialog as a lazily created singleton that types dictated speech into
 * an EditText. The dialog is built once with the app_id string resource. Recognition stores the
 * target field and shows the dialog, and each result batch is joined and appended at the end of
 * that field. release only drops the static reference, so the next getInstance builds a new
 * dialog.
 */
package com.obrovel.mzwd.util;

import android.content.Context;
import android.widget.EditText;

import com.obrovel.mzwd.R;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;

public class VoiceRecognition {
	protected Object mSynObj = new Object();
	private String mInitParams;
	private RecognizerDialog iatDialog;
	private EditText et;
	private static VoiceRecognition voiceRecognition;

	private VoiceRecognition() {

	}

	private VoiceRecognition(Context context) {
		init(context);

	}

	/**
	 * Only the first call's Context builds the dialog; later calls ignore their argument until
	 * release() clears the instance.
	 */
	public static VoiceRecognition getInstance(Context context) {
		if(voiceRecognition==null)
		voiceRecognition = new VoiceRecognition(context);
		return voiceRecognition;
	}

	public static void release() {
		voiceRecognition = null;
	}

	private void init(Context context) {
		// appid 从字符串资源 app_id 读取
		mInitParams = "appid=" + context.getString(R.string.app_id);
		// 初始化听写Dialog
		iatDialog = new RecognizerDialog(context, mInitParams);

		iatDialog.setListener(new RecognizerDialogListener() {
			StringBuilder builder;

			@Override
			public void onResults(ArrayList<RecognizerResult> results,
					boolean isLast) {
				builder = new StringBuilder();
				for (RecognizerResult recognizerResult : results) {
					builder.append(recognizerResult.text);

				}

				// Goes to the field set by the latest Recognition call, and every batch is
				// appended, whether or not isLast is true.
				et.append(builder);
				et.setSelection(et.length());
			}

			@Override
			public void onEnd(SpeechError error) {

			}
		});

	}

	public void Recognition(EditText _et) {
		et = _et;
		showIatDialog();
	}

	private void showIatDialog() {
		// 设置听写参数
		iatDialog.setEngine("sms", null, null);

		// 显示听写对话框
		iatDialog.show();
	}

}
