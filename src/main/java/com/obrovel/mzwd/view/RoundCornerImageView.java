/*
 * Renders the ImageView normally into an off-screen bitmap, then uses that bitmap as a shader to
 * fill a rounded rectangle covering the whole view. Corner radii default to 5dp, converted to
 * pixels with the display density, and XML attributes override them. onDraw keeps the buffer until
 * the size changes, and draws plainly when there is no drawable or no size.
 */
package com.obrovel.mzwd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obrovel.mzwd.R;

/**
 * ImageView whose picture is clipped to a rectangle with rounded corners. The corner radii come
 * from the roundWidth and roundHeight attributes (5dp each by default).
 */
public class RoundCornerImageView extends ImageView {
	private float roundWidth;
	private float roundHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap buffer;

	public RoundCornerImageView(Context context) {
		this(context, null);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// For example, density 2.0 gives 10px radii when no attribute is set.
		float density = context.getResources().getDisplayMetrics().density;
		roundWidth = 5 * density;
		roundHeight = 5 * density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
			// getDimension returns pixels already scaled, with the density-based default as the
			// fallback.
			roundWidth = a.getDimension(R.styleable.RoundCornerImageView_roundWidth, roundWidth);
			roundHeight = a.getDimension(R.styleable.RoundCornerImageView_roundHeight, roundHeight);
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (getDrawable() == null || w == 0 || h == 0) {
			super.onDraw(canvas);
			return;
		}
		// The picture is drawn as usual into a buffer, which then fills the rounded rectangle.
		if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
			buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		// Erasing before each redraw keeps the last frame from showing through transparent parts
		// of the picture.
		buffer.eraseColor(Color.TRANSPARENT);
		super.onDraw(new Canvas(buffer));
		paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The shader starts at the canvas origin, so the buffer lines up pixel for pixel with the
		// view; the w x h rectangle never reaches past the bitmap, where CLAMP would apply.
		canvas.drawRoundRect(new RectF(0, 0, w, h), roundWidth, roundHeight, paint);
	}
}
