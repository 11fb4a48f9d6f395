/*
 * Keeps an MQTT connection open for a games client as a bound, sticky Android service and turns
 * broker traffic into invitation, turn-based match, room and real-time message callbacks.
 * onStartCommand asks an HTTP endpoint, through PingServerFortopicsTask, for broker address and
 * credentials; the task's result either arms a sleep alarm through setShutDownPeriod or calls
 * doConnect. A successful connect subscribes the player topic, joins the room topics prepared by
 * initSubscription and starts the keepalive pings. Incoming payloads go through notifyUser, which
 * parses them and hands them to fireRoomUpdateListeners or showNotification, and every callback is
 * posted onto the looper taken from the GoogleApiClient in initClient. Outgoing messages are
 * queued onto a background HandlerThread and published from there. Most failures end in
 * setShutDownPeriod, which drops the connection and arms a wake-up broadcast ten seconds ahead.
 */
package com.google.android.gms.common;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClientImpl;
import com.google.android.gms.common.api.VPraserUtils;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.externals.RealtimeMessageNativeHandler;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;

public class VGamesService extends Service {
    static final String TAG = "MqttService";
    /**
     * Endpoint that PingServerFortopicsTask posts to, after VGameUtils.serverUrl has processed it.
     * Its JSON reply supplies the broker host and port, the MQTT client id, the user name and
     * password, and an optional sleep time under "toff".
     */
    private static String apiURL = "https://gs1.games-backend.example/api/mqttConn.php";
    public static final int MQTT_NOTIFICATION_UPDATE = 2;
    /**
     * Broadcast action of the wake-up alarm. setServiceScheduler arms it with request code 100,
     * and setShutDownPeriod arms it with request code 0 when called with updateprefs false.
     */
    public static final String MQTT_WAKE_ACTION = "com.veniso.android.games.mqtt.WAKE.SERVICE";
    /**
     * Action that PingSender answers by publishing a keepalive on gs/keepalive. scheduleNextPing
     * arms it pinginSeconds ahead after each successful connect and each successful ping.
     */
    public static final String MQTT_PING_ACTION = "com.veniso.android.games.mqtt.PING";
    /**
     * Action that makes PingSender publish the room keepalive. Only scheduleNextPingRtm arms it,
     * which happens when useTimerforRtm is false.
     */
    public static final String MQTT_PING_ACTION_RTM = "com.veniso.android.games.mqtt.PING_RTM";
    /**
     * Action used for server-requested sleeps: setShutDownPeriod picks it when updateprefs is
     * true, and scheduleReceiver always uses it.
     */
    public static final String MQTT_SHUT_DWN_WAKE_ACTION = "com.veniso.android.games.mqtt.WAKE.SERVICE_SHUTDOWN";
    /**
     * Same preferences file that setClientParams and setShutDownPeriod open by the literal name;
     * it holds the sleep flag and the vcltparams string.
     */
    public static final String PREFERENCE_KEY = "pushService";
    /**
     * Boolean under PREFERENCE_KEY: setShutDownPeriod writes true when the server asked for a
     * sleep, and the task writes false after a reply without one.
     */
    protected static final String sleepPrefsKey = "sleep";
    /**
     * Static, so every instance of the service shares one connection. doConnect replaces it, while
     * onDestroy and setShutDownPeriod close it. Publishing paths check isConnected first; the
     * subscribe helpers call it directly and rely on their catch blocks when it is null.
     */
    public static MqttAsyncClient client = null;
    public static String MQTT_SHUTDOWN_COMMAND = "com.veniso.android.games.mqtt.shutdown_command";
    public static final String API_VERSION = "1.0";
    public static final int MAX_MQTT_CLIENTID_LENGTH = 22;
    /**
     * Rebuilt in doConnect each time a new client is created; it is never reused across clients.
     */
    MqttConnectOptions options;

    private NotificationManager mNotificationManager;

    /**
     * One receiver instance serves both ping actions. doConnect registers it for MQTT_PING_ACTION,
     * initRoom registers it for MQTT_PING_ACTION_RTM, and setShutDownPeriod unregisters it.
     */
    private PingSender pingSender;
    /**
     * Chooses how room keepalives are driven once a room is joined: a java.util.Timer every 10
     * seconds when true, or the MQTT_PING_ACTION_RTM alarm chain when false.
     */
    boolean useTimerforRtm = true;
    /**
     * Set by initRoom on each room join and cancelled by doRoomCleanup; only the most recently
     * created timer is held.
     */
    Timer pingTimer;
    private RoomConfig currentRoomConfig;
    /**
     * Starting broker host, overwritten by the HTTP reply's "ip" field or by initSubscription from
     * the room's server config.
     */
    private String brokerHostName = "203.0.113.10";
    private String brokerPortNumber = "1883";
    /**
     * Identity of the connection held in client. doConnect reuses the client only when host, port
     * and client id all equal these values, compared without case, and the client is still
     * connected.
     */
    private String previousBrokerHostName = "", previousBrokerPortNumber = "";
    private String previousClientId = "";
    /**
     * Seconds to sleep, parsed from the reply's "toff". Any value above zero makes the task return
     * "shutdown" instead of connecting.
     */
    private long sleepTime = 0;
    /**
     * Delay in seconds of the first wake alarm, which onCreate arms.
     */
    private short checkkeepAliveSeconds = 20;
    /**
     * Gap in seconds between player keepalives on gs/keepalive.
     */
    private short pinginSeconds = 120;
    /**
     * Gap in seconds for the alarm-driven room keepalive; the timer-driven path uses its own fixed
     * 10 000 ms period instead.
     */
    private short pinginRtmSeconds = 10;
    /**
     * Time of the last connect attempt started from onStartCommand. While connected,
     * onStartCommand compares its hour of day with the current hour.
     */
    private long lastTimeStamp = 0;
    private long WAIT_FOR_COMPLETITION = 5;


    /**
     * Set by initClient, or restored from the USERINFO preferences in onStartCommand. They form
     * the player topic "gameid/playerid" and the participant id "roomid_playerid".
     */
    private String sCurrentGamesPlayerID = "", sCurrentGameID = "";
    /**
     * Client id, user name and password for the broker, taken from the HTTP reply.
     * initSubscription also overwrites the client id from the room config.
     */
    private String mqttServerClientId = "", mqttServerUserID = "", mqttServerPaswrd = "";

    private SharedPreferences sPrefs = null;

    /**
     * HashSets, so adding the same listener twice still delivers once.
     * initRoomListensers(RoomConfig) and doRoomCleanup empty all three sets.
     */
    private final Set<RealTimeMessageReceivedListener> realTimeMessageReceivedListeners = new HashSet<RealTimeMessageReceivedListener>();
    private final Set<RoomStatusUpdateListener> roomStatusUpdateListeners = new HashSet<RoomStatusUpdateListener>();
    private final Set<RoomUpdateListener> roomUpdateListeners = new HashSet<RoomUpdateListener>();
    /**
     * Kept until explicitly unregistered. While either set holds a listener, showNotification
     * hands the matching objects to the listeners instead of posting a system notification.
     */
    private final Set<OnInvitationReceivedListener> mInvitationReceivedListener = new HashSet<OnInvitationReceivedListener>();
    private final Set<OnTurnBasedMatchUpdateReceivedListener> mMatchUpdateListener = new HashSet<OnTurnBasedMatchUpdateReceivedListener>();

    private Invitation pendingInvitation = null;
    private TurnBasedMatch pendingTurnbasedMtach = null;
    private VServerConfig currentServerConfig;
    /**
     * Replaced whenever notifyUser parses a room from a payload. publishMessageToOthers and the
     * reliable publish path read participant ids and statuses from it.
     */
    private Room currentRoom = null;
    /**
     * Looked up as "roomid_playerid" in initSubscription. notifyUser uses it to drop messages
     * about the local participant, and publishMessageToOthers uses it to leave the sender out of
     * the fan-out.
     */
    private Participant currentRealTimeParticipant = null;

    /**
     * Created only when the platform is Unity. On that platform real-time payloads go to this
     * handler instead of the Java listeners.
     */
    private RealtimeMessageNativeHandler mNativeMessageHandler = null;
    /**
     * The five room topics that initSubscription builds. initRoom subscribes them, and
     * doRoomCleanup unsubscribes them.
     */
    private ArrayList<String> currGameSubscriptions = new ArrayList<String>();
    /**
     * Holds the player topic "gameid/playerid", added at most once because of the contains check.
     * It is subscribed again on every successful connect.
     */
    private ArrayList<String> normalMessageSubTopics = new ArrayList<String>();

    /**
     * Filled by vGetmSettings; every value is normalised to an empty string instead of null.
     */
    private String sIMEI = "", sIMSI = "", s_IMSI = "", sMCC = "", sMNC = "", sPkg = "";

    private IBinder localbinder = new MyLocalBinder();
    /**
     * Goes false when a player keepalive starts and back to true when its thread finishes or its
     * publish completes.
     */
    private boolean isPingProcess = true;

    public Participant getCurrentParticipant() {
        return currentRealTimeParticipant;
    }

    /**
     * Hands the invitation over once: the field is cleared, so a second call returns null until
     * something sets it again.
     */
    public Invitation getPendingInvitation() {
        Invitation inv = pendingInvitation;
        pendingInvitation = null;
        return inv;
    }

