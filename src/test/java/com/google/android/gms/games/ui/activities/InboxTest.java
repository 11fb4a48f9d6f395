/*
 * Drives the inbox activity through Robolectric against StandIn's server and client. Each test
 * signs a player in through the sign-in screen, seeds invitations on the server, and then opens
 * the inbox with the intent a push notification sends. rows flattens the grid adapter into one
 * string per item, so tests can check the order of headers, invitations and matches by index; row
 * turns one of those strings back into a view. The accept test also registers a launcher activity
 * so the hand-off to the game can be seen, and reconnects the client to check which connection
 * bundles carry the invitation.
 */
package com.google.android.gms.games.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.common.StandIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.R;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.ui.adapters.NotificationListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** The inbox against the stand-in: its list, accept (the hand-off to the game) and decline. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

	/**
	 * Every bundle the client's connected callback received, in order; the accept test clears it
	 * and then counts the bundles from two later connects.
	 */
	private final List<Bundle> connected = new ArrayList<Bundle>();
	private GoogleApiClient client;
	/**
	 * Kept as a field so the empty-inbox test can destroy the activity and then check its service
	 * connection.
	 */
	private ActivityController<VClientInboxActivity> inboxScreen;

	@Before
	public void setUp() throws Exception {
		StandIn.freshCache();
		StandIn.hostSettings(); // no push service bound: the inbox's listeners are the push tests'
	}

	/** A game signs in by name, or with a new account for "". */
	private void signIn(String name) throws Exception {
		// The failure callback ignores its result, so a failed connect only shows up when the
		// waitFor at the end times out and its assertion fails.
		client = StandIn.client(connected::add, result -> { });
		client.connect();
		// connect() starts the sign-in activity; opened() builds from that intent, and waiting for
		// the login layout means the screen is ready for input.
		SignInScreen screen = SignInScreen.opened().waitUntilShown(R.id.n_vg_id_login_screen_layout);
		// An empty name takes the skip path, which makes a new account: the profile edit layout
		// must appear and a display name must be saved before the connection completes.
		if (name.isEmpty()) {
			screen.click(R.id.n_vg_id_login_screen_skip).waitUntilShown(R.id.n_vg_id_profile_edit_layout)
					.type(R.id.n_vg_id_display_name, "Nobody Yet").click(R.id.n_vg_id_profile_screen_save);
		} else {
			screen.type(R.id.n_vg_id_login_name, name).click(R.id.n_vg_id_login_screen_submit);
		}
		// Sign-in finishes asynchronously, so waiting here keeps the later server calls and the
		// inbox from racing the login.
		waitFor(() -> client.isConnected());
	}

	/** Opens the inbox as the push notification does; it signs in through the sign-in screen. */
	private VClientInboxActivity openInbox() throws Exception {
		// setPackage keeps intent resolution inside this application's manifest.
		Intent intent = new Intent("com.veniso.android.games.VIEW_INVITATIONS").putExtra("SRC_NOTIF", true)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Fails here if the manifest stops routing this action to VClientInboxActivity, rather
		// than letting the test open some other screen.
		assertEquals(VClientInboxActivity.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		inboxScreen = Robolectric.buildActivity(VClientInboxActivity.class, intent).setup();
		final VClientInboxActivity inbox = inboxScreen.get();
		// The inbox starts the sign-in screen itself. This only builds that screen from its intent
		// and types nothing, so it relies on the earlier signIn.
		SignInScreen.opened();
		// Loading ends in one of two states: an adapter on the grid, or the no-data layout.
		// Waiting for either one serves both the full-inbox tests and the empty-inbox test.
		waitFor(() -> grid(inbox).getAdapter() != null || inbox.findViewById(R.id.n_vg_no_data_layout).isShown());
		return inbox;
	}

	private static GridViewWithHeaderAndFooter grid(Activity a) {
		return (GridViewWithHeaderAndFooter) a.findViewById(R.id.n_vg_inbox_grid);
	}

	/** The rows: a header's text, "inv <id>" or "tbm <id> <turn status>". */
	private static List<String> rows(Activity a) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = grid(a).getAdapter();
		// The null check comes before getCount, so a grid with no adapter gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			NotificationListItem item = (NotificationListItem) adapter.getItem(i);
			// The invitation is checked first, then the match, then the header text. For example,
			// match m2 with turn status 2 becomes "tbm m2 2".
			rows.add(item.mInvitation != null ? "inv " + item.mInvitation.getInvitationId()
					: item.mTurnbasedMatch != null ? "tbm " + item.mTurnbasedMatch.getMatchId() + " "
							+ item.mTurnbasedMatch.getTurnStatus() : item.strHeadertext);
		}
		return rows;
	}

	private static View row(Activity a, String row) {
		// The label must be present in rows(a), since indexOf gives -1 otherwise. The view is
		// built with no view to reuse, and with the grid as its parent.
		return grid(a).getAdapter().getView(rows(a).indexOf(row), null, grid(a));
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// StandIn.waitFor may return while the condition is still false, so the condition is
		// checked again here.
		StandIn.waitFor(condition);
		// This turns a wait that ended unmet into an assertion failure.
		assertTrue(condition.call());
	}

	@Test
	public void inboxListsThePlayersInvitationAndMatches() throws Exception {
		signIn("alice");
		// The invitation is seeded before the inbox opens, so it must appear in the first load.
		StandIn.server().addInvitation("p1", "p3", 0, "room-list", 0);
		VClientInboxActivity inbox = openInbox();
		List<String> rows = rows(inbox);
		// The expected order: the "Invitations" header first, the invitation after it, match m1
		// below "My Turn" and m2 below "Their Turn".
		assertEquals(0, rows.indexOf("Invitations"));
		assertTrue(rows.indexOf("inv room-list") > 0);
		assertTrue(rows.indexOf("tbm m1 1") > rows.indexOf("My Turn"));
		assertTrue(rows.indexOf("tbm m2 2") > rows.indexOf("Their Turn"));
		// A match with turn status 3 is expected to be absent for this player.
		assertFalse(rows.contains("tbm m3 3"));
		assertEquals("Carol Racer's turn started",
				((TextView) row(inbox, "tbm m2 2").findViewById(R.id.n_vg_inbox_invitation_txt)).getText());
		assertEquals("Carol Racer invited you to play",
				((TextView) row(inbox, "inv room-list").findViewById(R.id.n_vg_inbox_invitation_txt)).getText());

		// DummyInbox loads the same data on its own sign-in. The wait needs both an invitation row
		// and a match row before the checks run.
		final DummyInbox dummy = Robolectric.buildActivity(DummyInbox.class).setup().get();
		SignInScreen.opened();
		waitFor(() -> rows(dummy).contains("inv room-list") && rows(dummy).contains("tbm m1 1"));
		// Equal first and last indexes mean the invitation appears once, not duplicated.
		assertEquals(rows(dummy).indexOf("inv room-list"), rows(dummy).lastIndexOf("inv room-list"));
		assertEquals("Carol Racer invited you to play",
				((TextView) row(dummy, "inv room-list").findViewById(R.id.n_vg_inbox_invitation_txt)).getText());
		// On a match row in DummyInbox, the rematch button must be gone.
		assertEquals(View.GONE, row(dummy, "tbm m1 1").findViewById(R.id.n_vg_inbox_canrematch_btn).getVisibility());
	}

	@Test
	public void acceptedInvitationReachesTheGamesNextOnConnectedOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName game = new ComponentName(app, Activity.class);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Adds an activity with a MAIN/LAUNCHER filter, so accepting an invitation has a
		// launchable game to start.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);

		signIn("carol");
		StandIn.server().addInvitation("p3", "p1", 0, "room-accept", 0);
		VClientInboxActivity inbox = openInbox();
		row(inbox, "inv room-accept").findViewById(R.id.n_vg_inbox_accept_btn).performClick();
		// Accepting both finishes the inbox and starts the launcher activity registered above.
		assertTrue(inbox.isFinishing());
		assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());

		// Drops the bundle from the sign-in connect, so only the two reconnects are counted.
		connected.clear();
		client.connect();
		client.connect();
		assertEquals(2, connected.size());
		// Only the first connect after accepting carries the invitation under "invitation". The
		// second carries neither an invitation nor a match, so the hand-off is delivered just
		// once.
		Invitation handed = connected.get(0).getParcelable("invitation");
		assertEquals("room-accept", handed.getInvitationId());
		assertEquals("Alice Archer", handed.getInviter().getDisplayName());
		assertNull(connected.get(1).getParcelable("invitation"));
		assertNull(connected.get(1).getParcelable("turn_based_match"));
	}

	@Test
	public void declinedInvitationsLeaveTheServerAndTheList() throws Exception {
		signIn("bob");
		StandIn.server().addInvitation("p2", "p3", 0, "room-decline", 0);
		// The two invitations differ only in their id and third argument; both are declined
		// through the same ignore button.
		StandIn.server().addInvitation("p2", "p1", 1, "match-decline", 0);
		final VClientInboxActivity inbox = openInbox();
		for (final String id : new String[] { "room-decline", "match-decline" }) {
			row(inbox, "inv " + id).findViewById(R.id.n_vg_inbox_ignore_btn).performClick();
			// Each decline must remove its row before the next click, because row() looks rows up
			// in the current list.
			waitFor(() -> !rows(inbox).contains("inv " + id));
		}
		// Match m3 is still listed, so declining removes invitations only.
		assertTrue(rows(inbox).contains("tbm m3 3"));
		waitFor(() -> {
			// Reloads from the server on every poll; any id still ending in "-decline" means that
			// decline has not reached the server yet.
			InvitationBuffer left = StandIn.await(Games.Invitations.loadInvitations(client)).getInvitations();
			for (Invitation inv : left) {
				if (inv.getInvitationId().endsWith("-decline")) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void playerWithNoneGetsAnEmptyInbox() throws Exception {
		signIn("");
		VClientInboxActivity inbox = openInbox();
		// With nothing to show, the grid gets no adapter at all and the no-data text is shown.
		assertNull(grid(inbox).getAdapter());
		assertEquals("No data available, Please try again!",
				((TextView) inbox.findViewById(R.id.noitemsText)).getText().toString());
		inboxScreen.destroy(); // closed, it lets its service connection go
		// Exactly one connection is counted, since this class's setUp never calls
		// StandIn.service().
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
