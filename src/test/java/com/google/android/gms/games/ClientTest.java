/*
 * Exercises the game-facing GoogleApiClient under Robolectric against the service and server that
 * StandIn sets up. Each test starts from setUp, which resets the cache and host settings, fetches
 * the service and builds a new client on a new Activity. Tests then issue Games calls, block on
 * their pending results with StandIn.await, and check status codes and returned data. Binding to
 * the service is delivered on the main looper, so checks on binding idle that looper first.
 */
package com.google.android.gms.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.common.StandIn;
import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.common.VGamesService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClientImpl;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.ProfileOperations.LoadFriendsResult;
import com.google.android.gms.games.ProfileOperations.ProfileRequestResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game-facing client against the stand-in server, as a game's Activity uses it. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {

	private VGamesService service;
	private GoogleApiClient client;

	@Before
	public void setUp() throws Exception {
		// The cache and host settings are reset before the service is fetched and the client is
		// built, so state from earlier tests does not carry into this one.
		StandIn.freshCache();
		StandIn.hostSettings();
		service = StandIn.service();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		client = new GoogleApiClient.Builder(game).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();
	}

	/**
	 * Fails the test unless the login status code is 0, and uses the status message as the
	 * assertion text. An empty name sets the final flag to true; this is the same call
	 * LeaderboardsTest.newPlayer makes to create a new account.
	 */
	private Player login(String name) throws Exception {
		ProfileRequestResult r = StandIn.await(
				Games.profileOperationsImpl.requestLogin(client, name, "", "", name.equals("")));
		assertEquals(r.getStatus().getStatusMessage(), 0, r.getStatus().getStatusCode());
		return r.getLoginPlayer();
	}

	@Test
	public void builtClientBindsTheServiceAndDisconnectReleasesIt() throws Exception {
		// The bind completes only when the main looper runs, so the looper is idled before
		// isBoundToService is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(client.isBoundToService());
		assertSame(service, ((GoogleApiClientImpl) client).getGamesService());
		assertEquals(StandIn.GAME_ID, ((GoogleApiClientImpl) client).getGameId());

		// After disconnect, exactly one connection is recorded as unbound. A later connect plus
		// another idle must rebind to the very same service instance.
		client.disconnect();
		assertFalse(client.isBoundToService());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		client.connect();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertSame(service, ((GoogleApiClientImpl) client).getGamesService());
	}

	@Test
	public void gameIsLoadedThenCurrent() throws Exception {
		// The current game is null until loadGame completes; afterwards it is the single game the
		// load returned.
		assertNull(Games.GamesMetadata.getCurrentGame(client));
		GamesMetadata.LoadGamesResult r = StandIn.await(Games.GamesMetadata.loadGame(client));
		assertEquals(0, r.getStatus().getStatusCode());
		assertEquals(1, r.getGames().getCount());
		assertEquals("Sky Racer", Games.GamesMetadata.getCurrentGame(client).getDisplayName());
	}

	@Test
	public void friendIsAddedAndRemoved() throws Exception {
		StandIn.await(Games.GamesMetadata.loadGame(client));
		login("alice");
		// The first add of p4 succeeds and echoes the id. A second add of the same id yields
		// status 6 instead of 0.
		Players.AddRemovePlayersResult added = StandIn.await(Games.Players.addPlayers(client, "p4"));
		assertEquals(0, added.getStatus().getStatusCode());
		assertEquals("p4", added.getPlayerId());
		assertEquals(6, StandIn.await(Games.Players.addPlayers(client, "p4")).getStatus().getStatusCode());
		// After removing p2, the list under p1 is p3 then p4, which ties the logged-in alice to
		// p1.
		StandIn.await(Games.Players.removePlayers(client, "p2"));
		assertEquals(Arrays.asList("p3", "p4"), Games.Players.getFriendsList(client, "p1"));
	}

	@Test
	public void friendsAreLoadedByIds() throws Exception {
		// Friend ids go in as a JSON array string; the first returned friend is Alice Archer,
		// matching p1 listed first.
		LoadFriendsResult r = StandIn.await(
				Games.profileOperationsImpl.loadFriends(client, "[\"p1\",\"p2\"]"));
		assertEquals(0, r.getStatus().getStatusCode());
		assertEquals(2, r.getFriends().getCount());
		assertEquals("Alice Archer", r.getFriends().get(0).getDisplayName());
	}

	@Test
	public void offlineRequestIsStatusSixAndProfileSaysNoNetwork() throws Exception {
		// With the shadowed ConnectivityManager reporting no active network, both the raw request
		// and the login must fail with their own status codes.
		ConnectivityManager cm = (ConnectivityManager) client.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		// The anonymous request only stores the Status handed to setStatus. StandIn.idleUntil runs
		// until that reference is set, because the status arrives after doProcess returns.
		final AtomicReference<Status> got = new AtomicReference<Status>();
		VGameUtils.getinstance().doProcess(client, new Games.BaseGamesApiMethodImpl<Object>() {
			@Override
			public HashMap<String, Object> getServerparams() {
				return new HashMap<String, Object>();
			}

			@Override
			public Status getStatus() {
				return got.get();
			}

			@Override
			public void setStatus(Status status, String response) {
				got.set(status);
			}
		});
		StandIn.idleUntil(got);
		assertEquals(6, got.get().getStatusCode());

		// Offline login reports status 4, leaves the client disconnected, and still carries a
		// non-null message.
		ProfileRequestResult r = StandIn.await(
				Games.profileOperationsImpl.requestLogin(client, "bob", "", "", false));
		assertEquals(4, r.getStatus().getStatusCode());
		assertFalse(client.isConnected());
		assertNotNull(r.getStatus().getStatusMessage());
	}
}
