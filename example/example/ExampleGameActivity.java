/*
 * Builds a game-services client in onCreate and connects it, then reacts in the connection
 * callbacks. On connect it prints the signed-in player and any invitation or turn-based match in
 * the hint bundle, submits a leaderboard score and updates two achievements. The realtime room
 * object shares the same client and receives every activity result forwarded from here. The score
 * callback writes scoreSubmitted, and the runner tests poll it as the sign that onConnected has
 * issued its calls.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.games.ui.activities.VClientSnapshotsListActivity;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

/**
 * The example game: the host's part only. It builds its client and connects; the SDK's sign-in
 * screen does the rest, and the game prints what it gets. Connected, it unlocks one achievement
 * and adds steps to another.
 */
public class ExampleGameActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Created in onCreate; the runner tests read it directly to poll isConnected.
	 */
	GoogleApiClient client;
	ExampleRoom room;
	/**
	 * Volatile because the score result callback sets it while a test thread polls it; nothing
	 * here ever resets it to false.
	 */
	volatile boolean scoreSubmitted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();
		client.connect();
		// The room reuses this client and tags its printed lines with the label game; it holds no
		// connection of its own.
		room = new ExampleRoom(this, client, "game");
	}

	/** The realtime room's screens (opponent selection, waiting room) answer here. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the room unchanged, and the room filters by request code, so
		// results of other screens end there with no effect.
		room.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Player player = Games.Players.getCurrentPlayer(client);
		System.out.println("[game] onConnected: player " + player.getPlayerId() + " \""
				+ player.getDisplayName() + "\" (" + player.getName() + ")");
		// What the player picked in the inbox comes with the next onConnected, once.
		Invitation invitation = connectionHint == null ? null
				: (Invitation) connectionHint.getParcelable("invitation");
		// A null hint leaves both the invitation and the match null, so neither line is printed.
		TurnBasedMatch match = connectionHint == null ? null
				: (TurnBasedMatch) connectionHint.getParcelable("turn_based_match");
		if (invitation != null) {
			System.out.println("[game] onConnected: invitation " + invitation.getInvitationId()
					+ " from " + invitation.getInviter().getDisplayName());
		}
		if (match != null) {
			System.out.println("[game] onConnected: turn-based match " + match.getMatchId()
					+ " (turn status " + match.getTurnStatus() + ")");
		}
		// Submits 4200 on lb_high_score for an immediate answer; the callback always prints the
		// status code, and adds the formatted score, leaderboard and new-best flag only when score
		// data came back.
		Games.Leaderboards.submitScoreImmediate(client, "lb_high_score", 4200).setResultCallback(
				new ResultCallback<Leaderboards.SubmitScoreResult>() {
					@Override
					public void onResult(Leaderboards.SubmitScoreResult result) {
						ScoreSubmissionData data = result.getScoreData();
						System.out.println("[game] submitScore " + result.getStatus().getStatusCode()
								+ (data == null ? "" : ": " + data.getFormattedScore() + " on "
										+ data.getLeaderboardId() + ", new best " + data.isNewBest()));
						// Set even when the submission failed, so a waiting test moves on either
						// way.
						scoreSubmitted = true;
					}
				});
		// Achievements: queued, shown as a toast, and uploaded at once as the client is connected.
		Games.Achievements.unlock(client, "ach_first_race");
		// Adds 3 steps to the achievement's current count rather than setting it to 3, so each
		// connect adds 3 more.
		Games.Achievements.increment(client, "ach_eight_laps", 3);
		System.out.println("[game] unlock ach_first_race, increment ach_eight_laps by 3");
	}

	/** Opens the SDK's saved-games screen for the signed-in player. */
	void showSavedGames() {
		System.out.println("[game] opens the saved games screen");
		startActivity(new Intent(this, VClientSnapshotsListActivity.class));
	}

	@Override
	public void onConnectionSuspended(int cause) {
		System.out.println("[game] onConnectionSuspended: " + cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		System.out.println("[game] onConnectionFailed: " + result.getErrorCode());
	}
}
