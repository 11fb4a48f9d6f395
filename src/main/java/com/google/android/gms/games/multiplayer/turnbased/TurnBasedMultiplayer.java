package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.common.api.GoogleApiClient;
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

	/** Match updates pushed to the signed-in player go to this listener instead of a notification. */
	void registerMatchUpdateListener(GoogleApiClient apiClient,
			OnTurnBasedMatchUpdateReceivedListener listener);

	void unregisterMatchUpdateListener(GoogleApiClient apiClient);
}
