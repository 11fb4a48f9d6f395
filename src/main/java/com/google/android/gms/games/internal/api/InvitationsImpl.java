/*
 * loadInvitations sends a loadinvitations request and returns the parsed InvitationBuffer as its
 * result. The listener methods instead pass a listener to the client's games service. Both
 * listener methods cast the client to GoogleApiClientImpl and do nothing while its service is
 * null.
 */
package com.google.android.gms.games.internal.api;

import com.google.android.gms.common.VGamesService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClientImpl;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.VPraserUtils;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;

/**
 * The signed-in player's invitations, loaded from the server.
 */
public final class InvitationsImpl implements Invitations {

	private static final String LOAD_INVITATIONS = "loadinvitations";

	@Override
	public PendingResult<LoadInvitationsResult> loadInvitations(GoogleApiClient apiClient) {
		// The request carries only reqQuery; the returned object also serves as the result.
		return new LoadImpl(apiClient).put("reqQuery", LOAD_INVITATIONS).send();
	}

	// Pushed ones go to the listener instead of a notification (VGamesService).
	@Override
	public void registerInvitationListener(GoogleApiClient apiClient,
			OnInvitationReceivedListener listener) {
		// The cast throws ClassCastException for any other client type; a null service makes
		// registration a silent no-op.
		VGamesService service = ((GoogleApiClientImpl) apiClient).getGamesService();
		if (service != null) {
			service.setInvitationListener(listener);
		}
	}

	@Override
	public void unregisterInvitationListener(GoogleApiClient apiClient,
			OnInvitationReceivedListener listener) {
		VGamesService service = ((GoogleApiClientImpl) apiClient).getGamesService();
		if (service != null) {
			// The listener is passed through as given; matching it to an earlier registration is
			// left to the service.
			service.unregisterInvitationListener(listener);
		}
	}

	private static final class LoadImpl extends ApiRequest<LoadInvitationsResult>
			implements LoadInvitationsResult {

		private InvitationBuffer invitations;

		LoadImpl(GoogleApiClient apiClient) {
			super(apiClient, LOAD_INVITATIONS);
		}

		@Override
		boolean parse(String response) {
			// A null buffer makes the request end with status 6 instead of 0.
			invitations = VPraserUtils.getInvitationsfromresponse(response);
			return invitations != null;
		}

		@Override
		public InvitationBuffer getInvitations() {
			// Null until parse succeeds, and it stays null after a failed request.
			return invitations;
		}
	}
}
