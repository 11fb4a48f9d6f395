package example;

import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.StandIn;
import com.google.android.gms.games.R;
import com.google.android.gms.games.ui.activities.SignInScreen;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example game under Robolectric against the stand-in server, with a scripted player on
 * the sign-in screen: -Dplayer=NAME logs in by name, no name creates a new account.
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
				return game.client.isConnected() || screen.activity.isFinishing();
			}
		});
		assertTrue(game.client.isConnected());
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return game.scoreSubmitted;
			}
		});
	}
}
