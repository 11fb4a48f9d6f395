/*
 * Covers score submission, ranking and the leaderboard screens through the game's client. setUp
 * resets the cache (kept as db), builds a client whose first callback sets connected, and loads
 * the game so later calls have a current game. Each test makes fresh accounts with newPlayer, and
 * each call switches the cached player, so later scores belong to the newest account. submitScore
 * only queues a row in db, which an upload during connect drains. submitScoreImmediate sends at
 * once. The helpers top and ids turn a loaded top-score buffer into lists the tests can index.
 */
package com.google.android.gms.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.common.StandIn;
import com.google.android.gms.common.VSqliteHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreEntity;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.ui.activities.SignInScreen;
import com.google.android.gms.games.ui.activities.VClientLeaderboardTopscoresListActivity;
import com.google.android.gms.games.ui.activities.VClientLeaderboardsListActivity;
import com.google.android.gms.games.ui.adapters.LeaderboardsTopscoresListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Leaderboards as a game uses them, against the stand-in; each test plays its own new players. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTest {

	private static final String HIGH = "lb_high_score"; // larger is better
	private static final String LAP = "lb_best_lap"; // smaller is better
	/**
	 * Span values (DAILY, ALL_TIME) and collection values (PUBLIC, FRIENDS) as passed to
	 * loadTopScores; only these four are used.
	 */
	private static final int DAILY = 0, ALL_TIME = 2, PUBLIC = 0, FRIENDS = 1;

	/**
	 * Set by the first callback given to StandIn.client; connectAndWaitForUpload polls it together
	 * with the pending queue.
	 */
	private final AtomicBoolean connected = new AtomicBoolean();
	private VSqliteHelper db;
	private GoogleApiClient client;

	@Before
	public void setUp() throws Exception {
		db = StandIn.freshCache();
		StandIn.hostSettings();
		StandIn.service();
		// The second callback ignores its result; only the first matters to these tests.
		client = StandIn.client(hint -> connected.set(true), result -> { });
		// The game is loaded before any leaderboard call, so the client has a current game.
		StandIn.await(Games.GamesMetadata.loadGame(client));
	}

	/** A new account, now the cached (signed-out) player. */
	private String newPlayer() throws Exception {
		// An empty name with the final flag true creates the account; the returned login player's
		// id is how tests refer to it afterwards.
		return StandIn.await(Games.profileOperationsImpl.requestLogin(client, "", "", "", true))
				.getLoginPlayer().getPlayerId();
	}

	/** connect(): the pending upload goes out, and the sign-in screen signs the known player in. */
	private void connectAndWaitForUpload() throws Exception {
		client.connect();
		SignInScreen.opened();
		// Both conditions are polled together. connected alone could be true before the queued
		// rows are uploaded and deleted, and an empty queue alone could come before sign-in. The
		// queue reads null, not empty, once nothing is pending.
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return connected.get() && db.getpendingleaderboards() == null;
			}
		});
		assertTrue(client.isConnected());
		assertNull(db.getpendingleaderboards());
	}

	/**
	 * Requests up to 100 rows for the given board, span and collection, and asserts status 0. It
	 * then copies the buffer into a list so callers can scan it and look up positions.
	 */
	private List<LeaderboardScore> top(String id, int span, int coll) throws Exception {
		Leaderboards.LoadScoresResult r = StandIn.await(
				Games.Leaderboards.loadTopScores(client, id, span, coll, 100));
		assertEquals(0, r.getStatus().getStatusCode());
		List<LeaderboardScore> rows = new ArrayList<LeaderboardScore>();
		for (LeaderboardScore s : r.getScores()) {
			rows.add(s);
		}
		return rows;
	}

	private static List<String> ids(List<LeaderboardScore> rows) {
		List<String> ids = new ArrayList<String>();
		for (LeaderboardScore s : rows) {
			ids.add(s.getScoreHolder().getPlayerId());
		}
		return ids;
	}

	@Test
	public void queuedScoreIsUploadedOnConnectAndRankedInTheLeaderboardsOrder() throws Exception {
		String me = newPlayer();
		// submitScore only queues. Right after it, the cache holds one pending row whose display
		// score is the raw 80001.
		Games.Leaderboards.submitScore(client, LAP, 80001);
		assertEquals(1, db.getpendingleaderboards().getCount());
		assertEquals("80001", db.getpendingleaderboards().get(0).getDisplayScore());
		connectAndWaitForUpload();

		// The all-time public lap board must be sorted smallest first, with display ranks "1",
		// "2", "3" following the row order.
		List<LeaderboardScore> rows = top(LAP, ALL_TIME, PUBLIC);
		int myRank = 0, faster = 0;
		long previous = Long.MIN_VALUE;
		for (int i = 0; i < rows.size(); i++) {
			long value = Long.parseLong(rows.get(i).getDisplayScore());
			assertTrue("smaller lap times first", value >= previous);
			assertEquals(String.valueOf(i + 1), rows.get(i).getDisplayRank());
			previous = value;
			// faster counts rows strictly below 80001, so the new player's rank must be faster +
			// 1. For example, with two laps under 80001, myRank must be 3.
			faster += value < 80001 ? 1 : 0;
			if (rows.get(i).getScoreHolder().getPlayerId().equals(me)) {
				myRank = i + 1;
			}
		}
		assertEquals(faster + 1, myRank);
		assertTrue(ids(rows).indexOf("p2") < myRank - 1); // bob's 79950 is faster
	}

	@Test
	public void aBetterScoreQueuedDuringAnUploadGoesUpNext() throws Exception {
		String me = newPlayer();
		connectAndWaitForUpload();
		synchronized (db) { // the first upload can't delete what it sent before the second is queued
			Games.Leaderboards.submitScore(client, HIGH, 300);
			Games.Leaderboards.submitScore(client, HIGH, 400);
		}
		// The queue empties only after both queued scores have gone. The player's entry must then
		// show 400, so the better score queued during the upload was not lost.
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return db.getpendingleaderboards() == null;
			}
		});
		List<LeaderboardScore> rows = top(HIGH, ALL_TIME, PUBLIC);
		assertEquals("400", rows.get(ids(rows).indexOf(me)).getDisplayScore());
	}

	@Test
	public void friendsCollectionShowsOnlyThePlayerAndFriends() throws Exception {
		String friend = newPlayer();
		// An immediate send returns the stored raw score, and marks a new player's first score as
		// a new best.
		Leaderboards.SubmitScoreResult sent = StandIn.await(
				Games.Leaderboards.submitScoreImmediate(client, HIGH, 300));
		assertEquals(300, sent.getScoreData().getRawScore());
		assertTrue(sent.getScoreData().isNewBest());
		// Each newPlayer switches the current player, so the scores go friend 300, stranger 400,
		// me 200.
		String stranger = newPlayer();
		StandIn.await(Games.Leaderboards.submitScoreImmediate(client, HIGH, 400));
		String me = newPlayer();
		// Only friend is added for me. The FRIENDS board therefore lists friend (300) ahead of me
		// (200) and leaves out stranger, who still appears on PUBLIC.
		assertEquals(0, StandIn.await(Games.Players.addPlayers(client, friend)).getStatus().getStatusCode());
		StandIn.await(Games.Leaderboards.submitScoreImmediate(client, HIGH, 200));

		assertEquals(Arrays.asList(friend, me), ids(top(HIGH, ALL_TIME, FRIENDS)));
		assertTrue(ids(top(HIGH, ALL_TIME, PUBLIC)).contains(stranger));
	}

	@Test
	public void dailySpanLeavesOutAnOlderScore() throws Exception {
		String me = newPlayer();
		// A score queued two days ago while offline, as submitScore queues it.
		long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
		// The keys match the row submitScore writes. The timestamp is 2 × 24 × 3600 × 1000 =
		// 172,800,000 ms back, so DAILY must leave the score out while ALL_TIME keeps it.
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("leaderboardId", HIGH);
		row.put("score", "777");
		row.put("variant", "");
		row.put("date", new SimpleDateFormat("yyyy/MM/dd h:m").format(new Date(twoDaysAgo)));
		row.put("timestamp", "" + twoDaysAgo);
		db.recordpendingLeaderboards(row);
		connectAndWaitForUpload();

		assertFalse(ids(top(HIGH, DAILY, PUBLIC)).contains(me));
		assertTrue(ids(top(HIGH, ALL_TIME, PUBLIC)).contains(me));
	}

	@Test
	public void leaderboardsScreenListsBothAndATapOpensItsTopScores() throws Exception {
		newPlayer();
		StandIn.await(Games.Leaderboards.submitScoreImmediate(client, LAP, 70000));
		String myName = Games.Players.getCurrentPlayer(client).getDisplayName();

		// The list screen fills its grid asynchronously, so the test waits for an adapter before
		// reading it. It expects High Score at position 0 and Best Lap at position 1.
		ActivityController<VClientLeaderboardsListActivity> screen = Robolectric
				.buildActivity(VClientLeaderboardsListActivity.class).setup();
		VClientLeaderboardsListActivity list = screen.get();
		final GridView grid = (GridView) list.findViewById(R.id.n_vg_id_leaderboards_list_grid);
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("High Score", ((Leaderboard) grid.getAdapter().getItem(0)).getDisplayName());
		assertEquals("Best Lap (ms)", ((Leaderboard) grid.getAdapter().getItem(1)).getDisplayName());

		// Clicking position 1 must start the top-scores screen with LAP in the "leaderboardid"
		// extra.
		grid.performItemClick(null, 1, 1);
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(LAP, opened.getStringExtra("leaderboardid"));
		screen.stop(); // behind the top scores, the list lets its service connection go
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		// The top-scores screen is built from the captured intent, so it sees the same extra and
		// titles itself with the lap board's name.
		VClientLeaderboardTopscoresListActivity top = Robolectric
				.buildActivity(VClientLeaderboardTopscoresListActivity.class, opened).setup().get();
		assertEquals("Best Lap (ms)",
				((TextView) top.findViewById(R.id.n_vg_leaderboard_name)).getText().toString());
		final GridView scores = (GridView) top.findViewById(R.id.n_vg_id_leaderboards_topscores_grid);
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return scores.getAdapter() != null;
			}
		});
		// Friends (the toggle's start): the player alone, first on the podium.
		View podium = scores.getAdapter().getView(0, null, scores);
		// With the player alone on the friends board, the one score fills the rank2 name and score
		// views of row 0.
		assertEquals(myName, ((TextView) podium.findViewById(R.id.n_vg_rank2_name)).getText().toString());
		assertEquals("70000", ((TextView) podium.findViewById(R.id.n_vg_rank2_score)).getText().toString());

		// A score whose holder the answer left out still gets its row.
		ArrayList<LeaderboardScore> noHolder = new ArrayList<LeaderboardScore>(Arrays.asList(
				new LeaderboardScoreEntity("p9", "4", "71000", "0", null, LAP, "")));
		// The adapter is built directly with one score for p9 at rank "4", an empty string list
		// and "p1". Since the score sits at position 0, a sno of "4" rather than "1" shows the row
		// takes the score's own rank.
		View row = new LeaderboardsTopscoresListAdapter(top, noHolder, new ArrayList<String>(), "p1")
				.getView(0, null, scores);
		assertEquals("4", ((TextView) row.findViewById(R.id.n_vg_leaderscore_sno)).getText().toString());
	}
}
