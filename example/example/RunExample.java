/*
 * Runs one sign-in session of the example game and prints what follows from it. Once the SDK's
 * sign-in screen opens, the scripted player either types a name and submits, or skips, enters a
 * profile name and saves. The test then polls in three stages: client connected, score callback
 * run, achievement queue drained. Between the last two stages it prints every toast shown so far,
 * then loads the player's achievements from the server and prints one state word for each.
 */
package example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.StandIn;
import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.R;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.ui.activities.SignInScreen;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example game under Robolectric against the stand-in server, with a scripted player on
 * the sign-in screen: -Dplayer=NAME logs in by name, no name creates a new account. It prints the
 * toasts the player saw and, once the queued achievements are uploaded, what the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	@Test
	public void play() throws Exception {
		StandIn.hostSettings();
		StandIn.service();
		System.out.println("[example] stand-in game server at " + StandIn.server().getUrl());
		final ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class)
				.setup().get();
		final SignInScreen screen = SignInScreen.opened()
				.waitUntilShown(R.id.n_vg_id_login_screen_layout);
		String name = System.getProperty("player", "");
		System.out.println("[player] " + (name.isEmpty() ? "creates a new account" : "logs in as " + name));
		if (name.isEmpty()) {
			screen.click(R.id.n_vg_id_login_screen_skip).waitUntilShown(R.id.n_vg_id_profile_edit_layout)
					.type(R.id.n_vg_id_display_name, "Example Racer")
					.click(R.id.n_vg_id_profile_screen_save);
		} else {
			screen.type(R.id.n_vg_id_login_name, name).click(R.id.n_vg_id_login_screen_submit);
		}
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Also stops when the sign-in screen is finishing, so a failed sign-in ends at the
				// assertion below instead of waiting on.
				return game.client.isConnected() || screen.activity.isFinishing();
			}
		});
		assertTrue(game.client.isConnected());
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls the flag set by the score callback; onConnected makes its achievement
				// calls in the same pass as the score request.
				return game.scoreSubmitted;
			}
		});

		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			System.out.println("[toast]" + shownText(toast.getView()));
		}
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A null pending list is read as every queued achievement having reached the
				// server.
				return VGameUtils.getSqliteInstance().getpendingAchievements() == null;
			}
		});
		StringBuilder held = new StringBuilder("[server] achievements of the player:");
		for (Achievement a : StandIn.await(Games.Achievements.load(game.client, false)).getAchievements()) {
			// State 0 prints unlocked and state 2 prints hidden; any other state prints
			// current/total steps for type 1 and locked otherwise, so 3 of 8 steps shows as 3/8.
			held.append(" ").append(a.getName()).append(a.getState() == 0 ? " unlocked"
					: a.getState() == 2 ? " hidden" : a.getType() == 1 ? " " + a.getCurrentSteps()
							+ "/" + a.getTotalSteps() : " locked").append(";");
		}
		System.out.println(held);
	}

	/** The texts a player sees in a view. */
	private static String shownText(View v) {
		// A hidden view hides its whole subtree, and each visible TextView adds a space before its
		// text; a group holding visible TextViews A and B and a gone one C yields " A B".
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return " " + ((TextView) v).getText();
		}
		String text = "";
		// A view that is neither a TextView nor a ViewGroup fails the loop condition at once and
		// adds nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			text += shownText(((ViewGroup) v).getChildAt(i));
		}
		return text;
	}
}
