/*
 * Describes one received invitation by id, type, creation time, game and inviter; the type is one
 * of the two constants below, which tell real-time apart from turn-based.
 */
package com.google.android.gms.games.multiplayer;

import android.os.Parcelable;

import com.google.android.gms.games.Game;

/**
 * An invitation to a real-time room or a turn-based match. toString() gives back the JSON it was
 * read from.
 */
public interface Invitation extends Parcelable {

	int INVITATION_TYPE_REAL_TIME = 0;

	int INVITATION_TYPE_TURN_BASED = 1;

	String getInvitationId();

	int getInvitationType();

	long getCreationTimestamp();

	Game getGame();

	Participant getInviter();
}
