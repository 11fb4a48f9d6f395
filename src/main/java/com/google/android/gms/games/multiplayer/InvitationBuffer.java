/*
 * Passes the given list straight to the data-buffer base class; LoadInvitationsResult and
 * LoadMatchesResponse hand invitations out in this form.
 */
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.ArrayList;

/**
 * A list of invitations.
 */
public final class InvitationBuffer extends AbstractDataBuffer<Invitation> {

	public InvitationBuffer(ArrayList<Invitation> invitations) {
		super(invitations);
	}
}
