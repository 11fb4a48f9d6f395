/*
 * The state lives in one field. The constructor loads it once, and performClick flips it, saves
 * it, redraws and calls the static listener of VClientLeaderboardTopscoresListActivity. onDraw
 * paints from that field alone.
 */
package com.google.android.gms.games.ui.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.games.ui.activities.VClientLeaderboardTopscoresListActivity;

/**
 * A two-state switch: a rounded track, green with the knob on the right when on, grey with the
 * knob on the left when off. It starts from the "toggle" preferences' "state", and a tap flips
 * that value and asks the top-scores screen to reload.
 */
public class SettingsToggle extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private boolean on;

	public SettingsToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		on = context.getSharedPreferences("toggle", Context.MODE_PRIVATE).getBoolean("state", false);
		setClickable(true);
	}

	@Override
	public boolean performClick() {
		on = !on;
		// apply updates the in-memory preferences at once and writes them to disk in the
		// background.
		getContext().getSharedPreferences("toggle", Context.MODE_PRIVATE).edit().putBoolean("state", on).apply();
		invalidate();
		// The listener is null when that screen has not set one; then only the toggle changes.
		if (VClientLeaderboardTopscoresListActivity.onClickListener != null) {
			VClientLeaderboardTopscoresListActivity.onClickListener.onClickResult();
		}
		// super.performClick still runs any OnClickListener and sends the accessibility click
		// event.
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		track.set(0, 0, getWidth(), getHeight());
		paint.setColor(on ? 0xFF2E7D32 : 0xFF9E9E9E);
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(Color.WHITE);
		// A 100×40 view gives radius 20, so the knob is centred at x 80 when on or x 20 when off,
		// with radius 15.
		canvas.drawCircle(on ? getWidth() - radius : radius, radius, radius * 0.75f, paint);
	}
}
