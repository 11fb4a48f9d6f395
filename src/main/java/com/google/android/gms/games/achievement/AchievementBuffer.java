/*
 * Typed AbstractDataBuffer of Achievement items; AchievementsImpl's load result hands one out.
 */
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.AbstractDataBuffer;


import java.util.ArrayList;

/**
 * A list of achievements.
 */
public final class AchievementBuffer extends AbstractDataBuffer<Achievement> {

	public AchievementBuffer(ArrayList<Achievement> items) {
		super(items);
	}
}
