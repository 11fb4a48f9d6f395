/*
 * Receives the whole invitation on arrival but only its id on removal.
 */
package com.google.android.gms.games.multiplayer;

/**
 * Told when an invitation arrives or is withdrawn.
 */
public interface OnInvitationReceivedListener {

	void onInvitationReceived(Invitation invitation);

	void onInvitationRemoved(String invitationId);
}
