/*
 * Read-only summary of one saved game, listed by Snapshots.load in a SnapshotMetadataBuffer
 * without its contents bytes.
 */
package com.google.android.gms.games.snapshot;

/**
 * What is known of a saved game without its contents.
 */
public interface SnapshotMetadata {

	String getSnapshotId();

	String getUniqueName();

	String getCoverImageUrl();

	float getCoverImageAspectRatio();

	String getTitle();

	String getDescription();

	long getLastModifiedTimestamp();

	long getPlayedTime();

	long getProgressValue();
}
