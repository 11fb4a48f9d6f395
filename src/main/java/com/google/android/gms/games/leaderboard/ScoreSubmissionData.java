/*
 * An immutable holder filled through its constructor; SubmitImpl exposes one from getScoreData
 * after parsing a submission answer.
 */
package com.google.android.gms.games.leaderboard;

/**
 * The outcome of a score submission, as the server answers it.
 */
public final class ScoreSubmissionData {

	private final String leaderboardId;
	private final String playerId;
	private final boolean newBest;
	/**
	 * The numeric score, alongside formattedScore for display.
	 */
	private final long rawScore;
	private final String formattedScore;
	private final String scoreTag;

	public ScoreSubmissionData(String leaderboardId, String playerId, boolean newBest,
			long rawScore, String formattedScore, String scoreTag) {
		this.leaderboardId = leaderboardId;
		this.playerId = playerId;
		this.newBest = newBest;
		this.rawScore = rawScore;
		this.formattedScore = formattedScore;
		this.scoreTag = scoreTag;
	}

	public String getLeaderboardId() {
		return leaderboardId;
	}

	public String getPlayerId() {
		return playerId;
	}

	/** True when the score is the player's new best on the leaderboard. */
	public boolean isNewBest() {
		return newBest;
	}

	public long getRawScore() {
		return rawScore;
	}

	public String getFormattedScore() {
		return formattedScore;
	}

	public String getScoreTag() {
		return scoreTag;
	}
}
