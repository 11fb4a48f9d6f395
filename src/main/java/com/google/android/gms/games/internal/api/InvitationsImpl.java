package com.google.android.gms.games.internal.api;

import com.google.android.gms.common.VGamesService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClientImpl;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;

/**
 * Hands the game's invitation listener to the client's bound VGamesService, which calls it for
 * each invitation pushed to the signed-in player; with none registered it posts a notification.
 */
public final class InvitationsImpl implements Invitations {

	private OnInvitationReceivedListener registered;

	@Override
	public void registerInvitationListener(GoogleApiClient apiClient,
			OnInvitationReceivedListener listener) {
		VGamesService service = ((GoogleApiClientImpl) apiClient).getGamesService();
		if (service != null) {
			service.setInvitationListener(listener);
			registered = listener;
		}
	}

	@Override
	public void unregisterInvitationListener(GoogleApiClient apiClient) {
		VGamesService service = ((GoogleApiClientImpl) apiClient).getGamesService();
		if (service != null) {
			service.unregisterInvitationListener(registered);
		}
		registered = null;
	}
}
