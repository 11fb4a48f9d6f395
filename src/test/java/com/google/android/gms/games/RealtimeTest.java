/*
 * Runs realtime rooms between alice and bob in one Robolectric process. Each Side holds a client
 * and records every listener callback as a string in heard, which the tests poll through waitFor.
 * VGamesService keeps only its latest MQTT client in a static field, so keepConnection copies each
 * new one into connections after every step that may replace it. closeConnections shuts them all
 * in setUp and in tearDown. tearDown also resets the static platform and makes any side still in a
 * room log in again and leave, waiting for its "out".
 */
package com.google.android.gms.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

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
import com.google.android.gms.common.VGamesService;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.ui.activities.SignInScreen;
import com.google.android.gms.games.ui.activities.VClientParticipantSelectionActivity;
import com.google.android.gms.games.ui.activities.VRTMwaitingActivity;
import com.google.android.gms.games.ui.adapters.Invitee;
import com.google.example.games.pluginsupport.WaitingroomHelperActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import unityside.UnityMessages;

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
		/**
		 * Written by listener callbacks and read by the test thread, hence volatile; heard is a
		 * synchronized list for the same reason.
		 */
		volatile Room room;
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

		Side(String name) {
			this.name = name;
		}

		/**
		 * One Side serves as the room-update, room-status and message listener of its own config.
		 */
		RoomConfig.Builder config() {
			return RoomConfig.builder(this).setRoomStatusUpdateListener(this).setMessageReceivedListener(this);
		}

		/**
		 * Keeps the latest non-null Room. Callbacks that pass none (left, out, messages) leave the
		 * last known room in place for tearDown's leave.
		 */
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
		/**
		 * Logged as "from <sender> <reliable> <text>", for example "from R_p1 true hello" when R
		 * is the room id.
		 */
		public void onRealTimeMessageReceived(RealTimeMessage m) {
			heard("from " + m.getSenderParticipantId() + " " + m.isReliable() + " " + new String(m.getMessageData()), null);
		}
		/**
		 * The callbacks below record nothing, since no test checks them; only auto-matching among
		 * them is logged.
		 */
		public void onRoomConnecting(Room r) { }
		public void onRoomAutoMatching(Room r) { heard("auto-matching", r); }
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
	private final List<MqttAsyncClient> connections = new ArrayList<MqttAsyncClient>();

	@Before
	public void setUp() throws Exception {
		StandIn.freshCache();
		StandIn.hostSettings();
		keepConnection(); // one left by another test: each service here makes its own
		closeConnections();
	}

	/** The services keep their broker connection in a static: the one made last. */
	private void keepConnection() {
		// Records the current static client once; it runs after each step that may replace it, so
		// earlier connections stay reachable for closing.
		if (VGamesService.client != null && !connections.contains(VGamesService.client)) {
			connections.add(VGamesService.client);
		}
	}

	@After
	public void tearDown() throws Exception {
		// currentPlatform is static, and the Unity test sets it to 2; resetting it keeps later
		// tests on platform 0.
		GoogleApiClientImpl.currentPlatform = 0;
		// Bob goes before alice. A side that heard "in" but not "out" logs in again, since the
		// cached player is whoever logged in last, then leaves its room and waits for "out".
		for (Side s : new Side[] {bob, alice}) {
			if (s != null && s.heard.contains("in") && !s.heard.contains("out")) {
				login(s);
				Games.RealTimeMultiplayer.leave(s.client, s, s.room.getRoomId());
				waitFor(s, "out");
			}
		}
		closeConnections();
	}

	private void closeConnections() throws Exception {
		for (MqttAsyncClient c : connections) {
			if (c.isConnected()) {
				// Same forced disconnect as in PushTest: no quiesce, 100 ms timeout, no DISCONNECT
				// packet.
				c.disconnectForcibly(0, 100, false);
			}
		}
		connections.clear();
		VGamesService.client = null;
	}

	/**
	 * A game's client with a service of its own. Alice connects through the sign-in screen, as a
	 * game does, and her push connection is waited for; bob only logs in (no push connection), so
	 * the broker connection that the service keeps in a static is not taken over under alice's room.
	 */
	private Side player(String name) throws Exception {
		Side s = new Side(name);
		// Each call to StandIn.service() gives the player a service of its own; idling the looper
		// lets the new client bind to it.
		StandIn.service();
		s.client = StandIn.client(hint -> { }, result -> { });
		shadowOf(Looper.getMainLooper()).idle();
		if (name.equals("alice")) {
			s.client.connect();
			SignInScreen.logIn(name);
			// Waits for a connected static client whose id starts with "p1-", alice's. A leftover
			// connection for another player therefore does not count.
			StandIn.waitFor(() -> VGamesService.client != null && VGamesService.client.isConnected()
					&& VGamesService.client.getClientId().startsWith("p1-"));
			keepConnection();
			assertTrue(s.client.isConnected());
		} else {
			// Bob loads the game and logs in through requestLogin only, which must return status
			// 0.
			StandIn.await(Games.GamesMetadata.loadGame(s.client));
			login(s);
		}
		return s;
	}

	private static void login(Side s) throws Exception {
		assertEquals(0, StandIn.await(Games.profileOperationsImpl.requestLogin(s.client, s.name, "", "", false))
				.getStatus().getStatusCode());
	}

	private static void waitFor(final Side s, final String what) throws Exception {
		StandIn.waitFor(() -> s.heard.contains(what));
		// On failure, the message lists everything the side heard, which shows where a sequence
		// stopped.
		assertTrue(s.name + " heard " + s.heard + ", not " + what, s.heard.contains(what));
	}

	/** Alice creates a room inviting bob; she is in it once her service has subscribed. */
	private void aliceCreates() throws Exception {
		alice = player("alice");
		// The room invites p2, bob. Alice must hear "created 0", then "in" once her service has
		// subscribed.
		Games.RealTimeMultiplayer.create(alice.client, alice.config().addPlayersToInvite("p2").build());
		waitFor(alice, "created 0");
		waitFor(alice, "in");
		keepConnection();
	}

	/** Bob finds the invitation among his and joins from it; both are then connected. */
	private void bobJoins() throws Exception {
		bob = player("bob");
		// Picks the invitation whose id equals alice's room id; if none matches, id stays null.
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
		keepConnection();
	}

	@Test
	public void twoPlayersMeetTalkAndOneLeaves() throws Exception {
		aliceCreates();
		// The first recorded connection is alice's push connection. Once her room's connection
		// replaces it in the static, the push connection must drop.
		final MqttAsyncClient push = connections.get(0); // her room's connection takes its place
		StandIn.waitFor(() -> !push.isConnected());
		assertFalse(push.isConnected());
		bobJoins();
		String roomId = alice.room.getRoomId();
		final List<Integer> sent = Collections.synchronizedList(new ArrayList<Integer>());
		ReliableMessageSentCallback callback = (status, token, to) -> sent.add(status);

		// Participant ids are the room id plus "_p1" or "_p2". A reliable send returns a positive
		// token, bob hears it flagged true, and the callback reports status 0 exactly once.
		int token = Games.RealTimeMultiplayer.sendReliableMessage(alice.client, callback, "hello".getBytes(), roomId,
				roomId + "_p2");
		assertTrue(token > 0);
		waitFor(bob, "from " + roomId + "_p1 true hello");
		StandIn.waitFor(() -> !sent.isEmpty());
		assertEquals(Collections.singletonList(0), sent);

		// An unreliable send to the others returns 0, and alice hears it flagged false.
		assertEquals(0, Games.RealTimeMultiplayer.sendUnreliableMessageToOthers(bob.client, "hi".getBytes(), roomId));
		waitFor(alice, "from " + roomId + "_p2 false hi");

		// A 1401-byte payload must return -1 instead of a token.
		assertEquals(-1, Games.RealTimeMultiplayer.sendReliableMessage(alice.client, callback, new byte[1401], roomId,
				roomId + "_p2"));

		// Bob hears "left 0" with the room id, then "out"; alice hears "peer left" with bob's
		// participant id.
		Games.RealTimeMultiplayer.leave(bob.client, bob, roomId);
		waitFor(bob, "left 0 " + roomId);
		waitFor(bob, "out");
		waitFor(alice, "peer left [" + roomId + "_p2]");
	}

	@Test
	public void twoPlayersWithAnAutoMatchSlotMeetInOneRoom() throws Exception {
		alice = player("alice");
		// Both players ask for auto-match criteria (1, 1, 0). Alice waits auto-matching until
		// bob's identical request connects both, and both must end up with the same room id.
		Games.RealTimeMultiplayer.create(alice.client, alice.config()
				.setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0)).build());
		waitFor(alice, "auto-matching");
		keepConnection();
		bob = player("bob");
		Games.RealTimeMultiplayer.create(bob.client, bob.config()
				.setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0)).build());
		waitFor(bob, "connected 0");
		waitFor(alice, "connected 0");
		keepConnection();
		assertEquals(alice.room.getRoomId(), bob.room.getRoomId());
	}

	@Test
	public void waitingRoomFromThePlugInReturnsTheRoomOnceEnoughHaveJoined() throws Exception {
		aliceCreates();
		final AtomicReference<Room> got = new AtomicReference<Room>();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The plug-in helper is started from the game with a minimum of 2 and alice's room. The
		// helper then starts VRTMwaitingActivity for a result.
		WaitingroomHelperActivity.launch(game, r -> got.set(r), alice.room, 2, alice.client);
		WaitingroomHelperActivity helper = Robolectric.buildActivity(WaitingroomHelperActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		IntentForResult asked = shadowOf(helper).getNextStartedActivityForResult();
		assertEquals(VRTMwaitingActivity.class.getName(), game.getPackageManager()
				.resolveActivity(asked.intent, 0).activityInfo.name);
		final VRTMwaitingActivity waiting = Robolectric.buildActivity(VRTMwaitingActivity.class, asked.intent)
				.setup().get();
		final Button play = (Button) waiting.findViewById(R.id.n_vg_id_waitingroom_play_btn);
		final GridView grid = (GridView) waiting.findViewById(R.id.n_vg_id_waitingroom_list_grid);
		StandIn.waitFor(() -> grid.getAdapter() != null);
		// Before bob joins, the waiting grid already lists 2 entries while play stays disabled;
		// bob's joining enables play.
		assertEquals(2, grid.getAdapter().getCount());
		assertFalse(play.isEnabled());

		bobJoins();
		StandIn.waitFor(() -> play.isEnabled());
		play.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(waiting).getResultCode());
		// The waiting screen's result is handed to the helper by hand. Its callback must receive
		// alice's room with every participant at status 2.
		helper.onActivityResult(asked.requestCode, shadowOf(waiting).getResultCode(), shadowOf(waiting).getResultIntent());
		assertEquals(alice.room.getRoomId(), got.get().getRoomId());
		for (Participant p : got.get().getParticipants()) {
			assertEquals(2, p.getStatus());
		}
	}

	@Test
	public void waitingRoomOpenedWithoutARoomListsTheRoomOfAnUpdate() throws Exception {
		aliceCreates();
		// Opened with a null room, the screen can fill its grid only from a room update, which
		// bob's joining supplies; the grid must then list 2 entries.
		VRTMwaitingActivity waiting = Robolectric.buildActivity(VRTMwaitingActivity.class,
				Games.RealTimeMultiplayer.getWaitingRoomIntent(alice.client, null, 2)).setup().get();
		final GridView grid = (GridView) waiting.findViewById(R.id.n_vg_id_waitingroom_list_grid);
		bobJoins();
		StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void unityPlatformHandsMessagesToTheNativeBridge() throws Exception {
		// RECEIVED is static, so it is cleared before the room is set up; only this test's
		// messages then count.
		UnityMessages.RECEIVED.clear();
		aliceCreates();
		alice.client.setPlatform(2); // for every client of the app
		bobJoins();
		String roomId = alice.room.getRoomId();
		// With platform 2 the message goes to UnityMessages with its data, reliable flag and
		// sender; bob's listener must hear nothing.
		Games.RealTimeMultiplayer.sendReliableMessage(alice.client, null, "jump".getBytes(), roomId, roomId + "_p2");
		StandIn.waitFor(() -> !UnityMessages.RECEIVED.isEmpty());
		UnityMessages.Message m = UnityMessages.RECEIVED.get(0);
		assertEquals("jump", new String(m.data));
		assertTrue(m.reliable);
		assertEquals(roomId + "_p1", m.sender);
		assertFalse(bob.heard.toString().contains("from "));
	}

	@Test
	public void selectionScreenReturnsTheChosenWithinMinAndMax() throws Exception {
		alice = player("alice");
		// Asks for at least 1 and at most 2 opponents; the intent must resolve to the selection
		// screen.
		Intent asked = Games.RealTimeMultiplayer.getSelectOpponentsIntent(alice.client, 1, 2);
		assertEquals(VClientParticipantSelectionActivity.class.getName(), alice.client.getContext()
				.getPackageManager().resolveActivity(asked, 0).activityInfo.name);
		VClientParticipantSelectionActivity screen = Robolectric
				.buildActivity(VClientParticipantSelectionActivity.class, asked).setup().get();
		final GridView grid = (GridView) screen.findViewById(R.id.n_vg_id_invitation_list_grid);
		StandIn.waitFor(() -> grid.getAdapter() != null);
		View play = screen.findViewById(R.id.n_vg_id_invitation_play_btn);
		play.performClick();
		assertFalse(screen.isFinishing()); // none chosen, one at least

		tap(grid, 0); // an auto-picked player
		tap(grid, 1); // a friend: two, the most
		tap(grid, 2); // refused
		// playerCount stays 2 after the refused third tap.
		assertEquals(2, VClientParticipantSelectionActivity.playerCount);
		LinearLayout chosen = (LinearLayout) screen.findViewById(R.id.n_vg_flow_layout_selected);
		// Deleting the first chosen entry (the auto pick) frees a slot, so row 2 is accepted. The
		// result then lists rows 1 and 2, and min_automatch_players is 0.
		chosen.getChildAt(0).findViewById(R.id.n_vg_img_par_selection_delete).performClick();
		tap(grid, 2);
		play.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent data = shadowOf(screen).getResultIntent();
		assertEquals(Arrays.asList(invitee(grid, 1), invitee(grid, 2)), data.getStringArrayListExtra("players"));
		assertEquals(0, data.getIntExtra("min_automatch_players", -1));
	}

	private static void tap(GridView grid, int row) {
		// Inflates a fresh view for the row (convertView null) and clicks its item layout, which
		// is how a tap reaches the screen's selection logic.
		grid.getAdapter().getView(row, null, grid).findViewById(R.id.n_vg_id_frnds_item_layout).performClick();
	}

	private static String invitee(GridView grid, int row) {
		// The id returned is the player id of the row's Invitee; the result is compared against
		// these ids.
		return ((Invitee) grid.getAdapter().getItem(row)).player.getPlayerId();
	}
}
