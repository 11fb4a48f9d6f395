/*
 * Keeps its fields as passed and converts the timestamp text to a long once, in the constructor.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * A score as the server sends it or as the pending-score queue stores it. The holder's id is taken
 * and not kept: the holder itself carries it.
 */
public class LeaderboardScoreEntity implements LeaderboardScore {

	/**
	 * Kept as text; ScoresImpl parses it with Integer.parseInt to set a page's start.
	 */
	private final String displayRank;
	private final String displayScore;
	/**
	 * May be null: submitScoreImmediate passes no holder, and ScoresImpl.getScore skips such rows.
	 */
	private final Player scoreHolder;
	private final String leaderboardId;
	private final String scoreTag;
	private final long timestampMillis;

	public LeaderboardScoreEntity(String playerId, String displayRank, String displayScore,
			String timestamp, Player scoreHolder, String leaderboardId, String scoreTag) {
		this.displayRank = displayRank;
		this.displayScore = displayScore;
		this.scoreHolder = scoreHolder;
		this.leaderboardId = leaderboardId;
		this.scoreTag = scoreTag;
		this.timestampMillis = toMillis(timestamp);
	}

	@Override
	public String getDisplayRank() {
		return displayRank;
	}

	@Override
	public String getDisplayScore() {
		return displayScore;
	}

	@Override
	public Player getScoreHolder() {
		return scoreHolder;
	}

	@Override
	public String getLeaderboardId() {
		return leaderboardId;
	}

	@Override
	public String getScoreTag() {
		return scoreTag;
	}

	@Override
	public long getTimestampMillis() {
		return timestampMillis;
	}

	/**
	 * The time as sent, in milliseconds; text that is not a number gives 0.
	 */
	private static long toMillis(String timestamp) {
		// Long.parseLong also throws NumberFormatException for null, so a missing timestamp gives
		// 0. Text such as "12.5" gives 0 as well.
		try {
			return Long.parseLong(timestamp);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
