/*
 * Sends turn-based requests with a "tbm" body. For both inbox and match loads, load() sets the
 * action and the requested turn statuses; declineInvitation sets the action and the invitation id.
 * Match-update listeners are handed to the client's games service. That requires the client to be
 * a GoogleApiClientImpl, and nothing happens while the service is absent.
 */
package com.google.android.gms.games.internal.api;

import com.google.android.gms.common.VGamesService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClientImpl;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.VPraserUtils;
import com.google.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in player's turn-based matches and the inbox, loaded from the server, and declining
 * a turn-based invitation. A load that finds nothing succeeds with null matches, as the parser
 * gives null for an empty inbox.
 */
public final class TurnBasedMultiplayerImpl implements TurnBasedMultiplayer {

	/**
	 * Each name is both the request type and the "action" in the tbm body.
	 */
	private static final String LOAD_INBOX = "loadinbox";
	private static final String LOAD_MATCHES = "loadmatches";
	private static final String DECLINE_INVITATION = "declineinvitation";

	@Override
	public PendingResult<LoadMatchesResult> loadInboxData(GoogleApiClient apiClient,
			int[] matchTurnStatuses) {
		return load(apiClient, LOAD_INBOX, matchTurnStatuses);
	}

	@Override
	public PendingResult<LoadMatchesResult> loadMatchesByStatus(GoogleApiClient apiClient,
			int[] matchTurnStatuses) {
		return load(apiClient, LOAD_MATCHES, matchTurnStatuses);
	}

	@Override
	public void declineInvitation(GoogleApiClient apiClient, String invitationId) {
		// DeclineImpl accepts any response and the caller gets nothing back. If building the body
		// throws, it is sent as far as it was built.
		JSONObject tbm = new JSONObject();
		try {
			tbm.put("action", DECLINE_INVITATION);
			tbm.put("invitationid", invitationId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new DeclineImpl(apiClient).put("reqQuery", DECLINE_INVITATION).put("tbm", tbm).send();
	}

	// Pushed ones go to the listener instead of a notification (VGamesService).
	@Override
	public void registerMatchUpdateListener(GoogleApiClient apiClient,
			OnTurnBasedMatchUpdateReceivedListener listener) {
		// The client must be a GoogleApiClientImpl; with no games service yet, the listener is not
		// stored anywhere.
		VGamesService service = ((GoogleApiClientImpl) apiClient).getGamesService();
		if (service != null) {
			service.setMatchUpdateListener(listener);
		}
	}

	@Override
	public void unregisterMatchUpdateListener(GoogleApiClient apiClient,
			OnTurnBasedMatchUpdateReceivedListener listener) {
		// Same precondition as registering; with no service there is nothing to remove the
		// listener from.
		VGamesService service = ((GoogleApiClientImpl) apiClient).getGamesService();
		if (service != null) {
			service.unregisterMatchUpdateListener(listener);
		}
	}

	private static PendingResult<LoadMatchesResult> load(GoogleApiClient apiClient, String type,
			int[] matchTurnStatuses) {
		JSONObject tbm = new JSONObject();
		try {
			JSONArray statuses = new JSONArray();
			// A null statuses array sends an empty list, e.g.
			// {"action":"loadinbox","turnstatus":[]}.
			for (int i = 0; matchTurnStatuses != null && i < matchTurnStatuses.length; i++) {
				statuses.put(matchTurnStatuses[i]);
			}
			tbm.put("action", type);
			tbm.put("turnstatus", statuses);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The type serves as the request name, the reqQuery and the action, so inbox and match
		// loads differ only in that string.
		return new LoadImpl(apiClient, type).put("reqQuery", type).put("tbm", tbm).send();
	}

	private static final class LoadImpl extends ApiRequest<LoadMatchesResult>
			implements LoadMatchesResult {

		private LoadMatchesResponse matches;

		LoadImpl(GoogleApiClient apiClient, String type) {
			super(apiClient, type);
		}

		@Override
		boolean parse(String response) throws Exception {
			// Reading "tbm" throws when the response lacks it, failing the parse. Once it is
			// present, parse succeeds whatever the parser returns.
			new JSONObject(response).getJSONObject("tbm");
			matches = VPraserUtils.getMatchesResponsefromjson(response);
			return true;
		}

		@Override
		public LoadMatchesResponse getMatches() {
			return matches;
		}
	}

	private static final class DeclineImpl extends ApiRequest<Result> {

		DeclineImpl(GoogleApiClient apiClient) {
			super(apiClient, DECLINE_INVITATION);
		}

		@Override
		boolean parse(String response) {
			// Any response counts as success; the result carries no data.
			return true;
		}
	}
}
