/*
 * Implements the Leaderboards interface without doing any work: every Intent and PendingResult
 * method returns null, and both submitScore overloads return without any effect. Callers that
 * reach it through the Leaderboards type must null-check each result before opening an Intent or
 * attaching a callback.
 */
package com.google.android.gms.games.internal.api;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Holds no state, so all instances behave the same and no call has a side effect.
 */
public class Dummy implements Leaderboards{

	@Override
	public Intent getAllLeaderboardsIntent(GoogleApiClient apiClient) {
		// Returning null instead of an Intent leaves the caller to handle the case where no
		// leaderboard screen is available.
		return null;
	}

	@Override
	public Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
		return null;
	}

	@Override
	public Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId,
			int timeSpan) {
		return null;
	}

	@Override
	public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(
			GoogleApiClient apiClient, boolean forceReload) {
		// No PendingResult is created, so no callback can be attached and forceReload has no
		// effect.
		return null;
	}

	@Override
	public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(
			GoogleApiClient apiClient, String leaderboardId, boolean forceReload) {
		return null;
	}

	@Override
	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(
			GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection) {
		return null;
	}

	@Override
	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient,
			String leaderboardId, int span, int leaderboardCollection, int maxResults) {
		// The span, collection, maxResults and leaderboard id are all ignored; the result is null
		// for any input.
		return null;
	}

	@Override
	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient,
			String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload) {
		return null;
	}

	@Override
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(
			GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection, int maxResults) {
		return null;
	}

	@Override
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(
			GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection, int maxResults,
			boolean forceReload) {
		return null;
	}

	@Override
	public PendingResult<LoadScoresResult> loadMoreScores(
			GoogleApiClient apiClient, LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
		// The given buffer is neither read nor released by this method.
		return null;
	}

	/**
	 * The score is dropped; nothing is queued or sent.
	 */
	@Override
	public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
		
	}

	@Override
	public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score,
			String scoreTag) {
		
	}

	/**
	 * No SubmitScoreResult is produced, so there is nothing for the caller to await.
	 */
	@Override
	public PendingResult<SubmitScoreResult> submitScoreImmediate(
			GoogleApiClient apiClient, String leaderboardId, long score) {
		return null;
	}

	@Override
	public PendingResult<SubmitScoreResult> submitScoreImmediate(
			GoogleApiClient apiClient, String leaderboardId, long score, String scoreTag) {
		return null;
	}

}
