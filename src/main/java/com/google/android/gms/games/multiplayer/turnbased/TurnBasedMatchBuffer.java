/*
 * Hands a list of matches to the data-buffer base class; LoadMatchesResponse uses one per
 * turn-status group.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.ArrayList;

/**
 * A list of turn-based matches.
 */
public final class TurnBasedMatchBuffer extends AbstractDataBuffer<TurnBasedMatch> {

	public TurnBasedMatchBuffer(ArrayList<TurnBasedMatch> matches) {
		super(matches);
	}
}
