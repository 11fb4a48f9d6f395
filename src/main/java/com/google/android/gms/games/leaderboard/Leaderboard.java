/*
 * A read-only view of one leaderboard. LeaderboardEntity fills it, and MetadataImpl filters on
 * getLeaderboardId.
 */
package com.google.android.gms.games.leaderboard;

import java.util.HashMap;

/**
 * A leaderboard of the game, with the names of its collections and time spans mapped to their values.
 */
public interface Leaderboard {

	String getLeaderboardId();

	HashMap<String, Integer> getformattedCollections();

	HashMap<String, Integer> getformattedTimespans();

	String getDisplayName();

	String getIconImageUrl();

	int getScoreOrder();
}
