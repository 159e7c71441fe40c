/*
 * Lets the user write a star-rated review with an optional photo, send it to the comment service,
 * and optionally mirror it to Sina and Tencent weibo. init wires the views and sets each sync flag
 * from the bindings in Login.mZAccount. Clicks go through QuestioningOnClickListener to submit,
 * camera, voice and the two sync toggles. A picked image goes through onActivityResult into
 * showImage, which writes the upload copy at postPath and a thumbnail into map. After a successful
 * submit, the result code and the reward extras reach the caller through finishActivity.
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
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.hers.android.constant.entity.UploadBean;
import cn.hers.android.constant.utils.BitmapUtil;
import cn.hers.android.constant.utils.QqUtil;

import com.obrovel.mzwd.listener.OnSinaBindOrLoginCompleteListener;
import com.obrovel.mzwd.util.Constant;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.MZSinaWeiBoUtil;
import com.obrovel.mzwd.util.SharePreferenceUtil;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.util.VoiceRecognition;
import com.obrovel.mzwd.view.RoundCornerImageView;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRatingBarChangeListener so that star changes on room_ratingbar update score and
 * highlight the matching label.
 */
public class DianPingActivity extends BaseActivity implements OnRatingBarChangeListener {

	private String TAG = "[DianPingActivity]";
	/**
	 * Request codes that let onActivityResult tell a camera capture from a gallery pick.
	 */
	private final static int CAMERA = 7;
	private final static int PHOTO = 8;
	private final static String SINA_SYNC_KEY = "sinaSync";

	private EditText contentView;
	private RelativeLayout imageLayout;
	private RoundCornerImageView imageView;
	private ImageButton qqWeiboButton;
	private ImageButton sinaButton;

	private InputMethodManager imm;
	private SsoHandler mSsoHandler;

	/**
	 * Returned to the caller by finishActivity: it stays 0 unless submit's callback sees status
	 * "0", which sets it to 1.
	 */
	private int result;
	private File file;
	private Context context;
	/**
	 * Shared between showImage's worker thread, its UI runnable, submit and onClickUserInfo. After
	 * showImage finishes, it holds the 120x120 thumbnail rather than the full image, and null
	 * means no usable picture.
	 */
	private Bitmap map;

	private boolean isNotClick = true;
	/**
	 * The camera app writes its capture here, and the file is then re-encoded into postPath, which
	 * is the only file that submit uploads.
	 */
	private String filepath = Constant.POST_CACHE_DIR + "questionCamera.jpg";
	private String postPath = Constant.POST_CACHE_DIR + "questionPost.jpg";

	/**
	 * Sina sync switch: 1 sends weibosync=1 with the review, 0 does not; only sinaSync and
	 * sinaBind change it after init.
	 */
	private int sinaSync;

