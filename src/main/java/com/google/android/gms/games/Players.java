/*
 * Operations on players. It offers synchronous lookups of the signed-in player, its id and a
 * friends list, plus asynchronous loads and friend additions or removals whose results report
 * their status.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.ArrayList;

/**
 * The signed-in player, other players and the player's friends.
 */
public interface Players {

	/**
	 * The result of loading a player.
	 */
	interface LoadPlayersResult extends Result {
	}

	/**
	 * The result of adding or removing a friend: the friend's id.
	 */
	interface AddRemovePlayersResult extends Result {

		/**
		 * The id the add or remove acted on, so a caller can match a result to its request.
		 */
		String getPlayerId();
	}

	Player getCurrentPlayer(GoogleApiClient apiClient);

	String getCurrentPlayerId(GoogleApiClient apiClient);

	PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient apiClient, String playerId);

	PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient apiClient, String playerId,
			boolean forceReload);

	PendingResult<AddRemovePlayersResult> addPlayers(GoogleApiClient apiClient, String playerId);

	PendingResult<AddRemovePlayersResult> removePlayers(GoogleApiClient apiClient, String playerId);

	ArrayList<String> getFriendsList(GoogleApiClient apiClient, String playerId);
}
