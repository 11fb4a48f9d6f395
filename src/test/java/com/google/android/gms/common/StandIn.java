/*
 * Helpers shared by the Robolectric tests. They provide one GameServer, the application meta-data
 * that points the library at it, and a client built the way a game builds one. They also provide
 * the bound VGamesService, a reset cache, and loops that pump the main looper while waiting for
 * asynchronous results. Tests call freshCache, hostSettings and service before using a client, so
 * the client reaches this server with an empty cache.
 */
package com.google.android.gms.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import com.google.android.gms.games.Games;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the stand-in server, the host's meta-data, a fresh cache, waiting. */
public final class StandIn {

	public static final String GAME_ID = "1001";
	private static GameServer server;

	public static synchronized GameServer server() throws Exception {
		if (server == null) {
			// Port 0 lets the server take a free port. It is started once and kept for every later
			// test, and synchronized so two callers cannot start two servers.
			server = GameServer.start(0);
		}
		return server;
	}

	public static void hostSettings() throws Exception {
		hostSettings(GAME_ID);
	}

	/** Points the app at the stand-in and names its game, as a host's manifest meta-data does. */
	public static void hostSettings(String gameId) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Edits the package info that Robolectric's package manager returns, so code that reads
		// this application's meta-data sees these values.
		ApplicationInfo info = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		// Creates the bundle when the manifest declared no meta-data.
		if (info.metaData == null) {
			info.metaData = new Bundle();
		}
		info.metaData.putString(VGameUtils.SERVER_META_STRING, server().getUrl());
		info.metaData.putString("com.google.android.gms.games.APP_ID", gameId);
	}

	/** What a game does: build its client, which hands onConnected's bundle and failures on. */
	public static GoogleApiClient client(final Consumer<Bundle> connected,
			final Consumer<ConnectionResult> failed) {
		// setup() takes the activity through create, start and resume before the client is built
		// from it.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		return new GoogleApiClient.Builder(game)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle hint) {
						connected.accept(hint);
					}

					@Override
					public void onConnectionSuspended(int cause) {
					}
				}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult result) {
						failed.accept(result);
					}
				}).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
	}

	/** The service a client binds, as the system would hand it over. */
	public static VGamesService service() {
		Application app = RuntimeEnvironment.getApplication();
		VGamesService service = Robolectric.buildService(VGamesService.class).create().get();
		// Registers the binder, so a bindService for this component is answered with this service.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, VGamesService.class), service.onBind(null));
		return service;
	}

	/** A fresh cache: the helper is a static that outlives Robolectric's application. */
	public static VSqliteHelper freshCache() throws Exception {
		// Clearing the static field through reflection means the init call that follows starts
		// with no helper.
		Field f = VGameUtils.class.getDeclaredField("sqliteHelper");
		f.setAccessible(true);
		f.set(null, null);
		VGameUtils.init(RuntimeEnvironment.getApplication());
		return VGameUtils.getSqliteInstance();
	}

	/** Runs the main looper until the result reaches its callback there. */
	public static <R extends Result> R await(PendingResult<R> pending) throws Exception {
		final AtomicReference<R> got = new AtomicReference<R>();
		// The AtomicReference carries the result out of the callback. If the result never arrives,
		// await returns null once the wait ends.
		pending.setResultCallback(new ResultCallback<R>() {
			@Override
			public void onResult(R result) {
				got.set(result);
			}
		});
		idleUntil(got);
		return got.get();
	}

	public static void idleUntil(final AtomicReference<?> got) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return got.get() != null;
			}
		});
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds of idling plus a 20 ms sleep. The loop ends quietly on timeout, so the
		// failure shows up in the caller's asserts.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
