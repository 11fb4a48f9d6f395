/*
 * Keeps score rows in the given list's order. LeaderboardsImpl keys its page map by these buffers
 * and reads row 0 as the first rank.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;


import java.util.ArrayList;

/**
 * A list of leaderboard scores.
 */
public final class LeaderboardScoreBuffer extends AbstractDataBuffer<LeaderboardScore> {

	public LeaderboardScoreBuffer(ArrayList<LeaderboardScore> items) {
		super(items);
	}
}
