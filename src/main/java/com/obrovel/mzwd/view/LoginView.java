/*
 * Inflates the login layout into this view, exposes its two login buttons and its GifView through
 * static fields for use elsewhere, and sets the GIF image.
 */
package com.obrovel.mzwd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ant.liao.GifView;
import com.obrovel.mzwd.R;

/**
 * Login page of the welcome pager: QQ and Sina buttons and an animated arrow to the next page.
 */
public class LoginView extends LinearLayout {
	/**
	 * Static and replaced each time a LoginView is built, so they refer to the views of the last
	 * one built.
	 */
	public static View login_view_qq;
	public static View login_view_sina;
	public static GifView gf;

	public LoginView(Context context) {
		super(context);
		init();
	}

	public LoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Inflated with this as parent but not attached, so the root's layout attributes are
		// resolved; addView then makes it fill the whole view.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.login_view, this, false);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		login_view_qq = view.findViewById(R.id.login_view_qq);
		login_view_sina = view.findViewById(R.id.login_view_sina);
		gf = (GifView) view.findViewById(R.id.gif);
		// The image is set once, during construction.
		gf.setGifImage(R.drawable.jiantou);
	}
}
