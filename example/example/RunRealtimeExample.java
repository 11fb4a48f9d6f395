/*
 * Plays both sides of a realtime room in one test process. The first player's game opens the
 * selection screen, whose activity the test builds by hand from the recorded intent. The test
 * clicks the player with id p2, taps Play and hands the screen's result to the game, which creates
 * the room. A second client and service then sign in the invitee, load its invitations and join
 * the one whose id equals the room id through a second ExampleRoom. Once the waiting room enables
 * Play, the test taps it, forwards that result as well and idles the main looper so the greetings
 * arrive.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.common.StandIn;
import com.google.android.gms.common.VGamesService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.R;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.ui.activities.SignInScreen;
import com.google.android.gms.games.ui.activities.VClientParticipantSelectionActivity;
import com.google.android.gms.games.ui.activities.VRTMwaitingActivity;
import com.google.android.gms.games.ui.adapters.Invitee;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Runs the example game's realtime room under Robolectric against the stand-in server: alice signs
 * in, chooses bob on the selection screen, and the game creates the room and opens the waiting
 * room; bob (his own client and service, running the same ExampleRoom; in one process the two
 * clients share VGamesService's one broker connection, a static) joins from the invitation his
 * loadInvitations lists; alice taps Play and the game says hello.
 */
@RunWith(RobolectricTestRunner.class)
public class RunRealtimeExample {

	@Test
	public void play() throws Exception {
		StandIn.hostSettings();
		StandIn.service();
		System.out.println("[example] stand-in game server at " + StandIn.server().getUrl());
		final ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		System.out.println("[player] logs in as alice");
		SignInScreen.logIn("alice");
		// the services keep their broker connection in a static: let alice's push connection settle
		StandIn.waitFor(() -> game.client.isConnected() && VGamesService.client != null
				&& VGamesService.client.isConnected() && VGamesService.client.getClientId().startsWith("p1-"));

		game.room.chooseOpponents();
		// Robolectric only records the game's startActivityForResult, so the intent and request
		// code are taken from the shadow and the screen is built from them.
		IntentForResult select = shadowOf(game).getNextStartedActivityForResult();
		VClientParticipantSelectionActivity selection = Robolectric
				.buildActivity(VClientParticipantSelectionActivity.class, select.intent).setup().get();
		final GridView friends = (GridView) selection.findViewById(R.id.n_vg_id_invitation_list_grid);
		// The friend list fills asynchronously, and its adapter stays null until then.
		StandIn.waitFor(() -> friends.getAdapter() != null);
		int bobsRow = -1;
		for (int i = 0; i < friends.getAdapter().getCount(); i++) {
			Invitee row = (Invitee) friends.getAdapter().getItem(i);
			System.out.println("[selection] " + row.player.getDisplayName());
			// Keeps the last row whose player id is p2; other rows leave the value unchanged.
			bobsRow = "p2".equals(row.player.getPlayerId()) ? i : bobsRow;
		}
		System.out.println("[player] picks Bob Builder and taps Play");
		friends.getAdapter().getView(bobsRow, null, friends).findViewById(R.id.n_vg_id_frnds_item_layout).performClick();
		selection.findViewById(R.id.n_vg_id_invitation_play_btn).performClick();
		// Robolectric does not send the selection's result back, so the test passes the request
		// code, result code and data to the game itself.
		game.onActivityResult(select.requestCode, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
		// Waits for the creator to be connected to the room before taking the waiting room's
		// recorded intent.
		StandIn.waitFor(() -> game.room.inRoom);

		IntentForResult wait = shadowOf(game).getNextStartedActivityForResult();
		VRTMwaitingActivity waiting = Robolectric.buildActivity(VRTMwaitingActivity.class, wait.intent).setup().get();
		final Button play = (Button) waiting.findViewById(R.id.n_vg_id_waitingroom_play_btn);
		final GridView players = (GridView) waiting.findViewById(R.id.n_vg_id_waitingroom_list_grid);
		StandIn.waitFor(() -> players.getAdapter() != null);
		System.out.println("[waiting room] Play enabled: " + play.isEnabled());

		// bob's device: his game signs him in and joins from the invitation
		StandIn.service();
		// This client gets no connection callbacks; only the awaited calls below drive it.
		GoogleApiClient bob = new GoogleApiClient.Builder(Robolectric.buildActivity(Activity.class).setup().get())
				.addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
		// Runs the main looper's pending tasks before the new client's first call.
		shadowOf(Looper.getMainLooper()).idle();
		StandIn.await(Games.GamesMetadata.loadGame(bob));
		StandIn.await(Games.profileOperationsImpl.requestLogin(bob, "bob", "", "", false));
		InvitationBuffer invitations = StandIn.await(Games.Invitations.loadInvitations(bob)).getInvitations();
		for (int i = 0; i < invitations.getCount(); i++) {
			// Only the invitation whose id equals the created room's id is joined, so any other
			// invitations the invitee holds are left alone.
			if (invitations.get(i).getInvitationId().equals(game.room.room.getRoomId())) {
				new ExampleRoom(game, bob, "bob").join(invitations.get(i).getInvitationId());
			}
		}

		// Play becomes enabled once the joiner is in, since the waiting room was opened with a
		// minimum of two participants.
		StandIn.waitFor(() -> play.isEnabled());
		for (int i = 0; i < players.getAdapter().getCount(); i++) {
			android.view.View row = players.getAdapter().getView(i, null, players);
			System.out.println("[waiting room] " + ((TextView) row.findViewById(R.id.n_vg_id_participant_name)).getText()
					+ ": " + ((TextView) row.findViewById(R.id.n_vg_id_participant_status)).getText());
		}
		System.out.println("[player] taps Play");
		play.performClick();
		// As with the selection screen, the waiting room's result is forwarded by hand; it carries
		// the room and starts the greetings.
		game.onActivityResult(wait.requestCode, shadowOf(waiting).getResultCode(), shadowOf(waiting).getResultIntent());
		// Idles the main looper 25 times with 20 ms pauses, about half a second, so the send
		// callbacks and received messages are printed before the test ends.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
