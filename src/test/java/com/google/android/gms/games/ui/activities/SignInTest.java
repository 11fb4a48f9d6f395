/*
 * Drives a game's connect() through the sign-in activity under Robolectric, one test per route: a
 * new account, a known name, a client that gets its callbacks late, refused input, a forgotten id,
 * a profile edit, a social login and an unknown game. Each test builds its client through
 * StandIn.client with callbacks that fill connected or failed. It then waits with waitForOutcome
 * until one of them is set, and checks the client and the screens.
 */
package com.google.android.gms.games.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.StandIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.R;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** connect() from a game's Activity, through the sign-in screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Filled by the onConnected callback passed to StandIn.client as connected::set. The atomic
	 * reference lets waitForOutcome's polling see a value stored from whichever thread runs the
	 * callback.
	 */
	private final AtomicReference<Bundle> connected = new AtomicReference<Bundle>();
	/**
	 * Filled the same way by the failure callback. Tests read getErrorCode from it only after
	 * waitForOutcome has seen it set.
	 */
	private final AtomicReference<ConnectionResult> failed = new AtomicReference<ConnectionResult>();
	/**
	 * Replaced by every connect() call, so assertions after a second connect look at the newest
	 * client.
	 */
	private GoogleApiClient client;

	@Before
	public void setUp() throws Exception {
		// Repeated before every test, in this order. unknownGameFailsTheConnection calls
		// hostSettings again, with an argument, after this.
		StandIn.freshCache();
		StandIn.hostSettings();
		StandIn.service();
	}

	/** What a game does: build its client and connect. */
	private SignInScreen connect() throws Exception {
		// The two method references are the success and failure callbacks, and which one fires
		// decides what waitForOutcome ends on.
		client = StandIn.client(connected::set, failed::set);
		client.connect();
		return SignInScreen.opened();
	}

	private void waitForOutcome() throws Exception {
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// True on either outcome, so callers still assert which one came. A value left
				// from an earlier connect ends the wait at once.
				return connected.get() != null || failed.get() != null;
			}
		});
	}

	private SignInScreen signInAs(String name) throws Exception {
		// Types the name into the login form and submits; the outcome is only settled after
		// waitForOutcome.
		SignInScreen screen = connect().waitUntilShown(R.id.n_vg_id_login_screen_layout)
				.type(R.id.n_vg_id_login_name, name).click(R.id.n_vg_id_login_screen_submit);
		waitForOutcome();
		return screen;
	}

	@Test
	public void newPlayerCreatesAnAccountAndIsConnected() throws Exception {
		// Skip on the login form leads to the profile form, whose save creates the account; each
		// waitUntilShown comes before typing into that layout.
		SignInScreen screen = connect().waitUntilShown(R.id.n_vg_id_login_screen_layout)
				.click(R.id.n_vg_id_login_screen_skip).waitUntilShown(R.id.n_vg_id_profile_edit_layout)
				.type(R.id.n_vg_id_profile_name, "speedy").type(R.id.n_vg_id_display_name, "Speedy")
				.click(R.id.n_vg_id_profile_screen_save);
		waitForOutcome();
		assertTrue(client.isConnected());
		assertEquals("Speedy", Games.Players.getCurrentPlayer(client).getDisplayName());
		assertEquals("speedy", Games.Players.getCurrentPlayer(client).getName());
		assertTrue(screen.activity.isFinishing());
	}

	@Test
	public void knownNameSignsInAndNextConnectGoesStraightThrough() throws Exception {
		signInAs("bob");
		assertTrue(client.isConnected());
		assertEquals("p2", Games.Players.getCurrentPlayer(client).getPlayerId());

		// Cleared so the second wait needs a new onConnected instead of returning on the first
		// sign-in's bundle. failed is still null from the first round.
		connected.set(null);
		SignInScreen again = connect();
		waitForOutcome();
		assertTrue(client.isConnected());
		// The second connect reaches onConnected without the login form being shown.
		assertFalse(again.shows(R.id.n_vg_id_login_screen_layout));
	}

	@Test
	public void clientWithoutCallbacksConnectsAndALaterConnectReachesOnesAddedSince() throws Exception {
		// Not made through StandIn.client, so connected stays null until the callbacks registered
		// below run; the wait after logIn therefore polls isConnected.
		client = new GoogleApiClient.Builder(Robolectric.buildActivity(Activity.class).setup().get())
				.addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
		client.connect();
		SignInScreen.logIn("bob");
		StandIn.waitFor(() -> client.isConnected());
		client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle hint) {
				connected.set(hint);
			}

			@Override
			public void onConnectionSuspended(int cause) {
			}
		});
		// A second connect() on an already connected client; the test passes only if the callback
		// registered since still receives onConnected.
		client.connect();
		waitForOutcome();
		assertTrue(connected.get() != null);
	}

	@Test
	public void unknownNameAndEmptyNameAreRefused() throws Exception {
		SignInScreen screen = connect().waitUntilShown(R.id.n_vg_id_login_screen_layout)
				.click(R.id.n_vg_id_login_screen_submit);
		// Checked without waiting: the empty name is refused on the screen itself.
		assertTrue(screen.showsText("Please enter player id!"));

		screen.type(R.id.n_vg_id_login_name, "nobody").click(R.id.n_vg_id_login_screen_submit);
		// Unlike the empty name, this refusal arrives as an alert dialog, so the test polls for
		// it.
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Something wrong,Please try again!",
				shadowOf(alert).getMessage().toString());
		assertNull(connected.get());
		assertFalse(client.isConnected());
	}

	@Test
	public void forgottenIdNeedsAnEmailAndIsSentForAKnownOne() throws Exception {
		// The forgotten-id link is found by its text, not by an id.
		final SignInScreen screen = connect().waitUntilShown(R.id.n_vg_id_login_screen_layout)
				.clickText("Forgot player id?").waitUntilShown(R.id.n_vg_id_forgotPlayer_layout);
		screen.type(R.id.restoreEmailid, "").click(R.id.forgotplayer_restore);
		assertEquals("Please provide valid email.", ShadowToast.getTextOfLatestToast());

		screen.type(R.id.restoreEmailid, "alice@mail.example").click(R.id.forgotplayer_restore);
		// A known address sends the screen back to the login form, and the toast is read only
		// after that.
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.shows(R.id.n_vg_id_login_screen_layout);
			}
		});
		assertEquals("Player Id sent to your registered Email Id.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void connectedPlayerUpdatesTheProfileOnTheServer() throws Exception {
		signInAs("bob");
		// These extras open the sign-in activity straight on the profile form for the player
		// already signed in.
		Intent edit = new Intent().putExtra("action", "update").putExtra("type", "callback");
		SignInScreen screen = SignInScreen.opened(edit).waitUntilShown(R.id.n_vg_id_profile_edit_layout)
				.click(R.id.uploadimagelayout);
		// the picture is picked from the user's own photos
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(screen.activity).getNextStartedActivityForResult().intent.getData());
		// The '&' in the display name has to survive the form encoding of the update request.
		screen.type(R.id.n_vg_id_display_name, "Bob & Bobby").click(R.id.n_vg_id_profile_screen_save);
		final Activity editor = screen.activity;
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return editor.isFinishing();
			}
		});
		assertEquals("success", shadowOf(editor).getResultIntent()
				.getStringExtra("status"));
		// Waits for a fresh load of p2 before checking that the new display name reached the
		// current player.
		StandIn.await(Games.Players.loadPlayer(client, "p2"));
		assertEquals("Bob & Bobby", Games.Players.getCurrentPlayer(client).getDisplayName());
	}

	@Test
	public void socialPageSignsInANewPlayer() throws Exception {
		SignInScreen screen = connect().waitUntilShown(R.id.n_vg_id_login_screen_layout)
				.click(R.id.mainView);
		// Robolectric only records the started intent, so the social login activity is built from
		// it by hand.
		Intent page = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
		VClientSocialPlatformLoginActivity web = Robolectric
				.buildActivity(VClientSocialPlatformLoginActivity.class, page).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webview);
		String url = shadowOf(view).getLastLoadedUrl();
		assertTrue(url.startsWith(StandIn.server().getUrl() + "/social/login.html?params="));

		// what the page hands back through its bridge when the player signs in there
		Object bridge = shadowOf(view).getJavascriptInterface("Android");
		// Called by reflection, the way the page's script calls window.Android.LoginCallback. This
		// depends on that method name and its single String parameter.
		bridge.getClass().getMethod("LoginCallback", String.class).invoke(bridge,
				"{\"platform\":\"examplesocial\",\"id\":\"zed@mail.example\","
						+ "\"email\":\"zed@mail.example\",\"name\":\"Zed\"}");
		assertTrue(web.isFinishing());
		// The web activity's result, with result code 2000, is handed back to the sign-in activity
		// by hand, because Robolectric does not deliver it.
		shadowOf(screen.activity).receiveResult(page, 2000, shadowOf(web).getResultIntent());
		screen.waitUntilShown(R.id.n_vg_id_profile_edit_layout);
		// The name from the social page appears on the profile form of the new account.
		assertTrue(screen.showsText("Zed"));
	}

	@Test
	public void unknownGameFailsTheConnection() throws Exception {
		StandIn.hostSettings("999");
		connect();
		waitForOutcome();
		// The failure callback fires instead of onConnected; the test checks only that its code is
		// 8.
		assertEquals(8, failed.get().getErrorCode());
		assertFalse(client.isConnected());
	}
}
