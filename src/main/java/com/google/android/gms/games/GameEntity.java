/*
 * Holds one game's metadata in final fields. The constructor copies each argument into the field
 * of the same name, and each Game getter returns its field unchanged. There are no setters, so an
 * instance never changes once built and can be shared across threads. Nothing here validates the
 * values: nulls, negative counts and any string format are kept exactly as given.
 */
package com.google.android.gms.games;

/**
 * A game as the server sends it or as the cache stores it.
 */
public class GameEntity implements Game {

	private final String applicationId;
	private final String displayName;
	private final String primaryCategory;
	private final String secondaryCategory;
	private final String description;
	private final String developerName;
	private final String iconImageUrl;
	private final String hiResImageUrl;
	private final String featuredImageUrl;
	private final int achievementTotalCount;
	private final int leaderboardCount;
	private final boolean realTimeMultiplayerEnabled;
	private final boolean turnBasedMultiplayerEnabled;
	private final boolean snapshotsEnabled;
	private final boolean gamepadSupport;
	private final String themeColor;
	private final String connectedPlayer;

	/**
	 * versionCode is accepted but not stored. The other arguments are assigned in declaration
	 * order, so a caller that swaps two adjacent String arguments compiles fine and silently mixes
	 * up fields.
	 */
	public GameEntity(int versionCode,
			String applicationId,
			String displayName,
			String primaryCategory,
			String secondaryCategory,
			String description,
			String developerName,
			String iconImageUrl,
			String hiResImageUrl,
			String featuredImageUrl,
			int achievementTotalCount,
			int leaderboardCount,
			boolean realTimeMultiplayerEnabled,
			boolean turnBasedMultiplayerEnabled,
			boolean snapshotsEnabled,
			boolean gamepadSupport,
			String themeColor,
			String connectedPlayer) {
		this.applicationId = applicationId;
		this.displayName = displayName;
		this.primaryCategory = primaryCategory;
		this.secondaryCategory = secondaryCategory;
		this.description = description;
		this.developerName = developerName;
		this.iconImageUrl = iconImageUrl;
		this.hiResImageUrl = hiResImageUrl;
		this.featuredImageUrl = featuredImageUrl;
		// Both counts are stored as given; nothing checks that they are non-negative or match any
		// other data.
		this.achievementTotalCount = achievementTotalCount;
		this.leaderboardCount = leaderboardCount;
		this.realTimeMultiplayerEnabled = realTimeMultiplayerEnabled;
		this.turnBasedMultiplayerEnabled = turnBasedMultiplayerEnabled;
		this.snapshotsEnabled = snapshotsEnabled;
		this.gamepadSupport = gamepadSupport;
		// themeColor stays a plain string; it is never parsed or checked here.
		this.themeColor = themeColor;
		this.connectedPlayer = connectedPlayer;
	}

	/**
	 * Every getter below returns its stored field directly, with no defaults or fallbacks, so null
	 * inputs come back as null.
	 */
	@Override
	public String getApplicationId() {
		return applicationId;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getPrimaryCategory() {
		return primaryCategory;
	}

	@Override
	public String getSecondaryCategory() {
		return secondaryCategory;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getDeveloperName() {
		return developerName;
	}

	@Override
	public String getIconImageUrl() {
		return iconImageUrl;
	}

	@Override
	public String getHiResImageUrl() {
		return hiResImageUrl;
	}

	@Override
	public String getFeaturedImageUrl() {
		return featuredImageUrl;
	}

	@Override
	public int getAchievementTotalCount() {
		return achievementTotalCount;
	}

	@Override
	public int getLeaderboardCount() {
		return leaderboardCount;
	}

	@Override
	public boolean isRealTimeMultiplayerEnabled() {
		return realTimeMultiplayerEnabled;
	}

	@Override
	public boolean isTurnBasedMultiplayerEnabled() {
		return turnBasedMultiplayerEnabled;
	}

	@Override
	public boolean areSnapshotsEnabled() {
		return snapshotsEnabled;
	}

	@Override
	public boolean hasGamepadSupport() {
		return gamepadSupport;
	}

	@Override
	public String getThemeColor() {
		return themeColor;
	}

	@Override
	public String getConnectedPlayer() {
		return connectedPlayer;
	}
}
