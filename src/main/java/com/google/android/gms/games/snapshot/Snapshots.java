/*
 * Offers one asynchronous call, completed through a PendingResult, whose result lists the saved
 * games' metadata without their contents.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * The player's saved games.
 */
public interface Snapshots {

	/**
	 * The result of loading the saved games.
	 */
	interface LoadSnapshotsResult extends Result {

		SnapshotMetadataBuffer getSnapshots();
	}

	PendingResult<LoadSnapshotsResult> load(GoogleApiClient apiClient, boolean forceReload);
}
