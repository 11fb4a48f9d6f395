/*
 * Read-only view of one participant; getStatus returns the code described above, and getResult
 * carries a turn-based outcome when one exists.
 */
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

/**
 * A player taking part in a room or a match. The status codes run from 0 (not invited yet)
 * to 6; 2 means joined.
 */
public interface Participant {

	String getParticipantId();

	int getStatus();

	Player getPlayer();

	String getDisplayName();

	String getIconImageUrl();

	ParticipantResult getResult();
}
