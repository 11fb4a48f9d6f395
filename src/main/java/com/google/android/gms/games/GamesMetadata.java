/*
 * Access to the current game: a synchronous lookup from local data, and an asynchronous server
 * load whose result carries a GameBuffer.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * The current game's metadata.
 */
public interface GamesMetadata {

	/**
	 * The result of loading the game.
	 */
	interface LoadGamesResult extends Result {

		GameBuffer getGames();
	}

	Game getCurrentGame(GoogleApiClient apiClient);

	PendingResult<LoadGamesResult> loadGame(GoogleApiClient apiClient);
}
