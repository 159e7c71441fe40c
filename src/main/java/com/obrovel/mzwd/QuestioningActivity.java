/*
 * Lets the user write a question or post, attach at most one picture and choose Sina or Tencent
 * Weibo sync, then sends it to the server. onCreate reads "type" and "category_ID" from the
 * intent. init sets up the views and takes the starting sync state from Login.mZAccount, and one
 * click listener sends each button to submit, camera, voice or a sync toggle. A chosen image is
 * re-encoded on a worker thread into postPath, and submit uploads that file whenever the image
 * area is visible. When a post succeeds, result becomes 1, the Tencent share runs if it is on, and
 * finishActivity returns the result to the caller.
 */
package com.obrovel.mzwd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.hers.android.constant.entity.UploadBean;
import cn.hers.android.constant.utils.BitmapUtil;

import com.obrovel.mzwd.listener.OnQQBindCompleteListener;
import com.obrovel.mzwd.listener.OnSinaBindOrLoginCompleteListener;
import com.obrovel.mzwd.util.Constant;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.MZQQUtil;
import com.obrovel.mzwd.util.MZSinaWeiBoUtil;
import com.obrovel.mzwd.util.SharePreferenceUtil;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.util.VoiceRecognition;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提问,或在"秀"(type 1)、"私房话"(type 2)发帖。成功后返回结果1,调用方据此刷新列表。
 */
public class QuestioningActivity extends BaseActivity {

	private String TAG = "[QuestioningActivity]";
	/**
	 * Request codes that onActivityResult uses to tell a camera shot from a gallery pick.
	 */
	private final static int CAMERA = 7;
	private final static int PHOTO = 8;
	/**
	 * This class writes this preference key on every Sina toggle but never reads it; init takes
	 * the starting state from the account instead.
	 */
	private final static String SINA_SYNC_KEY = "sinaSync";

	private EditText contentView;
	private View imageLayout;
	private ImageView imageView;
	private View qqWeiboButton;
	private View sinaButton;
	private Spinner coinsSpinner;

	private InputMethodManager imm;
	private SsoHandler mSsoHandler;

	/**
	 * setResult receives this value in finishActivity: it stays 0 (RESULT_CANCELED) unless a post
	 * succeeds, which sets it to 1.
	 */
	private int result;
	private File file;
	private Context context;
	/**
	 * Holds the bitmap decoded from the chosen image, which the UI thread then replaces with a
	 * 120x120 thumbnail; when it is non-null, syncToQqWeibo attaches a picture.
	 */
	private Bitmap map;

	/**
	 * True while the one-time voice hint should still show; it is loaded from the "yuyintishi"
	 * preferences in init.
	 */
	private boolean isNotClick = true;
	/**
	 * The camera writes the full-size photo to filepath; postPath holds the re-encoded JPEG that
	 * is actually uploaded and shared.
	 */
	private String filepath = Constant.POST_CACHE_DIR + "questionCamera.jpg";
	private String postPath = Constant.POST_CACHE_DIR + "questionPost.jpg";

	/**
	 * 1 when the post should go to Sina Weibo, otherwise 0; it is sent to the server as
	 * "weibosync".
	 */
	private int sinaSync;

