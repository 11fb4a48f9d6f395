/*
 * Keeps a room's id and participant list and answers lookups over that list. It is parcelled field
 * by field: the id, then the typed participant list, with each entry written in
 * ParticipantEntity's own parcel format. The private Parcel constructor reads them back in the
 * same order.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantEntity;

import java.util.ArrayList;

/**
 * A room as the server sends it. The participant list may hold null entries (participants that
 * failed to parse); they are skipped by the lookups. Only the room id and the participants are
 * kept, and a parcel carries those: nothing reads the version code, creator, creation time,
 * status, description, variant, auto-match criteria or wait estimate.
 */
public class RoomEntity implements Room {

	private final String roomId;
	private final ArrayList<ParticipantEntity> participants;

	public RoomEntity(int versionCode, String roomId, String creatorId, long creationTimestamp,
			int status, String description, int variant, Bundle autoMatchCriteria,
			ArrayList<ParticipantEntity> participants, int autoMatchWaitEstimateSeconds) {
		this.roomId = roomId;
		// A null list becomes an empty one, so the getters and the lookup never meet a null list
		// from this constructor.
		this.participants = participants != null ? participants : new ArrayList<ParticipantEntity>();
	}

	private RoomEntity(Parcel in) {
		this.roomId = in.readString();
		// createTypedArrayList reads back exactly what writeTypedList wrote, null entries
		// included, and uses ParticipantEntity.CREATOR for the rest.
		this.participants = in.createTypedArrayList(ParticipantEntity.CREATOR);
	}

	@Override
	public String getRoomId() {
		return roomId;
	}

	@Override
	public ArrayList<Participant> getParticipants() {
		// A new list on each call, so callers may add or remove entries without touching the room;
		// the participant objects themselves are shared, and null entries are kept.
		return new ArrayList<Participant>(participants);
	}

	@Override
	public ArrayList<String> getParticipantIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (ParticipantEntity participant : participants) {
			if (participant != null) {
				ids.add(participant.getParticipantId());
			}
		}
		return ids;
	}

	@Override
	public Participant getParticipant(String participantId) {
		for (ParticipantEntity participant : participants) {
			if (participant != null && participant.getParticipantId() != null
					&& participant.getParticipantId().equalsIgnoreCase(participantId)) {
				return participant;
			}
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(roomId);
		dest.writeTypedList(participants);
	}

	public static final Parcelable.Creator<RoomEntity> CREATOR = new Parcelable.Creator<RoomEntity>() {
		@Override
		public RoomEntity createFromParcel(Parcel in) {
			return new RoomEntity(in);
		}

		@Override
		public RoomEntity[] newArray(int size) {
			return new RoomEntity[size];
		}
	};
}
