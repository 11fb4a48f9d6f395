/*
 * Implements GoogleApiClient on top of a VGamesService bound in the same app, not a remote
 * connection. The constructor reads the game id from manifest metadata, fills initialParams with
 * device, network, version and player fields, and binds the service. connect() handles three
 * cases: for a fixed list of screens it waits for the bind, otherwise it uploads queued
 * achievements and scores and starts the profile screen with action "load" while not yet
 * connected. That screen reports back through the static callbackListener as "error", "success" or
 * "getapiclient". Connection callbacks receive a Bundle holding any invitation or turn-based match
 * stored in the "VGMS" preferences.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GameServiceBinder;
import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.common.VGamesService;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.GameBuffer;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.veniso.exceptionhandler.VErrorHandler;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class GoogleApiClientImpl implements GoogleApiClient {
	private final Map<Api<?>, Api.ApiOptions> apis = new HashMap<Api<?>, Api.ApiOptions>();
	/**
	 * True from onServiceConnected until disconnect() or onServiceDisconnected; getGamesService
	 * hands out the service only while this is set.
	 */
	private boolean isBound;
	/**
	 * Set by disconnect() so that the next connect() binds the service again before going on.
	 */
	private boolean isUnbound = false;
	private VGamesService myService;
	private int clientId = -1;
	private int connectionStatus = -1;
	private final Set<ConnectionCallbacks> apiConnectioncallbacks = new HashSet<ConnectionCallbacks>();
	private final Set<OnConnectionFailedListener> apiConnectionfailedListener = new HashSet<OnConnectionFailedListener>();
	/**
	 * The same map instance is refilled by every refreshParams call and returned by
	 * getInitialParams, so a caller holding it sees later refreshes.
	 */
	private HashMap<String, Object> initialParams = new HashMap<String, Object>();
	private Account account;
	private OnConnectionFailedListener unresolvedConnectionFailedListener;
	private FragmentActivity fragmentActivity;
	private String classname;
	private int popUpGravity;
	private View viewForPopups;
	private Looper mainLooper;
	private String packageName;
	private final Context mContext;
	/**
	 * The telephony fields stay "" when vGetmSettings throws before reaching them.
	 */
	private String sIMEI = "";
	private String sIMSI = "";
	private String s_IMSI = "";
	private String sMCC = "";
	private String sMNC = "";
	private String GAME_ID = "";
	private String PLAYER_ID = "";
	private int ACHIEVEMENTS_VER = 0;
	/**
	 * Static, so unlike the achievement and game versions it is shared by every client instance
	 * and overwritten by whichever one loaded versions last.
	 */
	private static int LEADERBOARDS_VER = 0;
	private int GAME_VER = 0;
	private static final String PROFILE_INTENT_ACTION_VIEW = "com.veniso.android.games.VIEW_PROFILE_SCREEN";
	private final String API_VER = "1.0";
	/**
	 * Manifest meta-data key that readGameidfromManifest reads the game id from.
	 */
	private String GAME_META_STRING = "com.google.android.gms.games.APP_ID";
	/**
	 * Only compared against in setStatus; the pending upload always uses PENDING_TRANS.
	 */
	private static final String LOAD_DATA = "initalreq";
	/**
	 * Sent as "reqQuery" by the pending upload, and it is also the request type that setStatus
	 * checks is non-empty.
	 */
	private static final String PENDING_TRANS = "pendtrans";
	private boolean isProcessingRequest = false;
	/**
	 * Guarded by synchronized(this) so only one pending upload round runs per client at a time.
	 */
	private boolean uploadingPending = false;
	private static boolean isLoginScreenAccessed = false;
	/**
	 * Static and shared by all clients; set through setPlatform with the GPlatform constants.
	 */
	public static int currentPlatform = 0;
	private static String playerId = "";

	/**
	 * context must be non-null: the null check only covers VGameUtils.init, and
	 * getApplicationContext is called on it unconditionally afterwards.
	 */
	public GoogleApiClientImpl(Context context, int clientId,
			String packageName, Set<ConnectionCallbacks> callbacks,
			Set<OnConnectionFailedListener> failedListener, Looper mainLooper,
			OnConnectionFailedListener unresolvedConnectionFailedListener,
			String classname, View viewForPopups,
			FragmentActivity fragmentActivity, int popuupGravity) {
		super();
		try {
			if (context != null) {
				VGameUtils.init(context);
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}
		this.mContext = context.getApplicationContext();
		this.clientId = clientId;
		this.packageName = packageName;
		this.apiConnectioncallbacks.addAll(callbacks);
		this.apiConnectionfailedListener.addAll(failedListener);
		this.mainLooper = mainLooper;
		this.unresolvedConnectionFailedListener = unresolvedConnectionFailedListener;
		this.classname = classname;
		this.viewForPopups = viewForPopups;
		this.fragmentActivity = fragmentActivity;
		this.popUpGravity = popuupGravity;
		// readGameidfromManifest must run before refreshParams, which branches on GAME_ID; the
		// bind is started last and completes asynchronously, so myService is still null when the
		// constructor returns.
		readGameidfromManifest();
		refreshParams();
		initGamesService();
		try {
			VErrorHandler.register(mContext);
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Values accepted by setPlatform and stored in currentPlatform.
	 */
	public class GPlatform {

		public static final int PL_ANDROID = 0;
		public static final int PL_COCOS = 1;
		public static final int PL_UNITY = 2;

	}

	@Override
	public void setPlatform(int platform) {
		currentPlatform = platform;
	}

	@Override
	public int getPlatform() {
		return currentPlatform;
	}

	/**
	 * When the key is absent, Bundle.getString leaves GAME_ID null. Any exception, such as
	 * metaData being null when the manifest has no meta-data, sets it to "" instead; refreshParams
	 * treats both the same way.
	 */
	private void readGameidfromManifest() {

		try {
			ApplicationInfo app = mContext.getApplicationContext()
					.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			GAME_ID = bundle.getString(GAME_META_STRING);

		} catch (Exception ex) {
			ex.printStackTrace();
			GAME_ID = "";

		}

	}

	private ServiceConnection myConnection = new ServiceConnection() {

		// Receives the binder from initGamesService and, for screens that connect() marked,
		// reports the connection at this point.
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				// The cast only holds for the same-process binder; any other binder throws, which
				// is caught below and leaves isBound false.
				GameServiceBinder binder = (GameServiceBinder) service;
				myService = (VGamesService) binder.getService();
				isBound = true;
				// Set only by connect() for the screens it lists, so other screens get no callback
				// when the service binds; those screens count as connected from here on.
				if (dependconnectonserivce) {
					isconnected = true;
					// Without a looper no callbacks run, although the client is already marked
					// connected.
					if (getLooper() != null) {
						Runnable task = new Runnable() {
							@Override
							public void run() {
								try {
									for (ConnectionCallbacks callbcks : getConnectionCallbacks()) {
										// getPendingBundle removes what it delivers, so only the
										// first callback gets a stored invitation or match; it
										// also clears isProcessingRequest.
										callbcks.onConnected(getPendingBundle());
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}

						};
						new Handler(getLooper()).post(task);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// myService is not cleared here; getGamesService still returns null because it checks
			// isBound first.
			isBound = false;
		}

	};

	private void initGamesService() {
		try {
			Intent intent = new Intent(getContext(), VGamesService.class);
			// BIND_AUTO_CREATE starts the service if needed; the result arrives later in
			// myConnection, and failures are only logged.
			getContext().bindService(intent, myConnection, Context.BIND_AUTO_CREATE);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Rebuilds every entry of initialParams. vGetmSettings runs first so the telephony fields are
	 * current before they are copied in.
	 */
	private void refreshParams() {
		try {
			vGetmSettings();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With the default clientId the value is the string "-1".
		initialParams.put("clientid", "" + clientId);
		initialParams.put("ap", packageName);
		initialParams.put("udaid", getAndroidID(mContext));
		initialParams.put("mc", getMacAddress(mContext));

		initialParams.put("cc", sMCC);
		initialParams.put("nc", sMNC);

		initialParams.put("im", sIMEI);
		initialParams.put("is", s_IMSI);
		initialParams.put("apiv", API_VER);
		Game game = null;
		try {
			// With a manifest id, versions are looked up for it and the current game is fetched;
			// without one, the first game stored in the database supplies both the id and the
			// versions.
			if (GAME_ID != null && (!GAME_ID.equalsIgnoreCase(""))) {
				getVesrions(GAME_ID);
				game = Games.GamesMetadata.getCurrentGame(this);
			} else {
				getGameDatafromDb();

			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}
		// Each version stays 0 unless getVesrions has found a row, or keeps the value from an
		// earlier load.
		initialParams.put("achver", "" + ACHIEVEMENTS_VER);
		initialParams.put("leaderver", "" + LEADERBOARDS_VER);
		initialParams.put("gamever", "" + GAME_VER);
		initialParams.put("ts", "" + System.currentTimeMillis());
		initialParams.put("gameid", "" + GAME_ID);
		// The player id comes from the game's connected player first, then from
		// Games.Players.getCurrentPlayerId, and is empty when there is no game.
		if (game != null) {
			PLAYER_ID = game.getConnectedPlayer();
			if (PLAYER_ID != null && (!PLAYER_ID.equalsIgnoreCase(""))) {
				initialParams.put("playerid", PLAYER_ID);
			} else {
				String currentPlayerId = Games.Players.getCurrentPlayerId(this);
				if (currentPlayerId != null && (!currentPlayerId.equalsIgnoreCase(""))) {
					initialParams.put("playerid", currentPlayerId);
				} else {
					initialParams.put("playerid", PLAYER_ID);
				}

			}
		} else {
			initialParams.put("playerid", "");
		}

		// The "game" entry is a JSON object with just the game id; org.json drops the key when
		// GAME_ID is null, which leaves the object empty.
		JSONObject final_json = null;
		try {
			final_json = new JSONObject();
			final_json.put("gameid", GAME_ID);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		initialParams.put("game", final_json);
	}

	public String getGameId() {
		return GAME_ID;
	}

	/**
	 * Copies the three stored version numbers for the given game into the version fields.
	 */
	private void getVesrions(String paramGameID) {

		try {
			if (VGameUtils.getSqliteInstance() != null) {
				HashMap<String, Integer> ver = VGameUtils.getSqliteInstance()
						.getversions(paramGameID);
				if (ver != null && ver.size() > 0) {
					// The three keys must all be present. A missing one makes intValue throw,
					// which is caught, so fields assigned before it keep their new values; for
					// example, with "achver" missing, GAME_VER changes while the other two keep
					// their old values.
					GAME_VER = ver.get("gamever").intValue();
					ACHIEVEMENTS_VER = ver.get("achver").intValue();
					LEADERBOARDS_VER = ver.get("leaderver").intValue();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Uses only the first game in the buffer, because the loop breaks after one; with no games,
	 * GAME_ID and the versions are left as they were.
	 */
	private void getGameDatafromDb() {

		try {
			GameBuffer gBuffer = VGameUtils.getSqliteInstance()
					.getGameDetails();
			if (gBuffer != null && gBuffer.getCount() > 0) {

				Iterator<Game> itr = gBuffer.iterator();
				while (itr.hasNext()) {
					Game gt = itr.next();
					GAME_ID = gt.getApplicationId();
					break;
				}
				getVesrions(GAME_ID);

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the live set, so changes made through it decide who is notified on connect or bind.
	 */
	public Set<ConnectionCallbacks> getConnectionCallbacks() {
		return apiConnectioncallbacks;
	}

	public Set<OnConnectionFailedListener> getConnectionFailureCallbacks() {
		return apiConnectionfailedListener;
	}

	/**
	 * Only ever set to true, by connect() for the listed screens, so later binds of the same
	 * client keep reporting onConnected.
	 */
	boolean dependconnectonserivce = false;

	/**
	 * Returns "" when the wifi-state permission is missing or the connection info has no address.
	 */
	public static String getMacAddress(Context con) {
		String macAddrs = null;
		if (VGameUtils.checkPermissionGranted(
				"android.permission.ACCESS_WIFI_STATE", con)) {
			WifiManager wm = (WifiManager) con
					.getSystemService(Context.WIFI_SERVICE);
			macAddrs = wm.getConnectionInfo().getMacAddress();
		}
		if (macAddrs == null)
			macAddrs = "";
		return macAddrs;

	}

	/**
	 * Returns "" instead of null when the setting is unavailable.
	 */
	public static String getAndroidID(Context con) {
		String android_id = Settings.Secure
				.getString(
						con.getApplicationContext().getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
		if (android_id == null)
			android_id = "";
		return android_id;

	}

	private void vGetmSettings() {

		try {
			TelephonyManager telMgr = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			sIMEI = telMgr.getDeviceId();
			sIMSI = telMgr.getSimOperator();
			// The SIM operator code is MCC followed by MNC, for example "310260" splits into "310"
			// and "260". A code shorter than three characters throws here, which leaves s_IMSI
			// unset.
			sMCC = sIMSI.substring(0, 3);
			sMNC = sIMSI.substring(3);
			s_IMSI = telMgr.getSubscriberId();
		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}

	@Override
	public boolean isBoundToService() {
		return isBound;
	}

	/**
	 * Returns null before the first bind completes and after disconnect().
	 */
	public VGamesService getGamesService() {
		if (isBoundToService() && myService != null) {
			return myService;
		}
		return null;
	}

	@Override
	public void unregisterConnectionFailedListener(
			OnConnectionFailedListener listener) {
		if (apiConnectionfailedListener != null) {
			apiConnectionfailedListener.remove(listener);
		}
	}

	@Override
	public void unregisterConnectionCallbacks(
			ConnectionCallbacks callbacks) {
		if (apiConnectioncallbacks != null) {
			apiConnectioncallbacks.remove(callbacks);
		}
	}

	@Override
	public void stopAutoManage(FragmentActivity lifecycleActivity) {

	}

	/**
	 * Backed by a Set, so registering the same listener twice still notifies it once.
	 */
	@Override
	public void registerConnectionFailedListener(
			OnConnectionFailedListener listener) {
		if (apiConnectionfailedListener != null) {
			apiConnectionfailedListener.add(listener);
		}
	}

	/**
	 * Registering the same callbacks twice keeps a single entry.
	 */
	@Override
	public void registerConnectionCallbacks(
			ConnectionCallbacks callbacks) {
		if (apiConnectioncallbacks != null) {
			apiConnectioncallbacks.add(callbacks);
		}
	}

	/**
	 * Set true by a "success" result or by the bind for listed screens, and false by a reported
	 * failure or disconnect().
	 */
	public boolean isconnected = false;

	@Override
	public void reconnect() {

	}

	@Override
	public boolean isConnectionFailedListenerRegistered(
			OnConnectionFailedListener listener) {
		return true;
	}

	@Override
	public boolean isConnectionCallbacksRegistered(
			ConnectionCallbacks callbacks) {
		return true;
	}

	@Override
	public boolean isConnecting() {
		return false;
	}

	@Override
	public boolean isConnected() {
		return isconnected;
	}

	@Override
	public boolean hasConnectedApi(Api<?> api) {
		return false;
	}

	@Override
	public int getSessionId() {
		return 0;
	}

	@Override
	public Looper getLooper() {
		return mainLooper;
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	public ConnectionResult getConnectionResult(Api<?> api) {
		return null;
	}

	@Override
	public void dump(String prefix, FileDescriptor fd,
			PrintWriter writer, String[] args) {

	}

	/** Releases the service that the constructor bound; the next connect() binds it again. */
	@Override
	public void disconnect() {
		try {
			// Unbinding a service that is not bound throws, which is caught, so the state below is
			// reset either way.
			getContext().unbindService(myConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		isBound = false;
		myService = null;
		isconnected = false;
		isUnbound = true;
	}

	@Override
	public void connect() {
		// Acts as a re-entry guard: a second connect() returns at once until the flag is cleared,
		// in the finally blocks of sendCooncetionFailResult and getPendingBundle, or once connect()
		// or a "success" has nothing more to wait for.
		if (!isProcessingRequest) {
			isProcessingRequest = true;
		} else {
			return;
		}
		// The new bind completes later, so myService stays null for the rest of this call and
		// initClient is skipped.
		if (isUnbound) {
			isUnbound = false;
			initGamesService();
		}

		try {

			// Stored statically so the screen started below can report its outcome; each connect()
			// replaces the listener, so the latest client receives results.
			callbackListener = new ActivityResultCallback() {

				@Override
				public void onActivityResult(String status, String bundle,
						ResultListener listnr) {
					resultListener = listnr;
					if (status.equalsIgnoreCase("error")) {
						// Every "error" status is reported with the same result code 8, on the
						// looper thread.
						ConnectionResult result = new ConnectionResult(8);
						sendCooncetionFailResult(result);

					} else if (status.equalsIgnoreCase("success")) {
						// Here callbacks run on the thread that delivered the result, unlike the
						// bind and failure paths, which post to the looper.
						isconnected = true;
						for (final ConnectionCallbacks callbcks : getConnectionCallbacks()) {
							callbcks.onConnected(getPendingBundle());
						}
						isProcessingRequest = false;

						try {
							// Hands the client to the service only if the bind has already
							// completed.
							if (myService != null) {
								myService.initClient(GoogleApiClientImpl.this,
										true);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					} else if (status.equalsIgnoreCase("getapiclient")) {
						// Only returns this client to the screen and changes no connection state.
						listnr.deliverresult("apiclient", "",
								GoogleApiClientImpl.this);

					}
				}

			};

			// These screens are notified once the games service is bound
			if (classname != null) {
				// Matches by substring, so any class name containing one of these fragments waits
				// for the bind and skips the pending upload and the profile screen.
				if (classname
						.contains("ui.activities.VClientUserFriendsManagerActivity")
						|| classname
								.contains("ui.activities.VClientLeaderboardsListActivity")
						|| classname
								.contains("ui.activities.VClientProfileEditScreenActivity")
						|| classname
								.contains("ui.activities.VClientLeaderboardTopscoresListActivity")
						|| classname
								.contains("ui.activities.VClientParticipantSelectionActivity")
						|| classname
								.contains("ui.activities.VRTMwaitingActivity")
						|| classname
								.contains("ui.activities.VClientSearchActivity")
						|| classname
								.contains("ui.activities.VClientAchievementsListActivity")
						|| classname
								.contains("ui.activities.VClientUserProfileScreenActivity")) {
					dependconnectonserivce = true;
					try {
						if (myService != null) {
							myService.initClient(GoogleApiClientImpl.this, true);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Nothing else is waited for on this path, so the guard is released at once.
					isProcessingRequest = false;
					return;
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {

			// Sends any pending achievements and scores.
			uploadPendingTransactions();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (!isconnected) {
			// The guard stays set until the screen sends a result. NEW_TASK is required because
			// mContext is an application context, and setPackage keeps the intent inside
			// packageName.
			Intent ii = new Intent(PROFILE_INTENT_ACTION_VIEW);
			ii.setPackage(packageName);
			ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ii.putExtra("action", "load");
			ii.putExtra("currentclass", classname);
			mContext.startActivity(ii);

		}
		// connect() on a client that an earlier "success" has already connected gets onConnected
		// directly here, with any stored invitation or match.
		if (classname != null && isconnected) {
			for (final ConnectionCallbacks callbcks : getConnectionCallbacks()) {

				callbcks.onConnected(getPendingBundle());
			}
			isProcessingRequest = false;
		}

	}

	/**
	 * Tells each failure listener about result, on the looper thread.
	 */
	private void sendCooncetionFailResult(final ConnectionResult result) {
		if (getLooper() != null) {
			final Runnable task = new Runnable() {
				@Override
				public void run() {
					try {
						Iterator<GoogleApiClient.OnConnectionFailedListener> itr = getConnectionFailureCallbacks()
								.iterator();
						// Cleared before listeners run, so they see the client as disconnected.
						isconnected = false;
						while (itr.hasNext()) {
							GoogleApiClient.OnConnectionFailedListener callbcks = itr
									.next();
							callbcks.onConnectionFailed(result);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						isProcessingRequest = false;
					}
				}
			};
			// Without a looper nothing is posted and no listener is told.
			new Handler(getLooper()).post(task);
		}
	}

	/**
	 * Supplied by the screen with each result and kept in the static resultListener.
	 */
	public interface ResultListener {
		public void deliverresult(String data, String error,
				GoogleApiClient apiclient);
	}

	public static ActivityResultCallback callbackListener = null;

	public static ResultListener resultListener = null;

	/**
	 * Builds the Bundle passed to onConnected from JSON stored under "invitation" and
	 * "turn_based_match" in the "VGMS" preferences. It removes each key once delivered, so each
	 * item is handed out once.
	 */
	private Bundle getPendingBundle() {
		Bundle b = new Bundle();
		try {
			SharedPreferences sPrefs = getContext().getSharedPreferences(
					"VGMS", Context.MODE_PRIVATE);
			if (sPrefs != null) {
				// The invitation key is removed only when parsing gives a non-null object.
				// Malformed JSON throws before removal, so the key stays and is tried again on the
				// next call.
				if (sPrefs.contains("invitation")) {
					String invitation = sPrefs.getString("invitation", "");
					if (invitation != null && (!invitation.equals(""))) {
						JSONObject jobj = new JSONObject(invitation);
						Invitation invobj = VPraserUtils.getInvitation(jobj,
								null);
						b.putParcelable("invitation", invobj);
						if (invobj != null) {
							SharedPreferences.Editor editor = sPrefs.edit();
							editor.remove("invitation");
							editor.commit();
						}
					}
				}
				// The match key is removed whenever its string is non-empty and parses as JSON,
				// even if getTurnbasedMatch returns null.
				if (sPrefs.contains("turn_based_match")) {
					String turnbm = sPrefs.getString("turn_based_match", "");
					if (turnbm != null && (!turnbm.equals(""))) {
						JSONObject jobj = new JSONObject(turnbm);
						TurnBasedMatch tbmobj = VPraserUtils
								.getTurnbasedMatch(jobj);
						b.putParcelable("turn_based_match",
								tbmobj);
						if (turnbm != null) {
							SharedPreferences.Editor editor = sPrefs.edit();
							editor.remove("turn_based_match");
							editor.commit();
						}
					}
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Every onConnected dispatch goes through here, which is what releases the connect()
			// guard on the success and bind paths.
			isProcessingRequest = false;
		}

		return b;

	}

	public static void setRsultCallbackListener(
			final ActivityResultCallback eventListener) {
		// Replaces the static listener for all clients; a later connect() overwrites it again.
		callbackListener = eventListener;
	}

	/**
	 * A listener that ignores every result.
	 */
	public static final ActivityResultCallback activicallback = new ActivityResultCallback() {

		@Override
		public void onActivityResult(String status, String bundle,
				ResultListener listnr) {

		}

	};

	public interface ActivityResultCallback {
		public void onActivityResult(String status, String bundle,
				ResultListener listnr);
	}

	/**
	 * Uploads the achievements and scores queued in the cache, as connect() does. One upload at a
	 * time: what is queued while one is under way goes up once it has succeeded.
	 */
	public void uploadPendingTransactions() {
		synchronized (this) {
			// Check and set happen under one lock so two threads cannot both start a round.
			if (uploadingPending) {
				return;
			}
			uploadingPending = true;
		}
		try {
			// The constructor does all the work: it either sends the request or ends the round at
			// once.
			new LoadPendingTransactionsImpl(PENDING_TRANS, this);
		} catch (Exception ex) {
			ex.printStackTrace();
			// A failed start only releases the flag and does not retry.
			pendingTransactionsEnded(false);
		}
	}

	/**
	 * Clears the flag before any retry so the recursive call passes the guard. For example, scores
	 * queued during a successful round trigger a new round; that round sends them, and the next
	 * round finds nothing queued and ends with false, which stops the loop.
	 */
	private void pendingTransactionsEnded(boolean uploaded) {
		synchronized (this) {
			uploadingPending = false;
		}
		if (uploaded) {
			uploadPendingTransactions();
		}
	}

	/**
	 * One upload round: it reads both pending tables once, sends them together and deletes exactly
	 * those records on success.
	 */
	private static class LoadPendingTransactionsImpl extends
			Games.BaseGamesApiMethodImpl<ConnectionCallbacks> {

		private Status currentstatus;
		private String requestType = "";
		private LoadPendingTransactionsImpl mInstace = null;
		AchievementBuffer achbuff = null;
		LeaderboardScoreBuffer leaderbuff = null;
		private GoogleApiClientImpl client;

		public LoadPendingTransactionsImpl(String requestType,
				GoogleApiClientImpl googleapiclient) {
			super();
			client = googleapiclient;
			this.requestType = requestType;
			mInstace = this;
			// serverParams is inherited and is read back through getServerparams; the achievement
			// key is spelled "achieviements" as shown.
			serverParams = new HashMap<String, Object>();
			serverParams.put("reqQuery", this.requestType);

			achbuff = VGameUtils.getSqliteInstance()
					.getpendingAchievements();

			if (achbuff != null) {
				if (achbuff.getCount() > 0) {
					JSONObject jobjach = VPraserUtils
							.createRequestjson(achbuff);
					serverParams.put("achieviements", jobjach);

				}
			}

			leaderbuff = VGameUtils.getSqliteInstance()
					.getpendingleaderboards();

			if (leaderbuff != null) {
				if (leaderbuff.getCount() > 0) {
					JSONObject jobjleader = VPraserUtils
							.createsubmitscoreRequestQuery(leaderbuff);
					serverParams.put("leaderboard", jobjleader);
				}
			}

			// With both tables empty the round ends at once with false, which ends the chain of
			// rounds.
			if ((leaderbuff != null && leaderbuff.getCount() > 0)
					|| (achbuff != null && achbuff.getCount() > 0)) {
				VGameUtils.getinstance().doProcess(googleapiclient, this);

			} else {
				client.pendingTransactionsEnded(false);
			}

		}

		@Override
		public HashMap<String, Object> getServerparams() {
			return serverParams;
		}

		@Override
		public Status getStatus() {
			return currentstatus;
		}

		@Override
		public void setStatus(Status status, String results) {

			boolean uploaded = false;
			try {
				// A null status or an already cleared requestType skips deletion, but the round is
				// still ended below.
				if (status != null && (!requestType.equals(""))) {
					int intStatus = status.getStatusCode();
					// Status code 0 with a "success" reply means the upload went through, so the
					// records that were sent are deleted from both pending tables.
					if (intStatus == GamesStatusCodes.STATUS_OK && new JSONObject(results).getJSONObject("reqQuery")
							.getString("status").trim().equalsIgnoreCase("success")) {
						if ((achbuff != null && achbuff.getCount() > 0)
								|| (leaderbuff != null && leaderbuff.getCount() > 0)) {
							// What was queued meanwhile goes up next, unless a delete failed.
							uploaded = true;
							if (achbuff != null) {
								uploaded = VGameUtils.getSqliteInstance()
										.deleterecordfromPendingAchievements(
												achbuff);
							}
							// The delete runs before the && so leaderboard records are removed
							// even when the achievement delete failed; uploaded is true only if
							// every delete that ran succeeded.
							if (leaderbuff != null) {
								uploaded = VGameUtils.getSqliteInstance()
										.deleterecordfromPendingleaderboards(
												leaderbuff) && uploaded;
							}
						}

					} else if (intStatus == 6) {
						if (requestType.equals(LOAD_DATA)) {
						}
					}

				}

				// Cleared so a repeated setStatus call on this round skips the delete branch.
				this.requestType = "";
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Runs on every path, including after a JSON parse failure, so the upload flag is
			// always released.
			client.pendingTransactionsEnded(uploaded);

		}
	}

	@Override
	public PendingResult<Status> clearDefaultAccountAndReconnect() {
		return null;
	}

	@Override
	public ConnectionResult blockingConnect(long timeout,
			TimeUnit unit) {
		return null;
	}

	@Override
	public ConnectionResult blockingConnect() {
		return null;
	}
	@Override
	public HashMap<String, Object> getInitialParams() {

		// Each call refreshes the telephony, database and player fields and stamps a new "ts".
		refreshParams();
		return initialParams;
	}

}
