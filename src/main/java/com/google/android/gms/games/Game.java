/*
 * Read-only view of one game's metadata: ids, names, categories, image addresses, achievement and
 * leaderboard counts, and flags for multiplayer, snapshots and gamepads. GameEntity is the shown
 * implementation.
 */
package com.google.android.gms.games;

/**
 * A game's metadata, with the player that is connected to it on this device.
 */
public interface Game {

	String getApplicationId();

	String getDisplayName();

	String getPrimaryCategory();

	String getSecondaryCategory();

	String getDescription();

	String getDeveloperName();

	String getIconImageUrl();

	String getHiResImageUrl();

	String getFeaturedImageUrl();

	int getAchievementTotalCount();

	int getLeaderboardCount();

	boolean isRealTimeMultiplayerEnabled();

	boolean isTurnBasedMultiplayerEnabled();

	boolean areSnapshotsEnabled();

	boolean hasGamepadSupport();

	String getThemeColor();

	String getConnectedPlayer();
}
