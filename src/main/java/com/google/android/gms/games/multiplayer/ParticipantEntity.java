/*
 * Stores a participant's id, status, player and optional result, and takes the display name and
 * icon from the player. Unlike the invitation and match entities, it is parcelled field by field.
 * writeToParcel and the private Parcel constructor must keep the same order (id, status, player,
 * result flag, result code), or reading will misalign.
 */
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerEntity;

/**
 * A participant as the server sends it. The name and icon are the player's. The version code and
 * the connected flag are taken and not kept: nothing reads them.
 */
public class ParticipantEntity implements Participant, Parcelable {

	private final String participantId;
	private final int status;
	private final PlayerEntity player;
	private final ParticipantResult result;

	public ParticipantEntity(int versionCode, String participantId, int status,
			PlayerEntity player, ParticipantResult result, boolean connectedToRoom) {
		this.participantId = participantId;
		this.status = status;
		this.player = player;
		this.result = result;
	}

	private ParticipantEntity(Parcel in) {
		this.participantId = in.readString();
		this.status = in.readInt();
		this.player = in.readParcelable(PlayerEntity.class.getClassLoader());
		// A flag of 1 means one more int, the result code, follows. The result is rebuilt with
		// this participant's id and placing 0, because only the code was written. Example: a
		// result of MATCH_RESULT_WIN writes 1 then 0, and reading gives a ParticipantResult whose
		// getResult is 0.
		this.result = in.readInt() != 0 ? new ParticipantResult(participantId, in.readInt(), 0) : null;
	}

	@Override
	public String getParticipantId() {
		return participantId;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public Player getPlayer() {
		return player;
	}

	@Override
	public String getDisplayName() {
		// Null when no player was given, as is getIconImageUrl, so callers cannot assume a name
		// exists.
		return player != null ? player.getDisplayName() : null;
	}

	@Override
	public String getIconImageUrl() {
		return player != null ? player.getIconImageUrl() : null;
	}

	@Override
	public ParticipantResult getResult() {
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(participantId);
		dest.writeInt(status);
		dest.writeParcelable(player, flags);
		dest.writeInt(result != null ? 1 : 0);
		if (result != null) {
			dest.writeInt(result.getResult());
		}
	}

	public static final Parcelable.Creator<ParticipantEntity> CREATOR = new Parcelable.Creator<ParticipantEntity>() {
		@Override
		public ParticipantEntity createFromParcel(Parcel in) {
			return new ParticipantEntity(in);
		}

		@Override
		public ParticipantEntity[] newArray(int size) {
			return new ParticipantEntity[size];
		}
	};
}
