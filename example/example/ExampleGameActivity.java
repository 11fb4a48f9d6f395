package example;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;

/**
 * The example game: the host's part only. It builds its client and connects; the SDK's sign-in
 * screen does the rest, and the game prints what it gets.
 */
public class ExampleGameActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	GoogleApiClient client;
	volatile boolean scoreSubmitted;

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
		Games.Leaderboards.submitScoreImmediate(client, "lb_high_score", 4200).setResultCallback(
				new ResultCallback<Leaderboards.SubmitScoreResult>() {
					@Override
					public void onResult(Leaderboards.SubmitScoreResult result) {
						ScoreSubmissionData data = result.getScoreData();
						System.out.println("[game] submitScore " + result.getStatus().getStatusCode()
								+ (data == null ? "" : ": " + data.getFormattedScore() + " on "
										+ data.getLeaderboardId() + ", new best " + data.isNewBest()));
						scoreSubmitted = true;
					}
				});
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
