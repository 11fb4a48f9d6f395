/*
 * Read-only view of one achievement with the player's progress. The step values matter only for
 * the incremental type.
 */
package com.google.android.gms.games.achievement;

/**
 * An achievement of the game with the player's progress: state 0 unlocked, 1 revealed, 2 hidden; type 0 standard, 1 incremental.
 */
public interface Achievement {

	String getAchievementId();

	int getType();

	String getName();

	String getDescription();

	String getUnlockedImageUrl();

	String getRevealedImageUrl();

	int getTotalSteps();

	int getState();

	int getCurrentSteps();

	long getLastUpdatedTimestamp();

	long getXpValue();
}
