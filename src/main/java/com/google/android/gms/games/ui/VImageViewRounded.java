/*
 * Clips the image to a circle centred in the view, then strokes the border on that same circle
 * with a paint that carries the shadow. The setters only update the paint and the two size fields
 * and then invalidate, and onDraw reads them on every pass, so they may be called in any order,
 * before or after layout.
 */
package com.google.android.gms.games.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a circle, with a border and a shadow around it.
 */
public class VImageViewRounded extends ImageView {

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();
	private int borderWidth = 0;
	private float shadowRadius = 0;
	private int shadowColor = 0;

	public VImageViewRounded(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
		borderPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setShadowRadius(float radius) {
		shadowRadius = radius;
		// setShadowLayer takes radius and colour together, so each shadow setter passes the stored
		// value of the other.
		borderPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
		invalidate();
	}

	public void setShadowColor(int color) {
		shadowColor = color;
		borderPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Shrinks the circle so half the centred stroke and the shadow still fit: a 100×80 view
		// with border 4 and shadow 2 gives 40 − 2 − 2 = 36.
		float radius = Math.min(cx, cy) - borderWidth / 2f - shadowRadius;
		clip.reset();
		clip.addCircle(cx, cy, radius, Path.Direction.CW);
		// save and restore confine the clip to the image, so the border drawn afterwards is not
		// cut off by the circle.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			canvas.drawCircle(cx, cy, radius, borderPaint);
		}
	}
}
