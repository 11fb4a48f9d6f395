/*
 * Signs a player in, asks the game to open its saved games screen, and builds that screen from the
 * intent the game started. It then waits until no dialog is still showing and reads the snapshots
 * grid. It prints a no-data line if the empty layout is shown, then the name, sub name, modified
 * time and played time of each row.
 */
package example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.common.StandIn;
import com.google.android.gms.games.R;
import com.google.android.gms.games.ui.activities.GridViewWithHeaderAndFooter;
import com.google.android.gms.games.ui.activities.SignInScreen;
import com.google.android.gms.games.ui.activities.VClientSnapshotsListActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the example game under Robolectric against the stand-in server: the player logs in by name
 * (-Dplayer=NAME, alice by default), the game opens the saved games screen, and this prints the
 * rows the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunSavedGames {

	@Test
	public void savedGames() throws Exception {
		StandIn.hostSettings();
		StandIn.service();
		final ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class)
				.setup().get();
		String name = System.getProperty("player", "alice");
		System.out.println("[player] logs in as " + name);
		SignInScreen.logIn(name);
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return game.client.isConnected();
			}
		});
		assertTrue(game.client.isConnected());

		game.showSavedGames();
		// getNextStartedActivity returns the intent recorded by showSavedGames, because
		// Robolectric does not start it.
		VClientSnapshotsListActivity screen = Robolectric.buildActivity(
				VClientSnapshotsListActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
		SignInScreen.opened(); // the screen's own connect(): the known player goes straight through
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Any dialog still showing keeps the wait going; dialogs shown and then dismissed
				// no longer count, and a run with no dialogs ends at once.
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.isShowing()) {
						return false;
					}
				}
				return true;
			}
		});
		ListAdapter rows = ((GridViewWithHeaderAndFooter) screen
				.findViewById(R.id.n_vg_id_snapshots_grid)).getAdapter();
		// The empty-state line and the rows are printed independently, so both can appear.
		if (screen.findViewById(R.id.n_vg_no_data_layout).isShown()) {
			System.out.println("[screen] No saved games to show");
		}
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			// Rows are built from the adapter with no parent, and each must hold TextViews under
			// the four snapshot ids.
			View row = rows.getView(i, null, null);
			System.out.println("[screen] " + text(row, R.id.snapshot_name) + " | "
					+ text(row, R.id.snapshot_sub_name) + " | modified " + text(row, R.id.snapshot_timestamp)
					+ " | played " + text(row, R.id.snapshot_timeHours));
		}
	}

	/**
	 * The id must name a TextView present in the row; the cast and the lookup are not checked.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
