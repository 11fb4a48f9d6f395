/*
 * Carries one received message: the sender's participant id, the payload bytes and whether it came
 * reliably. The array is stored and returned as given, so a change made through either reference
 * shows in both.
 */
package com.google.android.gms.games.multiplayer.realtime;

/**
 * A message received from another participant of the room.
 */
public final class RealTimeMessage {

	private final String senderParticipantId;
	private final byte[] messageData;
	private final boolean reliable;

	/** reliable is 0 for a message sent unreliably, anything else for a reliable one. */
	public RealTimeMessage(String senderParticipantId, byte[] messageData, int reliable) {
		this.senderParticipantId = senderParticipantId;
		this.messageData = messageData;
		this.reliable = reliable != 0;
	}

	public String getSenderParticipantId() {
		return senderParticipantId;
	}

	public byte[] getMessageData() {
		return messageData;
	}

	public boolean isReliable() {
		return reliable;
	}
}
