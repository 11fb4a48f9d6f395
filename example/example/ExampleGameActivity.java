package example;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

/**
 * The example game: the host's part only. It builds its client and connects; the SDK's sign-in
 * screen does the rest, and the game prints what it gets.
 */
public class ExampleGameActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	GoogleApiClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();
		client.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Player player = Games.Players.getCurrentPlayer(client);
		System.out.println("[game] onConnected: player " + player.getPlayerId() + " \""
				+ player.getDisplayName() + "\" (" + player.getName() + ")");
		// What the player picked in the inbox comes with the next onConnected, once.
		Invitation invitation = connectionHint == null ? null
				: (Invitation) connectionHint.getParcelable("invitation");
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
