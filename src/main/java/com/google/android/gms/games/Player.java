/*
 * Read-only view of one player. It is Parcelable so it can be written into a Parcel; getName and
 * getDisplayName are separate values.
 */
package com.google.android.gms.games;

import android.os.Parcelable;

/**
 * A player of the game services: the signed-in player, a friend or a search result.
 */
public interface Player extends Parcelable {

	String getPlayerId();

	String getDisplayName();

	String getIconImageUrl();

	String getHiResImageUrl();

	long getLastPlayedWithTimestamp();

	String getBannerImageLandscapeUrl();

	String getBannerImagePortraitUrl();

	String getName();
}
