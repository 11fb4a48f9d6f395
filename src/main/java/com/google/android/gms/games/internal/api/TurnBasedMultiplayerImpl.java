package com.google.android.gms.games.internal.api;

import com.google.android.gms.common.VGamesService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClientImpl;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

/**
 * Hands the game's match-update listener to the client's bound VGamesService, which calls it for
 * each turn-based match pushed to the signed-in player; with none registered it posts a
 * notification.
 */
public final class TurnBasedMultiplayerImpl implements TurnBasedMultiplayer {

	private OnTurnBasedMatchUpdateReceivedListener registered;

	@Override
	public void registerMatchUpdateListener(GoogleApiClient apiClient,
			OnTurnBasedMatchUpdateReceivedListener listener) {
		VGamesService service = ((GoogleApiClientImpl) apiClient).getGamesService();
		if (service != null) {
			service.setMatchUpdateListener(listener);
			registered = listener;
		}
	}

	@Override
	public void unregisterMatchUpdateListener(GoogleApiClient apiClient) {
		VGamesService service = ((GoogleApiClientImpl) apiClient).getGamesService();
		if (service != null) {
			service.unregisterMatchUpdateListener(registered);
		}
		registered = null;
	}
}
