/*
 * Holds the metadata and contents objects it is given and returns them unchanged; neither is
 * checked for null, so either getter may return null.
 */
package com.google.android.gms.games.snapshot;

/**
 * A saved game as the server sends it.
 */
public class SnapshotEntity implements Snapshot {

	private final SnapshotMetadata metadata;
	private final SnapshotContents snapshotContents;

	public SnapshotEntity(SnapshotMetadata metadata, SnapshotContents snapshotContents) {
		this.metadata = metadata;
		this.snapshotContents = snapshotContents;
	}

	@Override
	public SnapshotMetadata getMetadata() {
		return metadata;
	}

	@Override
	public SnapshotContents getSnapshotContents() {
		return snapshotContents;
	}
}
