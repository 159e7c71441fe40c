package com.obrovel.mzwd.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.HomeActivity;
import com.obrovel.mzwd.R;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用工具
 */
public class Util {

	/** 当前显示的进度对话框，同一时间只有一个 */
	private static ProgressDialog progressDialog;

	/**
	 * 检测网络是否可用
	 */
	public static boolean detect(Activity activity) {
		ConnectivityManager manager = (ConnectivityManager) activity.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 读取 AndroidManifest 中 application 的 meta-data，没有时返回 null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get(metaKey);
				return value == null ? null : value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 显示进度对话框，先关闭之前的
	 */
	public static void showProgressDialog(Context context, String title, String message) {
		dismissDialog();
		progressDialog = ProgressDialog.show(context, title, message, true, true);
	}

	/**
	 * 关闭进度对话框
	 */
	public static void dismissDialog() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				// 所属界面已关闭
			}
			progressDialog = null;
		}
	}

	/**
	 * 在主线程显示 Toast
	 */
	public static void toastMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 分享成功后向服务器领取分享所得金币，并提示获得的数量
	 */
	public static void getSharedCoinsNumber(final Context context) {
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(String content, String tag) {
				int number = 0;
				if (content != null) {
					try {
						number = new JSONObject(content).optInt("number");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (number > 0) {
					Toast.makeText(context, "分享成功！获得" + number + "金币！", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
				}
			}
		}, "http://qa.example/mobile/sharecoins", null, UUID.randomUUID().toString());
	}

	/**
	 * 进入用户主页
	 */
	public static void gotoHomeActivity(String uid, String userName, Context context) {
		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("userName", userName);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
		}
	}

	/**
	 * 是否有可用的存储卡
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 从图片中间截取最大的圆形
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		int left = (width - size) / 2;
		int top = (height - size) / 2;

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 显示结果对话框
	 */
	public static void showResultDialog(Context context, String msg, String title) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setNegativeButton("知道了", null).create().show();
	}
}
