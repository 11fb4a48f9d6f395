/*
 * Two independent paths to game data. getCurrentGame reads the local store synchronously and never
 * touches the network. loadGame sends a loadgame request through ApiRequest and exposes the parsed
 * GameBuffer as its result.
 */
package com.google.android.gms.games.internal.api;

import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.common.VSqliteHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClientImpl;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.VPraserUtils;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.GameBuffer;
import com.google.android.gms.games.GamesMetadata;

/**
 * The current game from the cache, and the game loaded from the server into it.
 */
public final class GamesMetadataImpl implements GamesMetadata {

	private static final String LOAD_GAME = "loadgame";

	/**
	 * The cached game of the client's APP_ID, or the first cached game when the client has none;
	 * null before any game is cached.
	 */
	@Override
	public Game getCurrentGame(GoogleApiClient apiClient) {
		VSqliteHelper db = VGameUtils.getSqliteInstance();
		if (db == null) {
			return null;
		}
		// Only a GoogleApiClientImpl supplies a game id; any other client falls back to the first
		// cached game.
		String gameId = apiClient instanceof GoogleApiClientImpl
				? ((GoogleApiClientImpl) apiClient).getGameId() : null;
		// A null or empty id is treated as no id.
		if (gameId != null && !gameId.equals("")) {
			return db.getGameDetails(gameId);
		}
		GameBuffer games = db.getGameDetails();
		// An empty or missing list gives null instead of calling get(0).
		return games != null && games.getCount() > 0 ? games.get(0) : null;
	}

	@Override
	public PendingResult<LoadGamesResult> loadGame(GoogleApiClient apiClient) {
		// The request carries only reqQuery; the returned object also serves as the result holding
		// the GameBuffer.
		return new LoadGameImpl(apiClient).put("reqQuery", LOAD_GAME).send();
	}

	private static final class LoadGameImpl extends ApiRequest<LoadGamesResult>
			implements LoadGamesResult {

		private GameBuffer games;

		LoadGameImpl(GoogleApiClient apiClient) {
			super(apiClient, LOAD_GAME);
		}

		@Override
		boolean parse(String response) {
			// A null buffer from the parser makes the request end with status 6.
			games = VPraserUtils.getGamedatafromjson(response);
			return games != null;
		}

		@Override
		public GameBuffer getGames() {
			return games;
		}
	}
}
