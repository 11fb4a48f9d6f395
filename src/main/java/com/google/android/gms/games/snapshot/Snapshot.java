/*
 * Pairs metadata with contents so each can be read separately.
 */
package com.google.android.gms.games.snapshot;

/**
 * A saved game: its metadata and its contents.
 */
public interface Snapshot {

	SnapshotMetadata getMetadata();

	SnapshotContents getSnapshotContents();
}
