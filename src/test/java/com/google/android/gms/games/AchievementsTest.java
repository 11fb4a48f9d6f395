/*
 * End-to-end tests against the GameServer through StandIn. setUp resets the cache, points the app
 * at the server, binds the service and signs up a player, leaving the client unconnected. Each
 * test calls the Achievements API, then checks the toast shown and the rows queued in the cache.
 * It connects so the queue is uploaded, then reads the outcome back from the server or from the
 * achievements screen.
 */
package com.google.android.gms.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.common.StandIn;
import com.google.android.gms.common.VSqliteHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.ui.activities.SignInScreen;
import com.google.android.gms.games.ui.activities.VClientAchievementsListActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Unlock, increment and reveal as a game calls them, the upload, and the achievements screen. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

	private VSqliteHelper db;
	private GoogleApiClient client;

	/** A game's client with a new player of its own, signed up but not yet connected. */
	@Before
	public void setUp() throws Exception {
		db = StandIn.freshCache();
		StandIn.hostSettings();
		// The meta-data and the bound service must be in place before the client's first call
		// below.
		StandIn.service();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		client = new GoogleApiClient.Builder(game).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
		StandIn.await(Games.GamesMetadata.loadGame(client));
		StandIn.await(Games.profileOperationsImpl.requestLogin(client, "", "", "", true));
	}

	private void connect() throws Exception {
		client.connect();
		SignInScreen.opened();
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return client.isConnected();
			}
		});
	}

	private void waitForEmptyQueue() throws Exception {
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The cache reports an empty queue as null rather than as an empty buffer.
				return db.getpendingAchievements() == null;
			}
		});
		// Fails here if the wait ran out with rows still queued.
		assertNull(db.getpendingAchievements());
	}

	private Achievement onServer(String id) throws Exception {
		// Scans the loaded list for the id and returns null when the server has no such
		// achievement.
		for (Achievement a : StandIn.await(Games.Achievements.load(client, false)).getAchievements()) {
			if (a.getAchievementId().equals(id)) {
				return a;
			}
		}
		return null;
	}

	private static String toastText(int id) {
		// Reads a text view inside the custom view of the latest toast.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
	}

	@Test
	public void unlockOfflineIsQueuedUploadedOnConnectAndShownOnTheScreen() throws Exception {
		// Called before connect, so the unlock is only queued in the cache.
		Games.Achievements.unlock(client, "ach_first_race");
		assertEquals("Achievement unlocked", toastText(R.id.n_vg_id_achev_status));
		AchievementBuffer queued = db.getpendingAchievements();
		assertEquals(1, queued.getCount());
		assertEquals(1, onServer("ach_first_race").getState());

		connect();
		waitForEmptyQueue();

		final VClientAchievementsListActivity screen = Robolectric
				.buildActivity(VClientAchievementsListActivity.class).setup().get();
		final TextView total = new TextView(screen);
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View header = screen.findViewById(R.id.n_vg_id_total_achment_txt);
				total.setText(header != null ? ((TextView) header).getText() : "");
				// Copies the header text into a local view each round, because the header exists
				// only once the list has loaded.
				return total.length() > 0;
			}
		});
		// One of four achievements unlocked gives 1 / 4 = 25 %.
		assertEquals("1 of 4 Unlocked", total.getText().toString());
		assertEquals("25 %", ((TextView) screen.findViewById(R.id.n_vg_id_total_achment_percent))
				.getText().toString());

		// First Race's row, with its unlock date, reused for Podium, still locked: no date.
		GridView grid = (GridView) screen.findViewById(R.id.n_vg_id_achment_list_grid);
		// Passing position 1's view as convertView for position 3 checks that a reused row clears
		// the date it held.
		View row = grid.getAdapter().getView(3, grid.getAdapter().getView(1, null, grid), grid);
		assertEquals("Podium", ((TextView) row.findViewById(R.id.n_vg_id_achment_item_txtvw_title)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.n_vg_id_achment_item_txtvw_date)).getText().toString());
	}

	@Test
	public void incrementShowsPercentAndCompletingTheStepsUnlocks() throws Exception {
		connect();
		synchronized (db) { // the first upload can't delete its rows before the next steps are queued
			Games.Achievements.increment(client, "ach_eight_laps", 3);
			// 3 of 8 steps is 37.5 %, shown truncated as 37%.
			assertEquals("37%", toastText(R.id.progress));
			Games.Achievements.increment(client, "ach_eight_laps", 2);
		}
		waitForEmptyQueue();
		assertEquals(5, onServer("ach_eight_laps").getCurrentSteps());

		Games.Achievements.increment(client, "ach_eight_laps", 3);
		// 5 + 3 reaches all 8 steps, so the toast shows 100% and the server reports the
		// achievement unlocked, state 0.
		assertEquals("100%", toastText(R.id.progress));
		waitForEmptyQueue();
		Achievement laps = onServer("ach_eight_laps");
		assertEquals(8, laps.getCurrentSteps());
		assertEquals(0, laps.getState());
	}

	@Test
	public void unknownIdShowsNoToastAndChangesNothing() throws Exception {
		// Holds the id, state and steps of every cached achievement, taken before the calls to
		// show afterwards that no row changed.
		String cached = states(db.getAllAchievements());
		Games.Achievements.unlock(client, "ach_no_such");
		Games.Achievements.increment(client, "ach_no_such", 1);
		Games.Achievements.reveal(client, "ach_no_such");
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(db.getpendingAchievements());
		assertEquals(cached, states(db.getAllAchievements()));
	}

	private static String states(AchievementBuffer buffer) {
		StringBuilder s = new StringBuilder();
		for (Achievement a : buffer) {
			s.append(a.getAchievementId()).append(a.getState()).append(a.getCurrentSteps()).append(' ');
		}
		return s.toString();
	}
}
