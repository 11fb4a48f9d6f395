/*
 * Gives a saved game's whole contents as a single byte array.
 */
package com.google.android.gms.games.snapshot;

/**
 * The bytes of a saved game.
 */
public interface SnapshotContents {

	byte[] readFully();
}
