/*
 * Settings object assembled by the nested Builder and passed to the room create and join calls.
 * builder(listener) fixes the RoomUpdateListener. The setters fill in the rest in any order and
 * return the builder for chaining. build copies the builder's current values into a new
 * RoomConfig. Later builder changes do not reach an already built config's invited-player array,
 * but the criteria Bundle is shared by reference.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

/**
 * What a game asks for when it creates or joins a room: the listeners, the players to invite or
 * the invitation to accept, and the auto-match criteria. Built with builder(listener).
 */
public final class RoomConfig {

	private final RoomUpdateListener roomUpdateListener;
	private final RoomStatusUpdateListener roomStatusUpdateListener;
	private final RealTimeMessageReceivedListener messageReceivedListener;
	private final String invitationId;
	private final String[] invitedPlayerIds;
	private final int variant;
	private final Bundle autoMatchCriteria;

	private RoomConfig(Builder builder) {
		this.roomUpdateListener = builder.roomUpdateListener;
		this.roomStatusUpdateListener = builder.roomStatusUpdateListener;
		this.messageReceivedListener = builder.messageReceivedListener;
		this.invitationId = builder.invitationId;
		// Copies the builder's list into a fresh array, so a later addPlayersToInvite on the same
		// builder does not change this config; with no players added the array is empty, not null.
		this.invitedPlayerIds = builder.invitedPlayerIds.toArray(new String[0]);
		this.variant = builder.variant;
		this.autoMatchCriteria = builder.autoMatchCriteria;
	}

	/**
	 * The RoomUpdateListener is the one setting every config receives, so it is taken here rather
	 * than by a setter; null is not rejected.
	 */
	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(listener);
	}

	/**
	 * The criteria Bundle for setAutoMatchCriteria: "min_automatch_players" and
	 * "max_automatch_players" as ints, "exclusive_bit_mask" as a long.
	 */
	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers,
			long exclusiveBitMask) {
		// Example: createAutoMatchCriteria(1, 3, 0) gives a Bundle with min 1, max 3 and mask 0.
		// The values are not checked, so a min greater than the max passes through unchanged.
		Bundle criteria = new Bundle();
		criteria.putInt("min_automatch_players", minAutoMatchPlayers);
		criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
		criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
		return criteria;
	}

	public RoomUpdateListener getRoomUpdateListener() {
		return roomUpdateListener;
	}

	public RoomStatusUpdateListener getRoomStatusUpdateListener() {
		return roomStatusUpdateListener;
	}

	public RealTimeMessageReceivedListener getMessageReceivedListener() {
		return messageReceivedListener;
	}

	/** The invitation to accept when joining; null unless set, and join needs it set. */
	public String getInvitationId() {
		return invitationId;
	}

	public String[] getInvitedPlayerIds() {
		// Returns the config's own array, so a caller that writes into it changes the config.
		return invitedPlayerIds;
	}

	/** The game variant; -1 unless set. */
	public int getVariant() {
		return variant;
	}

	/** The auto-match criteria, or null for none. */
	public Bundle getAutoMatchCriteria() {
		return autoMatchCriteria;
	}

	/**
	 * Collects the settings of a RoomConfig.
	 */
	public static final class Builder {

		private final RoomUpdateListener roomUpdateListener;
		private RoomStatusUpdateListener roomStatusUpdateListener;
		private RealTimeMessageReceivedListener messageReceivedListener;
		private String invitationId;
		private final ArrayList<String> invitedPlayerIds = new ArrayList<String>();
		private int variant = -1;
		private Bundle autoMatchCriteria;

		private Builder(RoomUpdateListener listener) {
			this.roomUpdateListener = listener;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			this.roomStatusUpdateListener = listener;
			return this;
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			this.messageReceivedListener = listener;
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			this.invitationId = invitationId;
			return this;
		}

		/**
		 * Appends rather than replaces: calling it with "a" and then "b", or with "a" twice, keeps
		 * both entries in order, duplicates included. Passing a null array throws
		 * NullPointerException from Collections.addAll.
		 */
		public Builder addPlayersToInvite(String... playerIds) {
			Collections.addAll(invitedPlayerIds, playerIds);
			return this;
		}

		public Builder setVariant(int variant) {
			this.variant = variant;
			return this;
		}

		/**
		 * Stores the Bundle itself, so later edits the caller makes to it show through
		 * getAutoMatchCriteria.
		 */
		public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
			this.autoMatchCriteria = autoMatchCriteria;
			return this;
		}

		/**
		 * Each call makes a separate config from the builder's state at that moment.
		 */
		public RoomConfig build() {
			return new RoomConfig(this);
		}
	}
}
