/*
 * Draws the ImageView's normal rendering into an off-screen bitmap, then uses that bitmap as a
 * shader to fill a centered circle and, if a border width is set, strokes a ring around it. The
 * constructors read border width and color from XML once. onDraw reuses the buffer while the view
 * size is unchanged, and draws plainly when there is nothing to clip.
 */
package com.obrovel.mzwd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obrovel.mzwd.R;

/**
 * ImageView whose picture is clipped to the largest circle that fits, with an optional ring of
 * border_width in border_color around it.
 */
public class CircleImageView extends ImageView {
	/**
	 * Border thickness in pixels. At 0, the default, no ring is drawn and the picture keeps the
	 * full radius.
	 */
	private int borderWidth;
	private int borderColor = Color.BLACK;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Off-screen copy of the normal rendering, kept between draws and replaced only when the view
	 * size changes.
	 */
	private Bitmap buffer;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
			borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
			borderColor = a.getColor(R.styleable.CircleImageView_border_color, borderColor);
			a.recycle();
		}
		// Set once: the ring is always stroked, and its color and width are applied at each draw.
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (getDrawable() == null || w == 0 || h == 0) {
			super.onDraw(canvas);
			return;
		}
		// The picture is drawn as usual into a buffer, which then fills the circle.
		if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
			buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		// A reused buffer still holds the previous frame, which would show through transparent
		// parts of the picture.
		buffer.eraseColor(Color.TRANSPARENT);
		super.onDraw(new Canvas(buffer));
		paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float cx = w / 2f;
		float cy = h / 2f;
		float radius = Math.min(w, h) / 2f;
		// The picture fills radius minus borderWidth. For example, a 100x80 view gives radius 40,
		// and a 4px border leaves a 36px picture circle.
		canvas.drawCircle(cx, cy, radius - borderWidth, paint);
		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			// A stroke is centered on its path, so radius - borderWidth/2 places the ring between
			// the picture edge and the outer radius: 36 to 40 in the example above.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