    /**
     * One-shot like getPendingInvitation: the match is returned once and the field is then
     * cleared.
     */
    public TurnBasedMatch getPendingTurnBasedMatch() {
        TurnBasedMatch match = pendingTurnbasedMtach;
        pendingTurnbasedMtach = null;
        return match;
    }

    /**
     * Looper of the GoogleApiClient passed to initClient. All listener callbacks are posted to it,
     * so they run on that client's thread and not on the MQTT or timer threads.
     */
    private Looper mLooper;

    @Override
    public IBinder onBind(Intent intent) {
        // The binder's getService returns this instance, so bound callers call its public methods
        // directly in the same process.
        return localbinder;
    }

    /**
     * Starts the publishing thread and schedules the wake-up alarm
     */
    @Override
    public void onCreate() {

        // Offline at creation: setShutDownPeriod(10, false) arms the MQTT_WAKE_ACTION broadcast 10
        // seconds ahead and closes any existing client.
        if (!isOnline()) {
            setShutDownPeriod(10, false);
        }
        // The thread must be started before getLooper is called. Publishing then runs on it, so
        // publishMessage callers only queue a message and never wait on the MQTT client.
        handlerThread = new HandlerThread("MyHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        publishHandler = new PublishHandler(handlerThread.getLooper());
        // Arms the first wake alarm checkkeepAliveSeconds ahead, 20 seconds with the default
        // value.
        setServiceScheduler(checkkeepAliveSeconds);
        super.onCreate();
    }

    /**
     * Replaces all three listener sets with the listeners from the config. A null config, or a
     * config without listeners, leaves the sets empty.
     */
    public void initRoomListensers(RoomConfig roomConfig) {
        try {
            if (realTimeMessageReceivedListeners != null) {
                realTimeMessageReceivedListeners.clear();
            }
            if (roomStatusUpdateListeners != null) {
                roomStatusUpdateListeners.clear();
            }
            if (roomUpdateListeners != null) {
                roomUpdateListeners.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        currentRoomConfig = roomConfig;
        if (currentRoomConfig != null) {

            if (currentRoomConfig.getMessageReceivedListener() != null) {
                realTimeMessageReceivedListeners.add(currentRoomConfig.getMessageReceivedListener());
            }

            if (currentRoomConfig.getRoomStatusUpdateListener() != null) {
                roomStatusUpdateListeners.add(currentRoomConfig.getRoomStatusUpdateListener());
            }
            if (currentRoomConfig.getRoomUpdateListener() != null) {
                roomUpdateListeners.add(currentRoomConfig.getRoomUpdateListener());
            }
        }
    }

    /**
     * Adds to the sets without clearing them, so these listeners sit alongside any added from a
     * RoomConfig. Null arguments are skipped.
     */
    public void initRoomListensers(RealTimeMessageReceivedListener realTimeMessageReceivedListener, RoomStatusUpdateListener roomStatusUpdateListener, RoomUpdateListener roomUpdateListener) {

        if (realTimeMessageReceivedListener != null) {
            realTimeMessageReceivedListeners.add(realTimeMessageReceivedListener);
        }
        if (roomStatusUpdateListener != null) {
            roomStatusUpdateListeners.add(roomStatusUpdateListener);
        }
        if (roomUpdateListener != null) {
            roomUpdateListeners.add(roomUpdateListener);
        }

    }

    /** Takes back the listeners that the three-listener initRoomListensers added. */
    public void removeRoomListeners(RoomStatusUpdateListener roomStatusUpdateListener, RoomUpdateListener roomUpdateListener) {
        // Removing a listener that is not in a set leaves that set unchanged.
        roomStatusUpdateListeners.remove(roomStatusUpdateListener);
        roomUpdateListeners.remove(roomUpdateListener);
    }

    public void setInvitationListener(OnInvitationReceivedListener listener) {
        // While at least one listener is registered, invitations are delivered to the listeners
        // instead of producing a notification.
        mInvitationReceivedListener.add(listener);
    }

    public void setMatchUpdateListener(OnTurnBasedMatchUpdateReceivedListener listener) {
        mMatchUpdateListener.add(listener);
    }

    public void unregisterMatchUpdateListener(OnTurnBasedMatchUpdateReceivedListener listener) {
        try {
            // The size check only skips the removal when the set is already empty; removing an
            // absent listener is harmless either way.
            if (mMatchUpdateListener != null && mMatchUpdateListener.size() > 0) {
                mMatchUpdateListener.remove(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterInvitationListener(OnInvitationReceivedListener listener) {
        try {
            if (mInvitationReceivedListener != null && mInvitationReceivedListener.size() > 0) {
                mInvitationReceivedListener.remove(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the game and player ids from the Games API and persists them in USERINFO. A later
     * start of the service without this call, for example after an alarm, can then rebuild the
     * player topic. Any exception leaves the fields as they were.
     */
    public void initClient(GoogleApiClient googleApiClient, boolean doconnect) {
        try {
            if (googleApiClient != null) {
                sCurrentGameID = Games.GamesMetadata.getCurrentGame(googleApiClient).getApplicationId();
                sCurrentGamesPlayerID = Games.Players.getCurrentPlayerId(googleApiClient);
                try {
                    sPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sPrefs.edit();
                    editor.putString("gameid", sCurrentGameID);
                    editor.putString("playerid", sCurrentGamesPlayerID);
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stores the looper that updateUI posts listener callbacks onto.
                mLooper = googleApiClient.getLooper();
                if (doconnect) {
                    // Runs the same online check and server request as a system start. Passing a
                    // null intent is allowed because onStartCommand never reads it.
                    this.onStartCommand(null, 0, START_STICKY);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily by updateUI on the first post and then kept.
     */
    Handler uiupdateHandler = null;

    /**
     * The handler is bound to the value mLooper holds on the first call. Tasks then run on that
     * looper's thread in the order they were posted.
     */
    private void updateUI(Runnable task) {
        if (uiupdateHandler == null) {
            uiupdateHandler = new Handler(mLooper);
        }
        if (mLooper != null) {
            uiupdateHandler.post(task);
        }
    }

    /**
     * Adds one room listener without clearing the set; null is ignored.
     */
    public void setroomUpdateListener(RoomUpdateListener roomUpdateListener) {
        if (roomUpdateListener != null) {
            roomUpdateListeners.add(roomUpdateListener);
        }
    }

    /**
     * True while a PingServerFortopicsTask is running. It stops onStartCommand from starting a
     * second request, and onPostExecute clears it.
     */
    boolean isApiRequestAlive = false;

    int messageCounter = 1;
    String localBrokerHostName = "";
    String localClientID = "";

    /**
     * When a client is connected, only the age of the connection is checked. Otherwise a server
     * request is started, which leads to doConnect or to a sleep alarm. When offline, or when
     * anything throws, the connection is dropped and the wake alarm is armed 10 seconds ahead.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        try {
            if (isOnline()) {
                if (client != null) {

                }
                if (client != null && client.isConnected()) {
                    Date mdate;
                    int currhour = 0;
                    int prevhour = 0;
                    mdate = new Date(System.currentTimeMillis());
                    String datestr = "";
                    // With the pattern "dd:HH:mm", element 1 after splitting on ':' is the hour of
                    // day. For example "07:14:35" gives 14.
                    SimpleDateFormat dateformat = new SimpleDateFormat("dd:HH:mm");
                    datestr = dateformat.format(mdate);
                    String sTime1 = datestr;
                    if (sTime1 != null && sTime1.length() > 0 && sTime1.contains(":")) {
                        String arr1[] = sTime1.split(":");
                        String hh = arr1[1];

                        currhour = Integer.parseInt(hh);
                    }
                    // lastTimeStamp still being 0 formats the epoch in the local time zone, which
                    // gives an hour that depends on the device's zone.
                    mdate = new Date(lastTimeStamp);
                    dateformat = new SimpleDateFormat("dd:HH:mm");
                    datestr = dateformat.format(mdate);
                    String sTime2 = datestr;
                    if (sTime2 != null && sTime2.length() > 0 && sTime2.contains(":")) {
                        String arr2[] = sTime2.split(":");
                        String hh = arr2[1];
                        prevhour = Integer.parseInt(hh);

                    }
                    // Compares hours only, wrapping over midnight. A current hour of 2 and a
                    // previous hour of 22 give (2 - 22 + 24) % 24 = 4, which forces a disconnect
                    // and a retry in 10 seconds. A gap of 3 hours gives 3 and keeps the
                    // connection. A gap of exactly 24 hours gives 0.
                    if ((currhour - prevhour + 24) % 24 >= 4) {
                        setShutDownPeriod(10, false);
                    }
                } else {

                    // Records the attempt time that the connected branch later compares against.
                    lastTimeStamp = System.currentTimeMillis();
                    // Skipped while a server request is already running, so repeated starts do not
                    // stack HTTP calls.
                    if (!isApiRequestAlive) {
                        try {
                            sPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                            if (sPrefs != null) {
                                if (sPrefs.contains("gameid")) {
                                    sCurrentGameID = sPrefs.getString("gameid", "");
                                }
                                if (sPrefs.contains("playerid")) {
                                    sCurrentGamesPlayerID = sPrefs.getString("playerid", "");
                                }

                                // The player topic is built only when both ids are non-empty. The
                                // contains check stops repeated starts from adding it twice.
                                if (!sCurrentGameID.equalsIgnoreCase("") && !sCurrentGamesPlayerID.equalsIgnoreCase("")) {
                                    String topic = sCurrentGameID + "/" + sCurrentGamesPlayerID;
                                    if (topic != null && !topic.equals("")) {
                                        if (!normalMessageSubTopics.contains(topic)) {
                                            normalMessageSubTopics.add(topic);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Without both ids no request is made, and no connection is attempted on
                        // this start.
                        if (sCurrentGamesPlayerID != null && !sCurrentGamesPlayerID.equals("")
                                && sCurrentGameID != null
                                && !sCurrentGameID.equals("")) {

                            isApiRequestAlive = true;
                            PingServerFortopicsTask runner = new PingServerFortopicsTask();
                            runner.execute("");
                        }
                    }
                }
            } else {
                setShutDownPeriod(10, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setShutDownPeriod(10, false);
        }
        // START_STICKY makes the system recreate the service after it is killed. That delivers a
        // null intent, which this method never reads.
        return START_STICKY;
    }

    /**
     * Cancels the previous alarm and arms a new one. Because request code 100 and the action are
     * the same, FLAG_UPDATE_CURRENT yields the same PendingIntent, so at most one such wake alarm
     * is pending.
     */
    private void setServiceScheduler(long sleepTime) {
        try {
            PendingIntent wakeUpIntent = PendingIntent.getBroadcast(this, 100, new Intent(MQTT_WAKE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(wakeUpIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The long is narrowed to int for Calendar.add. Values above Integer.MAX_VALUE would wrap.
        int time = (int) sleepTime;
        Calendar wakeUpTime = Calendar.getInstance();
        PendingIntent wakeupIntent = PendingIntent.getBroadcast(this, 100, new Intent(MQTT_WAKE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
        wakeUpTime.add(Calendar.SECOND, time);
        AlarmManager aMgr = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            // Wakeup device even in Doze mode
            aMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), wakeupIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // From API 19 a plain set() may be deferred and batched, so setExact keeps the
            // requested time.
            aMgr.setExact(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), wakeupIntent);
        } else {
            // Before API 19, set() already fires at the requested time.
            aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), wakeupIntent);
        }

    }

    /**
     * Disconnects the MQTT client when the service is destroyed
     */
    @Override
    public void onDestroy() {

        try {
            if (client != null) {
                // Quiesce time 0 and a wait of up to 5000 ms for the disconnect. The static field
                // is cleared so the next doConnect builds a new client.
                client.disconnectForcibly(0, 5000);
                client = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Set up a connection to the broker
     */
    private void doConnect() {

        // Either reuses the live client and only re-joins the room, or builds a new client from
        // the current host, port and credentials and connects asynchronously. Room subscriptions,
        // the message callback and the player keepalive start in the connect listener's onSuccess.
        try {
            String clientId = mqttServerClientId;

            // Example: host, port and client id unchanged and the client still connected means no
            // reconnect, only initRoom. Any changed value, or a dropped link, goes to the else
            // branch.
            if (brokerHostName.equalsIgnoreCase(previousBrokerHostName) && brokerPortNumber.equalsIgnoreCase(previousBrokerPortNumber) && clientId.equalsIgnoreCase(previousClientId) && client != null && client.isConnected()) {

                if (client != null && client.isConnected()) {
                    initRoom();
                }

            } else {
                // A client this service made before goes first; one that another service made stays.
                if (client != null && client.getClientId().equals(previousClientId)) {
                    try {
                        client.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The previous values are recorded before the connect result is known. After a
                // failed connect, a later call with the same values finds the client not connected
                // and builds a new one.
                client = null;
                previousBrokerHostName = brokerHostName;
                previousBrokerPortNumber = brokerPortNumber;
                previousClientId = clientId;

                String mqttConnSpec = "tcp://" + brokerHostName + ":" + brokerPortNumber;
                // define the connection to the broker
                client = new MqttAsyncClient(mqttConnSpec, clientId, new MemoryPersistence());
                // connection options
                options = new MqttConnectOptions();
                options.setUserName(mqttServerUserID);
                options.setPassword(mqttServerPaswrd.toCharArray());
                // Up to 50000 QoS 1 or 2 messages may be outstanding at once. The keepalive
                // interval is 200 seconds and the connection timeout is 30 seconds, both as Paho
                // reads them.
                options.setMaxInflight(50000);
                options.setKeepAliveInterval(200);
                options.setConnectionTimeout(30);
                // try to connect
                client.connect(options, getApplicationContext(), new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        try {
                            // Runs on Paho's callback thread. The player topic is subscribed
                            // first, then the room topics through initRoom, then incoming messages
                            // are routed and pings are started.
                            if (normalMessageSubTopics != null && normalMessageSubTopics.size() > 0) {
                                subscribetoTopics(normalMessageSubTopics, null);
                            }
                            initRoom();

                            // Every arriving payload goes through notifyUser on the client's
                            // thread. connectionLost is empty, so a dropped link shows up at the
                            // next keepalive or the next onStartCommand.
                            client.setCallback(new MqttCallback() {
                                @Override
                                public void connectionLost(Throwable cause) {

                                }

                                @Override
                                public void messageArrived(String topic, MqttMessage message) throws Exception {
                                    notifyUser(topic, message.getPayload());
                                }

                                @Override
                                public void deliveryComplete(IMqttDeliveryToken token) {

                                }
                            });
                            if (pingSender == null) {
                                pingSender = new PingSender();
                            }
                            // Registers PingSender for the player keepalive action. initRoom adds
                            // the room action separately on the application context.
                            registerReceiver(pingSender, new IntentFilter(MQTT_PING_ACTION));
                            // The first player keepalive fires pinginSeconds after the connect
                            // succeeds.
                            scheduleNextPing();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                    }
                });

            }
        } catch (MqttException e) {
            // Thrown by the MqttAsyncClient constructor or by connect, for example for an invalid
            // URI or client id. The connection is dropped and a retry alarm is armed.
            e.printStackTrace();
            setShutDownPeriod(10, false);
        } catch (Exception e) {
            e.printStackTrace();
            setShutDownPeriod(10, false);

        }
    }

    /**
     * Runs on the Timer thread every 10 seconds while a room is joined. It publishes a QoS 1 room
     * keepalive. Nine consecutive failed deliveries are tolerated; the tenth resets the count and
     * calls setShutDownPeriod. A disconnected client or a thrown exception triggers the shutdown
     * at once.
     */
    private void pingForRtmTimer() {
        try {
            System.out.println("mqttttttttttttttttttttt scheduleNextPingRtm before::::" + currentServerConfig);
            if (currentServerConfig != null && currentServerConfig.getRoom() != null && !currentServerConfig.getRoom().equalsIgnoreCase("")) {

                try {
                    if (currentServerConfig != null && currentServerConfig.getRoom() != null && !currentServerConfig.getRoom().equalsIgnoreCase("")) {
                        if (client != null && client.isConnected()) {
                            // Topic "rtm/<room>/keepalive" with a JSON body of API version, client
                            // id, player id, game id and room id. For room "r7" the topic is
                            // "rtm/r7/keepalive".
                            String topic = "rtm/" + currentServerConfig.getRoom() + "/keepalive";
                            JSONObject obj = new JSONObject();
                            obj.put("av", API_VERSION);
                            obj.put("clid", client.getClientId());
                            obj.put("playerid", sCurrentGamesPlayerID);
                            obj.put("gameid", sCurrentGameID);
                            obj.put("roomid", currentServerConfig.getRoom());
                            String payload = obj.toString();
                            try {
                                byte[] encodedPayload;
                                encodedPayload = payload.getBytes("UTF-8");
                                MqttMessage message = new MqttMessage(encodedPayload);

                                // The listener goes with the publish, so a fast acknowledgement still resets the count.
                                client.publish(topic, encodedPayload, 1, false, null, new IMqttActionListener() {
                                    @Override
                                    public void onSuccess(IMqttToken iMqttToken) {
                                        pingFailCounter = 0;
                                    }

                                    @Override
                                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                        // The counter is shared with PingSender.pingForRtm, so
                                        // failures from either keepalive path count toward the
                                        // same limit of 10.
                                        pingFailCounter = pingFailCounter + 1;
                                        if (pingFailCounter >= 10) {
                                            pingFailCounter = 0;
                                            setShutDownPeriod(10, false);
                                        }
                                    }
                                });

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                setShutDownPeriod(10, false);
                            } catch (MqttException e) {
                                e.printStackTrace();
                                setShutDownPeriod(10, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                                setShutDownPeriod(10, false);
                            }
                        } else {
                            // A client that is not connected skips the failure count and goes
                            // straight to the shutdown period.
                            setShutDownPeriod(10, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setShutDownPeriod(10, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes the room topics. Once the broker acknowledges them, it publishes a join message
     * to "rtm/<room>/server" and starts the room keepalive. Nothing happens when initSubscription
     * has not filled currGameSubscriptions.
     */
    private void initRoom() {

        try {
            if (currGameSubscriptions != null && currGameSubscriptions.size() > 0) {
                String[] mStringArray = new String[currGameSubscriptions.size()];

                String[] mStringArray1 = currGameSubscriptions.toArray(mStringArray);
                subscribetoTopics(currGameSubscriptions, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        try {
                            // A null or empty room in the config skips the join and the keepalive,
                            // even though the topics were subscribed.
                            if (currentServerConfig != null && currentServerConfig.getRoom() != null && !currentServerConfig.getRoom().equalsIgnoreCase("")) {
                                JSONObject jobj = new JSONObject();
                                jobj.put("msgtype", VMessageConstants.MSG_TYPE_JOIN_ROOM);
                                jobj.put("roomid", currentServerConfig.getRoom());
                                // The participant id joins room and player with an underscore:
                                // room "r7" and player "p1" give "r7_p1". The same id appears in
                                // the topics built by initSubscription.
                                jobj.put("participantid", currentServerConfig.getRoom() + "_" + sCurrentGamesPlayerID);
                                String pubmsg = jobj.toString();
                                publishMessage("rtm/" + currentServerConfig.getRoom() + "/server", pubmsg);
                                // Registered on the application context so alarm-driven room pings
                                // reach PingSender.
                                getApplicationContext().registerReceiver(pingSender, new IntentFilter(MQTT_PING_ACTION_RTM));

                                if (useTimerforRtm) {
                                    // A new Timer is created on each successful join. Its delay of
                                    // 0 sends the first keepalive at once, and later ones follow
                                    // every 10 000 ms.
                                    pingTimer = new Timer();
                                    pingTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {

                                            pingForRtmTimer();

                                        }
                                    }, 0L, 10 * 1000);
                                } else {
                                    scheduleNextPingRtm();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same framing as rtm_um payloads in notifyUser. Byte 0, read unsigned, is the length
     * of a JSON header, and the rest is user data. With a 10-byte array whose first byte is 4, the
     * header is bytes 1 to 4 and the user data is the 5 bytes at positions 5 to 9.
     */
    private void splitdata(byte[] result) {
        int maindatasize;
        maindatasize = result[0] & 0xFF;
        byte[] localbyte = new byte[maindatasize];
        for (int i = 0; i < maindatasize; i++) {
            localbyte[i] = result[i + 1];
        }

        String mainjsontring = new String(localbyte);
        int userdatalen = result.length - (maindatasize + 1);
        byte userendbytes[] = new byte[userdatalen];
        int j = 0;
        for (int i = maindatasize + 1; i < result.length; i++) {
            userendbytes[j] = result[i];
            j++;
        }

    }

    /**
     * Prepares a room session: it builds the room topics, finds the local participant, switches to
     * the room's broker and client id, and connects or re-joins through doConnect.
     */
    public void initSubscription(VServerConfig sConfig, Room roomobj) {

        if (mNativeMessageHandler == null && GoogleApiClientImpl.currentPlatform == GoogleApiClientImpl.GPlatform.PL_UNITY) {
            mNativeMessageHandler = new RealtimeMessageNativeHandler();
        }
        currentServerConfig = sConfig;
        if (sConfig != null) {
            try {
                currGameSubscriptions.clear();
                // For room R and player P the topics are rtm/R/status, rtm/R/message, rtm/R/R_P,
                // rtm_umR and rtm_umR/R_P; the rtm_um ones have no slash after the prefix.
                // Messages on any topic starting with rtm_um are parsed with the binary framing in
                // notifyUser.
                currGameSubscriptions.add("rtm/" + sConfig.getRoom() + "/status");
                currGameSubscriptions.add("rtm/" + sConfig.getRoom() + "/message");
                currGameSubscriptions.add("rtm/" + sConfig.getRoom() + "/" + sConfig.getRoom() + "_" + sCurrentGamesPlayerID);
                currGameSubscriptions.add("rtm_um" + sConfig.getRoom());
                currGameSubscriptions.add("rtm_um" + sConfig.getRoom() + "/" + sConfig.getRoom() + "_" + sCurrentGamesPlayerID);
                currentRoom = roomobj;
                // A null roomobj throws here, and the catch then skips the broker change and
                // doConnect. The topic list has already been replaced by that point.
                currentRealTimeParticipant = roomobj.getParticipant(sConfig.getRoom() + "_" + sCurrentGamesPlayerID);
                // The config's address becomes the broker host and its identifier becomes the
                // broker port.
                brokerHostName = sConfig.getAddress();
                brokerPortNumber = sConfig.getIdentifier();
                mqttServerClientId = sConfig.getClientid();
                doConnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void endSubscription() {
    }

    /**
     * Subscribes every topic in the list at QoS 0 in one call, and the listener is told the
     * outcome. A null client throws into the catch. An empty list subscribes nothing.
     */
    private void subscribetoTopics(ArrayList<String> topiclist, IMqttActionListener actionListener) {
        try {
            String[] customArray = new String[topiclist.size()];
            String[] finalarr = topiclist.toArray(customArray);
            if (finalarr != null && finalarr.length > 0) {
                int[] qos = new int[finalarr.length];
                for (int i = 0; i < finalarr.length; i++) {
                    qos[i] = 0;
                }
                client.subscribe(finalarr, qos, getApplicationContext(), actionListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the list variant but takes an array directly; the listener may be null.
     */
    private void subscribetoTopics(String[] finalarr, IMqttActionListener actionListener) {
        try {

            if (finalarr != null && finalarr.length > 0) {
                int[] qos = new int[finalarr.length];
                for (int i = 0; i < finalarr.length; i++) {
                    qos[i] = 0;
                }
                client.subscribe(finalarr, qos, getApplicationContext(), actionListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes at QoS 0 without a user context or a listener, so the caller learns nothing of
     * the outcome.
     */
    private void subscribetoTopics(String[] finalarr) {
        try {
            if (finalarr != null && finalarr.length > 0) {
                int[] qos = new int[finalarr.length];
                for (int i = 0; i < finalarr.length; i++) {
                    qos[i] = 0;
                }
                client.subscribe(finalarr, qos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void subscribetoTopic(String id) {
        try {

            // Empty or null topic names are ignored.
            if (id != null && !id.equals("")) {
                client.subscribe(id, 0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unSubscribetoTopic(String id) {
        try {
            // Empty or null topic names are ignored; unsubscribing is asynchronous and its result
            // is not checked.
            if (id != null && !id.equals("")) {
                client.unsubscribe(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Joins the entries as "key:value," pairs and strips the last comma before storing them under
     * vcltparams. For example, {"a":"1","b":"2"} becomes "a:1,b:2", in HashMap iteration order. An
     * empty map makes substring(0, -1) throw, the catch takes it, and nothing is stored. Colons or
     * commas inside values are not escaped.
     */
    public static void setClientParams(Context ctx, HashMap<String, String> params) {

        try {
            String result = "";
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();


                result = result + key + ":" + value + ",";

            }
            result = result.substring(0, result.length() - 1);
            SharedPreferences settings = ctx.getSharedPreferences("pushService",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("vcltparams", result);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Handles a message received from the broker: dispatches it to the
     * registered listeners or shows a notification
     *
     * @param topic   the topic of the message
     * @param message the payload of the message
     */
    private void notifyUser(String topic, byte[] message) {

        // Topics starting with rtm_um carry a length-prefixed JSON header followed by a raw user
        // payload. Every other topic carries a plain JSON object. Parsing yields a message type,
        // which picks a notification, real-time listeners, or room listeners. Parse failures drop
        // the message silently.
        try {
            int maindatasize;
            int msgType = -1;
            byte userPayload[] = new byte[0];
            Invitation invitationObj = null;
            TurnBasedMatch turnbasedmatchobj = null;
            Room roomoObj = null;
            String participantId = "";
            RealTimeMessage realTimeMessage = null;
            boolean ignoreThismessage = false;
            List<String> participantIds = new ArrayList<String>();
            if (topic != null && message != null && message.length > 0) {

                String messagestr;

                try {
                    if (topic.startsWith("rtm_um")) {
                        // first byte holds the length of the JSON header, the rest is the user payload
                        maindatasize = message[0] & 0xFF;
                        byte[] localbyte = new byte[maindatasize];
                        for (int i = 0; i < maindatasize; i++) {
                            localbyte[i] = message[i + 1];
                        }

                        messagestr = new String(localbyte);
                        int userdatalen = message.length - (maindatasize + 1);
                        userPayload = new byte[userdatalen];
                        int j = 0;
                        for (int i = maindatasize + 1; i < message.length; i++) {
                            userPayload[j] = message[i];
                            j++;
                        }
                        // A missing msgtype makes getInt throw. The outer catch then empties both
                        // the string and the payload, so msgType stays -1 and the message is
                        // dropped.
                        JSONObject jobj = new JSONObject(messagestr);
                        msgType = jobj.getInt("msgtype");
                        String opponentid = jobj.optString("participantid");
                        // The unreliable type builds the message with 0 as the last argument;
                        // every other type builds it with 1.
                        if (msgType == VMessageConstants.MSG_TYPE_SEND_UNRELIABLE_MESSAGE) {
                            realTimeMessage = new RealTimeMessage(opponentid, userPayload, 0);
                        } else
                            realTimeMessage = new RealTimeMessage(opponentid, userPayload, 1);

                    } else {
                        messagestr = new String(message);

                        JSONObject jobj = new JSONObject(messagestr);

                        // optInt returns 0 when msgtype is missing. Such a message passes the -1
                        // check below and reaches the room-listener branch.
                        msgType = jobj.optInt("msgtype");
                        try {
                            if (msgType == VMessageConstants.MSG_TYPE_INVITATION) {
                                String strInvitation = jobj.optString("invitation");
                                invitationObj = VPraserUtils.getInvitation(null, strInvitation);

                            } else if (msgType == VMessageConstants.MSG_TYPE_TURN_BASED_MATCH) {
                                turnbasedmatchobj = VPraserUtils.getTurnBasedDetailsfromjson(messagestr);
                            } else {

                                // Every type other than invitation and match is tried as a room.
                                // Only a parse that returns a room replaces currentRoom.
                                roomoObj = VPraserUtils.getRealtimeRoom(messagestr, false);
                                if (roomoObj != null) {
                                    currentRoom = roomoObj;
                                }
                                JSONArray participants = jobj.optJSONArray("participants");
                                // Participant ids are collected only when the local participant is
                                // known, so without it participantIds stays empty. Any listed id
                                // equal to the local one, compared without case, marks the message
                                // as about the local player.
                                if (participants != null && participants.length() > 0 && currentRealTimeParticipant != null && currentRealTimeParticipant.getParticipantId() != null) {
                                    for (int i = 0; i < participants.length(); i++) {
                                        if (participants.getString(i) != null && participants.getString(i).equalsIgnoreCase(currentRealTimeParticipant.getParticipantId())) {
                                            ignoreThismessage = true;
                                        }
                                        participantIds.add(participants.getString(i));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    userPayload = new byte[0];
                    messagestr = "";
                }

                // A message must have a parsed type and either header text or user payload;
                // anything else is discarded.
                if ((!messagestr.equals("") || userPayload.length != 0) && msgType != -1) {

                    // The flag is set only on the plain-JSON path, so rtm_um messages are never
                    // filtered here. Invitation, match and room-connected types pass even when the
                    // local participant is listed.
                    if (ignoreThismessage && (msgType == VMessageConstants.MSG_TYPE_SEND_RELIABLE_MESSAGE
                            || msgType == VMessageConstants.MSG_TYPE_SEND_UNRELIABLE_MESSAGE
                            || msgType == VMessageConstants.MSG_TYPE_ON_PEER_JOINED
                            || msgType == VMessageConstants.MSG_TYPE_ON_PEER_LEFT
                            || msgType == VMessageConstants.MSG_TYPE_ON_PEERS_CONNECTED
                            || msgType == VMessageConstants.MSG_TYPE_ON_PEERS_DISCONNECTED
                            || msgType == VMessageConstants.MSG_TYPE_ON_P2P_CONNECTED
                            || msgType == VMessageConstants.MSG_TYPE_ON_P2P_DISCONNECTED)) {
                        // these message types about the local participant itself are ignored
                    } else {
                        // Invitations and turn-based matches go to showNotification, and real-time
                        // messages go to each message listener. Every other type is offered to
                        // both room-listener sets, with one call per listener.
                        if (msgType == VMessageConstants.MSG_TYPE_INVITATION) {
                            showNotification(invitationObj, null, msgType);
                        } else if (msgType == VMessageConstants.MSG_TYPE_TURN_BASED_MATCH) {
                            showNotification(null, turnbasedmatchobj, msgType);
                        } else if (msgType == VMessageConstants.MSG_TYPE_SEND_RELIABLE_MESSAGE || msgType == VMessageConstants.MSG_TYPE_SEND_UNRELIABLE_MESSAGE) {

                            if (realTimeMessageReceivedListeners != null && realTimeMessageReceivedListeners.size() > 0) {
                                for (RealTimeMessageReceivedListener realTimeMessageReceivedListener : realTimeMessageReceivedListeners) {
                                    fireRoomUpdateListeners(msgType,
                                            realTimeMessageReceivedListener,
                                            null,
                                            null,
                                            roomoObj,
                                            participantId,
                                            participantIds,
                                            realTimeMessage);
                                }
                            }
                        } else {
                            if (roomStatusUpdateListeners != null && roomStatusUpdateListeners.size() > 0) {
                                // copies: msgtype 15 clears the sets on another thread while these loops run
                                for (RoomStatusUpdateListener roomStatusUpdateListener : new ArrayList<RoomStatusUpdateListener>(roomStatusUpdateListeners)) {
                                    fireRoomUpdateListeners(msgType,
                                            null,
                                            roomStatusUpdateListener,
                                            null,
                                            roomoObj,
                                            participantId,
                                            participantIds,
                                            null);
                                }
                            }
                            if (roomUpdateListeners != null && roomUpdateListeners.size() > 0) {
                                for (RoomUpdateListener roomUpdateListener : new ArrayList<RoomUpdateListener>(roomUpdateListeners)) {
                                    fireRoomUpdateListeners(msgType,
                                            null,
                                            null,
                                            roomUpdateListener,
                                            roomoObj,
                                            participantId,
                                            participantIds,
                                            null);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered listeners take priority: when any exist and the object was parsed, each one gets
     * the object on the client's looper. Otherwise a system notification is posted that opens the
     * invitations screen of this package.
     */
    private void showNotification(Invitation invitationObj, TurnBasedMatch turnbasedmatchobj, int msgtype) {
        try {

            boolean firedlist = false;
            if (msgtype == VMessageConstants.MSG_TYPE_INVITATION && mInvitationReceivedListener != null && mInvitationReceivedListener.size() > 0 && invitationObj != null) {
                firedlist = true;

                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        for (OnInvitationReceivedListener listener : mInvitationReceivedListener) {
                            listener.onInvitationReceived(invitationObj);
                        }
                    }
                };
                updateUI(task);

            } else if (msgtype == VMessageConstants.MSG_TYPE_TURN_BASED_MATCH && mMatchUpdateListener != null && mMatchUpdateListener.size() > 0 && turnbasedmatchobj != null) {
                firedlist = true;
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        for (OnTurnBasedMatchUpdateReceivedListener listener : mMatchUpdateListener) {
                            listener.onTurnBasedMatchReceived(turnbasedmatchobj);
                        }
                    }
                };
                updateUI(task);
            }
            // If the object failed to parse, builder stays null, the call to setContentIntent
            // below throws into the catch, and nothing is shown.
            if (!firedlist) {
                NotificationCompat.Builder builder = null;
                if (invitationObj != null && msgtype == VMessageConstants.MSG_TYPE_INVITATION) {
                    String game = invitationObj.getGame().getDisplayName();
                    String playername = invitationObj.getInviter().getDisplayName();
                    String desc = playername + " Invited You to play " + game;
                    builder = new NotificationCompat.Builder(this)
                            .setSmallIcon(android.R.drawable.ic_dialog_info)
                            .setContentTitle("New Invitation")
                            .setAutoCancel(true)
                            .setContentText(desc);
                } else if (turnbasedmatchobj != null && msgtype == VMessageConstants.MSG_TYPE_TURN_BASED_MATCH) {
                    String game = turnbasedmatchobj.getGame().getDisplayName();
                    String playerName = "";
                    ArrayList<Participant> participants = turnbasedmatchobj.getParticipants();
                    for (int i = 0; i < participants.size(); i++) {
                        Participant par = participants.get(i);
                        // The match's creator is looked up among its participants. If none
                        // matches, the name stays empty and the text starts with " Invited".
                        if (par.getPlayer().getPlayerId().equalsIgnoreCase(turnbasedmatchobj.getCreatorId())) {
                            playerName = par.getPlayer().getDisplayName();
                            break;
                        }
                    }
                    String desc = playerName + " Invited You to play " + game;
                    builder = new NotificationCompat.Builder(this)
                            .setSmallIcon(android.R.drawable.ic_dialog_info)
                            .setContentTitle("New Match Invitation")
                            .setAutoCancel(true)
                            .setContentText(desc);
                }

                // Explicit package plus action, so only an activity in this app can handle it.
                // SRC_NOTIF tells it that it was opened from the notification.
                Intent i = new Intent("com.veniso.android.games.VIEW_INVITATIONS");
                i.putExtra("SRC_NOTIF", true);
                i.setPackage(getPackageName());


                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 16);
                builder.setContentIntent(contentIntent);
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 0 makes each new notification replace the previous one instead of
                // stacking.
                mNotificationManager.notify(0, builder.build());
            }
        } catch (Exception e1) {
            e1.printStackTrace();

        }

    }


    /**
     * Exactly one of the three listener arguments is non-null per call. Each case wraps one
     * callback in a Runnable and posts it with updateUI, so listeners run on the client's looper.
     * The Unity path instead calls the native handler directly on the MQTT thread.
     */
    private void fireRoomUpdateListeners(
            int msgType,
            final RealTimeMessageReceivedListener realTimeMessageReceivedListener,
            final RoomStatusUpdateListener roomStatusUpdateListener,
            final RoomUpdateListener roomUpdateListener,

            final Room roomoObj,
            final String participantId,
            final List<String> participantIds,
            final RealTimeMessage paramRealTimeMessage) {
        switch (msgType) {
            case VMessageConstants.MSG_TYPE_SEND_RELIABLE_MESSAGE:
                // On Unity the payload, its reliability flag and the sender id go to the native
                // handler. Android and Cocos get the listener callback. Any other platform gets
                // nothing.
                if (GoogleApiClientImpl.currentPlatform == GoogleApiClientImpl.GPlatform.PL_UNITY) {
                    if (realTimeMessageReceivedListener != null && paramRealTimeMessage != null && mNativeMessageHandler != null) {
                        mNativeMessageHandler.sendRealtimemessage(paramRealTimeMessage.getMessageData(), paramRealTimeMessage.isReliable(), paramRealTimeMessage.getSenderParticipantId());
                    }
                } else if (GoogleApiClientImpl.currentPlatform == GoogleApiClientImpl.GPlatform.PL_ANDROID || GoogleApiClientImpl.currentPlatform == GoogleApiClientImpl.GPlatform.PL_COCOS) {
                    Runnable messageTask = new Runnable() {
                        @Override
                        public void run() {
                            if (realTimeMessageReceivedListener != null && paramRealTimeMessage != null) {
                                realTimeMessageReceivedListener.onRealTimeMessageReceived(paramRealTimeMessage);
                            }
                        }
                    };
                    updateUI(messageTask);
                }
                break;
            case VMessageConstants.MSG_TYPE_SEND_UNRELIABLE_MESSAGE:

                if (GoogleApiClientImpl.currentPlatform == GoogleApiClientImpl.GPlatform.PL_UNITY) {
                    if (realTimeMessageReceivedListener != null && paramRealTimeMessage != null && mNativeMessageHandler != null) {
                        mNativeMessageHandler.sendRealtimemessage(paramRealTimeMessage.getMessageData(), paramRealTimeMessage.isReliable(), paramRealTimeMessage.getSenderParticipantId());
                    }
                } else if (GoogleApiClientImpl.currentPlatform == GoogleApiClientImpl.GPlatform.PL_ANDROID || GoogleApiClientImpl.currentPlatform == GoogleApiClientImpl.GPlatform.PL_COCOS) {
                    Runnable messageTask = new Runnable() {
                        @Override
                        public void run() {
                            if (realTimeMessageReceivedListener != null && paramRealTimeMessage != null) {
                                realTimeMessageReceivedListener.onRealTimeMessageReceived(paramRealTimeMessage);
                            }
                        }
                    };
                    updateUI(messageTask);
                }
                break;


            case VMessageConstants.MSG_TYPE_ROOM_CONNECTED:
                Runnable roomConnectedTask = new Runnable() {
                    @Override
                    public void run() {
                        if (roomUpdateListener != null) {
                            // Room connected is always reported with STATUS_OK; no failure status
                            // is produced here.
                            roomUpdateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, roomoObj);
                        }
                    }
                };
                updateUI(roomConnectedTask);
                break;

            case VMessageConstants.MSG_TYPE_ON_ROOM_CONNECTING:
                Runnable roomConnectingTask = new Runnable() {
                    @Override
                    public void run() {
                        if (roomStatusUpdateListener != null) {
                            roomStatusUpdateListener.onRoomConnecting(roomoObj);
                        }
                    }
                };
                updateUI(roomConnectingTask);
                break;
            case VMessageConstants.MSG_TYPE_ON_ROOM_AUTOMATCHING:
                Runnable autoMatchingTask = new Runnable() {
                    @Override
                    public void run() {
                        if (roomStatusUpdateListener != null) {
                            roomStatusUpdateListener.onRoomAutoMatching(roomoObj);
                        }
                    }
                };
                updateUI(autoMatchingTask);
                break;
            case VMessageConstants.MSG_TYPE_ON_PEER_INVITEDTOROOM:
                Runnable peerInvitedTask = new Runnable() {
                    @Override
                    public void run() {
                        if (roomStatusUpdateListener != null) {
                            roomStatusUpdateListener.onPeerInvitedToRoom(roomoObj, participantIds);
                        }
                    }
                };
                updateUI(peerInvitedTask);
                break;
            case VMessageConstants.MSG_TYPE_ON_PEER_DECLINED:
                Runnable peerDeclinedTask = new Runnable() {
                    @Override
                    public void run() {
                        if (roomStatusUpdateListener != null) {
                            roomStatusUpdateListener.onPeerDeclined(roomoObj, participantIds);
                        }
                    }
                };
                updateUI(peerDeclinedTask);
                break;
            case VMessageConstants.MSG_TYPE_ON_PEER_JOINED:
                Runnable peerJoinedTask = new Runnable() {
                    @Override
                    public void run() {
                        if (roomStatusUpdateListener != null) {
                            roomStatusUpdateListener.onPeerJoined(roomoObj, participantIds);
                        }
                    }
                };
                updateUI(peerJoinedTask);
                break;
            case VMessageConstants.MSG_TYPE_ON_PEER_LEFT:
                Runnable peerLeftTask = new Runnable() {
                    @Override
                    public void run() {
                        if (roomStatusUpdateListener != null) {
                            roomStatusUpdateListener.onPeerLeft(roomoObj, participantIds);
                        }
                    }
                };
                updateUI(peerLeftTask);
                break;

            case VMessageConstants.MSG_TYPE_ON_CONNECTED_TO_ROOM:
                Runnable connectedToRoomTask = new Runnable() {
                    @Override
                    public void run() {
                        if (roomStatusUpdateListener != null) {
                            roomStatusUpdateListener.onConnectedToRoom(roomoObj);
                        }
                    }
                };
                updateUI(connectedToRoomTask);
                break;
            case VMessageConstants.MSG_TYPE_ON_DISCONNECTED_FROM_ROOM:
                // Cleanup runs on its own thread, so the disconnect callback below is posted
                // regardless. The task captured this listener directly, so clearing the sets does
                // not stop this notification.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        doRoomCleanup();
                    }
                }).start();

                Runnable disconnectedFromRoomTask = new Runnable() {
                    @Override
                    public void run() {
                        if (roomStatusUpdateListener != null) {
                            roomStatusUpdateListener.onDisconnectedFromRoom(roomoObj);
                        }
                    }
                };
                updateUI(disconnectedFromRoomTask);
                break;
            case VMessageConstants.MSG_TYPE_ON_PEERS_CONNECTED:
                Runnable peersConnectedTask = new Runnable() {
                    @Override
                    public void run() {
                        if (roomStatusUpdateListener != null) {
                            roomStatusUpdateListener.onPeersConnected(roomoObj, participantIds);
                        }
                    }
                };
                updateUI(peersConnectedTask);
                break;
            case VMessageConstants.MSG_TYPE_ON_PEERS_DISCONNECTED:
                Runnable peersDisconnectedTask = new Runnable() {
                    @Override
                    public void run() {
                        if (roomStatusUpdateListener != null) {
                            roomStatusUpdateListener.onPeersDisconnected(roomoObj, participantIds);
                        }
                    }
                };
                updateUI(peersDisconnectedTask);
                break;
            case VMessageConstants.MSG_TYPE_ON_P2P_CONNECTED:
                Runnable p2pConnectedTask = new Runnable() {
                    @Override
                    public void run() {
                        if (roomStatusUpdateListener != null) {
                            String Id = "";
                            // Only the first collected participant id is passed. If none was
                            // collected, an empty string is passed.
                            if (participantIds != null && participantIds.size() > 0) {
                                Id = participantIds.get(0);
                            }
                            roomStatusUpdateListener.onP2PConnected(Id);

                        }
                    }
                };
                updateUI(p2pConnectedTask);
                break;
            case VMessageConstants.MSG_TYPE_ON_P2P_DISCONNECTED:
                Runnable p2pDisconnectedTask = new Runnable() {
                    @Override
                    public void run() {
                        if (roomStatusUpdateListener != null) {
                            String Id = "";
                            if (participantIds != null && participantIds.size() > 0) {
                                Id = participantIds.get(0);
                            }
                            roomStatusUpdateListener.onP2PDisconnected(Id);
                        }
                    }
                };
                updateUI(p2pDisconnectedTask);
                break;
        }
    }


    /**
     * Ends a room session: it empties all three listener sets, stops the keepalive timer,
     * unsubscribes the room topics and clears the server config. A null config stops alarm-driven
     * room pings, because scheduleNextPingRtm and pingForRtm check it.
     */
    private void doRoomCleanup() {
        try {
            if (realTimeMessageReceivedListeners != null) {
                realTimeMessageReceivedListeners.clear();
            }
            if (roomStatusUpdateListeners != null) {
                roomStatusUpdateListeners.clear();
            }
            if (roomUpdateListeners != null) {
                roomUpdateListeners.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (pingTimer != null) {
                pingTimer.cancel();
                pingTimer.purge();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // currGameSubscriptions keeps its topics. A later successful connect resubscribes them
            // through initRoom, but the join message and keepalive are skipped because the config
            // is now null.
            String[] mStringArray = new String[currGameSubscriptions.size()];

            String[] mStringArray1 = currGameSubscriptions.toArray(mStringArray);
            if (mStringArray1 != null && mStringArray1.length > 0) {
                client.unsubscribe(mStringArray1, getApplicationContext(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            currentServerConfig = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true only when the permission is both declared in this package's manifest and
     * granted to the caller or to the app itself. Undeclared permissions and any lookup failure
     * give false.
     */
    public boolean hasPermission(String permission) {
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo info = pm.getPackageInfo(this.getApplicationContext().getPackageName(),
                    PackageManager.GET_PERMISSIONS);

            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    if (p.equals(permission)) {
                        return this.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Same pattern as setServiceScheduler but for the shutdown action, using a plain set() that
     * may be deferred from API 19. The different action keeps its PendingIntent separate despite
     * the shared request code 100.
     */
    private void scheduleReceiver(long sleepTime) {
        try {
            PendingIntent wakeUpIntent = PendingIntent.getBroadcast(this, 100, new Intent(MQTT_SHUT_DWN_WAKE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(wakeUpIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int time = (int) sleepTime;
        Calendar wakeUpTime = Calendar.getInstance();
        PendingIntent wakeUpIntent = PendingIntent.getBroadcast(this, 100, new Intent(MQTT_SHUT_DWN_WAKE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
        wakeUpTime.add(Calendar.SECOND, time);
        AlarmManager aMgr = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), wakeUpIntent);
    }


    /**
     * Arms a broadcast sleepTime seconds ahead, then force-disconnects the client and unregisters
     * PingSender. With updateprefs true, as for a server "toff" of 3600, it uses the shutdown
     * action one hour ahead and stores sleep=true. With false it uses the ordinary wake action,
     * which every 10-second retry in this class does.
     */
    private void setShutDownPeriod(long sleepTime, boolean updateprefs) {

        try {
            // Narrowing to int means a sleepTime above Integer.MAX_VALUE would wrap.
            int time = (int) sleepTime;
            Calendar wakeUpTime = Calendar.getInstance();

            PendingIntent wakeupIntent;
            if (updateprefs) {
                wakeupIntent = PendingIntent.getBroadcast(this, 0, new Intent(MQTT_SHUT_DWN_WAKE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                wakeupIntent = PendingIntent.getBroadcast(this, 0, new Intent(MQTT_WAKE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            wakeUpTime.add(Calendar.SECOND, time);
            AlarmManager aMgr = (AlarmManager) this.getSystemService(ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= 23) {
                aMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), wakeupIntent);
            } else if (Build.VERSION.SDK_INT >= 19) {
                aMgr.setExact(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), wakeupIntent);
            } else {
                aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), wakeupIntent);
            }
            if (updateprefs) {
                SharedPreferences settings = getSharedPreferences("pushService", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(sleepPrefsKey, true);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (client != null) {
                // The client is disconnected but not cleared. doConnect then finds it not
                // connected and builds a new one.
                client.disconnectForcibly();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (pingSender != null) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which the catch absorbs. This makes repeated shutdowns harmless.
                unregisterReceiver(pingSender);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Check if we are online
     */
    private boolean isOnline() {
        // Online means an active network exists that is both available and connected. Any error
        // counts as offline.
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Re-arms the room keepalive alarm with request code 201 pinginRtmSeconds ahead, after
     * cancelling both the old alarm and its PendingIntent. Nothing is armed once doRoomCleanup has
     * cleared the config, which ends the chain.
     */
    private void scheduleNextPingRtm() {
        if (currentServerConfig != null) {
            try {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 201, new Intent(MQTT_PING_ACTION_RTM), PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Calendar wakeUpTime = Calendar.getInstance();
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 201, new Intent(MQTT_PING_ACTION_RTM), PendingIntent.FLAG_UPDATE_CURRENT);
            wakeUpTime.add(Calendar.SECOND, pinginRtmSeconds);
            AlarmManager aMgr = (AlarmManager) this.getSystemService(ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= 23) {
                aMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);
            } else if (Build.VERSION.SDK_INT >= 19) {
                aMgr.setExact(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);
            } else {
                aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);
            }
        }
    }


    /**
     * Schedule the next time that you want the phone to wake up and ping the
     * message broker server
     */
    private void scheduleNextPing() {
        // Request code 55 keeps this alarm separate from the room keepalive (201) and the wake
        // alarm (100). The chain continues only because a successful ping calls this again.
        try {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 55, new Intent(MQTT_PING_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Calendar wakeUpTime = Calendar.getInstance();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 55, new Intent(MQTT_PING_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
        wakeUpTime.add(Calendar.SECOND, pinginSeconds);
        AlarmManager aMgr = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            // Wakeup device even in Doze mode
            aMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            aMgr.setExact(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);
        } else {
            aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);
        }
    }


    /**
     * Only reads the telephony identifiers when READ_PHONE_STATE is declared and granted. MCC is
     * the first three digits of the IMSI and MNC is everything after them. An IMSI shorter than
     * three characters throws into the catch, and the finally block still turns every null into an
     * empty string.
     */
    private void vGetmSettings() {
        try {
            try {
                if (hasPermission("android.permission.READ_PHONE_STATE") == true) {
                    TelephonyManager telMgr = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    sIMSI = telMgr.getSubscriberId();
                    sIMEI = telMgr.getDeviceId();

                    if (sIMSI != null) {
                        sMCC = sIMSI.substring(0, 3);
                        sMNC = sIMSI.substring(3);
                    }

                    if (sIMSI == null) {
                        sIMSI = "";
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (sIMEI == null) {
                    sIMEI = "";
                }

                if (sMCC == null) {
                    sMCC = "";
                }

                if (sMNC == null) {
                    sMNC = "";
                }

                if (sIMSI == null) {
                    sIMSI = "";
                }
            }

            sPkg = this.getApplicationInfo().packageName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public static String getMacAddress(Context context) {
        String mac = null;
        // The MAC is read only with ACCESS_WIFI_STATE granted. A null result or a missing
        // permission gives an empty string.
        if (VGameUtils.checkPermissionGranted(Manifest.permission.ACCESS_WIFI_STATE, context)) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            mac = wm.getConnectionInfo().getMacAddress();
        }
        if (mac == null) {
            mac = "";
        }
        return mac;
    }

    public static String getAndroidID(Context context) {
        String id = "";
        // A null ANDROID_ID becomes an empty string, so callers can put it straight into request
        // parameters.
        id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        if (id == null) {
            id = "";
        }
        return id;
    }




    /**
     * Builds an application/x-www-form-urlencoded body in HashMap iteration order. For example,
     * {"a":"x y","b":"1"} gives "a=x+y&b=1", since URLEncoder turns spaces into '+'. An entry with
     * a null key or value adds only its separator.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {

        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else result.append("&");
            if (entry.getKey() != null && entry.getValue() != null) {
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return result.toString();
    }

    public void publishMessage(String topic, String msg) {
        try {
            // getBytes() uses the platform default charset; the bytes are then queued through the
            // handler thread.
            byte[] bytemsg = msg.getBytes();
            publishMessage(topic, bytemsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void publishMessage(List<String> topics, byte[] msg) {
        // Each topic becomes a separate queued publish of the same bytes, sent in list order.
        for (int i = 0; i < topics.size(); i++) {
            publishMessage(topics.get(i), msg);
        }
    }

    /**
     * Publishes msg to every other participant of the current room on its rtm_um topic. For
     * participants [r_p1, r_p2, r_p3] with self r_p1 and room r, the topics are rtm_umr/r_p2 and
     * rtm_umr/r_p3. Receivers parse rtm_um payloads with the length-prefixed framing in
     * notifyUser, so msg must already carry it. A room id that differs from the current room sends
     * nothing.
     */
    public void publishMessageToOthers(String roomid, byte[] msg) {
        if (currentRealTimeParticipant != null && currentRealTimeParticipant.getParticipantId() != null && currentRoom != null && currentRoom.getRoomId() != null && roomid != null && currentRoom.getRoomId().equalsIgnoreCase(roomid)) {
            if (currentRoom.getParticipantIds() != null && currentRoom.getParticipantIds().size() > 0) {
                List<String> topics = new ArrayList<String>();
                List<String> participants = currentRoom.getParticipantIds();
                for (int i = 0; i < participants.size(); i++) {
                    if (!participants.get(i).equalsIgnoreCase(currentRealTimeParticipant.getParticipantId())) {
                        topics.add("rtm_um" + roomid + "/" + participants.get(i));
                    } else {
                        System.out.println("mqqqqqqqqqqq wwwwwwwwwwwwwwwwwwwwwwwwwww111 ::: rtm_um" + roomid + "/" + participants.get(i));
                    }
                }
                if (topics != null) {
                    if (topics != null && topics.size() > 0) {
                        try {
                            if (topics.size() > 0) {
                                publishMessage(topics, msg);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Background thread created in onCreate; PublishHandler runs on its looper.
     */
    HandlerThread handlerThread;

    /**
     * Queues the publish and returns at once, so no token id or error reaches the caller.
     * publishHandler must already exist, which means onCreate has run.
     */
    public void publishMessage(final String topic, byte[] msg) {
        Message msgtosend = publishHandler.obtainMessage();
        Bundle bun = new Bundle();
        bun.putString("topic", topic);
        bun.putByteArray("data", msg);
        msgtosend.setData(bun);
        publishHandler.sendMessage(msgtosend);
    }

    PublishHandler publishHandler = null;

    /**
     * Handles one queued message at a time on the handler thread. Publishes therefore leave in the
     * order they were queued, always without a sent callback.
     */
    class PublishHandler extends Handler {
        public PublishHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            try {
                VGamesService.this.publishMessage(null, b.getString("topic"), b.getByteArray("data"), "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    long actualTime = 0;
    /**
     * Consecutive failed room keepalives. A success resets it, and the tenth failure triggers
     * setShutDownPeriod.
     */
    int pingFailCounter = 0;

    /**
     * Returns the MQTT message id of the publish, or -1 when the client is not connected or
     * publishing throws. When a callback and recipient are given, it returns 7004 without sending
     * unless the recipient is in the current room with status 2. The callback later gets
     * STATUS_OK, or 7001 on failure, with the same message id.
     */
    public int publishMessage(final RealTimeMultiplayer.ReliableMessageSentCallback reliableMessageSentCallback, final String topic, byte[] encodedpayload, final String recipientParticipantId) {
        int tokenid = -1;
        try {
            if (reliableMessageSentCallback != null && currentRoom != null && recipientParticipantId != null) {
                Participant partcpnt = currentRoom.getParticipant(recipientParticipantId);
                if (partcpnt == null || (partcpnt != null && partcpnt.getStatus() != 2)) {
                    return 7004;
                }
            }
            if (client != null && client.isConnected()) {

                try {

                    // A Paho MqttMessage built this way has its default QoS of 1, so reliable
                    // sends get a broker acknowledgement that drives the callback.
                    MqttMessage message = new MqttMessage(encodedpayload);
                    IMqttActionListener sentListener = null;

                    if (reliableMessageSentCallback != null) {
                        sentListener = (new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken iMqttToken) {

                                if (reliableMessageSentCallback != null && iMqttToken != null) {
                                    reliableMessageSentCallback.onRealTimeMessageSent(GamesStatusCodes.STATUS_OK, iMqttToken.getMessageId(), recipientParticipantId);
                                }
                            }

                            @Override
                            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                if (reliableMessageSentCallback != null && iMqttToken != null) {
                                    reliableMessageSentCallback.onRealTimeMessageSent(7001, iMqttToken.getMessageId(), recipientParticipantId);
                                }
                            }
                        });
                    }
                    // The listener goes with the publish: set afterwards, a fast acknowledgement could pass it by.
                    IMqttToken token = client.publish(topic, message, null, sentListener);
                    tokenid = token.getMessageId();


                } catch (MqttException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tokenid;
    }

    /**
     * Runs the broker lookup off the main thread. It posts the app, device and player ids, applies
     * the reply to the connection fields, and then either sleeps or connects in onPostExecute. The
     * background step returns "shutdown" only for a positive sleep time.
     */
    private class PingServerFortopicsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before the background work starts.
            localBrokerHostName = "";
            localClientID = "";
        }

        @Override
        protected String doInBackground(String... parameters) {
            SharedPreferences settings = getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);

            String response = "";
            HashMap<String, String> params = new HashMap<>();
            try {
                params.put("ap", getApplicationInfo().packageName);
                params.put("udaid", VGamesService.getAndroidID(getApplicationContext()));
                params.put("av", API_VERSION);
                params.put("playerid", sCurrentGamesPlayerID);
                params.put("gameid", sCurrentGameID);


            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            try {
                URL url;
                url = new URL(VGameUtils.serverUrl(getApplicationContext(), apiURL));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect and read timeouts are both 15 seconds. A timeout throws into the outer
                // catch, and the task then connects with the previous values.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(params));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                // Any status other than 200 leaves the response empty. The task then returns ""
                // and doConnect uses whatever broker values are already set.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                } else {
                    response = "";
                }
                if (response != null && !response.equals("")) {
                    try {
                        JSONObject obj;
                        obj = new JSONObject(response);
                        // A missing "ip" or "port" keeps the current host and port. A missing
                        // client id, user name or password resets that value to an empty string.
                        brokerHostName = obj.optString("ip", brokerHostName);
                        brokerPortNumber = obj.optString("port", brokerPortNumber);
                        mqttServerClientId = obj.optString("clientid", "");
                        mqttServerUserID = obj.optString("u", "");
                        mqttServerPaswrd = obj.optString("p", "");
                        try {
                            // For example, "toff":"3600" gives 3600 seconds and a shutdown. A
                            // missing or non-numeric value gives 0 and a normal connect.
                            sleepTime = Long.parseLong(obj.optString("toff", "0"));
                        } catch (Exception e) {
                            sleepTime = 0;
                            e.printStackTrace();
                        }
                        if (sleepTime > 0) {
                            return "shutdown";
                        } else {
                            try {
                                SharedPreferences prefs = getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                // A reply without a sleep clears the sleep flag in PREFERENCE_KEY.
                                editor.putBoolean(sleepPrefsKey, false);
                                editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "";
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            // Reached only when the response was empty.
            return "";
        }

        /**
         * Runs on the main thread. A shutdown result sleeps for the server's time; every other
         * result, failures included, calls doConnect. The request guard is cleared last so
         * onStartCommand can start another.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result != null && result.equalsIgnoreCase("shutdown")) {
                setShutDownPeriod(sleepTime, true);

            } else {
                doConnect();
            }
            isApiRequestAlive = false;
        }
    }


    /**
     * Receives both ping alarms. Work runs on a new thread because onReceive runs on the main
     * thread and publishing touches the network client.
     */
    private class PingSender extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction() != null && intent.getAction().equals(MQTT_PING_ACTION)) {
                isPingProcess = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (client != null && client.isConnected()) {
                                // Topic gs/keepalive with a JSON body of API version, client id,
                                // player id and game id; it carries no room id.
                                String topic = "gs/keepalive";
                                JSONObject obj = new JSONObject();
                                obj.put("av", API_VERSION);
                                obj.put("clid", client.getClientId());
                                obj.put("playerid", sCurrentGamesPlayerID);
                                obj.put("gameid", sCurrentGameID);

                                String payload = obj.toString();
                                try {
                                    byte[] encodedPayload;
                                    encodedPayload = payload.getBytes("UTF-8");
                                    MqttMessage message = new MqttMessage(encodedPayload);

                                    // The listener goes with the publish, so a fast acknowledgement still schedules the next ping.
                                    client.publish(topic, message, null, new IMqttActionListener() {
                                        @Override
                                        public void onSuccess(IMqttToken iMqttToken) {
                                            // The next player ping is armed only after the broker
                                            // confirms this one. A failure shuts the connection
                                            // down at once, with no retry count as the room
                                            // keepalive has.
                                            isPingProcess = true;
                                            scheduleNextPing();
                                        }

                                        @Override
                                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                            isPingProcess = true;
                                            setShutDownPeriod(10, false);
                                        }
                                    });

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    setShutDownPeriod(10, false);
                                } catch (MqttException e) {
                                    e.printStackTrace();
                                    setShutDownPeriod(10, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    setShutDownPeriod(10, false);
                                }
                            } else {
                                setShutDownPeriod(10, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            setShutDownPeriod(10, false);
                        } finally {
                            // The finally block restores the flag as soon as the publish has been
                            // handed to the client, usually before the acknowledgement arrives.
                            isPingProcess = true;
                        }
                    }
                }).start();
            } else if (intent != null && intent.getAction() != null && intent.getAction().equals(MQTT_PING_ACTION_RTM)) {
                // The room keepalive action is only armed on the alarm path, when useTimerforRtm
                // is false.
                pingForRtm();
            }
        }

        /**
         * Alarm-driven variant of pingForRtmTimer. It publishes the same room keepalive and then
         * arms the next alarm itself, so the chain runs until the config is cleared or a failure
         * shuts the connection down.
         */
        private void pingForRtm() {
            try {
                if (currentServerConfig != null && currentServerConfig.getRoom() != null && !currentServerConfig.getRoom().equalsIgnoreCase("")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {


                            try {
                                if (currentServerConfig != null && currentServerConfig.getRoom() != null && !currentServerConfig.getRoom().equalsIgnoreCase("")) {
                                    if (client != null && client.isConnected()) {
                                        String topic = "rtm/" + currentServerConfig.getRoom() + "/keepalive";
                                        JSONObject obj = new JSONObject();
                                        obj.put("av", API_VERSION);
                                        obj.put("clid", client.getClientId());
                                        obj.put("playerid", sCurrentGamesPlayerID);
                                        obj.put("gameid", sCurrentGameID);
                                        obj.put("roomid", currentServerConfig.getRoom());
                                        String payload = obj.toString();
                                        try {
                                            byte[] encodedPayload;
                                            encodedPayload = payload.getBytes("UTF-8");
                                            MqttMessage message = new MqttMessage(encodedPayload);

                                            // The listener goes with the publish, so a fast acknowledgement still resets the count.
                                            client.publish(topic, encodedPayload, 1, false, null, new IMqttActionListener() {
                                                @Override
                                                public void onSuccess(IMqttToken iMqttToken) {
                                                    pingFailCounter = 0;
                                                }

                                                @Override
                                                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                                    pingFailCounter = pingFailCounter + 1;
                                                    if (pingFailCounter >= 10) {
                                                        pingFailCounter = 0;
                                                        setShutDownPeriod(10, false);
                                                    }

                                                }
                                            });

                                            // The next room ping is armed as soon as the publish
                                            // is handed off, without waiting for its
                                            // acknowledgement.
                                            scheduleNextPingRtm();

                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                            setShutDownPeriod(10, false);
                                        } catch (MqttException e) {
                                            e.printStackTrace();
                                            setShutDownPeriod(10, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            setShutDownPeriod(10, false);
                                        }
                                    } else {
                                        setShutDownPeriod(10, false);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                setShutDownPeriod(10, false);
                            }
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets a component in the same process that binds to the service reach this instance directly
     * through getService.
     */
    private class MyLocalBinder extends GameServiceBinder {
        @Override
        public Service getService() {
            return VGamesService.this;
        }
    }
}
