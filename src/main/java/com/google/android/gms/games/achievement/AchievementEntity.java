/*
 * Immutable achievement value. The constructor copies its arguments into final fields, each getter
 * returns one of them unchanged, and there are no setters. AchievementsImpl reads state, type and
 * steps from cached Achievement values to decide whether unlock, increment or reveal applies.
 */
package com.google.android.gms.games.achievement;

import com.google.android.gms.games.Player;

/**
 * An achievement as the server sends it or as the cache stores it. The player it belongs to is taken and not kept: nothing reads it.
 */
public class AchievementEntity implements Achievement {

	private final String achievementId;
	private final int type;
	private final String name;
	private final String description;
	private final String unlockedImageUrl;
	private final String revealedImageUrl;
	/**
	 * Meaningful for incremental achievements; AchievementsImpl caps increments at this value.
	 */
	private final int totalSteps;
	private final int state;
	private final int currentSteps;
	private final long lastUpdatedTimestamp;
	private final long xpValue;

	/**
	 * versionCode is accepted without being stored. Values are kept as given, so a state outside 0
	 * to 2, or currentSteps above totalSteps, is stored as is.
	 */
	public AchievementEntity(int versionCode, String achievementId, int type, String name,
			String description, String unlockedImageUrl, String revealedImageUrl, int totalSteps,
			Player player, int state, int currentSteps, long lastUpdatedTimestamp, long xpValue) {
		this.achievementId = achievementId;
		this.type = type;
		this.name = name;
		this.description = description;
		this.unlockedImageUrl = unlockedImageUrl;
		this.revealedImageUrl = revealedImageUrl;
		this.totalSteps = totalSteps;
		this.state = state;
		this.currentSteps = currentSteps;
		this.lastUpdatedTimestamp = lastUpdatedTimestamp;
		this.xpValue = xpValue;
	}

	@Override
	public String getAchievementId() {
		return achievementId;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getUnlockedImageUrl() {
		return unlockedImageUrl;
	}

	@Override
	public String getRevealedImageUrl() {
		return revealedImageUrl;
	}

	@Override
	public int getTotalSteps() {
		return totalSteps;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public int getCurrentSteps() {
		return currentSteps;
	}

	@Override
	public long getLastUpdatedTimestamp() {
		return lastUpdatedTimestamp;
	}

	@Override
	public long getXpValue() {
		return xpValue;
	}
}
