/*
 * Keeps the leaderboards in the given list's order; MetadataImpl builds one from the filtered
 * matches.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;


import java.util.ArrayList;

/**
 * A list of leaderboards.
 */
public final class LeaderboardBuffer extends AbstractDataBuffer<Leaderboard> {

	public LeaderboardBuffer(ArrayList<Leaderboard> items) {
		super(items);
	}
}
