/*
 * Draws the image as usual, then paints the content description centred on top of it. The Paint is
 * set up once in the constructor and reused on every draw.
 */
package com.google.android.gms.games.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An ImageView button that shows its content description as a word over its picture, in white
 * with a dark shadow so that it reads on the picture and on the bar behind it.
 */
public class VImageViewLabelled extends ImageView {

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public VImageViewLabelled(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// 11sp becomes pixels through the display metrics, for example 22 pixels at a scaled
		// density of 2, so the label follows the user's font scale.
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
				getResources().getDisplayMetrics()));
		textPaint.setShadowLayer(3, 0, 0, Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence label = getContentDescription();
		if (label != null) {
			// ascent is negative, so this centres the text box: with a height of 100, ascent -10
			// and descent 3, y is 50 + 3.5 = 53.5.
			float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
			canvas.drawText(label.toString(), getWidth() / 2f, y, textPaint);
		}
	}
}
