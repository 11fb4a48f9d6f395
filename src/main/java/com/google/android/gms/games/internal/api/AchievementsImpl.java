/*
 * Only load reaches the server directly, as an ApiRequest whose parse keeps the AchievementBuffer.
 * Unlock, increment and reveal never wait on the server. Each one finds the achievement with
 * cached and returns silently when it is missing or not in a state the operation accepts.
 * Otherwise it calls change, which writes the queued row and the cache row under one shared time
 * stamp. Uploads are attempted only through a connected GoogleApiClientImpl.
 */
package com.google.android.gms.games.internal.api;

import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.common.VSqliteHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClientImpl;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.VPraserUtils;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.HashMap;

/**
 * The signed-in player's achievements, loaded from the server; the parser keeps them in the cache.
 * Unlock, increment and reveal act on an achievement the cache knows: they change it there, queue
 * the change in the pending table (achtype 0 with state 0 is an unlock, with state 1 a reveal;
 * achtype 1 adds steps), show the toast, and upload the queue at once when the client is connected,
 * else at the next connect.
 */
public final class AchievementsImpl implements Achievements {

	private static final String LOAD_ACHIEVEMENTS = "loadachievements";

	/** Last time stamp given to a queued change: each change gets a later one than the last. */
	private static long lastStamp;

	@Override
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient apiClient, boolean forceReload) {
		// forceReload is not used: every call sends the same loadachievements request.
		return new LoadImpl(apiClient).put("reqQuery", LOAD_ACHIEVEMENTS).send();
	}

	@Override
	public void unlock(GoogleApiClient apiClient, String id) {
		Achievement ach = cached(id);
		// An unknown id, or an achievement already unlocked (state 0), is ignored, so repeated
		// unlocks queue nothing and show no second toast.
		if (ach == null || ach.getState() == 0) {
			return;
		}
		VGameUtils.showUnlockedToast(id, "unlockach");
		// Queues achtype 0 with state 0 and caches state 0. An incremental achievement is marked
		// complete with its steps set to the total, so 3 of 10 becomes 10 of 10; a standard one
		// keeps its steps.
		change(apiClient, ach, 0, 0, 0, ach.getType() == 1 ? ach.getTotalSteps() : ach.getCurrentSteps());
	}

	@Override
	public void increment(GoogleApiClient apiClient, String id, int numSteps) {
		Achievement ach = cached(id);
		// Only incremental (type 1), not yet unlocked achievements change, and only for a positive
		// step count; zero or negative steps do nothing.
		if (ach == null || ach.getType() != 1 || ach.getState() == 0 || numSteps <= 0) {
			return;
		}
		// Caps at the total: 8 of 10 plus 5 gives 10, not 13.
		int steps = Math.min(ach.getTotalSteps(), ach.getCurrentSteps() + numSteps);
		// Reaching the total caches state 0 (unlocked); otherwise the state stays 1. In the 8 of
		// 10 example, the queued step value is the capped difference, 2.
		change(apiClient, ach, 1, 1, steps >= ach.getTotalSteps() ? 0 : 1, steps);
		VGameUtils.showUnlockedToast(id, "incach");
	}

	@Override
	public void reveal(GoogleApiClient apiClient, String id) {
		Achievement ach = cached(id);
		// Only hidden achievements (state 2) are revealed; revealed or unlocked ones are left
		// alone.
		if (ach == null || ach.getState() != 2) {
			return;
		}
		// Queues achtype 0 with state 1 and caches state 1, keeping the current steps.
		change(apiClient, ach, 0, 1, 1, ach.getCurrentSteps());
	}

	/** The cached achievement with this id (case ignored, as the toast looks it up), or null. */
	private static Achievement cached(String id) {
		// A missing store or a null id yields null, which makes every caller return without a
		// change.
		VSqliteHelper db = VGameUtils.getSqliteInstance();
		if (db == null || id == null) {
			return null;
		}
		// Scans all cached achievements on each call; if ids repeat when case is ignored, the
		// first match wins.
		for (Achievement ach : db.getAllAchievements()) {
			if (ach.getAchievementId().equalsIgnoreCase(id)) {
				return ach;
			}
		}
		return null;
	}

	private static synchronized long stamp() {
		// Synchronized, so concurrent changes get distinct, increasing stamps. If two calls land
		// in the same millisecond, 1000, the second gets 1001. A clock that steps back still
		// yields lastStamp + 1.
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return lastStamp;
	}

	/**
	 * Queues the change (pendingType/pendingState, with the steps added for an increment), writes
	 * the achievement's new state and steps to the cache, and uploads if connected.
	 */
	private static void change(GoogleApiClient apiClient, Achievement ach, int pendingType,
			int pendingState, int newState, int newSteps) {
		// Callers reach here only after cached found the achievement, which required a non-null
		// store.
		VSqliteHelper db = VGameUtils.getSqliteInstance();
		// One stamp shared by the queued row and the cache row ties the two writes together.
		String ts = "" + stamp();

		HashMap<String, String> pending = new HashMap<String, String>();
		pending.put("achievementId", ach.getAchievementId());
		// ach still holds the values read before this change, so the delta is taken against the
		// old count: going from 3 to 7 steps queues 4.
		pending.put("stepvalue", "" + (pendingType == 1 ? newSteps - ach.getCurrentSteps() : 0));
		pending.put("timestamp", ts);
		pending.put("achtype", "" + pendingType);
		pending.put("achstate", "" + pendingState);
		db.recordpendingAchievement(pending);

		HashMap<String, String> cache = new HashMap<String, String>();
		cache.put("achievementId", ach.getAchievementId());
		cache.put("achState", "" + newState);
		cache.put("currentSteps", "" + newSteps);
		cache.put("timestamp", ts);
		// updateKey rewrites the cached state, steps and stamp for this id, so the next cached
		// lookup sees the new state and blocks repeats.
		db.updateKey(cache);

		// The instanceof check also keeps any other client type from failing the cast; in that
		// case the change stays queued.
		if (apiClient instanceof GoogleApiClientImpl && apiClient.isConnected()) {
			((GoogleApiClientImpl) apiClient).uploadPendingTransactions();
		}
	}

	/**
	 * Serves as both the request and its result, so getAchievements is read from the same object
	 * the callback receives.
	 */
	private static final class LoadImpl extends ApiRequest<LoadAchievementsResult>
			implements LoadAchievementsResult {

		private AchievementBuffer achievements;

		LoadImpl(GoogleApiClient apiClient) {
			super(apiClient, LOAD_ACHIEVEMENTS);
		}

		@Override
		boolean parse(String response) {
			// A null buffer from the parser turns a server success into status 6 in ApiRequest.
			achievements = VPraserUtils.getAchfromjson(response);
			return achievements != null;
		}

		@Override
		public AchievementBuffer getAchievements() {
			return achievements;
		}
	}
}
