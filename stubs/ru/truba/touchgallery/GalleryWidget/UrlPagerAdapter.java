/*
 * Stand-in for UrlPagerAdapter of the AndroidTouchGallery library (ru.truba.touchgallery): one
 * page per picture URL.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.hers.android.constant.utils.HttpUtil;

import java.util.List;

/**
 * Each picture is downloaded in a background thread through the app's HTTP library stand-in
 * (HttpUtil.send, which applies the mzwd.server setting) and shown when it arrives.
 */
public class UrlPagerAdapter extends BasePagerAdapter {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup collection, final int position) {
		final ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setBackgroundColor(Color.BLACK);
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		collection.addView(image, 0);
		final String url = mResources.get(position);
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = HttpUtil.send("GET", url, null, null, null);
				final Bitmap bitmap = data == null ? null
						: BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							image.setImageBitmap(bitmap);
						}
					});
				}
			}
		}, "UrlPagerAdapter").start();
		return image;
	}
}
