/*
 * Draws only the arc: onDraw sweeps progress × 3.6 degrees clockwise from −90, the top, with the
 * stroke paint that the setters configure. Each setter invalidates, so the next draw uses the new
 * value.
 */
package com.google.android.gms.games.ui.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress, 0 to 100. The percent in its middle
 * is the TextView the layouts lay over it (R.id.progress), so the ring draws no text of its own.
 */
public class CircularProgressBar extends View {

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress = 0;

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcPaint.setStyle(Paint.Style.STROKE);
	}

	public void setProgressColor(int color) {
		arcPaint.setColor(color);
		invalidate();
	}

	public void setProgressWidth(int width) {
		arcPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setProgress(int progress) {
		// Clamps to 0..100, so 150 draws a full ring and −5 draws nothing.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	/** No text of its own to colour: the callers colour the TextView over the ring. */
	public void setTextColor(int color) {
	}

	public void useRoundedCorners(boolean rounded) {
		arcPaint.setStrokeCap(rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A stroke is centred on its path, so the bounds are inset by half its width; a 10-pixel
		// stroke keeps 5 pixels inside each edge.
		float inset = arcPaint.getStrokeWidth() / 2f;
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		// Progress 37 sweeps 37 × 3.6 = 133.2 degrees.
		canvas.drawArc(bounds, -90, progress * 3.6f, false, arcPaint);
	}
}
