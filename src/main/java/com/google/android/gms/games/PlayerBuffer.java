/*
 * Typed AbstractDataBuffer of Player items; a null list gives an empty buffer with count 0.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.ArrayList;

/**
 * A list of players.
 */
public final class PlayerBuffer extends AbstractDataBuffer<Player> {

	public PlayerBuffer(ArrayList<Player> players) {
		super(players);
	}
}
