/*
 * Stand-in for cn.hers.android.constant.utils.CheckVersion (the maker's helper library): GETs the version
 * URL (JSON {versionCode, versionName, url, description}) and compares it with the installed package.
 * Current: notUpdate(). Newer: a dialog offering the download, then finish() once it closes. Failed
 * check: finish().
 */
package cn.hers.android.constant.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.CheckVersionFinishCallback;

import org.json.JSONObject;

public class CheckVersion {

	/** Checks with a progress dialog while the request runs. */
	public static void checkLoad(Activity activity, String packageName, String url, CheckVersionFinishCallback callback) {
		check(activity, packageName, url, callback, ProgressDialog.show(activity, null, "正在检查更新..."));
	}

	/** Checks silently. */
	public static void checkNotLoad(Activity activity, String packageName, String url, CheckVersionFinishCallback callback) {
		check(activity, packageName, url, callback, null);
	}

	private static void check(Activity activity, String packageName, String url, CheckVersionFinishCallback callback,
			ProgressDialog progress) {
		JsonDataAsyncTask.getInstance().get((content, tag) -> {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			JSONObject json;
			PackageInfo installed;
			try {
				json = new JSONObject(content);
				installed = activity.getPackageManager().getPackageInfo(packageName, 0);
			} catch (Exception e) {
				callback.finish();
				return;
			}
			boolean newer = json.has("versionCode") ? json.optInt("versionCode") > installed.versionCode
					: !json.optString("versionName", installed.versionName).equals(installed.versionName);
			if (!newer) {
				callback.notUpdate();
				return;
			}
			if (activity.isFinishing()) {
				callback.finish();
				return;
			}
			final String download = json.optString("url");
			AlertDialog dialog = new AlertDialog.Builder(activity)
					.setTitle("发现新版本 " + json.optString("versionName"))
					.setMessage(json.optString("description", "有新版本可以下载，是否更新？"))
					.setPositiveButton("立即更新", (d, which) -> {
						if (download.length() > 0) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(download)));
						}
					})
					.setNegativeButton("以后再说", null)
					.create();
			dialog.setOnDismissListener(d -> callback.finish());
			dialog.show();
		}, url, null, null);
	}
}
