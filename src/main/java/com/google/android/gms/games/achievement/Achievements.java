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
}
