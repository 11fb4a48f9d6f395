/*
 * Keeps a saved game's metadata as plain final fields, filled once by the constructor and returned
 * unchanged by the getters, with no checks or conversions.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.games.Game;
import com.google.android.gms.games.Player;

/**
 * A saved game's metadata as the server sends it. The game, the player and the pending-change flag
 * are taken and not kept: nothing reads them.
 */
public class SnapshotMetadataEntity implements SnapshotMetadata {

	private final String snapshotId;
	private final String coverImageUrl;
	private final float coverImageAspectRatio;
	private final String uniqueName;
	private final String title;
	private final String description;
	private final long lastModifiedTimestamp;
	private final long playedTime;
	private final long progressValue;

	/**
	 * The arguments come in a fixed positional order that differs from the getter order
	 * (snapshotId, coverImageUrl, aspect ratio, then uniqueName), so swapping two adjacent String
	 * arguments would compile and silently put values in the wrong fields.
	 */
	public SnapshotMetadataEntity(Game game, Player owner, String snapshotId, String coverImageUrl,
			float coverImageAspectRatio, String uniqueName, String title, String description,
			long lastModifiedTimestamp, long playedTime, boolean changePending, long progressValue) {
		this.snapshotId = snapshotId;
		this.coverImageUrl = coverImageUrl;
		// Stored as given; the constructor does not work out the ratio from any image, so 0 or any
		// other value passes through.
		this.coverImageAspectRatio = coverImageAspectRatio;
		this.uniqueName = uniqueName;
		this.title = title;
		this.description = description;
		// Timestamps and counts are kept as the caller gives them, with no unit conversion.
		this.lastModifiedTimestamp = lastModifiedTimestamp;
		this.playedTime = playedTime;
		this.progressValue = progressValue;
	}

	@Override
	public String getSnapshotId() {
		return snapshotId;
	}

	@Override
	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	@Override
	public float getCoverImageAspectRatio() {
		return coverImageAspectRatio;
	}

	@Override
	public String getUniqueName() {
		return uniqueName;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public long getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}

	@Override
	public long getPlayedTime() {
		return playedTime;
	}

	@Override
	public long getProgressValue() {
		return progressValue;
	}
}
