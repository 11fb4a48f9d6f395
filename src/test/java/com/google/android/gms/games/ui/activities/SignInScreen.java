/*
 * Wraps the VClientProfileEditScreenActivity that connect() starts, so tests can fill fields and
 * press buttons by id or by visible text in one chained call. opened() takes the next
 * started-activity intent from the shadow application. It must therefore run once for each
 * connect(), after that call and before anything else takes that intent. Text lookups walk the
 * window's view tree depth first and use the first match.
 */
package com.google.android.gms.games.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.custom.edittext.FloatLabelEditText;
import com.google.android.gms.common.StandIn;
import com.google.android.gms.games.R;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The sign-in screen that connect() asks for, played the way a player does. */
public final class SignInScreen {

	/**
	 * Public so tests can act on the activity directly, for example by calling onBackPressed.
	 */
	public final VClientProfileEditScreenActivity activity;

	private SignInScreen(VClientProfileEditScreenActivity activity) {
		this.activity = activity;
	}

	/** Opens the screen the last startActivity asked for; the manifest must resolve it. */
	public static SignInScreen opened() {
		Application app = RuntimeEnvironment.getApplication();
		Intent asked = shadowOf(app).getNextStartedActivity();
		// Fails at once if the manifest has no activity for the asked intent.
		assertNotNull(app.getPackageManager().resolveActivity(asked, 0));
		return new SignInScreen(Robolectric
				.buildActivity(VClientProfileEditScreenActivity.class, asked).setup().get());
	}

	/**
	 * Builds from the given intent without checking that the manifest resolves it.
	 */
	public static SignInScreen opened(Intent intent) {
		return new SignInScreen(Robolectric
				.buildActivity(VClientProfileEditScreenActivity.class, intent).setup().get());
	}

	/** Opens the screen connect() asked for, where the player logs in by name. */
	public static SignInScreen logIn(String name) throws Exception {
		return opened().waitUntilShown(R.id.n_vg_id_login_screen_layout)
				.type(R.id.n_vg_id_login_name, name).click(R.id.n_vg_id_login_screen_submit);
	}

	public SignInScreen type(int field, String text) {
		((FloatLabelEditText) activity.findViewById(field)).setEditText(text);
		return this;
	}

	public SignInScreen click(int id) {
		activity.findViewById(id).performClick();
		return this;
	}

	public SignInScreen clickText(String text) {
		find(activity.getWindow().getDecorView(), text).performClick();
		return this;
	}

	public boolean shows(int id) {
		return activity.findViewById(id).isShown();
	}

	public boolean showsText(String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		// Only the first view whose text matches is checked, even if it is hidden.
		return v != null && v.isShown();
	}

	private static View find(View v, String text) {
		// contentEquals needs the whole text to match exactly, case included.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public SignInScreen waitUntilShown(final int id) throws Exception {
		// Unlike the tests' own waits, there is no assertion afterwards; if the view never shows,
		// the next step in the chain is the one that fails.
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shows(id);
			}
		});
		return this;
	}
}
