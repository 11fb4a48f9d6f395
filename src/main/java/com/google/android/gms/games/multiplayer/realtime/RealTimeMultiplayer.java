/*
 * Declares the room operations a game calls, each taking the GoogleApiClient first. A RoomConfig
 * built beforehand supplies the listeners that hear how create and join end. leave instead takes
 * the RoomUpdateListener directly, along with the room id. The send methods take the room id and
 * one recipient, a list of recipients, or everyone else in the room. Only the reliable form takes
 * a callback, which reports the outcome per recipient id.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

/**
 * Real-time rooms: creating, joining and leaving them, and messages between their participants.
 */
public interface RealTimeMultiplayer {

	/**
	 * Told whether a reliable message reached its recipient; status 0 is success.
	 */
	interface ReliableMessageSentCallback {

		void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
	}

	Intent getWaitingRoomIntent(GoogleApiClient apiClient, Room room, int minParticipantsToStart);

	Intent getSelectOpponentsIntent(GoogleApiClient apiClient, int minPlayers, int maxPlayers);

	Intent getSelectOpponentsIntent(GoogleApiClient apiClient, int minPlayers, int maxPlayers,
			boolean allowAutomatch);

	void create(GoogleApiClient apiClient, RoomConfig config);

	void join(GoogleApiClient apiClient, RoomConfig config);

	void leave(GoogleApiClient apiClient, RoomUpdateListener listener, String roomId);

	int sendReliableMessage(GoogleApiClient apiClient, ReliableMessageSentCallback callback,
			byte[] messageData, String roomId, String recipientParticipantId);

	int sendUnreliableMessage(GoogleApiClient apiClient, byte[] messageData, String roomId,
			String recipientParticipantId);

	int sendUnreliableMessage(GoogleApiClient apiClient, byte[] messageData, String roomId,
			List<String> recipientParticipantIds);

	int sendUnreliableMessageToOthers(GoogleApiClient apiClient, byte[] messageData, String roomId);

	void declineInvitation(GoogleApiClient apiClient, String invitationId);

	void dismissInvitation(GoogleApiClient apiClient, String invitationId);
}