	/**
	 * Both default to "0" when the launching intent has no value; tid is also kept at "0" when the
	 * extra is an empty string.
	 */
	private String pid = "0";
	private String tid = "0";
	private String title = "";
	private Intent intent;
	private List<TextView> list = new ArrayList<TextView>(5);
	/**
	 * Twice the whole-star rating, so 0..10; submit refuses anything below 2, meaning at least one
	 * full star.
	 */
	private int score = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dianping);

		intent = getIntent();
		if (intent.getStringExtra("pid") != null) {
			pid = intent.getStringExtra("pid");
		}
		if (!TextUtils.isEmpty(intent.getStringExtra("tid"))) {
			tid = intent.getStringExtra("tid");
		}
		if (intent.getStringExtra("title") != null) {
			title = intent.getStringExtra("title");
		}
		Log.e("pid--" + pid, "tid--" + tid + "---title" + title);
		init();

		mTencent = Tencent.createInstance(QqUtil.QQ_APP_KEY, this);
	}

	private void init() {
		context = this;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The runnable reads contentView 300 ms later, by which time init has assigned it below;
		// the delay also gives the window time to show before the keyboard is requested.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				imm.showSoftInput(contentView, 0);
			}
		}, 300);

		QuestioningOnClickListener onClickListener = new QuestioningOnClickListener();
		contentView = (EditText) findViewById(R.id.content_activity_questioning);

		imageLayout = (RelativeLayout) findViewById(R.id.image_layout_activity_questioning);
		imageView = (RoundCornerImageView) findViewById(R.id.image_activity_questioning);

		ImageButton cancleButton = (ImageButton) findViewById(R.id.cancle_button_activity_questioning);
		ImageButton submitButton = (ImageButton) findViewById(R.id.submit_button_activity_questioning);
		ImageButton cameraButton = (ImageButton) findViewById(R.id.camera_button_activity_questioning);
		ImageButton voiceButton = (ImageButton) findViewById(R.id.voice_button_activity_questioning);
		sinaButton = (ImageButton) findViewById(R.id.sina_button_activity_questioning);
		final ImageView yuyintishi = (ImageView) findViewById(R.id.yuyintishi);

		// The voice-input hint stays visible until the user taps it once, and that tap stores
		// isNotClick=false so the hint is hidden on later visits.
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

		// Sync starts on only when an account is already bound; the stored sync preference is not
		// read back here.
		if (!TextUtils.isEmpty(Login.mZAccount.getSinaId())) {
			sinaButton.setBackgroundResource(R.drawable.sina_sync02);
			sinaSync = 1;
		}

		qqWeiboButton = (ImageButton) findViewById(R.id.qq_weibo_button_activity_questioning);
		if (!TextUtils.isEmpty(Login.mZAccount.getOpenId())) {
			// Expired holds epoch milliseconds as a string, so l becomes the whole seconds left on
			// the QQ token. For example, an expiry 90,000 ms away gives l=90; a past expiry gives
			// a negative l, and QQ sync then stays off.
			l = (Long.parseLong(Login.mZAccount.getExpired()) - System.currentTimeMillis()) / 1000;
			if (l > 0) {
				qqWeiboButton.setBackgroundResource(R.drawable.qqweibo_sync02);
				qqSync = 1;
			}
		}
		room_ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);
		room_ratingbar.setOnRatingBarChangeListener(this);

		room_ratingbar_0 = (TextView) findViewById(R.id.room_ratingbar_0);
		room_ratingbar_1 = (TextView) findViewById(R.id.room_ratingbar_1);
		room_ratingbar_2 = (TextView) findViewById(R.id.room_ratingbar_2);
		room_ratingbar_3 = (TextView) findViewById(R.id.room_ratingbar_3);
		room_ratingbar_4 = (TextView) findViewById(R.id.room_ratingbar_4);
		// The order of the list must match the star count, because changeTextColor uses rating-1
		// as the index.
		list.add(room_ratingbar_0);
		list.add(room_ratingbar_1);
		list.add(room_ratingbar_2);
		list.add(room_ratingbar_3);
		list.add(room_ratingbar_4);
		imageLayout.setOnClickListener(onClickListener);
		cancleButton.setOnClickListener(onClickListener);
		submitButton.setOnClickListener(onClickListener);
		cameraButton.setOnClickListener(onClickListener);
		voiceButton.setOnClickListener(onClickListener);
		sinaButton.setOnClickListener(onClickListener);
		qqWeiboButton.setOnClickListener(onClickListener);
	}

	private void finishActivity() {
		// This first call is overridden by the setResult with the intent below; the code keeps
		// both.
		setResult(result);
		imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
		Intent intent = new Intent();
		intent.putExtra("reward", reward);
		// goodsReward is filled from the response's "pid" field; picture and title are only
		// attached when it is positive.
		intent.putExtra("goodsReward", goodsReward);//得到的产品pid
		if (goodsReward > 0) {
			intent.putExtra("goodsPic", goodsPic);
			intent.putExtra("goodsTitle", goodsTitle);
		}
		setResult(result, intent);
		finish();
		overridePendingTransition(R.anim.activity_show, R.anim.bottom_out);
	}

	private void submit() {
		if (!MZApplictation.netWork) {
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
			return;
		}
		String content = contentView.getText().toString().trim();

		// The limits are on encoded bytes, not characters. With a multi-byte charset such as
		// UTF-8, four Chinese characters take 12 bytes and pass the minimum, while 334 of them
		// (1002 bytes) are rejected.
		if (content.getBytes().length < 10 || content.getBytes().length > 1000) {
			Toast.makeText(getApplicationContext(), "内容必须大于15个字~", Toast.LENGTH_SHORT).show();
			return;
		}
		if (score < 2) {
			Toast.makeText(context, "你还没有点亮星星！", Toast.LENGTH_SHORT).show();
			return;
		}
		showDialog();
		String url = "http://qa.service.example/mobile/comment";
		List<UploadBean> uploadBeans = new ArrayList<UploadBean>();

		Map<String, String> params = new HashMap<String, String>();
		params.put("pid", new StringBuilder().append(pid).toString());
		params.put("tid", new StringBuilder().append(tid).toString());
		params.put("score", new StringBuilder().append(score).toString());
		// The trimmed text is sent with five trailing spaces added.
		params.put("content", new StringBuilder().append(content).append("     ").toString());
		params.put("weibosync", new StringBuilder().append(sinaSync).toString());
		// The photo is attached only while its preview is visible. Tapping the preview hides it
		// and deletes postPath, so a removed photo is never uploaded.
		if (imageLayout.getVisibility() == View.VISIBLE) {
			UploadBean uploadBean = new UploadBean(postPath, "pic", "pic.jpg", "image/jpeg");
			uploadBeans.add(uploadBean);
		}

		Log.e("hahah--", "params--" + params);
		JsonDataAsyncTask.getInstance().upload(//带上传的图片和信息
				new JsonDataAsyncTaskCallback() {
					@Override
					public void jsonDataAsyncTaskFinish(String content, String key) {
						Log.e(TAG + "点评", "content=" + content);
						// A null response shows no toast; the dialog is still dismissed below.
						if (content != null) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								if ("0".equals(jsonObject.optString("status"))) {
									Toast.makeText(context, "点评成功,坐等回答吧~", Toast.LENGTH_SHORT).show();

									result = 1;
									if (sinaSync == 1 && 1 == jsonObject.optInt("weiboerror")) {
										Toast.makeText(context, "新浪微博同步失败~", Toast.LENGTH_SHORT).show();
									} else if (sinaSync == 1) {
										Toast.makeText(context, "新浪微博同步成功~", Toast.LENGTH_SHORT).show();
									}

									reward = jsonObject.optInt("reward");
									goodsReward = jsonObject.optInt("pid");
									goodsPic = jsonObject.optString("pic");
									goodsTitle = jsonObject.optString("title");
									// The Tencent repost runs before finishActivity, because
									// onClickUserInfo still reads map, postPath and the text in
									// contentView. Without a repost, the thumbnail is recycled
									// here instead.
									if (qqSync == 1) {
										onClickUserInfo(jsonObject.optString("id"));//返回的回答id
									} else if (map != null) {
										map.recycle();
									}
									finishActivity();
								} else {
									Toast.makeText(context, "点评失败了~" + jsonObject.optString("error") + jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(context, "点评失败了~", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}

						hideDialog();
					}
				}, url, uploadBeans, params, UUID.randomUUID().toString());
	}

	private void camera() {
		new android.app.AlertDialog.Builder(context).setPositiveButton("拍照", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deleting the old capture first means that after RESULT_OK, showImage reads only
				// the new photo at filepath.
				File file = new File(filepath);
				if (file.exists()) {
					file.delete();
				}

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the full image to filepath, so
				// onActivityResult needs no returned data for CAMERA.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filepath)));
				startActivityForResult(intent, CAMERA);
				overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
			}
		}).setNegativeButton("从相册选择", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PHOTO);
				overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
			}
		}).setMessage("选择图片来源").show();
	}

	private void voice() {
		VoiceRecognition.getInstance(context).Recognition(contentView);
	}

	private void sinaSync() {
		// Toggles the 0/1 state. Turning it on when no Sina account is bound asks the user to bind
		// instead, and the network is checked before sinaBind starts.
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
	 * Time left on the QQ token. init and onClickUserInfo compute it in seconds, updateUserInfo in
	 * milliseconds. qqSync only checks whether it is positive.
	 */
	private long l;

	/**
	 * Three ways to turn sync on: with no QQ binding, doLogin(true) binds a new account; with a
	 * token whose time left is positive, sync turns on at once; with an expired token,
	 * doLogin(false) re-authorizes, and updateUserInfo then requires the same nickname.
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
						doLogin(true);
					}
				}).setNegativeButton("取消", null).setMessage("您还没有绑定腾讯微博，是否去绑定？").show();
			} else if (l > 0) {
				qqSync = 1;
				qqWeiboButton.setBackgroundResource(R.drawable.qqweibo_sync02);
				SharePreferenceUtil.setPrefBoolean(context, QQ_SYNC_KEY, true);
			} else {
				new AlertDialog.Builder(context).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doLogin(false);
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
					// The camera returns no path, so the fixed capture path is used.
					showImage(filepath);
				}
				break;
			case PHOTO:
				if (resultCode == RESULT_OK && intent != null)
				{
					Uri originalUri = intent.getData(); // 获得图片的uri
					if (originalUri != null) {
						String[] proj = { MediaStore.Images.Media.DATA };
						// The gallery returns a content Uri, so the DATA column is queried to get
						// a file path that File and BitmapUtil can open.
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
		try {
			// Every result is passed on to the Sina SSO handler, because the authorization that
			// sinaBind starts reports back through this callback; mSsoHandler stays null until
			// sinaBind has run.
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, intent);
			}
		} catch (Exception e) {
			Log.e("QuestingOnResult_mSsoHandler.authorizeCallBack", e.toString());
			e.printStackTrace();
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void showImage(String url) {
		// The preview area is shown before the decode starts, even when the file turns out to be
		// missing.
		imageLayout.setVisibility(View.VISIBLE);
		file = new File(url);
		if (file.exists()) {
			new Thread() {
				public void run() {
					File filepost = new File(Constant.POST_CACHE_DIR + "questionPost.jpg");
					if (!filepost.exists()) {
						try {
							if (!filepost.getParentFile().exists())
								filepost.getParentFile().mkdirs();
							filepost.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					OutputStream os;
					try {
						os = new FileOutputStream(filepost);

						// The image is decoded with its width limited to 480 and written to
						// postPath as quality-100 JPEG, which gives submit and onClickUserInfo a
						// copy of limited size to send.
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
								// Crops the top-left square whose side is the shorter edge, then
								// scales it to 120x120. For example, 480x640 is cropped to 480x480
								// and then scaled down. The full-size decode is not kept.
								int w = map.getWidth();
								int h = map.getHeight();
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
		// Releases the shared VoiceRecognition instance that voice() uses with contentView.
		VoiceRecognition.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sets the result and extras before the default back handling runs.
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean doBind;
	private Tencent mTencent;
	private int reward;
	private int goodsReward;
	private String goodsPic;
	private String goodsTitle;
	private TextView room_ratingbar_0, room_ratingbar_1, room_ratingbar_2, room_ratingbar_3, room_ratingbar_4;

	private String qqToken;
	/**
	 * Absolute expiry in epoch milliseconds as a string, the same form as Login.mZAccount's
	 * Expired.
	 */
	private String qq_expires_in;

	private void doLogin(boolean isBind) {
		// doBind is read later in updateUserInfo: true binds whatever account logged in, while
		// false (re-authorization) first checks the nickname against the stored QQ name.
		doBind = isBind;
		IUiListener listener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				updateUserInfo();
			}
		};
		mTencent.login(this, "all", listener);
	}

	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(JSONObject response) {
			try {
				if (response.getString("msg").equals("sucess")) {
					openId = response.getString("openid");
					qqToken = response.getString("access_token");
					qq_expires_in = Long.toString(System.currentTimeMillis() + Long.parseLong(response.getString("expires_in")) * 1000);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			doComplete(response);
		}

		/**
		 * Hook for subclasses; doLogin's listener overrides it to call updateUserInfo.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Util.toastMessage(DianPingActivity.this, "Questioning_BaseUiListener_onError: " + e.errorDetail);
			Util.dismissDialog();
		}

		@Override
		public void onCancel() {
			Util.dismissDialog();
		}
	}

	private String nickName;
	private String openId;

	private void updateUserInfo() {
		// Does nothing unless the Tencent session is valid after login.
		if (mTencent != null && mTencent.isSessionValid()) {
			IRequestListener requestListener = new IRequestListener() {
				@Override
				public void onUnknowException(Exception e, Object state) {
				}

				@Override
				public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
				}

				@Override
				public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {
				}

				@Override
				public void onMalformedURLException(MalformedURLException e, Object state) {
				}

				@Override
				public void onJSONException(JSONException e, Object state) {
				}

				@Override
				public void onIOException(IOException e, Object state) {
				}

				@Override
				public void onHttpStatusException(HttpStatusException e, Object state) {
				}

				@Override
				public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
				}

				@Override
				public void onComplete(JSONObject response, Object state) {
					try {
						if (response.has("nickname")) {
							nickName = response.getString("nickname");
							if (!doBind) {
								// On re-authorization, a different QQ account is rejected here,
								// before any token is replaced or the bind request is sent.
								if (!nickName.equals(Login.mZAccount.getQqName())) {
									Util.toastMessage(DianPingActivity.this, "该用户不是之前绑定的用户！");
									return;
								}
								Login.mZAccount.setQqToken(qqToken);
								Login.mZAccount.setExpired(qq_expires_in);
								qqSync = 1;
								// This response's callback changes the button through
								// runOnUiThread, unlike the bind callback below.
								runOnUiThread(new Runnable() {
									public void run() {
										qqWeiboButton.setBackgroundResource(R.drawable.qqweibo_sync02);
									}
								});
								SharePreferenceUtil.setPrefBoolean(context, QQ_SYNC_KEY, true);
							}
							// Here l is milliseconds left, not seconds as in init.
							l = (Long.parseLong(qq_expires_in) - System.currentTimeMillis());//过期时间

							Map<String, String> params = new HashMap<String, String>();
							params.put("target", "qq");
							params.put("openid", openId);
							params.put("nickname", nickName);
							params.put("token", qqToken);
							params.put("expires_in", qq_expires_in);

							JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

								@Override
								public void jsonDataAsyncTaskFinish(String content, String key) {
									if (content != null && !"".equals(content)) {
										try {
											JSONObject jsonObject = new JSONObject(content);
											String status = jsonObject.getString("status");

											// Status "0" saves the new binding on both
											// Login.mZAccount and Login.user and turns QQ sync on.
											// Status "1" shows the server's error text, or a
											// generic failure when it is empty.
											if ("0".equals(status)) {
												Login.mZAccount.setOpenId(openId);
												Login.mZAccount.setQqToken(qqToken);
												Login.mZAccount.setQqName(nickName);
												Login.mZAccount.setExpired(qq_expires_in);

												Login.user.setQqnickname(nickName);
												qqSync = 1;
												qqWeiboButton.setBackgroundResource(R.drawable.qqweibo_sync02);
												SharePreferenceUtil.setPrefBoolean(context, QQ_SYNC_KEY, true);
												Toast.makeText(context, "绑定成功！", Toast.LENGTH_SHORT).show();

											} else if ("1".equals(status)) {
												if (!jsonObject.getString("error").equals("")) {
													Toast.makeText(context, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
												} else {
													Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
												}
											} else {
												Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else {
										Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
									}
								}
							}, "https://qa.service.example/mobile/bind", params, UUID.randomUUID().toString());
						} else {
							Util.toastMessage(DianPingActivity.this, "授权失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			mTencent.requestAsync("user/get_simple_userinfo", null, "GET", requestListener, null);
		}
	}

	private void onClickUserInfo(String id) {//问答id
		// The stored millisecond expiry becomes seconds left, and the SDK receives that as the
		// token's expires value.
		l = (Long.parseLong(Login.mZAccount.getExpired())-System.currentTimeMillis())/1000;//过期时间
		mTencent.setOpenId(Login.mZAccount.getOpenId());
		mTencent.setAccessToken(Login.mZAccount.getQqToken(), Long.toString(l));
		Bundle bundle = new Bundle();
		bundle.putString("format", "json");
		bundle.putString("content", "我用#美人帮#应用免费获得的试用品 " + title + " http://app.service.example/app.php ，" + contentView.getText().toString());

		Bitmap bitmap = null;
		// The photo is attached only when map still holds a thumbnail. The bytes are read back
		// from postPath and compressed at quality 40.
		if (map != null) {
			bitmap = BitmapUtil.getLocalBitmap(new File(postPath));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(CompressFormat.JPEG, 40, baos);
			byte[] buff = baos.toByteArray();
			bundle.putByteArray("pic", buff);
		}

		mTencent.requestAsync("t/add_pic_t", bundle, "POST", new BaseApiListener("add_pic_t", false), null);
		// The repost request is handed off asynchronously above, and the decoded bitmap is then
		// recycled here.
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	private class BaseApiListener implements IRequestListener {
		public BaseApiListener(String tag, boolean needAuth) {

		}

		@Override
		public void onComplete(JSONObject json, Object state) {
			// ret 0 means the post succeeded and ret 6 means the user has no Tencent weibo; any
			// other ret shows a generic failure.
			if (json.optInt("ret") == 0) {
				Util.toastMessage(DianPingActivity.this, "腾讯微博同步成功~");
			} else if (json.optInt("ret") == 6) {
				Util.toastMessage(DianPingActivity.this, "\t\t您还没有开通腾讯微博\n开通微博后才能同步提问到腾讯微博~");
			} else {
				Util.toastMessage(DianPingActivity.this, "腾讯微博同步失败~");
			}
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException arg0, Object arg1) {
			Log.e("BaseApiListener_onConnectTimeoutException", arg0.toString());
		}

		@Override
		public void onHttpStatusException(HttpStatusException arg0, Object arg1) {
			Log.e("BaseApiListener_onHttpStatusException", arg0.toString());
		}

		@Override
		public void onIOException(IOException arg0, Object arg1) {
			Log.e("BaseApiListener_onIOException", arg0.toString());
		}

		@Override
		public void onJSONException(JSONException arg0, Object arg1) {
			Log.e("BaseApiListener_onJSONException", arg0.toString());
		}

		@Override
		public void onMalformedURLException(MalformedURLException arg0, Object arg1) {
			Log.e("BaseApiListener_onMalformedURLException", arg0.toString());
		}

		@Override
		public void onNetworkUnavailableException(NetworkUnavailableException arg0, Object arg1) {
			Log.e("BaseApiListener_onNetworkUnavailableException", arg0.toString());
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException arg0, Object arg1) {
			Log.e("BaseApiListener_onSocketTimeoutException", arg0.toString());
		}

		@Override
		public void onUnknowException(Exception arg0, Object arg1) {
			Log.e("BaseApiListener_onUnknowException", arg0.toString());
		}
	}

	private class QuestioningOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.image_layout_activity_questioning: {
					if (imageLayout.getVisibility() == View.VISIBLE) {
						// Removes the photo: clearing map stops onClickUserInfo from attaching
						// one, and deleting postPath clears the upload copy.
						imageLayout.setVisibility(View.GONE);
						map = null;
						File filepost = new File(Constant.POST_CACHE_DIR + "questionPost.jpg");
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
		// The returned handler is kept so that onActivityResult can forward the SSO result to it.
		// On success, the name, token and uid are saved to Login.mZAccount and Sina sync turns on.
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

	/**
	 * num is 1..5. The label at num-1 turns red and the rest turn gray; for example, num=3 makes
	 * room_ratingbar_2 red.
	 */
	private void changeTextColor(int num) {
		TextView tv = list.get(num - 1);
		for (int i = 0; i < list.size(); i++) {
			if (tv == list.get(i)) {
				tv.setTextColor(Color.RED);
			} else {
				list.get(i).setTextColor(Color.GRAY);
			}
		}
	}

	private RatingBar room_ratingbar = null;

	/**
	 * 内容改变调用  及点亮评价函数
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		int numStars = ratingBar.getNumStars();

		// The rating is truncated before doubling, so 3.5 stars gives 3*2=6, and half stars add
		// nothing.
		score = 2 * (int) rating;
		Log.e(" 平分结果score-- ", "" + score);
		// Zero stars skip the highlight, because changeTextColor(0) would ask the list for index
		// -1.
		if (rating > 0 && rating <= 5) {
			changeTextColor((int) rating);
		}

		if (room_ratingbar.getNumStars() != numStars) {
			room_ratingbar.setNumStars(numStars);
		}

		// Each inequality guard avoids redundant setters: without it, setRating would fire this
		// listener again from inside itself.
		if (room_ratingbar.getRating() != rating) {
			Log.e("sxp", "rating " + rating);
			room_ratingbar.setRating(rating);//设置显示评分图标
		}

		float ratingBarStepSize = ratingBar.getStepSize();
		if (room_ratingbar.getStepSize() != ratingBarStepSize) {
			Log.e("sxp", "ratingBarStepSize " + ratingBarStepSize);
			room_ratingbar.setStepSize(ratingBarStepSize);
		}
	}

}
