package com.google.android.gms.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.StandIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClientImpl;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer.ReliableMessageSentCallback;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.games.ui.activities.SignInScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Realtime rooms between two players in one run. Each player has its own client and its own bound
 * service; the device's signed-in player (the cache's) is alice while she creates the room and bob
 * once he has signed in after her, as on two devices one after the other.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeTest {

	/** One player: the game's client and what its listeners heard. */
	static final class Side implements RoomUpdateListener, RoomStatusUpdateListener, RealTimeMessageReceivedListener {
		final String name;
		GoogleApiClient client;
		volatile Room room;
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

		Side(String name) {
			this.name = name;
		}

		RoomConfig.Builder config() {
			return RoomConfig.builder(this).setRoomStatusUpdateListener(this).setMessageReceivedListener(this);
		}

		void heard(String what, Room r) {
			if (r != null) {
				room = r;
			}
			heard.add(what);
		}

		public void onRoomCreated(int s, Room r) { heard("created " + s, r); }
		public void onJoinedRoom(int s, Room r) { heard("joined " + s, r); }
		public void onLeftRoom(int s, String id) { heard("left " + s + " " + id, null); }
		public void onRoomConnected(int s, Room r) { heard("connected " + s, r); }
		public void onConnectedToRoom(Room r) { heard("in", r); }
		public void onDisconnectedFromRoom(Room r) { heard("out", null); }
		public void onPeerLeft(Room r, List<String> ids) { heard("peer left " + ids, r); }
		public void onRealTimeMessageReceived(RealTimeMessage m) {
			heard("from " + m.getSenderParticipantId() + " " + m.isReliable() + " " + new String(m.getMessageData()), null);
		}
		public void onRoomConnecting(Room r) { }
		public void onRoomAutoMatching(Room r) { }
		public void onPeerInvitedToRoom(Room r, List<String> ids) { }
		public void onPeerDeclined(Room r, List<String> ids) { }
		public void onPeerJoined(Room r, List<String> ids) { }
		public void onPeersConnected(Room r, List<String> ids) { }
		public void onPeersDisconnected(Room r, List<String> ids) { }
		public void onP2PConnected(String id) { }
		public void onP2PDisconnected(String id) { }
	}

	private Side alice;
	private Side bob;

	@Before
	public void setUp() throws Exception {
		StandIn.freshCache();
		StandIn.hostSettings();
	}

	@After
	public void tearDown() throws Exception {
		GoogleApiClientImpl.currentPlatform = 0;
		for (Side s : new Side[] {bob, alice}) {
			if (s != null && s.heard.contains("in") && !s.heard.contains("out")) {
				login(s);
				Games.RealTimeMultiplayer.leave(s.client, s, s.room.getRoomId());
				waitFor(s, "out");
			}
		}
	}

	/** A game's client with a service of its own; alice signs in as a game does, bob by his name. */
	private Side player(String name) throws Exception {
		Side s = new Side(name);
		StandIn.service();
		s.client = new GoogleApiClient.Builder(Robolectric.buildActivity(Activity.class).setup().get())
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					public void onConnected(Bundle hint) { }
					public void onConnectionSuspended(int cause) { }
				}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					public void onConnectionFailed(ConnectionResult result) { }
				}).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
		shadowOf(Looper.getMainLooper()).idle();
		StandIn.await(Games.GamesMetadata.loadGame(s.client));
		login(s);
		return s;
	}

	private static void login(Side s) throws Exception {
		assertEquals(0, StandIn.await(Games.profileOperationsImpl.requestLogin(s.client, s.name, "", "", false))
				.getStatus().getStatusCode());
	}

	private static void waitFor(final Side s, final String what) throws Exception {
		StandIn.waitFor(() -> s.heard.contains(what));
		assertTrue(s.name + " heard " + s.heard + ", not " + what, s.heard.contains(what));
	}

	/** Alice creates a room inviting bob; she is in it once her service has subscribed. */
	private void aliceCreates() throws Exception {
		alice = player("alice");
		Games.RealTimeMultiplayer.create(alice.client, alice.config().addPlayersToInvite("p2").build());
		waitFor(alice, "created 0");
		waitFor(alice, "in");
	}

	/** Bob finds the invitation among his and joins from it; both are then connected. */
	private void bobJoins() throws Exception {
		bob = player("bob");
		InvitationBuffer invs = StandIn.await(Games.Invitations.loadInvitations(bob.client)).getInvitations();
		String id = null;
		for (int i = 0; i < invs.getCount(); i++) {
			Invitation inv = invs.get(i);
			if (inv.getInvitationId().equals(alice.room.getRoomId())) {
				id = inv.getInvitationId();
			}
		}
		Games.RealTimeMultiplayer.join(bob.client, bob.config().setInvitationIdToAccept(id).build());
		waitFor(bob, "joined 0");
		waitFor(bob, "connected 0");
		waitFor(alice, "connected 0");
	}

	@Test
	public void twoPlayersMeetTalkAndOneLeaves() throws Exception {
		aliceCreates();
		bobJoins();
		String roomId = alice.room.getRoomId();
		final List<Integer> sent = Collections.synchronizedList(new ArrayList<Integer>());
		ReliableMessageSentCallback callback = (status, token, to) -> sent.add(status);

		int token = Games.RealTimeMultiplayer.sendReliableMessage(alice.client, callback, "hello".getBytes(), roomId,
				roomId + "_p2");
		assertTrue(token > 0);
		waitFor(bob, "from " + roomId + "_p1 true hello");
		StandIn.waitFor(() -> !sent.isEmpty());
		assertEquals(Collections.singletonList(0), sent);

		assertEquals(0, Games.RealTimeMultiplayer.sendUnreliableMessageToOthers(bob.client, "hi".getBytes(), roomId));
		waitFor(alice, "from " + roomId + "_p2 false hi");

		assertEquals(-1, Games.RealTimeMultiplayer.sendReliableMessage(alice.client, callback, new byte[1401], roomId,
				roomId + "_p2"));

		Games.RealTimeMultiplayer.leave(bob.client, bob, roomId);
		waitFor(bob, "left 0 " + roomId);
		waitFor(bob, "out");
		waitFor(alice, "peer left [" + roomId + "_p2]");
	}
}
