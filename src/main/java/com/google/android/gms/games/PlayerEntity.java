/*
 * Immutable player value that can be written to, and rebuilt from, a Parcel. writeToParcel emits
 * the eight kept fields in a fixed order. CREATOR reads them back through the private Parcel
 * constructor in that same order, so the two must always change together.
 */
package com.google.android.gms.games;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A player as the server sends it. The retrieval time, title and level are taken and not kept:
 * nothing reads them.
 */
public class PlayerEntity implements Player {

	private final String playerId;
	private final String displayName;
	private final String iconImageUrl;
	private final String hiResImageUrl;
	private final long lastPlayedWithTimestamp;
	private final String name;
	private final String bannerImageLandscapeUrl;
	private final String bannerImagePortraitUrl;

	/**
	 * versionCode is also accepted without being stored.
	 */
	public PlayerEntity(int versionCode, String playerId, String displayName,
			String iconImageUrl, String hiResImageUrl, long retrievedTimestamp,
			long lastPlayedWithTimestamp, String title, String name, Object levelInfo,
			String bannerImageLandscapeUrl, String bannerImagePortraitUrl) {
		this.playerId = playerId;
		this.displayName = displayName;
		this.iconImageUrl = iconImageUrl;
		this.hiResImageUrl = hiResImageUrl;
		this.lastPlayedWithTimestamp = lastPlayedWithTimestamp;
		this.name = name;
		this.bannerImageLandscapeUrl = bannerImageLandscapeUrl;
		this.bannerImagePortraitUrl = bannerImagePortraitUrl;
	}

	/**
	 * Reads values in writeToParcel's order: four strings, the long, then name and the two banner
	 * strings. Java evaluates arguments left to right, so the reads happen in that order. The
	 * unstored arguments receive 1, 0 and null.
	 */
	private PlayerEntity(Parcel in) {
		this(1, in.readString(), in.readString(), in.readString(), in.readString(), 0,
				in.readLong(), null, in.readString(), null, in.readString(), in.readString());
	}

	@Override
	public String getPlayerId() {
		return playerId;
	}

	@Override
	public String getDisplayName() {
		return displayName;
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
	public long getLastPlayedWithTimestamp() {
		return lastPlayedWithTimestamp;
	}

	@Override
	public String getBannerImageLandscapeUrl() {
		return bannerImageLandscapeUrl;
	}

	@Override
	public String getBannerImagePortraitUrl() {
		return bannerImagePortraitUrl;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		// 0 tells the framework that no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(playerId);
		dest.writeString(displayName);
		dest.writeString(iconImageUrl);
		dest.writeString(hiResImageUrl);
		// The timestamp is the only long. It sits fifth, after hiResImageUrl and before name, and
		// the reader expects it in exactly that position.
		dest.writeLong(lastPlayedWithTimestamp);
		dest.writeString(name);
		dest.writeString(bannerImageLandscapeUrl);
		dest.writeString(bannerImagePortraitUrl);
	}

	/**
	 * Required by the Parcelable contract: the framework looks up this public static field by name
	 * to rebuild instances.
	 */
	public static final Parcelable.Creator<PlayerEntity> CREATOR = new Parcelable.Creator<PlayerEntity>() {
		@Override
		public PlayerEntity createFromParcel(Parcel in) {
			return new PlayerEntity(in);
		}

		@Override
		public PlayerEntity[] newArray(int size) {
			// The array slots start as null; the caller fills them.
			return new PlayerEntity[size];
		}
	};
}
