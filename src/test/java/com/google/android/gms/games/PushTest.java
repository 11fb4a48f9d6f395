/*
 * Tests the push side of VGamesService: its static MQTT client, invitation delivery, boot and wake
 * broadcasts, and the sleep answer the server can give. setUp closes any push connection still
 * held in VGamesService.client, resets the cache and settings, and starts the service. It also
 * hooks an intercept handler into the broker inside StandIn's GameServer, so tests can wait until
 * bob's topic is subscribed before alice's invitation is sent. tearDown unhooks the handler, sets
 * push sleep back to 0 and closes the connection, so the next test or class starts with none.
 */
package com.google.android.gms.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.common.StandIn;
import com.google.android.gms.common.VGamesService;
import com.google.android.gms.common.VScheduleReceiver;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.ui.activities.SignInScreen;

import gameserver.GameServer;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

/** The push service: connection after sign-in, invitations, boot and wake, the server's "toff". */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds the last invitation the listener was given; removals are ignored, since no test checks
	 * them.
	 */
	private final AtomicReference<Invitation> received = new AtomicReference<Invitation>();
	private final OnInvitationReceivedListener listener = new OnInvitationReceivedListener() {
		@Override
		public void onInvitationReceived(Invitation invitation) {
			received.set(invitation);
		}

		@Override
		public void onInvitationRemoved(String invitationId) {
		}
	};
	private GoogleApiClient client;
	private final AtomicBoolean subscribed = new AtomicBoolean();
	/** Tells when the stand-in's broker holds bob's push subscription. */
	private final AbstractInterceptHandler bobsTopic = new AbstractInterceptHandler() {
		@Override
		public String getID() {
			return "PushTest";
		}

		@Override
		public void onSubscribe(InterceptSubscribeMessage msg) {
			// Only a subscription to GAME_ID + "/p2", bob's topic, sets the flag; any other
			// subscription is ignored.
			if ((StandIn.GAME_ID + "/p2").equals(msg.getTopicFilter())) {
				subscribed.set(true);
			}
		}
	};

	@Before
	public void setUp() throws Exception {
		// Runs first so VGamesService.client is null before this test's service starts.
		closePush();
		StandIn.freshCache();
		StandIn.hostSettings();
		StandIn.service();
		broker().addInterceptHandler(bobsTopic);
	}

	@After
	public void tearDown() throws Exception {
		broker().removeInterceptHandler(bobsTopic);
		// Undoes the 600 that toffAnswerKeepsPushOffAndSchedulesTheWake sets, so the next test
		// does not start with push sleep.
		StandIn.server().setPushSleep(0);
		closePush();
	}

	/** Closes the push connection left by a test or an earlier test class (without onDestroy's 5 s wait). */
	private static void closePush() throws Exception {
		if (VGamesService.client != null && VGamesService.client.isConnected()) {
			// Paho's disconnectForcibly with these arguments skips the quiesce wait, allows 100 ms
			// for the disconnect and sends no DISCONNECT packet. The static is cleared afterwards
			// even if no connection was open.
			VGamesService.client.disconnectForcibly(0, 100, false);
		}
		VGamesService.client = null;
	}

	/** A game connects and bob signs in; the client then hands itself to the bound service. */
	private void signInAsBob() throws Exception {
		// A new game Activity carries the client. connect brings up the sign-in screen, which
		// SignInScreen.logIn completes for bob; the test then waits for isConnected.
		client = new GoogleApiClient.Builder(Robolectric.buildActivity(Activity.class).setup().get())
				.addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
		client.connect();
		SignInScreen.logIn("bob");
		StandIn.waitFor(() -> client.isConnected());
		assertTrue(client.isConnected());
	}

	private static Server broker() throws Exception {
		// The broker is a private field of GameServer, read by reflection from the server StandIn
		// holds. If the field is renamed, getDeclaredField throws NoSuchFieldException.
		Field f = GameServer.class.getDeclaredField("broker");
		f.setAccessible(true);
		return (Server) f.get(StandIn.server());
	}

	/** Alice invites bob once, when his push subscription is in place; the push has to arrive. */
	private String aliceInvitesBob(Callable<Boolean> arrived) throws Exception {
		// Waiting for bob's subscription first keeps the invitation from being published before
		// anyone listens. invite returns the sent id, which callers compare with what arrived.
		StandIn.waitFor(subscribed::get);
		String sent = StandIn.server().invite("p1", "p2");
		StandIn.waitFor(arrived);
		assertTrue(arrived.call());
		return sent;
	}

	private Intent nextStartedService() {
		// Idles the main looper so broadcasts and posted work run, then pops the next
		// started-service intent, or null if there is none.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void invitationReachesTheRegisteredListener() throws Exception {
		signInAsBob();
		Games.Invitations.registerInvitationListener(client, listener);
		// The delivered invitation must carry the sent id and the inviter's and game's display
		// names.
		String sent = aliceInvitesBob(() -> received.get() != null);
		assertEquals(sent, received.get().getInvitationId());
		assertEquals("Alice Archer", received.get().getInviter().getDisplayName());
		assertEquals("Sky Racer", received.get().getGame().getDisplayName());
	}

	@Test
	public void withNoListenerANotificationOpensTheInbox() throws Exception {
		signInAsBob();
		Games.Invitations.registerInvitationListener(client, listener);
		// Registering and then unregistering leaves no listener, so the push must become a
		// notification instead.
		Games.Invitations.unregisterInvitationListener(client, listener);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		aliceInvitesBob(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		assertNull(received.get());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Alice Archer Invited You to play Sky Racer",
				n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The tap intent must carry the inbox action and SRC_NOTIF set to true, and that action
		// must resolve to VClientInboxActivity.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.veniso.android.games.VIEW_INVITATIONS", tap.getAction());
		assertTrue(tap.getBooleanExtra("SRC_NOTIF", false));
		assertEquals("com.google.android.gms.games.ui.activities.VClientInboxActivity",
				app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
	}

	@Test
	public void bootStartsTheServiceWhenOnlineAndAWakeNotWhileAsleep() throws Exception {
		// Drains services started during setup, so each check below sees only what its own
		// broadcast started.
		while (nextStartedService() != null) {
		}
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(VGamesService.class.getName(), nextStartedService().getComponent().getClassName());

		// With sleep set to true in the service's preferences, MQTT_WAKE_ACTION must start
		// nothing.
		app.getSharedPreferences(VGamesService.PREFERENCE_KEY, 0).edit().putBoolean("sleep", true).commit();
		app.sendBroadcast(new Intent(VGamesService.MQTT_WAKE_ACTION));
		assertNull(nextStartedService());

		// With no active network, even a boot broadcast must start nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(nextStartedService());

		// a broadcast that fails the receiver still lets the CPU sleep
		new VScheduleReceiver().onReceive(app, new Intent());
		// The check reads the latest wake lock, the one this onReceive call took.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void toffAnswerKeepsPushOffAndSchedulesTheWake() throws Exception {
		// The server answers with push sleep 600. asked is taken before sign-in, so the wake time
		// can be bounded on both sides: at least asked + 600,000 ms and at most now + 600,000 ms.
		StandIn.server().setPushSleep(600);
		long asked = System.currentTimeMillis();
		signInAsBob();
		final SharedPreferences prefs = app.getSharedPreferences(VGamesService.PREFERENCE_KEY, 0);
		StandIn.waitFor(() -> prefs.getBoolean("sleep", false));
		assertTrue(prefs.getBoolean("sleep", false));
		// The sleep flag must be stored and the static push client must not be connected.
		assertFalse(VGamesService.client != null && VGamesService.client.isConnected());

		ScheduledAlarm wake = null;
		// Scans all scheduled alarms for the one whose PendingIntent carries
		// MQTT_SHUT_DWN_WAKE_ACTION; if several match, the last one wins.
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (VGamesService.MQTT_SHUT_DWN_WAKE_ACTION.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				wake = a;
			}
		}
		assertNotNull(wake);
		assertTrue(wake.getTriggerAtMs() >= asked + 600 * 1000L);
		assertTrue(wake.getTriggerAtMs() <= System.currentTimeMillis() + 600 * 1000L);

		// the wake fires: the receiver clears the sleep flag and starts the service again
		while (nextStartedService() != null) {
		}
		// Sending the alarm's PendingIntent delivers its broadcast. The flag is read with a
		// default of true, so false proves it was written.
		wake.operation.send();
		assertEquals(VGamesService.class.getName(), nextStartedService().getComponent().getClassName());
		assertFalse(prefs.getBoolean("sleep", true));
	}
}
