/*
 * Declares the turn-based calls, each taking the GoogleApiClient first. Both loads take an int
 * array of MATCH_TURN_STATUS codes and complete through a PendingResult whose LoadMatchesResult
 * wraps a LoadMatchesResponse. A match listener can be registered and later unregistered for live
 * updates, and declineInvitation acts on an invitation id.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Turn-based matches: the inbox, match updates and declining invitations.
 */
public interface TurnBasedMultiplayer {

	/**
	 * The result of loading matches: the inbox.
	 */
	interface LoadMatchesResult extends Result {

		LoadMatchesResponse getMatches();
	}

	/** Loads the invitations and the matches whose turn status is one of matchTurnStatuses. */
	PendingResult<LoadMatchesResult> loadInboxData(GoogleApiClient apiClient,
			int[] matchTurnStatuses);

	/** Loads the matches whose turn status is one of matchTurnStatuses (no invitations). */
	PendingResult<LoadMatchesResult> loadMatchesByStatus(GoogleApiClient apiClient,
			int[] matchTurnStatuses);

	void registerMatchUpdateListener(GoogleApiClient apiClient,
			OnTurnBasedMatchUpdateReceivedListener listener);

	void unregisterMatchUpdateListener(GoogleApiClient apiClient,
			OnTurnBasedMatchUpdateReceivedListener listener);

	void declineInvitation(GoogleApiClient apiClient, String invitationId);
}
