/*
 * Stand-in for GalleryViewPager of the AndroidTouchGallery library (ru.truba.touchgallery): the
 * horizontal pager that shows the gallery's pictures, one per page.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** Zooming is not supported. */
public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
