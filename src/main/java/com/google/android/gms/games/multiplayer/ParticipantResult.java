/*
 * Holds one outcome code for a participant. The constructor does not check it against the four
 * constants below, and ParticipantEntity parcels only this code.
 */
package com.google.android.gms.games.multiplayer;

/**
 * How a participant ended a turn-based match. The participant id and the placing are taken and
 * not kept: nothing reads them.
 */
public class ParticipantResult {

	public static final int MATCH_RESULT_WIN = 0;

	public static final int MATCH_RESULT_LOSS = 1;

	public static final int MATCH_RESULT_TIE = 2;

	public static final int MATCH_RESULT_NONE = 3;

	private final int result;

	public ParticipantResult(String participantId, int result, int placing) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}
}
