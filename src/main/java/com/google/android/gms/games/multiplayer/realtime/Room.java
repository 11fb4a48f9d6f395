/*
 * Read-only view of a room that the update listeners receive; participants can be had as objects,
 * as ids, or one at a time by id.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/**
 * A real-time room and the participants in it.
 */
public interface Room extends Parcelable {

	String getRoomId();

	ArrayList<Participant> getParticipants();

	ArrayList<String> getParticipantIds();

	/** The participant with this id (compared ignoring case), or null. */
	Participant getParticipant(String participantId);
}
