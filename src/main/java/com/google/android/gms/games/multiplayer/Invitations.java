/*
 * Declares how a game reaches the signed-in player's invitations. A one-off load completes through
 * a PendingResult whose LoadInvitationsResult carries an InvitationBuffer. A listener can be
 * registered and later unregistered to hear of invitations as they arrive or are removed.
 */
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * The invitations the signed-in player has received.
 */
public interface Invitations {

	/**
	 * The result of loading the invitations.
	 */
	interface LoadInvitationsResult extends Result {

		InvitationBuffer getInvitations();
	}

	PendingResult<LoadInvitationsResult> loadInvitations(GoogleApiClient apiClient);

	void registerInvitationListener(GoogleApiClient apiClient,
			OnInvitationReceivedListener listener);

	void unregisterInvitationListener(GoogleApiClient apiClient,
			OnInvitationReceivedListener listener);
}
