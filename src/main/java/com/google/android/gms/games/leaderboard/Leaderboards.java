/*
 * Declares the leaderboard calls and their result types. LeaderboardsImpl answers each result type
 * with one request class. ScoresImpl serves both score results, so a page load and a player-score
 * load share their parsing.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * The game's leaderboards: their metadata, their scores and score submission.
 */
public interface Leaderboards {

	/**
	 * The result of loading leaderboard metadata.
	 */
	interface LeaderboardMetadataResult extends Result {

		/**
		 * Holds every leaderboard, or only those matching the id asked for; it is empty when that
		 * id matches none.
		 */
		LeaderboardBuffer getLeaderboards();
	}

	/**
	 * The result of loading scores.
	 */
	interface LoadScoresResult extends Result {

		/**
		 * Pass this buffer to loadMoreScores to fetch the adjacent page.
		 */
		LeaderboardScoreBuffer getScores();
	}

	/**
	 * The result of loading the player's own score.
	 */
	interface LoadPlayerScoreResult extends Result {

		/** The player's score, or null when the player has none for the span and collection. */
		LeaderboardScore getScore();
	}

	/**
	 * The result of submitting a score.
	 */
	interface SubmitScoreResult extends Result {

		/**
		 * Null when the answer could not be parsed.
		 */
		ScoreSubmissionData getScoreData();
	}

	Intent getAllLeaderboardsIntent(GoogleApiClient apiClient);

	Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId);

	Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId, int timeSpan);

	PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient apiClient,
			boolean forceReload);

	PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient apiClient,
			String leaderboardId, boolean forceReload);

	PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient,
			String leaderboardId, int span, int leaderboardCollection);

	PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient, String leaderboardId,
			int span, int leaderboardCollection, int maxResults);

	PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient, String leaderboardId,
			int span, int leaderboardCollection, int maxResults, boolean forceReload);

	PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient apiClient,
			String leaderboardId, int span, int leaderboardCollection, int maxResults);

	PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient apiClient,
			String leaderboardId, int span, int leaderboardCollection, int maxResults,
			boolean forceReload);

	/**
	 * pageDirection 1 asks for the previous page; any other value asks for the next.
	 */
	PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient apiClient,
			LeaderboardScoreBuffer buffer, int maxResults, int pageDirection);

	/**
	 * Returns nothing; submitScoreImmediate gives a result carrying ScoreSubmissionData.
	 */
	void submitScore(GoogleApiClient apiClient, String leaderboardId, long score);

	/**
	 * scoreTag may be null; it is then stored as an empty tag.
	 */
	void submitScore(GoogleApiClient apiClient, String leaderboardId, long score, String scoreTag);

	PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient apiClient,
			String leaderboardId, long score);

	PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient apiClient,
			String leaderboardId, long score, String scoreTag);
}
