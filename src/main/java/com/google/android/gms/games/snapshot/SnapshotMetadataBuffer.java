/*
 * Passes the given metadata list to the data-buffer base class; LoadSnapshotsResult returns saved
 * games in this form.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.data.AbstractDataBuffer;


import java.util.ArrayList;

/**
 * A list of saved games' metadata.
 */
public final class SnapshotMetadataBuffer extends AbstractDataBuffer<SnapshotMetadata> {

	public SnapshotMetadataBuffer(ArrayList<SnapshotMetadata> items) {
		super(items);
	}
}
