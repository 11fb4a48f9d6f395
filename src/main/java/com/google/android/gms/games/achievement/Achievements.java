/*
 * Achievement operations. load returns a pending result holding the achievements, while unlock,
 * increment and reveal return nothing, so callers get no status for them.
 */
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * The game's achievements.
 */
public interface Achievements {

	/**
	 * The result of loading the achievements.
	 */
	interface LoadAchievementsResult extends Result {

		AchievementBuffer getAchievements();
	}

	PendingResult<LoadAchievementsResult> load(GoogleApiClient apiClient, boolean forceReload);

	/** Unlocks the achievement; it goes to the server with the next upload. */
	void unlock(GoogleApiClient apiClient, String id);

	/** Adds steps to an incremental achievement; reaching its total unlocks it. */
	void increment(GoogleApiClient apiClient, String id, int numSteps);

	/** Reveals a hidden achievement. */
	void reveal(GoogleApiClient apiClient, String id);
}
