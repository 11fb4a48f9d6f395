/*
 * Typed AbstractDataBuffer of Game items; a null list gives an empty buffer.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.ArrayList;

/**
 * A list of games.
 */
public final class GameBuffer extends AbstractDataBuffer<Game> {

	public GameBuffer(ArrayList<Game> games) {
		super(games);
	}
}
