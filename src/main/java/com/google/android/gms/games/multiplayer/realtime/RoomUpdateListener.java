/*
 * Each outcome callback carries a status code; all of them pass the room except onLeftRoom, which
 * gives only its id.
 */
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Told how creating, joining, connecting to and leaving a room ended; status 0 is success.
 */
public interface RoomUpdateListener {

	void onRoomCreated(int statusCode, Room room);

	void onJoinedRoom(int statusCode, Room room);

	void onLeftRoom(int statusCode, String roomId);

	void onRoomConnected(int statusCode, Room room);
}
