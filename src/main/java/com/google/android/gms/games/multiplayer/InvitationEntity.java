/*
 * Holds one parsed invitation and gives it out through the Invitation getters. Values arrive
 * already parsed through the constructor. The object is rebuilt from text only when it comes out
 * of a parcel, where CREATOR hands the stored json to VPraserUtils.getInvitation. Because that
 * text is all the parcel carries, an instance whose json is null or does not parse comes back from
 * a parcel as null.
 */
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.VPraserUtils;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.GameEntity;

import org.json.JSONObject;

/**
 * An invitation as the server sends it. It keeps the raw JSON it was built from: toString()
 * returns it, and a parcel carries only that JSON, which is parsed again on the other side.
 * The version code, the always-null seventh argument, the variant and the open auto-match slots
 * are taken and not kept: nothing reads them.
 */
public class InvitationEntity implements Invitation {

	private final GameEntity game;
	private final String invitationId;
	private final long creationTimestamp;
	private final int invitationType;
	private final ParticipantEntity inviter;
	private final String json;

	public InvitationEntity(int versionCode, GameEntity game, String invitationId,
			long creationTimestamp, int invitationType, ParticipantEntity inviter,
			Object unused, int variant, int availableAutoMatchSlots, String json) {
		this.game = game;
		this.invitationId = invitationId;
		this.creationTimestamp = creationTimestamp;
		this.invitationType = invitationType;
		this.inviter = inviter;
		this.json = json;
	}

	@Override
	public String getInvitationId() {
		return invitationId;
	}

	@Override
	public int getInvitationType() {
		return invitationType;
	}

	@Override
	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	@Override
	public Game getGame() {
		return game;
	}

	@Override
	public Participant getInviter() {
		return inviter;
	}

	@Override
	public String toString() {
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the JSON goes into the parcel and CREATOR rebuilds every field from it, so the
		// parsed fields and the json must describe the same invitation or the copy will differ
		// from the original.
		dest.writeString(json);
	}

	/** Re-parses the JSON; gives null when it does not parse. */
	public static final Parcelable.Creator<InvitationEntity> CREATOR = new Parcelable.Creator<InvitationEntity>() {
		@Override
		public InvitationEntity createFromParcel(Parcel in) {
			try {
				// The second argument to getInvitation is null here. Any exception thrown while
				// parsing is printed and turned into a null result, so whoever reads invitations
				// from a parcel must allow null.
				return VPraserUtils.getInvitation(new JSONObject(in.readString()), null);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public InvitationEntity[] newArray(int size) {
			return new InvitationEntity[size];
		}
	};
}
