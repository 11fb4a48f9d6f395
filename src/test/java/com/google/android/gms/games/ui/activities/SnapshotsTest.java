/*
 * Opens the saved-games activity the way a game would, signs a player in through SignInScreen, and
 * then reads the grid rows and the SQLite cache that StandIn.freshCache returns. open() builds the
 * screen from the intent the game started. openAndSignInAs adds the login and waits until no
 * dialog is showing, and only after that are rows() and the cache read.
 */
package com.google.android.gms.games.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.common.StandIn;
import com.google.android.gms.common.VSqliteHelper;
import com.google.android.gms.games.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The saved-games screen, opened by the game, for the player who signs in on it. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotsTest {

	/**
	 * The helper returned by freshCache; the first test queries its database directly.
	 */
	private VSqliteHelper cache;
	private VClientSnapshotsListActivity screen;

	@Before
	public void setUp() throws Exception {
		cache = StandIn.freshCache();
		StandIn.hostSettings();
		StandIn.service();
	}

	/** The game opens the screen by an explicit intent; its connect() asks for the sign-in screen. */
	private void openAndSignInAs(String name) throws Exception {
		open();
		SignInScreen.logIn(name);
		waitForNoDialog();
	}

	private void open() {
		// Robolectric records startActivity without launching anything, so the intent is taken
		// from the game's shadow and the screen is built from it.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		game.startActivity(new Intent(game, VClientSnapshotsListActivity.class));
		Intent asked = shadowOf(game).getNextStartedActivity();
		// A non-null resolution shows the activity is declared in the manifest the tests run with.
		assertTrue(game.getPackageManager().resolveActivity(asked, 0) != null);
		screen = Robolectric.buildActivity(VClientSnapshotsListActivity.class, asked).setup().get();
	}

	private void waitForNoDialog() throws Exception {
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !aDialogShows();
			}
		});
		// Fails the test if a dialog still shows once the wait returns.
		assertFalse(aDialogShows());
	}

	/** The screen's progress dialog is among them, shown since onCreate. */
	private static boolean aDialogShows() {
		// getShownDialogs keeps dialogs that were since dismissed, so each one is checked with
		// isShowing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private List<String> rows() {
		ListAdapter adapter = ((GridViewWithHeaderAndFooter) screen
				.findViewById(R.id.n_vg_id_snapshots_grid)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is inflated fresh, with no view to recycle, and its four texts are joined
			// with '|'.
			View row = adapter.getView(i, null, null);
			rows.add(text(row, R.id.snapshot_name) + "|" + text(row, R.id.snapshot_sub_name) + "|"
					+ text(row, R.id.snapshot_timestamp) + "|" + text(row, R.id.snapshot_timeHours));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheSignedInPlayersSavedGamesOnly() throws Exception {
		openAndSignInAs("alice");
		assertEquals(Arrays.asList("Cloud Track|Lap 3 of 5, second place|1700000000000|5400000",
				"Canyon Cup|Cup race 2 won|1700500000000|1800000"), rows());
		assertFalse(screen.findViewById(R.id.n_vg_no_data_layout).isShown());

		Cursor c = cache.getReadableDatabase().rawQuery(
				"SELECT snapshotName, snapshotContent FROM snapshots ORDER BY snapshotName", null);
		List<String> cached = new ArrayList<String>();
		while (c.moveToNext()) {
			cached.add(c.getString(0) + "=" + c.getString(1));
		}
		c.close();
		assertEquals(Arrays.asList("canyon-cup={\"cup\":\"canyon\",\"race\":2}",
				"cloud-track={\"track\":\"cloud\",\"lap\":3}"), cached);
	}

	@Test
	public void aPlayerWithNoneSeesAnEmptyList() throws Exception {
		openAndSignInAs("dave");
		assertTrue(rows().isEmpty());
		assertTrue(screen.findViewById(R.id.n_vg_no_data_layout).isShown());
	}

	@Test
	public void backingOutOfSignInClosesTheDialogAndShowsNoItems() throws Exception {
		open();
		// Backs out of the login form instead of signing in; the list screen must still drop its
		// dialog and show the no-data layout.
		SignInScreen.opened().waitUntilShown(R.id.n_vg_id_login_screen_layout).activity.onBackPressed();
		waitForNoDialog();
		assertTrue(screen.findViewById(R.id.n_vg_no_data_layout).isShown());
	}
}
