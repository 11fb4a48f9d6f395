/*
 * A read-only view of one score row. Rank and score are display text; ScoresImpl parses the first
 * row's rank as an integer for paging.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * One score on a leaderboard, with its rank and the player who holds it.
 */
public interface LeaderboardScore {

	String getDisplayRank();

	String getDisplayScore();

	Player getScoreHolder();

	String getLeaderboardId();

	String getScoreTag();

	long getTimestampMillis();
}
