/*
 * Groups what one inbox or by-status load returns into four buffers: invitations, my turn, their
 * turn and completed. It stores and returns exactly what the constructor was given, with no
 * copying or filtering. Which groups are present depends on the turn statuses the load asked for.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.games.multiplayer.InvitationBuffer;

/**
 * The inbox: invitations, and matches grouped by whose turn it is. Any group may be null.
 */
public final class LoadMatchesResponse {

	private final InvitationBuffer invitations;
	private final TurnBasedMatchBuffer myTurnMatches;
	private final TurnBasedMatchBuffer theirTurnMatches;
	private final TurnBasedMatchBuffer completedMatches;

	public LoadMatchesResponse(InvitationBuffer invitations, TurnBasedMatchBuffer myTurnMatches,
			TurnBasedMatchBuffer theirTurnMatches, TurnBasedMatchBuffer completedMatches) {
		this.invitations = invitations;
		this.myTurnMatches = myTurnMatches;
		this.theirTurnMatches = theirTurnMatches;
		this.completedMatches = completedMatches;
	}

	public InvitationBuffer getInvitations() {
		return invitations;
	}

	public TurnBasedMatchBuffer getMyTurnMatches() {
		return myTurnMatches;
	}

	public TurnBasedMatchBuffer getTheirTurnMatches() {
		return theirTurnMatches;
	}

	public TurnBasedMatchBuffer getCompletedMatches() {
		return completedMatches;
	}
}
