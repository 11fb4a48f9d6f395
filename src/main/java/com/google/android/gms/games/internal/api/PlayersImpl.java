/*
 * Answers player queries from the cache and sends requests to load a player or change friends.
 * getCurrentPlayer matches the current game's connected player id against the cached player rows.
 * getCurrentPlayerId, which ScoresImpl uses, builds on that lookup. Loads and friend changes all
 * go through PlayerRequest, whose parse succeeds only when the answer holds at least one player.
 */
package com.google.android.gms.games.internal.api;

import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.common.VSqliteHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.VPraserUtils;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in player is the current game's connected player as the cache holds it. Loading a
 * player, and adding or removing a friend, go to the server, whose answer ("profile") the parser
 * stores in the cache with the player's friends.
 */
public final class PlayersImpl implements Players {

	/**
	 * Each name is both the request type and the action in the body: "profaction" for a load,
	 * "action" for a friend change.
	 */
	private static final String LOAD_PLAYER = "view";
	private static final String ADD_PLAYER = "addplayer";
	private static final String REMOVE_PLAYER = "removeplayer";

	@Override
	public Player getCurrentPlayer(GoogleApiClient apiClient) {
		Game game = Games.GamesMetadata.getCurrentGame(apiClient);
		VSqliteHelper db = VGameUtils.getSqliteInstance();
		// Without a current game or a cache the result is null; it is also null when no cached row
		// has the connected id.
		if (game == null || db == null) {
			return null;
		}
		for (Player player : db.getPlayerDetails()) {
			// The row's id is the receiver of equals, so a null connected id simply matches
			// nothing.
			if (player.getPlayerId().equals(game.getConnectedPlayer())) {
				return player;
			}
		}
		return null;
	}

	@Override
	public String getCurrentPlayerId(GoogleApiClient apiClient) {
		Player player = getCurrentPlayer(apiClient);
		// Gives an empty string, never null, when no player is found; ScoresImpl compares holder
		// ids against this value.
		return player != null ? player.getPlayerId() : "";
	}

	@Override
	public PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient apiClient, String playerId) {
		// The id is sent as "playerid" and kept by PlayerRequest, which reports it from
		// getPlayerId whatever the answer contains.
		return new PlayerRequest<LoadPlayersResult>(apiClient, LOAD_PLAYER, playerId)
				.put("profaction", LOAD_PLAYER).put("playerid", playerId).send();
	}

	@Override
	public PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient apiClient, String playerId,
			boolean forceReload) {
		return loadPlayer(apiClient, playerId);
	}

	@Override
	public PendingResult<AddRemovePlayersResult> addPlayers(GoogleApiClient apiClient,
			String playerId) {
		return friendRequest(apiClient, ADD_PLAYER, playerId);
	}

	@Override
	public PendingResult<AddRemovePlayersResult> removePlayers(GoogleApiClient apiClient,
			String playerId) {
		return friendRequest(apiClient, REMOVE_PLAYER, playerId);
	}

	private static PendingResult<AddRemovePlayersResult> friendRequest(GoogleApiClient apiClient,
			String action, String playerId) {
		// The id goes in a one-element "playerid" array inside "players". If building that body
		// throws, the request is still sent, without "players".
		PlayerRequest<AddRemovePlayersResult> request = new PlayerRequest<AddRemovePlayersResult>(
				apiClient, action, playerId);
		try {
			JSONObject players = new JSONObject();
			players.put("action", action);
			players.put("playerid", new JSONArray().put(playerId));
			request.put("players", players);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request.send();
	}

	/**
	 * The friends' ids cached for the player; empty, never null, when none are.
	 */
	@Override
	public ArrayList<String> getFriendsList(GoogleApiClient apiClient, String playerId) {
		// A missing cache or an empty string both give the empty list. A null from the cache, or
		// text that is not a JSON array, throws and is caught, also giving an empty list.
		ArrayList<String> friends = new ArrayList<String>();
		VSqliteHelper db = VGameUtils.getSqliteInstance();
		try {
			String json = db != null ? db.getFriends(playerId) : "";
			if (!json.equals("")) {
				JSONArray ids = new JSONArray(json);
				for (int i = 0; i < ids.length(); i++) {
					friends.add(ids.getString(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return friends;
	}

	/**
	 * A request answered with the signed-in player's profile; its player id is the one asked for.
	 */
	private static final class PlayerRequest<R extends Result> extends ApiRequest<R>
			implements LoadPlayersResult, AddRemovePlayersResult {

		private final String playerId;

		PlayerRequest(GoogleApiClient apiClient, String requestType, String playerId) {
			super(apiClient, requestType);
			this.playerId = playerId;
		}

		@Override
		boolean parse(String response) {
			// Only whether at least one player came back matters; the buffer is not kept, so the
			// result carries just the requested id.
			PlayerBuffer players = VPraserUtils.getcurrentPlayerfromjson(response);
			return players != null && players.getCount() > 0;
		}

		@Override
		public String getPlayerId() {
			return playerId;
		}
	}
}
