/*
 * Exercises the profile, friends-manager and search activities, plus two adapters on their own,
 * against StandIn's server through a real GoogleApiClient. freshPlayer makes and signs in a new
 * account on each call, so tests create friends first and the player who lists them last. The
 * client then stays signed in as that last player, whose id the screens and friend-list checks
 * use. Screens open through Robolectric and are polled with until, because loads finish
 * asynchronously; texts and cell read back what is shown by walking the view tree or a grid's
 * children. The last test drives connect() through the sign-in screen to see first the failure
 * callback and then the success callback.
 */
package com.google.android.gms.games.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.StandIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.GameBuffer;
import com.google.android.gms.games.GameEntity;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.R;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.AchievementEntity;
import com.google.android.gms.games.ui.adapters.ProfileDetails;
import com.google.android.gms.games.ui.adapters.ProfileDetailsListAdapter;
import com.google.android.gms.games.ui.adapters.ProfileView_Players_Adapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The profile, friends and search screens for a signed-in player, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Holds the last bundle from the client's connected callback; the sign-in test polls it.
	 */
	private final AtomicReference<Bundle> connected = new AtomicReference<Bundle>();
	/**
	 * Holds the last failure result; stays null until a connect fails.
	 */
	private final AtomicReference<ConnectionResult> failed = new AtomicReference<ConnectionResult>();
	private GoogleApiClient client;

	@Before
	public void setUp() throws Exception {
		StandIn.freshCache();
		StandIn.hostSettings();
		StandIn.service();
		client = StandIn.client(connected::set, failed::set);
	}

	/** A new account of the stand-in, signed in, with these friends. */
	private Player freshPlayer(Player... friends) throws Exception {
		// Loads the game metadata first, then requests a login with empty fields, which this
		// helper relies on to create an account and sign the client in as it.
		StandIn.await(Games.GamesMetadata.loadGame(client));
		StandIn.await(Games.profileOperationsImpl.requestLogin(client, "", "", "", true));
		for (Player friend : friends) {
			// Each friend is added from the account just made.
			StandIn.await(Games.Players.addPlayers(client, friend.getPlayerId()));
		}
		// This is the account just created, so every later freshPlayer call switches the client to
		// a different player.
		return Games.Players.getCurrentPlayer(client);
	}

	private static <A extends Activity> A open(Class<A> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void until(Callable<Boolean> condition) throws Exception {
		StandIn.waitFor(condition);
		assertTrue(condition.call());
	}

	/**
	 * Collects, in tree order, the text of each shown view with this id. Any view with the id must
	 * be a TextView or the cast fails. Hidden parents are still walked, but isShown is false for
	 * their children too, so they add nothing.
	 */
	private static List<String> texts(View v, int id, List<String> out) {
		if (v.getId() == id && v.isShown()) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), id, out);
		}
		return out;
	}

	private static List<String> texts(Activity a, int id) {
		return texts(a.getWindow().getDecorView(), id, new ArrayList<String>());
	}

	/** The shown grid cell of the player with this name, or null. */
	private static View cell(Activity a, String name) {
		// The friends-manager screen uses this same grid id, which is why the friends test can
		// call this.
		return cell(a, R.id.n_vg_id_search_list_grid, name);
	}

	private static View cell(Activity a, int gridId, String name) {
		GridView grid = (GridView) a.findViewById(gridId);
		// Only the grid's current child views are checked, and a hidden grid returns null at once.
		for (int i = 0; grid.isShown() && i < grid.getChildCount(); i++) {
			View c = grid.getChildAt(i);
			// contentEquals is an exact, case-sensitive match on the name text.
			if (name.contentEquals(((TextView) c.findViewById(R.id.vg_id_txt_name)).getText())) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void profileScreenShowsTheCardsOfTheSignedInPlayer() throws Exception {
		Player friend = freshPlayer();
		Player me = freshPlayer(friend);
		final Activity screen = open(VClientUserProfileScreenActivity.class,
				new Intent().putExtra("playerdata", me));
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The three section headers load independently, so the wait is for all three.
				return texts(screen, R.id.scroll_header_txt_left).size() == 3;
			}
		});
		List<String> headers = texts(screen, R.id.scroll_header_txt_left);
		// The Friends header counts the single friend added. The achievements header is checked
		// only by prefix, at index 1.
		assertEquals(Arrays.asList("Leaderboards", "Friends (1)"), Arrays.asList(headers.get(0), headers.get(2)));
		assertTrue(headers.get(1).startsWith("Achievements"));
		assertEquals(me.getDisplayName(),
				((TextView) screen.findViewById(R.id.profile_displayname)).getText().toString());
		assertTrue(texts(screen, R.id.vg_id_txt_name).containsAll(
				Arrays.asList("High Score", "First Race", friend.getDisplayName())));
		// the friend's card carries more than one button's metadata, its remove button among them
		assertTrue(cell(screen, R.id.n_vg_id_grid, friend.getDisplayName()).findViewById(R.id.vg_id_button1).isShown());

		// The search button must start VClientSearchActivity.
		screen.findViewById(R.id.people_search).performClick();
		assertEquals(VClientSearchActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// share opens the invite page, where the player cancels: nothing was sent
		screen.findViewById(R.id.share_game).performClick();
		// Share starts an activity for result; its intent is replayed here to open the web screen.
		Intent page = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity web = open(VClientSocialPlatformLoginActivity.class, page);
		Object bridge = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("Android");
		// The bridge is called by reflection because it is only known as an Object here. An empty
		// string is what the page passes when the player cancels.
		bridge.getClass().getMethod("LoginCallback", String.class).invoke(bridge, "");
		// Hands the web screen's result intent back to the profile screen, with 2000 as the result
		// code.
		shadowOf(screen).receiveResult(page, 2000, shadowOf(web).getResultIntent());
		assertFalse("Sent successfully!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void friendsScreenListsFriendsAndRemovesThemDownToNone() throws Exception {
		final Player one = freshPlayer(), two = freshPlayer();
		// Both friends are made before me, so the client ends up signed in as me.
		final Player me = freshPlayer(one, two);
		final Activity screen = open(VClientUserFriendsManagerActivity.class, new Intent().putExtra("player", me)
				.putExtra("friends", "[\"" + one.getPlayerId() + "\",\"" + two.getPlayerId() + "\"]"));
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waiting for the second friend's cell means both cells are laid out before the
				// order is checked.
				return cell(screen, two.getDisplayName()) != null;
			}
		});
		assertEquals(Arrays.asList(one.getDisplayName(), two.getDisplayName()),
				texts(screen, R.id.vg_id_txt_name));

		cell(screen, one.getDisplayName()).findViewById(R.id.mainlayout).performClick();
		// Runs the work that the click posted to the main looper, so the started intent is there
		// to read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent friend = shadowOf(screen).getNextStartedActivity();
		assertEquals(one.getPlayerId(), ((Player) friend.getParcelableExtra("playerdata")).getPlayerId());

		// A cell is looked up fresh on each pass because the grid changes after a removal. One
		// friend is left after pass 0, and none after pass 1.
		for (int i = 0; i < 2; i++) {
			cell(screen, (i == 0 ? one : two).getDisplayName()).findViewById(R.id.vg_id_button1).performClick();
			final int left = 1 - i;
			until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return Games.Players.getFriendsList(client, me.getPlayerId()).size() == left;
				}
			});
		}
	}

	@Test
	public void searchFindsPlayersByPartOfTheirName() throws Exception {
		final String name = freshPlayer().getDisplayName();
		freshPlayer();
		final Activity screen = open(VClientSearchActivity.class, new Intent());
		// Drops the first character and lowercases the rest, so the search must match mid-name and
		// ignore case. For example, "Ada Lee" gives "da lee".
		String part = name.substring(1).toLowerCase();
		((EditText) screen.findViewById(R.id.inputSearch)).setText(part);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(screen, R.id.vg_id_txt_name).contains(name);
			}
		});
		for (String found : texts(screen, R.id.vg_id_txt_name)) {
			// Every shown name must contain the part, ignoring case; the name is the failure
			// message.
			assertTrue(found, found.toLowerCase().contains(part));
		}

		((EditText) screen.findViewById(R.id.inputSearch)).setText("Nobody Hasthisname");
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.findViewById(R.id.n_vg_no_data_layout).isShown();
			}
		});
		assertFalse(screen.findViewById(R.id.n_vg_id_search_list_grid).isShown());
	}

	@Test
	public void aFoundPlayerIsAddedAsTheFirstFriend() throws Exception {
		// The found player is made first and me last, so the add is done as me.
		final Player found = freshPlayer(), me = freshPlayer();
		final Activity screen = open(VClientSearchActivity.class, new Intent());
		((EditText) screen.findViewById(R.id.inputSearch)).setText(found.getDisplayName());
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cell(screen, found.getDisplayName()) != null;
			}
		});
		View add = cell(screen, found.getDisplayName()).findViewById(R.id.vg_id_button1);
		assertTrue(add.isShown());
		add.performClick();
		// An exact list of one id checks that this player becomes the only, and so the first,
		// friend.
		List<String> expected = Arrays.asList(found.getPlayerId());
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Games.Players.getFriendsList(client, me.getPlayerId()).equals(expected);
			}
		});

		StandIn.freshCache(); // what the server holds
		// Reloading me after the cache is reset reads friends from the server, so this proves the
		// add was stored there.
		StandIn.await(Games.Players.loadPlayer(client, me.getPlayerId()));
		assertEquals(expected, Games.Players.getFriendsList(client, me.getPlayerId()));
	}

	/** The text of this id in each part of a list row. */
	private static List<String> parts(View row, int id) {
		List<String> out = new ArrayList<String>();
		// Each direct child of the row is one part, and each must hold a TextView with this id. A
		// row with no children gives an empty list.
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
			out.add(((TextView) ((ViewGroup) row).getChildAt(i).findViewById(id)).getText().toString());
		}
		return out;
	}

	@Test
	public void profileDetailsListShowsEveryGameAndAchievement() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ProfileDetails details = new ProfileDetails();
		ProfileDetailsListAdapter list = new ProfileDetailsListAdapter(a, details);
		// Before any data is set, the games row at position 2 has no parts, and position 0 still
		// builds a view.
		assertEquals(Arrays.asList(), parts(list.getView(2, null, null), R.id.n_vg_profile_item_game_name));
		assertNotNull(list.getView(0, null, null));

		details.recentlyPlayedGames = new GameBuffer(new ArrayList<Game>(Arrays.asList(
				new GameEntity(1, "g1", "Cloud Racer", "", "", "", "", "", "", "", 0, 0, false, false, false, false, "", ""),
				new GameEntity(1, "g2", "Canyon Cup", "", "", "", "", "", "", "", 0, 0, false, false, false, false, "", ""))));
		details.xpdetails = new AchievementBuffer(new ArrayList<Achievement>(Arrays.asList(
				new AchievementEntity(1, "a1", 0, "First Race", "", "", "", 0, null, 0, 0, 0, 10),
				new AchievementEntity(1, "a2", 0, "Podium", "", "", "", 0, null, 1, 0, 0, 20))));
		// Games fill position 2 and achievements fill position 4, one part for each entry in
		// buffer order.
		assertEquals(Arrays.asList("Cloud Racer", "Canyon Cup"),
				parts(list.getView(2, null, null), R.id.n_vg_profile_item_game_name));
		assertEquals(Arrays.asList("First Race", "Podium"),
				parts(list.getView(4, null, null), R.id.n_vg_id_achment_item_txtvw_title));
	}

	@Test
	public void profileGridCellShowsItsOwnButtonAndOneWithoutCardDoesNothing() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Widget plain = new Widget(), noCard = new Widget();
		// plain has no metadata; noCard has metadata with only a "b2" entry.
		noCard.itemMeta = new ItemMetaData();
		noCard.itemMeta.itemData.put("b2", "{\"type\":\"friend\"}");
		ProfileView_Players_Adapter grid = new ProfileView_Players_Adapter(a,
				new ArrayList<Widget>(Arrays.asList(plain, noCard)), new ArrayList<String>());
		// Position 0's view is reused as the convertView for position 1, so noCard is bound over
		// plain's cell and its button1 must still be visible.
		View button = grid.getView(1, grid.getView(0, null, null), null).findViewById(R.id.vg_id_button1);
		assertEquals(View.VISIBLE, button.getVisibility());
		// Passes only if clicking the button does not throw.
		button.performClick();
	}

	@Test
	public void backingOutOfSignInFailsTheConnectionAndALaterConnectSignsIn() throws Exception {
		// connect() starts the sign-in screen, and a back press there ends it.
		client.connect();
		SignInScreen.opened().waitUntilShown(R.id.n_vg_id_login_screen_layout).activity.onBackPressed();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return failed.get() != null;
			}
		});
		// The failure must carry error code 8.
		assertEquals(8, failed.get().getErrorCode());

		// The second connect starts a new sign-in screen; logIn builds from that intent.
		client.connect();
		SignInScreen.logIn("carol");
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return connected.get() != null;
			}
		});
		assertTrue(client.isConnected());
	}
}
