/*
 * Drives one realtime multiplayer room for one player, either as creator through chooseOpponents,
 * onActivityResult and onRoomCreated, or as joiner through join. The creator path is a chain: the
 * selection screen's result builds and creates the room, onRoomCreated opens the waiting room, and
 * the waiting room's result stores the room and sends the greetings. The same object is registered
 * as room update, status and message listener, so every callback lands here and is printed with
 * the who label. Callbacks set the volatile room, inRoom and helloSent fields, and the tests poll
 * them.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game's realtime room, the host's part: it lets the player choose an opponent on
 * the SDK's selection screen, creates a room inviting them, waits in the SDK's waiting room, and
 * then says hello (reliably to each opponent, unreliably to all of them); or it joins a room from
 * an invitation. It prints what it gets, marked with who plays.
 */
public class ExampleRoom implements RoomUpdateListener, RoomStatusUpdateListener, RealTimeMessageReceivedListener {

	/**
	 * Request codes that tell the two screens' results apart in onActivityResult; the host
	 * activity must forward them unchanged.
	 */
	static final int SELECT_OPPONENTS = 1;
	static final int WAITING_ROOM = 2;

	private final Activity game;
	private final GoogleApiClient client;
	private final String who;
	volatile Room room;
	volatile boolean inRoom;
	volatile boolean helloSent;
	/**
	 * Set at the start of both paths so the greeting loop can recognise and skip the player's own
	 * participant.
	 */
	private String me; // the player who created or joined the room

	ExampleRoom(Activity game, GoogleApiClient client, String who) {
		this.game = game;
		this.client = client;
		this.who = who;
	}

	/** Accepts an invitation (from the inbox, a push, or loadInvitations). */
	void join(String invitationId) {
		System.out.println("[" + who + "] joins from invitation " + invitationId);
		me = Games.Players.getCurrentPlayerId(client);
		Games.RealTimeMultiplayer.join(client, RoomConfig.builder(this).setRoomStatusUpdateListener(this)
				.setMessageReceivedListener(this).setInvitationIdToAccept(invitationId).build());
	}

	void chooseOpponents() {
		System.out.println("[" + who + "] opens the opponent selection");
		me = Games.Players.getCurrentPlayerId(client);
		// Allows exactly one opponent, as the minimum and the maximum are both 1.
		game.startActivityForResult(Games.RealTimeMultiplayer.getSelectOpponentsIntent(client, 1, 1), SELECT_OPPONENTS);
	}

	/** The results of the selection screen and of the waiting room. */
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_OPPONENTS && resultCode == Activity.RESULT_OK) {
			// The selection screen returns the chosen player ids under players and the automatch
			// count under min_automatch_players; without that extra the count is 0 and no criteria
			// are set.
			ArrayList<String> invitees = data.getStringArrayListExtra("players");
			int autoMatch = data.getIntExtra("min_automatch_players", 0);
			System.out.println("[" + who + "] creates a room inviting " + invitees + (autoMatch > 0 ? " and " + autoMatch + " auto-picked" : ""));
			RoomConfig.Builder config = RoomConfig.builder(this).setRoomStatusUpdateListener(this)
					.setMessageReceivedListener(this).addPlayersToInvite(invitees.toArray(new String[0]));
			if (autoMatch > 0) {
				// Asks for exactly autoMatch extra players, with the minimum equal to the maximum
				// and no exclusive role mask; an autoMatch of 1 gives criteria (1, 1, 0).
				config.setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(autoMatch, autoMatch, 0));
			}
			Games.RealTimeMultiplayer.create(client, config.build());
		} else if (requestCode == WAITING_ROOM && resultCode == Activity.RESULT_OK) {
			// The waiting room's result carries the room, which replaces the one stored in
			// onRoomCreated.
			room = data.getParcelableExtra("room");
			System.out.println("[" + who + "] waiting room: play in " + room.getRoomId() + " with " + room.getParticipantIds());
			for (String id : room.getParticipantIds()) {
				// A participant id ending in an underscore plus the current player id counts as
				// the player's own and gets no message; for player id p1, participant r_p1 is
				// skipped and r_p2 is greeted.
				if (!id.endsWith("_" + me)) {
					// The returned token identifies this send; the callback later reports the
					// status and recipient of each reliable message.
					int token = Games.RealTimeMultiplayer.sendReliableMessage(client, (status, tokenId, to) ->
							System.out.println("[" + who + "] reliable message to " + to + " sent, status " + status),
							"hello".getBytes(), room.getRoomId(), id);
					System.out.println("[" + who + "] sendReliableMessage \"hello\" to " + id + ": token " + token);
				}
			}
			System.out.println("[" + who + "] sendUnreliableMessageToOthers \"go!\": "
					+ Games.RealTimeMultiplayer.sendUnreliableMessageToOthers(client, "go!".getBytes(), room.getRoomId()));
			// Set once both sends have been issued, not once they are delivered.
			helloSent = true;
		} else if (requestCode == WAITING_ROOM) {
			// Any other waiting-room result, such as a cancel, only prints its code; a cancelled
			// selection screen matches no branch and does nothing.
			System.out.println("[" + who + "] waiting room closed: " + resultCode);
		}
	}

	@Override
	public void onRoomCreated(int statusCode, Room r) {
		System.out.println("[" + who + "] onRoomCreated " + statusCode + (r == null ? "" : ": " + r.getRoomId()));
		if (r != null) {
			room = r;
			// Play may start once two participants are connected, the creator included; the room
			// is stored first so its id is readable before the waiting room returns.
			game.startActivityForResult(Games.RealTimeMultiplayer.getWaitingRoomIntent(client, r, 2), WAITING_ROOM);
		}
	}

	@Override
	public void onConnectedToRoom(Room r) {
		System.out.println("[" + who + "] connected to the room");
		// Set when this player's own connection to the room is up; tests poll it to know the room
		// exists.
		inRoom = true;
	}

	@Override
	public void onRoomConnected(int statusCode, Room r) {
		System.out.println("[" + who + "] onRoomConnected " + statusCode);
	}

	@Override
	public void onPeerJoined(Room r, List<String> ids) {
		System.out.println("[" + who + "] joined: " + ids);
	}

	@Override
	public void onPeerLeft(Room r, List<String> ids) {
		System.out.println("[" + who + "] left: " + ids);
	}

	@Override
	public void onRealTimeMessageReceived(RealTimeMessage m) {
		System.out.println("[" + who + "] message from " + m.getSenderParticipantId() + ": \"" + new String(m.getMessageData()) + "\"");
	}

	@Override
	public void onJoinedRoom(int statusCode, Room r) {
		System.out.println("[" + who + "] onJoinedRoom " + statusCode);
	}

	/**
	 * These remaining callbacks are required by the listener interfaces and do nothing here.
	 */
	@Override
	public void onLeftRoom(int statusCode, String roomId) {
	}

	@Override
	public void onRoomConnecting(Room r) {
	}

	@Override
	public void onRoomAutoMatching(Room r) {
	}

	@Override
	public void onPeerInvitedToRoom(Room r, List<String> ids) {
	}

	@Override
	public void onPeerDeclined(Room r, List<String> ids) {
	}

	@Override
	public void onDisconnectedFromRoom(Room r) {
	}

	@Override
	public void onPeersConnected(Room r, List<String> ids) {
	}

	@Override
	public void onPeersDisconnected(Room r, List<String> ids) {
	}

	@Override
	public void onP2PConnected(String id) {
	}

	@Override
	public void onP2PDisconnected(String id) {
	}
}
