/*
 * Read-only view of a match. getTurnStatus returns one of the four MATCH_TURN_STATUS values, the
 * same codes a caller passes in matchTurnStatuses to the inbox loads. getStatus is a separate
 * code.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Parcelable;

import com.google.android.gms.games.Game;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/**
 * A turn-based match. toString() gives back the JSON it was read from.
 */
public interface TurnBasedMatch extends Parcelable {

	int MATCH_TURN_STATUS_INVITED = 0;

	int MATCH_TURN_STATUS_MY_TURN = 1;

	int MATCH_TURN_STATUS_THEIR_TURN = 2;

	int MATCH_TURN_STATUS_COMPLETE = 3;

	String getMatchId();

	Game getGame();

	String getCreatorId();

	long getCreationTimestamp();

	String getPendingParticipantId();

	int getStatus();

	int getTurnStatus();

	int getVersion();

	ArrayList<Participant> getParticipants();

	/** The participant with this id (compared ignoring case), or null. */
	Participant getParticipant(String participantId);

	/** True for a completed match that has no rematch yet. */
	boolean canRematch();
}
