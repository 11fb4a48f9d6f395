/*
 * Loads the saved-game list by sending a snapshots query with the "load" action. LoadImpl.parse
 * gets the metadata buffer from the parser. For each entry it pairs that metadata with the content
 * at the same index of the response's snapshots.data array, then records the pair in the cache
 * tagged "open". The caller gets only the metadata buffer.
 */
package com.google.android.gms.games.internal.api;

import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.VPraserUtils;
import com.google.android.gms.games.snapshot.SnapshotEntity;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.Snapshots;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in player's saved games, loaded from the server; each one is kept in the cache.
 */
public final class SnapshotsImpl implements Snapshots {

	private static final String LOAD_SNAPSHOTS = "loadsnapshots";

	@Override
	public PendingResult<LoadSnapshotsResult> load(GoogleApiClient apiClient, boolean forceReload) {
		return new LoadImpl(apiClient).put("reqQuery", LOAD_SNAPSHOTS)
				.put("snapshots", VPraserUtils.createSnapshotsRequestQuery("load", null, null)).send();
	}

	private static final class LoadImpl extends ApiRequest<LoadSnapshotsResult>
			implements LoadSnapshotsResult {

		private SnapshotMetadataBuffer snapshots;

		LoadImpl(GoogleApiClient apiClient) {
			super(apiClient, LOAD_SNAPSHOTS);
		}

		@Override
		boolean parse(String response) throws Exception {
			snapshots = VPraserUtils.loadSnapshotBufferfromjson(response);
			// Entries are paired by index, so data needs at least as many rows as the buffer, in
			// the same order. A response without snapshots.data throws out of parse, even when the
			// buffer is null.
			JSONArray data = new JSONObject(response).getJSONObject("snapshots").getJSONArray("data");
			for (int i = 0; snapshots != null && i < snapshots.getCount(); i++) {
				// A row without "snapshotcontent" is recorded with content read from an empty
				// object.
				JSONObject content = data.getJSONObject(i).optJSONObject("snapshotcontent");
				VGameUtils.getSqliteInstance().recordSnapshotsData(new SnapshotEntity(snapshots.get(i),
						VPraserUtils.getSnapshotContentEntity(content != null ? content : new JSONObject())),
						"open");
			}
			return snapshots != null;
		}

		@Override
		public SnapshotMetadataBuffer getSnapshots() {
			return snapshots;
		}
	}
}
