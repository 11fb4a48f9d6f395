/*
 * Stores a parsed match and serves it through the TurnBasedMatch getters; the rematch id is kept
 * only to answer canRematch. Construction takes every server field at once. The object is rebuilt
 * from text only when it leaves a parcel, where CREATOR hands the stored json to
 * VPraserUtils.getTurnbasedMatch. Because the parcel carries nothing but that text, the fields and
 * the json must agree. An instance whose json is null or does not parse comes back from a parcel
 * as null.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.VPraserUtils;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.GameEntity;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantEntity;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A turn-based match as the server sends it, or a stub holding only a stored id and version. It
 * keeps the raw JSON it was built from: toString() returns it, and a parcel carries only that
 * JSON, which is parsed again on the other side. The participant list may hold null entries
 * (participants that failed to parse); the lookup skips them. The version code (argument 1), last
 * updater and update time, variant, match data, previous match data, match number, auto-match
 * criteria, local-modification flag and description are taken and not kept: nothing reads them.
 */
public class TurnBasedMatchEntity implements TurnBasedMatch {

	private final GameEntity game;
	private final String matchId;
	private final String creatorId;
	private final long creationTimestamp;
	private final String pendingParticipantId;
	private final int status;
	private final int version;
	private final ArrayList<ParticipantEntity> participants;
	private final String rematchId;
	private final int turnStatus;
	private final String json;

	public TurnBasedMatchEntity(int versionCode, GameEntity game, String matchId,
			String creatorId, long creationTimestamp, String lastUpdaterId,
			long lastUpdatedTimestamp, String pendingParticipantId, int status, int variant,
			int version, byte[] data, ArrayList<ParticipantEntity> participants,
			String rematchId, byte[] previousData, int matchNumber, Bundle autoMatchCriteria,
			int turnStatus, boolean locallyModified, String description,
			String descriptionParticipantId, String json) {
		this.game = game;
		this.matchId = matchId;
		this.creatorId = creatorId;
		this.creationTimestamp = creationTimestamp;
		this.pendingParticipantId = pendingParticipantId;
		this.status = status;
		this.version = version;
		// A null list is replaced by an empty one, so getParticipants and getParticipant can
		// iterate without a null check.
		this.participants = participants != null ? participants : new ArrayList<ParticipantEntity>();
		this.rematchId = rematchId;
		this.turnStatus = turnStatus;
		this.json = json;
	}

	@Override
	public String getMatchId() {
		return matchId;
	}

	@Override
	public Game getGame() {
		return game;
	}

	@Override
	public String getCreatorId() {
		return creatorId;
	}

	@Override
	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	@Override
	public String getPendingParticipantId() {
		return pendingParticipantId;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public int getTurnStatus() {
		return turnStatus;
	}

	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public ArrayList<Participant> getParticipants() {
		// Returns a fresh list over the same participant objects, null entries included, so
		// callers can reorder or trim it without changing the match.
		return new ArrayList<Participant>(participants);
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
	public boolean canRematch() {
		// Example: turnStatus 3 with a null or empty rematchId gives true. turnStatus 3 with any
		// other rematch id, or turnStatus 1 with no rematch id, gives false.
		return turnStatus == MATCH_TURN_STATUS_COMPLETE && (rematchId == null || rematchId.equals(""));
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
		// Writes only the json; the CREATOR below rebuilds every field from it.
		dest.writeString(json);
	}

	/** Re-parses the JSON; gives null when it does not parse. */
	public static final Parcelable.Creator<TurnBasedMatchEntity> CREATOR = new Parcelable.Creator<TurnBasedMatchEntity>() {
		@Override
		public TurnBasedMatchEntity createFromParcel(Parcel in) {
			try {
				// Unlike the invitation creator, this parser takes only the JSON object. Any
				// exception while parsing is printed and becomes a null entry, so readers of
				// parcelled matches must allow null.
				return VPraserUtils.getTurnbasedMatch(new JSONObject(in.readString()));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public TurnBasedMatchEntity[] newArray(int size) {
			return new TurnBasedMatchEntity[size];
		}
	};
}
