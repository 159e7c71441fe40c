/*
 * Collects an answer to a question, or a reply to an existing answer, posts it and hands the
 * server's reward fields back to the calling screen as the activity result. onCreate reads the
 * extras and wires the cancel, publish and voice buttons. submit checks the network flag and the
 * text, shows a progress dialog and posts id, aid, content and the optional is_system. On status
 * "0" the callback fills result and the reward fields, then calls finishActivity. Cancel and the
 * Back key also end in finishActivity, so every exit delivers the same Intent shape.
 */
package com.obrovel.mzwd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.util.VoiceRecognition;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回答问题(aid为"0"),或回复某条回答(aid为该回答的id)。
 * 成功后返回结果1,并带回这次回答获得的金币(reward)、实物奖励(goodsReward等)和彩蛋图片。
 */
public class AnswerActivity extends BaseActivity {

	private String TAG = "[AnswerActivity]";
	private static final int ANSWER = 1;

	private EditText contentView;
	private InputMethodManager imm;
	private Context context;

	private String id;
	/**
	 * A non-empty "aid" extra replaces this default, while a missing or empty extra keeps "0",
	 * which is also what switches the hint text below.
	 */
	private String aid = "0";
	private String isSystem;

	/**
	 * Result code given to setResult; it is only set to ANSWER (1) after a successful post, so
	 * leaving earlier returns 0 with zero or null reward extras.
	 */
	private int result;
	private int reward;
	private int goodsReward;
	private String goodsPic;
	private String goodsTitle;
	private String image;
	private String zimage;
	private String tip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer);
		context = this;

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		if (!TextUtils.isEmpty(intent.getStringExtra("aid"))) {
			aid = intent.getStringExtra("aid");
		}
		// 系统消息详情页进入时为"yes"
		isSystem = intent.getStringExtra("is_system");
		Log.e(TAG, "id--" + id + "---aid--" + aid + "---is_system--" + isSystem);

		contentView = (EditText) findViewById(R.id.content_answer_activity);
		if (!"0".equals(aid)) {
			contentView.setHint("回复这条回答~");
		}
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard request is posted 300 ms later on the main thread instead of being made
		// inside onCreate.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				imm.showSoftInput(contentView, 0);
			}
		}, 300);

		AnswerOnClickListener onClickListener = new AnswerOnClickListener();
		findViewById(R.id.cancle_button_activity_answer).setOnClickListener(onClickListener);
		findViewById(R.id.publish_button_activity_answer).setOnClickListener(onClickListener);
		findViewById(R.id.voice_button_activity_answer).setOnClickListener(onClickListener);
	}

	private class AnswerOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancle_button_activity_answer:
				finishActivity();
				break;
			case R.id.publish_button_activity_answer:
				submit();
				break;
			case R.id.voice_button_activity_answer:
				VoiceRecognition.getInstance(context).Recognition(contentView);
				break;
			}
		}
	}

	private void submit() {
		// The network flag is checked before the text, so an offline tap never shows the progress
		// dialog.
		if (!MZApplictation.netWork) {
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The text is trimmed, so input made only of spaces counts as empty and is rejected.
		String content = contentView.getText().toString().trim();
		if (content.length() == 0) {
			Toast.makeText(context, "回答内容不能为空~", Toast.LENGTH_SHORT).show();
			return;
		}
		Util.showProgressDialog(context, null, "正在发布，请稍等...");

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("aid", aid);
		params.put("content", content);
		// The is_system key is only sent when the extra was present at all.
		if (isSystem != null) {
			params.put("is_system", isSystem);
		}
		Log.e(TAG, "params--" + params);
		JsonDataAsyncTask.getInstance().post(new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(String content, String key) {
				Log.e(TAG + "回答", "content=" + content);
				Util.dismissDialog();
				if (content != null) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						// Only status "0" counts as success; optInt and optString give 0 or "" for
						// missing keys, so a reply without "pid" leaves goodsReward at 0.
						if ("0".equals(jsonObject.optString("status"))) {
							Toast.makeText(context, "回答成功~", Toast.LENGTH_SHORT).show();
							result = ANSWER;
							// 金币彩蛋
							reward = jsonObject.optInt("reward");
							image = jsonObject.optString("image");
							zimage = jsonObject.optString("zimage");
							tip = jsonObject.optString("tip");
							// 实物彩蛋:得到的产品pid
							goodsReward = jsonObject.optInt("pid");
							goodsPic = jsonObject.optString("pic");
							goodsTitle = jsonObject.optString("title");
							// The activity only finishes on success; every failure path only shows
							// a toast and keeps the text so the user can retry.
							finishActivity();
						} else {
							Toast.makeText(context, "回答失败了~" + jsonObject.optString("error") + jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(context, "回答失败了~", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, "回答失败了~", Toast.LENGTH_SHORT).show();
				}
			}
		}, "http://qa.example/mobile/answer", params, UUID.randomUUID().toString());
	}

	private void finishActivity() {
		// The keyboard is hidden before finishing, otherwise it can stay up over the previous
		// screen.
		imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
		Intent intent = new Intent();
		intent.putExtra("reward", reward);
		intent.putExtra("image", image);
		intent.putExtra("zimage", zimage);
		intent.putExtra("tip", tip);
		intent.putExtra("goodsReward", goodsReward);
		// The goods picture and title are only attached when pid > 0, so the caller gets null for
		// them when no goods were won.
		if (goodsReward > 0) {
			intent.putExtra("goodsPic", goodsPic);
			intent.putExtra("goodsTitle", goodsTitle);
		}
		setResult(result, intent);
		finish();
		overridePendingTransition(R.anim.activity_show, R.anim.bottom_out);
	}

	@Override
	protected void onDestroy() {
		// Releases the VoiceRecognition singleton that the voice button obtained with this
		// context.
		VoiceRecognition.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through finishActivity so the caller receives the same result code and
		// extras as with the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
