/*
 * Stand-in for the GifView widget of the gifview library (com.ant.liao): an ImageView that plays
 * an animated GIF given as bytes or as a resource, decoded with android.graphics.Movie.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Data that Movie cannot read (a still picture) is shown as a plain image. */
public class GifView extends ImageView {
	private Movie movie;
	private long movieStart;
	private int showWidth = -1;
	private int showHeight = -1;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Plays the GIF held in the bytes. */
	public void setGifImage(byte[] gif) {
		movie = null;
		if (gif != null) {
			movie = decode(gif);
			if (movie == null) {
				setImageBitmap(BitmapFactory.decodeByteArray(gif, 0, gif.length));
			}
		}
		start();
	}

	/** Plays the GIF of a drawable or raw resource. */
	public void setGifImage(int resId) {
		movie = null;
		try {
			InputStream in = getResources().openRawResource(resId);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				movie = decode(out.toByteArray());
			} finally {
				in.close();
			}
		} catch (IOException e) {
			movie = null;
		}
		if (movie == null) {
			setImageResource(resId);
		}
		start();
	}

	/** Draws the GIF scaled to width x height pixels instead of its own size. */
	public void setShowDimension(int width, int height) {
		if (width > 0 && height > 0) {
			showWidth = width;
			showHeight = height;
			requestLayout();
			invalidate();
		}
	}

	private static Movie decode(byte[] data) {
		Movie m = Movie.decodeByteArray(data, 0, data.length);
		if (m == null || m.width() <= 0 || m.height() <= 0) {
			return null;
		}
		return m;
	}

	private void start() {
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int w = showWidth > 0 ? showWidth : movie.width();
		int h = showHeight > 0 ? showHeight : movie.height();
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
		int w = showWidth > 0 ? showWidth : movie.width();
		int h = showHeight > 0 ? showHeight : movie.height();
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		canvas.scale(w / (float) movie.width(), h / (float) movie.height());
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0 && getVisibility() == VISIBLE) {
			postInvalidateDelayed(40);
		}
	}
}
