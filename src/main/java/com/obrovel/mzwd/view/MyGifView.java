package com.obrovel.mzwd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ant.liao.GifView;
import com.obrovel.mzwd.R;

public class MyGifView extends LinearLayout {
	/**
	 * Static and replaced each time init runs, so it refers to the last inflated GIF.
	 */
	public static GifView gf;
	private ImageView tv;

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGifView(Context context) {
		super(context);
	}

	/**
	 * Nothing is inflated until this is called; a second call adds tv again, and Android throws if
	 * tv already has a parent.
	 */
	public void setWel(ImageView tv) {
		this.tv = tv;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.mygifview, null);
		LinearLayout welcome01_view = (LinearLayout) view
				.findViewById(R.id.welcome01_view);
		welcome01_view.addView(tv);
		gf = (GifView) view.findViewById(R.id.mygif);
		gf.setGifImage(R.drawable.jiantou);
		addView(view);
	}
}
