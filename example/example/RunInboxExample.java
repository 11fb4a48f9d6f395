/*
 * Signs a player in, then builds the inbox activity from the same intent a notification sends and
 * prints its rows. Each row is an invitation, a turn-based match or a header. The test picks one
 * to open and clicks the matching view, then calls connect() on the game's client again, so the
 * game's onConnected prints what the inbox handed over.
 */
package example;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;

import com.google.android.gms.common.StandIn;
import com.google.android.gms.games.R;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.ui.activities.GridViewWithHeaderAndFooter;
import com.google.android.gms.games.ui.activities.SignInScreen;
import com.google.android.gms.games.ui.activities.VClientInboxActivity;
import com.google.android.gms.games.ui.adapters.NotificationListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example game with the inbox under Robolectric against the stand-in server: the player
 * (-Dplayer=NAME, default alice) signs in, opens the inbox as the push notification does, and
 * opens the first match whose turn is theirs (or accepts the first invitation); the game, back in
 * front, connects again and prints what its onConnected bundle carries.
 */
@RunWith(RobolectricTestRunner.class)
public class RunInboxExample {

	@Test
	public void play() throws Exception {
		StandIn.hostSettings();
		StandIn.service();
		System.out.println("[example] stand-in game server at " + StandIn.server().getUrl());
		final ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class)
				.setup().get();
		String name = System.getProperty("player", "alice");
		System.out.println("[player] logs in as " + name);
		SignInScreen.logIn(name);
		// Waits only on the game's own client; no later step runs until it is connected.
		StandIn.waitFor(() -> game.client.isConnected());

		System.out.println("[player] taps the inbox notification");
		Intent open = new Intent("com.veniso.android.games.VIEW_INVITATIONS").putExtra("SRC_NOTIF", true);
		VClientInboxActivity inbox = Robolectric.buildActivity(VClientInboxActivity.class, open).setup().get();
		SignInScreen.opened();
		final GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) inbox
				.findViewById(R.id.n_vg_inbox_grid);
		// Also stops if the inbox closes, leaving rows null; the loop then does nothing and the
		// assertion fails with its message.
		StandIn.waitFor(() -> grid.getAdapter() != null || inbox.isFinishing());
		ListAdapter rows = grid.getAdapter();
		int pick = -1;
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			NotificationListItem item = (NotificationListItem) rows.getItem(i);
			if (item.mInvitation != null) {
				System.out.println("[inbox]   invitation " + item.mInvitation.getInvitationId() + " from "
						+ item.mInvitation.getInviter().getDisplayName());
			} else if (item.mTurnbasedMatch != null) {
				System.out.println("[inbox]   match " + item.mTurnbasedMatch.getMatchId() + " (turn status "
						+ item.mTurnbasedMatch.getTurnStatus() + ")");
			} else {
				System.out.println("[inbox] " + item.strHeadertext);
			}
			boolean myTurn = item.mTurnbasedMatch != null && item.mTurnbasedMatch.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN;
			// A my-turn match replaces any earlier pick that is not a match, and an invitation is
			// taken only when nothing is picked yet, so the first my-turn match wins; with header,
			// invitation and my-turn match at rows 0, 1 and 2, pick becomes 1 and then 2.
			if (myTurn && (pick < 0 || ((NotificationListItem) rows.getItem(pick)).mTurnbasedMatch == null)
					|| item.mInvitation != null && pick < 0) {
				pick = i;
			}
		}
		assertTrue("nothing to open in the inbox", pick >= 0);
		NotificationListItem chosen = (NotificationListItem) rows.getItem(pick);
		if (chosen.mTurnbasedMatch != null) {
			System.out.println("[player] opens match " + chosen.mTurnbasedMatch.getMatchId());
			// The row view is built fresh from the adapter and clicked directly, without being
			// attached to the grid.
			rows.getView(pick, null, grid).findViewById(R.id.mainlayout).performClick();
		} else {
			System.out.println("[player] accepts invitation " + chosen.mInvitation.getInvitationId());
			rows.getView(pick, null, grid).findViewById(R.id.n_vg_inbox_accept_btn).performClick();
		}
		System.out.println("[example] the game is back in front and connects again");
		// The game activity is never restarted here, so this explicit connect() stands for its
		// return to the front.
		game.client.connect();
	}
}
