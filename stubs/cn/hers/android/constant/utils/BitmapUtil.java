/* Stand-in for cn.hers.android.constant.utils.BitmapUtil (the maker's helper library): local bitmaps and the cache. */
package cn.hers.android.constant.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.File;

public class BitmapUtil {

	/** The decoded file, null when it is no image. */
	public static Bitmap getLocalBitmap(File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/** The decoded file scaled down (aspect kept) to at most maxWidth pixels wide; null when it is no image. */
	public static Bitmap getLocalBitmapLimitWidth(File file, int maxWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (options.outWidth <= 0) {
			return null;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null || bitmap.getWidth() <= maxWidth) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, bitmap.getHeight() * maxWidth / bitmap.getWidth(), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/** Deletes the content of the app's cache directories (where downloaded images are kept). */
	public static void cleanCache(Context context) {
		delete(context.getCacheDir());
		delete(context.getExternalCacheDir());
		Toast.makeText(context, "缓存已清除", Toast.LENGTH_SHORT).show();
	}

	private static void delete(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
				f.delete();
			}
		}
	}
}
