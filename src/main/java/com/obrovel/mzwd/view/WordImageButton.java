/*
 * Draws the content description centered over the ImageButton's usual rendering, first as a dark
 * outline and then as a white fill. The text size is reduced at each draw so the word fits the
 * current width. With no description, only the button is drawn.
 */
package com.obrovel.mzwd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton that writes its content description over its picture, so that a button whose picture
 * carries no word still says what it does. It hides and shows with the button itself.
 */
public class WordImageButton extends ImageButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Largest allowed text size in pixels: 15sp, scaled by the user's font scale.
	 */
	private final float textSize;

	public WordImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ImageButton makes itself focusable; focusable="false" keeps a list row clickable.
		setFocusable(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "focusable", true));
		textSize = 15 * getResources().getDisplayMetrics().scaledDensity;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getContentDescription() == null) {
			return;
		}
		String word = getContentDescription().toString();
		// The word shrinks to fit a narrow button.
		paint.setTextSize(textSize);
		// Resetting to full size first makes measureText measure the full-size word. For example,
		// with full size 30px, a 200px word and a 100px button, the size becomes 30*100/204 ≈
		// 14.7px; the +4 leaves a small margin.
		paint.setTextSize(Math.min(textSize, textSize * getWidth() / (paint.measureText(word) + 4)));
		// Ascent is negative, so this baseline puts the middle of the glyph box at half the
		// height, centering the text vertically.
		float y = (getHeight() - paint.ascent() - paint.descent()) / 2f;
		// White letters in a dark outline read on a light picture and on a dark one.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		canvas.drawText(word, getWidth() / 2f, y, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		// The fill is drawn second, covering the inner half of the outline so only a dark rim
		// remains.
		canvas.drawText(word, getWidth() / 2f, y, paint);
	}
}
