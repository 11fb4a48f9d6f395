/*
 * A broadcast receiver that holds a partial wake lock while it works. On boot, or on the
 * service-shutdown action, it clears the saved "sleep" flag. It then starts VGamesService if a
 * network is connected and the flag is false. The lock is released in finally, so it is held only
 * while onReceive runs.
 */
package com.google.android.gms.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.PowerManager;

public class VScheduleReceiver extends BroadcastReceiver {

	private static boolean hasWifi 		= false;
	private static boolean hasMmobile 	= false;
	private ConnectivityManager mConnMan;

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager.WakeLock wl = null;
		try {
			
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
			wl.acquire();

			// Both intent actions write the same false value to the "pushService" preferences,
			// using commit so the write finishes before the flag is read below.
			if (intent != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				SharedPreferences settings = context.getSharedPreferences("pushService",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsPrivateEditor = settings.edit();
				prefsPrivateEditor.putBoolean("sleep", false);
				prefsPrivateEditor.commit();
			}
			
			if (intent != null && intent.getAction().equals("com.veniso.android.games.mqtt.WAKE.SERVICE_SHUTDOWN")) {
				SharedPreferences settings = context.getSharedPreferences("pushService",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsPrivateEditor = settings.edit();
				prefsPrivateEditor.putBoolean("sleep", false);
				prefsPrivateEditor.commit();
			}
			// The flag is read after the writes above, so those two actions always see false.
			// Other broadcasts use the stored value, or false if none is stored.
			boolean sleep = context.getSharedPreferences("pushService",
					Context.MODE_PRIVATE).getBoolean("sleep", false);

			if (isOnline(context) && sleep == false) {
				Intent svc = new Intent(context, VGamesService.class);
				context.startService(svc);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wl != null && wl.isHeld()) {
				wl.release();
			}
		}

	}

	/**
	 * A network counts only if it is active, available and connected. getActiveNetworkInfo is
	 * called up to three times.
	 */
	private boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null 
				&& cm.getActiveNetworkInfo().isAvailable() 
				&& cm.getActiveNetworkInfo().isConnected();
	}

}
