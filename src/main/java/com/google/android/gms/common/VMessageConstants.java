/*
 * Shared string keys and integer message-type codes for traffic between a client and the service.
 * Both sides match on these exact values, so changing one breaks messages already sent with the
 * old value.
 */
package com.google.android.gms.common;

public final class VMessageConstants {
	/**
	 * string constants for messages
	 * */
	public static final String MSG_CONSTANT_TYPE = "msgtype";

	public static final String MSG_CONSTANT_ROOMID = "roomid";
	public static final String MSG_CONSTANT_INVITATIONID = "invitationid";

	/**
	 * Both the player-ID key and the participant-ID key hold the same string, so a value stored
	 * under one is read under the other.
	 */
	public static final String MSG_CONSTANT_PLAYER_ID = "participantid";
	public static final String MSG_CONSTANT_PARTICIPANTID = "participantid";

	/**
	 * Constants for different messages send and received between client &
	 * service
	 * */
	public static final int MSG_TYPE_LEAVE_ROOM = 0;

	public static final int MSG_TYPE_JOIN_ROOM = 1;

	public static final int MSG_TYPE_SEND_RELIABLE_MESSAGE = 2;
	public static final int MSG_TYPE_SEND_UNRELIABLE_MESSAGE = 3;

	public static final int MSG_TYPE_INVITATION = 4;

	public static final int MSG_TYPE_TURN_BASED_MATCH = 5;

	/**
	 * Code 6 is not defined, so the room and peer callback codes run from 7 to 17.
	 */
	public static final int MSG_TYPE_ROOM_CONNECTED = 7;
	public static final int MSG_TYPE_ON_ROOM_CONNECTING = 8;
	public static final int MSG_TYPE_ON_ROOM_AUTOMATCHING = 9;
	public static final int MSG_TYPE_ON_PEER_INVITEDTOROOM = 10;
	public static final int MSG_TYPE_ON_PEER_DECLINED = 11;
	public static final int MSG_TYPE_ON_PEER_JOINED = 12;
	public static final int MSG_TYPE_ON_PEER_LEFT = 13;
	public static final int MSG_TYPE_ON_CONNECTED_TO_ROOM = 14;
	public static final int MSG_TYPE_ON_DISCONNECTED_FROM_ROOM = 15;
	public static final int MSG_TYPE_ON_PEERS_CONNECTED = 16;
	public static final int MSG_TYPE_ON_PEERS_DISCONNECTED = 17;

	/**
	 * The peer-to-peer connection events follow directly, as 18 and 19.
	 */
	public static final int MSG_TYPE_ON_P2P_CONNECTED = 18;
	public static final int MSG_TYPE_ON_P2P_DISCONNECTED = 19;


}
