package com.google.android.gms.games.internal.api;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.VPraserUtils;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

/**
 * The signed-in player's achievements, loaded from the server; the parser keeps them in the cache.
 */
public final class AchievementsImpl implements Achievements {

	private static final String LOAD_ACHIEVEMENTS = "loadachievements";

	@Override
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient apiClient, boolean forceReload) {
		return new LoadImpl(apiClient).put("reqQuery", LOAD_ACHIEVEMENTS).send();
	}

	private static final class LoadImpl extends ApiRequest<LoadAchievementsResult>
			implements LoadAchievementsResult {

		private AchievementBuffer achievements;

		LoadImpl(GoogleApiClient apiClient) {
			super(apiClient, LOAD_ACHIEVEMENTS);
		}

		@Override
		boolean parse(String response) {
			achievements = VPraserUtils.getAchfromjson(response);
			return achievements != null;
		}

		@Override
		public AchievementBuffer getAchievements() {
			return achievements;
		}
	}
}