	/**
	 * 0 提问, 1 秀, 2 私房话
	 */
	private int type = 0;
	/**
	 * 圈子id,从圈子进入提问时才有
	 */
	private String category;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questioning);

		intent = getIntent();
		// A missing extra gives type 0, a question.
		type = intent.getIntExtra("type", 0);
		category = intent.getStringExtra("category_ID");
		Log.e(TAG, "type--" + type + "---category--" + category);
		init();

	}

	private void init() {
		context = this;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// contentView is assigned further down in this method, which works because this Runnable
		// runs on the main thread only after init has returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				imm.showSoftInput(contentView, 0);
			}
		}, 300);

		QuestioningOnClickListener onClickListener = new QuestioningOnClickListener();
		contentView = (EditText) findViewById(R.id.content_activity_questioning);

		imageLayout = findViewById(R.id.image_layout_activity_questioning);
		imageView = (ImageView) findViewById(R.id.image_activity_questioning);

		View cancleButton = findViewById(R.id.cancle_button_activity_questioning);
		View submitButton = findViewById(R.id.submit_button_activity_questioning);
		View cameraButton = findViewById(R.id.camera_button_activity_questioning);
		View voiceButton = findViewById(R.id.voice_button_activity_questioning);
		sinaButton = findViewById(R.id.sina_button_activity_questioning);
		final View yuyintishi = findViewById(R.id.yuyintishi);

		// 标题和提示随发布类型变化;只有提问可以悬赏金币
		TextView questionTitle = (TextView) findViewById(R.id.question_title);
		coinsSpinner = (Spinner) findViewById(R.id.coins_spinner);
		if (type == 1) {
			questionTitle.setText("秀一下");
			contentView.setHint("晒出你的美丽心得~");
			findViewById(R.id.reward_layout).setVisibility(View.GONE);
		} else if (type == 2) {
			questionTitle.setText("私房话");
			contentView.setHint("说说你的私房话~");
			findViewById(R.id.reward_layout).setVisibility(View.GONE);
		} else {
			questionTitle.setText(R.string.title_activity_questioning);
			contentView.setHint("描述你的护肤、化妆问题,悬赏金币可以更快得到回答哦~");
			// Only questions get a spinner adapter; for types 1 and 2 the spinner stays empty, and
			// submit sends coins "0" for them.
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.coins_array,
					R.layout.coins_spinner_head);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			coinsSpinner.setAdapter(adapter);
		}

		// After the hint is tapped once, isNotClick is committed as false, so the hint stays
		// hidden in later sessions.
		final SharedPreferences sp = getSharedPreferences("yuyintishi", Context.MODE_PRIVATE);
		isNotClick = sp.getBoolean("isNotClick", true);

		final Editor editor = sp.edit();

		if (isNotClick) {
			yuyintishi.setVisibility(View.VISIBLE);
		} else {
			yuyintishi.setVisibility(View.GONE);
		}
		yuyintishi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				yuyintishi.setVisibility(View.GONE);
				editor.putBoolean("isNotClick", false);
				editor.commit();
			}
		});

		// Sina sync starts on whenever the account already has a Sina id.
		if (!TextUtils.isEmpty(Login.mZAccount.getSinaId())) {
			sinaButton.setBackgroundResource(R.drawable.sina_sync02);
			sinaSync = 1;
		}

		qqWeiboButton = findViewById(R.id.qq_weibo_button_activity_questioning);
		if (!TextUtils.isEmpty(Login.mZAccount.getOpenId())) {
			// Tencent sync starts on only when an openId is present and CheckExpries accepts the
			// stored expiry.
			if (MZQQUtil.getInstance().CheckExpries(Login.mZAccount.getExpired())) {
				qqWeiboButton.setBackgroundResource(R.drawable.qqweibo_sync02);
				qqSync = 1;
			}
		}
		imageLayout.setOnClickListener(onClickListener);
		cancleButton.setOnClickListener(onClickListener);
		submitButton.setOnClickListener(onClickListener);
		cameraButton.setOnClickListener(onClickListener);
		voiceButton.setOnClickListener(onClickListener);
		sinaButton.setOnClickListener(onClickListener);
		qqWeiboButton.setOnClickListener(onClickListener);
	}

	/**
	 * Cancel, the back key and a successful submit all come through here, so the keyboard is
	 * always hidden and the result always set before the activity closes with the slide-out
	 * animation.
	 */
	private void finishActivity() {
		imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
		setResult(result);
		finish();
		overridePendingTransition(R.anim.activity_show, R.anim.bottom_out);
	}

	/**
	 * Checks the network flag and requires non-blank text, then shows the progress dialog and
	 * sends the form. For example, a question in circle "5" with Sina on and a selected spinner
	 * item whose text is "20" sends content, type "0", coins "20", category "5" and weibosync "1".
	 * Each request gets a random UUID as its key.
	 */
	private void submit() {
		if (!MZApplictation.netWork) {
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
			return;
		}
		final String content = contentView.getText().toString().trim();

		// The text was trimmed, so whitespace-only input is rejected here too.
		if (content.length() == 0) {
			Toast.makeText(getApplicationContext(), "内容不能为空~", Toast.LENGTH_SHORT).show();
			return;
		}
		showDialog();
		String url = "http://qa.example/mobile/ask";
		List<UploadBean> uploadBeans = new ArrayList<UploadBean>();

		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		params.put("type", new StringBuilder().append(type).toString());
		// 只有提问带悬赏,秀和私房话为0
		String coins = "0";
		if (type == 0 && coinsSpinner.getSelectedItem() != null) {
			coins = coinsSpinner.getSelectedItem().toString();
		}
		params.put("coins", coins);
		if (!TextUtils.isEmpty(category)) {
			params.put("category", category);
		}
		params.put("weibosync", new StringBuilder().append(sinaSync).toString());

		JsonDataAsyncTaskCallback callback = new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(String response, String key) {
				Log.e(TAG + "发布", "content=" + response);
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Status "0" means success; any other status shows the server's "error"
						// and "message" text after the failure prefix.
						if ("0".equals(jsonObject.optString("status"))) {
							if (type == 0) {
								Toast.makeText(context, "提问成功,坐等回答吧~", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "发布成功~", Toast.LENGTH_SHORT).show();
							}

							result = 1;
							// The server performs the Sina sync from the weibosync parameter and
							// reports its failure as weiboerror 1; the Tencent share, by contrast,
							// is done here on the client.
							if (sinaSync == 1 && 1 == jsonObject.optInt("weiboerror")) {
								Toast.makeText(context, "新浪微博同步失败~", Toast.LENGTH_SHORT).show();
							} else if (sinaSync == 1) {
								Toast.makeText(context, "新浪微博同步成功~", Toast.LENGTH_SHORT).show();
							}

							// The Tencent share still needs map to choose whether to attach a
							// picture, so map is recycled only when no share follows.
							if (qqSync == 1) {
								syncToQqWeibo(content);
							} else if (map != null) {
								map.recycle();
							}
							// The activity closes only on success; on any failure it stays open so
							// the user can try again.
							finishActivity();
						} else {
							Toast.makeText(context, "发布失败了~" + jsonObject.optString("error") + jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(context, "发布失败了~", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, "发布失败了~", Toast.LENGTH_SHORT).show();
				}

				// Every branch above reaches this line, so the progress dialog opened in submit is
				// always dismissed.
				hideDialog();
			}
		};
		Log.e(TAG, "params--" + params);
		// Whether an image is sent depends only on this visibility: showImage makes the area
		// visible, and tapping the image hides it and deletes postPath.
		if (imageLayout.getVisibility() == View.VISIBLE) {
			// 带图片时以multipart上传
			UploadBean uploadBean = new UploadBean(postPath, "pic", "pic.jpg", "image/jpeg");
			uploadBeans.add(uploadBean);
			JsonDataAsyncTask.getInstance().upload(callback, url, uploadBeans, params, UUID.randomUUID().toString());
		} else {
			JsonDataAsyncTask.getInstance().post(callback, url, params, UUID.randomUUID().toString());
		}
	}

	private void camera() {
		new android.app.AlertDialog.Builder(context).setPositiveButton("拍照", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The old shot is removed first so that no earlier photo is left at filepath.
				File file = new File(filepath);
				if (file.exists()) {
					file.delete();
				}

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes to filepath, so onActivityResult reads that
				// path instead of the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filepath)));
				startActivityForResult(intent, CAMERA);
				overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
			}
		}).setNegativeButton("从相册选择", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The gallery returns a content Uri, which onActivityResult turns into a file path
				// through the MediaStore DATA column.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PHOTO);
				overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
			}
		}).setMessage("选择图片来源").show();
	}

	private void voice() {
		// The recognizer writes into contentView; onDestroy releases it.
		VoiceRecognition.getInstance(context).Recognition(contentView);
	}

	/**
	 * When sync is off: if there is no Sina id, the user is offered binding, and sinaBind's
	 * callback turns sync on after it succeeds; if there is an id, sync turns on at once. When
	 * sync is on, this turns it off. Each change is also saved to preferences.
	 */
	private void sinaSync() {
		if (sinaSync == 0) {
			if (TextUtils.isEmpty(Login.mZAccount.getSinaId())) {
				new AlertDialog.Builder(context).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!MZApplictation.netWork) {
							Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
							return;
						}
						sinaBind();
					}
				}).setNegativeButton("取消", null).setMessage("您还没有绑定新浪微博，是否去绑定？").show();
			} else {
				sinaSync = 1;
				sinaButton.setBackgroundResource(R.drawable.sina_sync02);
				SharePreferenceUtil.setPrefBoolean(context, SINA_SYNC_KEY, true);
			}
		} else if (sinaSync == 1) {
			sinaSync = 0;
			sinaButton.setBackgroundResource(R.drawable.sina_sync01);
			SharePreferenceUtil.setPrefBoolean(context, SINA_SYNC_KEY, false);
		}
	}

	private static final String QQ_SYNC_KEY = "qqSync";

	private int qqSync;

	/**
	 * When sync is on, this turns it off. When it is off there are three cases: not bound leads to
	 * qqBind(true); bound with an expiry that CheckExpries accepts turns sync on; bound but
	 * rejected asks to reauthorize through qqBind(false).
	 */
	private void qqSync() {
		if (qqSync == 1) {
			qqSync = 0;
			qqWeiboButton.setBackgroundResource(R.drawable.qqweibo_sync01);
			SharePreferenceUtil.setPrefBoolean(context, QQ_SYNC_KEY, false);
		} else if (qqSync == 0) {
			if (TextUtils.isEmpty(Login.mZAccount.getOpenId())) {
				new AlertDialog.Builder(context).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!MZApplictation.netWork) {
							Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
							return;
						}
						qqBind(true);
					}
				}).setNegativeButton("取消", null).setMessage("您还没有绑定腾讯微博，是否去绑定？").show();
			} else if (MZQQUtil.getInstance().CheckExpries(Login.mZAccount.getExpired())) {
				qqSync = 1;
				qqWeiboButton.setBackgroundResource(R.drawable.qqweibo_sync02);
				SharePreferenceUtil.setPrefBoolean(context, QQ_SYNC_KEY, true);
			} else {
				new AlertDialog.Builder(context).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						qqBind(false);
					}
				}).setNegativeButton("取消", null).setMessage("您腾讯微博授权已过期，是否重新授权？").show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case CAMERA:
				if (resultCode == RESULT_OK)
				{
					showImage(filepath);
				}
				break;
			case PHOTO:
				if (resultCode == RESULT_OK && intent != null)
				{
					Uri originalUri = intent.getData(); // 获得图片的uri
					if (originalUri != null) {
						String[] proj = { MediaStore.Images.Media.DATA };
						// managedQuery gives the Activity ownership of the cursor's lifecycle.
						Cursor cursor = managedQuery(originalUri, proj, null, null, null);// 转换成一个Cursor对象
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();// 设置光标到Cursor的第一条数据（其实也只有这一条数据）
						String url = cursor.getString(column_index);// 在data列取出图片的实际存放地址
						if (!TextUtils.isEmpty(url)) {
							showImage(url);
						} else {
							Toast.makeText(context.getApplicationContext(), "未找到该图片~", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
		}
		// After a Sina bind has started, every result is also passed to the SSO handler, because
		// the authorization result returns through this activity.
		try {
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, intent);
			}
		} catch (Exception e) {
			Log.e("QuestingOnResult_mSsoHandler.authorizeCallBack", e.toString());
			e.printStackTrace();
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Makes the image area visible at once. If the file exists, a worker thread decodes it through
	 * getLocalBitmapLimitWidth with 480 and writes it to postPath as JPEG at quality 100. The UI
	 * thread then crops a square from the top-left corner and scales it to 120x120. For example, a
	 * 480x640 decode has h > w, so it is cropped to 480x480 at (0,0) and then shown at 120x120.
	 * Only the preview is cropped; the uploaded file keeps the whole decoded image.
	 */
	private void showImage(String url) {
		imageLayout.setVisibility(View.VISIBLE);
		file = new File(url);
		if (file.exists()) {
			new Thread() {
				public void run() {
					File filepost = new File(postPath);
					if (!filepost.exists()) {
						try {
							// The parent folders of postPath are created on first use.
							if (!filepost.getParentFile().exists())
								filepost.getParentFile().mkdirs();
							filepost.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					OutputStream os;
					try {
						// Opening a FileOutputStream truncates any earlier contents of postPath.
						os = new FileOutputStream(filepost);

						map = BitmapUtil.getLocalBitmapLimitWidth(file, 480);
						if (map != null) {
							map.compress(CompressFormat.JPEG, 100, os);
						}
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						runOnUiThread(new Runnable() {
							public void run() {
								// the picked file could not be decoded
								if (map == null) {
									return;
								}
								int w = map.getWidth();
								int h = map.getHeight();
								// The square side is min(w, h), taken from (0,0): the top of a
								// portrait image or the left side of a landscape one.
								if (h > w) {
									map = Bitmap.createBitmap(map, 0, 0, w, w);
									map = Bitmap.createScaledBitmap(map, 120, 120, true);
								} else {
									map = Bitmap.createBitmap(map, 0, 0, h, h);
									map = Bitmap.createScaledBitmap(map, 120, 120, true);
								}
								imageView.setImageBitmap(map);
								System.gc();
							}
						});
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				};
			}.start();
		} else {
			// The area is hidden again so that submit does not try to send a missing attachment.
			imageLayout.setVisibility(View.GONE);
			Toast.makeText(context, "没有找到该图片，请检查SD卡是否被移除", Toast.LENGTH_SHORT).show();
		}
	}

	private void showDialog() {
		Util.showProgressDialog(context, null, "正在发布，请稍等...");
	}

	private void hideDialog() {
		Util.dismissDialog();
	}

	@Override
	protected void onDestroy() {
		VoiceRecognition.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through finishActivity, like the cancel button, so the keyboard is
		// hidden and the result is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 绑定或重新授权腾讯微博，成功后打开同步
	 */
	private void qqBind(boolean bind) {
		// Call sites pass true for a first bind and false for reauthorizing an expired one; either
		// way, completion turns sync on.
		MZQQUtil.getInstance().doLogin(bind, this, new OnQQBindCompleteListener() {
			@Override
			public void onComplete() {
				qqSync = 1;
				qqWeiboButton.setBackgroundResource(R.drawable.qqweibo_sync02);
				SharePreferenceUtil.setPrefBoolean(context, QQ_SYNC_KEY, true);
			}
		});
	}

	/**
	 * 同步到腾讯微博
	 */
	private void syncToQqWeibo(String content) {
		// The picture is read back from postPath only if map shows that an image was decoded. The
		// text is a question or post prefix, then the content, then the app link.
		Bitmap bitmap = map != null ? BitmapUtil.getLocalBitmap(new File(postPath)) : null;
		MZQQUtil.getInstance().shareOnQQWeibo(this, bitmap, (type == 0 ? "我在#美妆问答#提问：" : "我在#美妆问答#发帖：")
				+ content + " http://app.service.example/app.php", "同步");
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Every button shares this listener, which picks the action by view id; submit, camera, voice
	 * and the sync buttons also log a MobclickAgent event first.
	 */
	private class QuestioningOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.image_layout_activity_questioning: {
					// Tapping a visible image removes the attachment by hiding the area and
					// deleting postPath, so submit then sends text only.
					if (imageLayout.getVisibility() == View.VISIBLE) {
						imageLayout.setVisibility(View.GONE);
						File filepost = new File(postPath);
						if (filepost.exists()) {
							filepost.delete();
						}
					}
					break;
				}
				case R.id.cancle_button_activity_questioning:
					finishActivity();
					break;
				case R.id.submit_button_activity_questioning:
					MobclickAgent.onEvent(context, "ask_submit_count");
					submit();
					break;
				case R.id.camera_button_activity_questioning:
					MobclickAgent.onEvent(context, "ask_camera_count");
					camera();
					break;
				case R.id.voice_button_activity_questioning:
					MobclickAgent.onEvent(context, "ask_voice_count");
					voice();
					break;
				case R.id.sina_button_activity_questioning:
					MobclickAgent.onEvent(context, "ask_synchronize_sina_count");
					sinaSync();
					break;
				case R.id.qq_weibo_button_activity_questioning:
					MobclickAgent.onEvent(context, "ask_synchronize_qq_count");
					qqSync();
					break;
			}
		}
	}

	/**
	 * 微博授权
	 */
	private void sinaBind() {
		// The returned SsoHandler is kept so that onActivityResult can pass authorization results
		// to it. On success, sync turns on and the name, token and uid are copied into
		// Login.mZAccount, so later toggles see the account as bound.
		mSsoHandler = MZSinaWeiBoUtil.getInstance().sinaBind(this, new OnSinaBindOrLoginCompleteListener() {
			@Override
			public void onComplete(boolean isOk, Bundle values) {
				if (isOk) {
					sinaSync = 1;
					sinaButton.setBackgroundResource(R.drawable.sina_sync02);
					SharePreferenceUtil.setPrefBoolean(context, SINA_SYNC_KEY, true);

					Login.mZAccount.setSinaName(values.getString("name"));
					Login.mZAccount.setAuth(values.getString("access_token"));
					Login.mZAccount.setSinaId(values.getString("uid"));
				}
			}
		});
	}
}
