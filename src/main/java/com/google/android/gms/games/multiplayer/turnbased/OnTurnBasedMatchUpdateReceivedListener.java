/*
 * Gets the full match on an update but only its id on removal.
 */
package com.google.android.gms.games.multiplayer.turnbased;

/**
 * Told when a turn-based match is updated or removed.
 */
public interface OnTurnBasedMatchUpdateReceivedListener {

	void onTurnBasedMatchReceived(TurnBasedMatch match);

	void onTurnBasedMatchRemoved(String matchId);
}
