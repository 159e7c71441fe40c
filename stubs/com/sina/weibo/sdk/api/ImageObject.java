/* Stand-in for com.sina.weibo.sdk.api.ImageObject (Weibo SDK): a picture to share. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	/** Keeps nothing: the stand-in's share sends no picture. */
	public void setImageObject(Bitmap bitmap) {
	}
}
