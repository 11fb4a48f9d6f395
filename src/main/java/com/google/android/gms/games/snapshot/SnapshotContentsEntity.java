/*
 * Returns the array it was built with as it is, so no copy is made and null stays null.
 */
package com.google.android.gms.games.snapshot;

/**
 * The bytes of a saved game as the server sends them.
 */
public class SnapshotContentsEntity implements SnapshotContents {

	private final byte[] contents;

	public SnapshotContentsEntity(byte[] contents) {
		this.contents = contents;
	}

	@Override
	public byte[] readFully() {
		return contents;
	}
}
