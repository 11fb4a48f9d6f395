/*
 * STAND-IN, NOT THE REAL SERVER.
 *
 * A plain, in-memory stand-in for the project's own HTTP game server, used by the tests and by the
 * example run. It serves, over HTTP on 127.0.0.1:
 *   - /api/gsReq.php     the game requests (body "params=<URL-encoded JSON>", or a GET query "?params=...")
 *   - /api/mqttConn.php  the push-connection settings (form-encoded), pointing at the broker below
 *   - /social/login.html the page of the one social platform (calls window.Android.LoginCallback)
 *   - /img/...           images (a tiny generated PNG, or a picture a player uploaded)
 * and it runs an in-process Moquette MQTT broker on 127.0.0.1, on which it pushes invitations to
 * players ("<gameid>/<playerid>"). Realtime rooms and the room service on that broker: RoomService.java.
 *
 * It answers only from what it was sent and from the small game-data file "gamedata.json" (loaded
 * from the classpath; it sits next to this package). All state (players, achievement progress,
 * scores, invitations) lives in memory and is lost on stop(). Nothing here talks to any other host.
 */
package gameserver;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class GameServer {

    // Achievement states and types as the client uses them (0 unlocked, 1 revealed, 2 hidden;
    // 0 standard, 1 incremental).
    private static final int STATE_UNLOCKED = 0;
    private static final int STATE_REVEALED = 1;
    private static final int STATE_HIDDEN = 2;
    private static final int TYPE_INCREMENTAL = 1;

    // ---------------------------------------------------------------- in-memory model

    private static final class AchDef {
        String id, name, desc, unlockImg, revealImg;
        int type, totalSteps, xp;
        boolean hidden;
    }

    private static final class AchState {
        boolean unlocked, revealed;
        int steps;
        long ts;
    }

    private static final class LeaderboardDef {
        String id, name, icon;
        int scoreOrder; // 1 = larger is better, 0 = smaller is better
        JSONObject collType, timespanType;
    }

    private static final class ScoreRec {
        String playerId, display, tag;
        long value, ts;
    }

    /** A turn-based match of gamedata.json: its players, whose turn it is, or its results. */
    private static final class MatchDef {
        String id, creator, pending, desc;
        final List<String> participants = new ArrayList<>();
        JSONObject results; // player id -> result (0 win, 1 loss, 2 tie) once complete
        long created;
    }

    private static final class PlayerRec {
        String id, username, name, emailid = "", title = "";
        String profileicon = "", profilehiresimg = "", bannerimgland = "", bannerimgport = "";
        final Set<String> friends = new LinkedHashSet<>();
        final Set<String> devices = new LinkedHashSet<>();
        final Set<String> socialIds = new LinkedHashSet<>();
        final Map<String, AchState> ach = new HashMap<>();
        byte[] image;      // uploaded picture, served under /img/player/
        int imageVersion;
    }

    private final Object lock = new Object();

    private JSONObject gameData;             // the "game" object of gamedata.json
    private final List<AchDef> achDefs = new ArrayList<>();
    private final List<LeaderboardDef> leaderboards = new ArrayList<>();
    private JSONArray social = new JSONArray();
    private final Map<String, PlayerRec> players = new LinkedHashMap<>();
    private final Map<String, List<ScoreRec>> scores = new HashMap<>();
    private final Map<String, JSONArray> savedGames = new HashMap<>(); // player id -> gamedata.json "savedgames"
    private final List<MatchDef> matches = new ArrayList<>();
    private final Map<String, List<JSONObject>> invitations = new HashMap<>(); // player id -> invitations to them
    private int playerCounter;
    private int mqttCounter;
    private int invitationCounter;
    private volatile int pushSleep;          // "toff" of mqttConn.php: seconds the clients' push stays off

    private ServerSocket http;
    private ExecutorService pool;
    private Server broker;
    private RoomService rooms;
    private int port;
    private int brokerPort;

    private GameServer() {
    }

    // ---------------------------------------------------------------- public API

    /** Starts the HTTP server on 127.0.0.1:port (0 picks a free port) and the MQTT broker. */
    public static GameServer start(int port) throws IOException {
        GameServer s = new GameServer();
        try {
            s.loadGameData();
        } catch (JSONException e) {
            throw new IOException("gamedata.json: " + e.getMessage(), e);
        }
        s.startBroker();
        try {
            s.startHttp(port);
        } catch (IOException | RuntimeException e) {
            s.stop();
            throw e;
        }
        return s;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + port;
    }

    public int getBrokerPort() {
        return brokerPort;
    }

    /**
     * Keeps an invitation for playerId from inviterId (type 0 a realtime room, 1 a turn-based
     * match; id is the caller's, e.g. the room's id), as made when a room or match is created
     * with invited players. Returns it as the client reads it.
     */
    public JSONObject addInvitation(String playerId, String inviterId, int type, String id, int variant)
            throws JSONException {
        synchronized (lock) {
            PlayerRec from = players.get(inviterId);
            JSONObject inviter = from == null ? new JSONObject() : playerJson(from);
            inviter.put("participantid", type == 0 ? id + "_" + inviterId : inviterId);
            inviter.put("status", 2); // joined: the inviter is in the room or match
            JSONObject inv = new JSONObject().put("invitationid", id).put("invitationtype", type)
                    .put("creationtimestamp", System.currentTimeMillis()).put("variant", variant)
                    .put("availableautomatchslots", 0).put("game", gameJson()).put("participant", inviter);
            invitations.computeIfAbsent(playerId, k -> new ArrayList<>()).add(inv);
            return inv;
        }
    }

    public void stop() {
        if (http != null) {
            try {
                http.close();
            } catch (IOException ignored) {
                // already closed
            }
            http = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            try {
                pool.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            pool = null;
        }
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final GameServer s = start(p);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in game server: " + s.getUrl() + " (MQTT broker on 127.0.0.1:" + s.getBrokerPort() + ")");
        new CountDownLatch(1).await(); // runs until killed
    }

    // ---------------------------------------------------------------- start-up

    private void startBroker() throws IOException {
        int free;
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            free = ss.getLocalPort();
        }
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", Integer.toString(free));
        props.setProperty("websocket_port", "disabled");
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        Server b = new Server();
        b.startServer(new MemoryConfig(props));
        broker = b;
        brokerPort = free;
        rooms = new RoomService(this);
        b.addInterceptHandler(rooms);
    }

    /**
     * A minimal HTTP/1.1 server on a plain socket (one request per connection, "Connection: close").
     * The JDK's com.sun.net.httpserver is not used because it answers 400 to request lines whose
     * query holds raw JSON ('{', '"').
     */
    private void startHttp(int requestedPort) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 50);
        http = ss;
        port = ss.getLocalPort();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-game-server");
            t.setDaemon(true);
            return t;
        });
        pool.execute(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket c = ss.accept();
                    pool.execute(() -> serve(c));
                } catch (IOException | java.util.concurrent.RejectedExecutionException e) {
                    if (ss.isClosed()) {
                        return;
                    }
                }
            }
        });
    }

    /** One request on a connection, as read off the socket. */
    private static final class Exchange {
        String path = "/";
        String rawQuery;
        String body = "";
        int code = 200;
        String type = "text/plain; charset=utf-8";
        byte[] out = new byte[0];
    }

    private void serve(Socket c) {
        try (Socket sock = c) {
            sock.setSoTimeout(15000);
            InputStream in = sock.getInputStream();
            OutputStream os = sock.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            Exchange ex = new Exchange();
            // METHOD SP target SP HTTP/x.y; the target is everything in between, so a raw space in
            // an unencoded query survives
            int sp1 = requestLine.indexOf(' ');
            int sp2 = requestLine.lastIndexOf(" HTTP/");
            String target = sp1 < 0 ? "/" : requestLine.substring(sp1 + 1, sp2 > sp1 ? sp2 : requestLine.length()).trim();
            int q = target.indexOf('?');
            ex.path = percentDecode(q < 0 ? target : target.substring(0, q));
            ex.rawQuery = q < 0 ? null : target.substring(q + 1);
            ex.body = new String(readBody(in, headers), StandardCharsets.UTF_8);
            handle(ex);
            String head = "HTTP/1.1 " + ex.code + " " + reason(ex.code) + "\r\n"
                    + "Content-Type: " + ex.type + "\r\n"
                    + "Content-Length: " + ex.out.length + "\r\n"
                    + "Cache-Control: no-store\r\n"
                    + "Connection: close\r\n\r\n";
            os.write(head.getBytes(StandardCharsets.US_ASCII));
            os.write(ex.out);
            os.flush();
        } catch (SocketException ignored) {
            // the client went away
        } catch (IOException ignored) {
            // timeout or broken request: drop the connection
        }
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 404: return "Not Found";
            default: return "Internal Server Error";
        }
    }

    /** A header line in ISO-8859-1, without its CR LF; null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int ch;
        while ((ch = in.read()) != -1) {
            if (ch == '\n') {
                break;
            }
            if (ch != '\r') {
                b.write(ch);
            }
            if (b.size() > 65536) {
                throw new IOException("header line too long");
            }
        }
        if (ch == -1 && b.size() == 0) {
            return null;
        }
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String len = headers.get("content-length");
        if (len == null) {
            return new byte[0];
        }
        return readN(in, Integer.parseInt(len.trim()));
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = in.readNBytes(n);
        if (b.length < n) {
            throw new IOException("body cut short");
        }
        return b;
    }

    private void loadGameData() throws IOException, JSONException {
        String text;
        InputStream in = GameServer.class.getClassLoader().getResourceAsStream("gamedata.json");
        if (in == null) {
            File f = new File("stubs/server/gamedata.json");
            if (!f.isFile()) {
                throw new IOException("gamedata.json not found on the classpath");
            }
            in = new FileInputStream(f);
        }
        try (InputStream is = in) {
            text = new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject root = new JSONObject(text);
        gameData = root.getJSONObject("game");

        JSONArray ach = root.optJSONArray("achievements");
        for (int i = 0; ach != null && i < ach.length(); i++) {
            JSONObject a = ach.getJSONObject(i);
            AchDef d = new AchDef();
            d.id = a.getString("id");
            d.name = a.optString("name", d.id);
            d.desc = a.optString("desc", "");
            d.type = a.optInt("type", 0);
            d.totalSteps = d.type == TYPE_INCREMENTAL ? Math.max(1, a.optInt("totalsteps", 1)) : 0;
            d.xp = a.optInt("xp", 0);
            d.hidden = a.optBoolean("hidden", false);
            d.unlockImg = a.optString("unlockimg", "");
            d.revealImg = a.optString("revealimg", "");
            achDefs.add(d);
        }

        JSONArray lbs = root.optJSONArray("leaderboards");
        for (int i = 0; lbs != null && i < lbs.length(); i++) {
            JSONObject l = lbs.getJSONObject(i);
            LeaderboardDef d = new LeaderboardDef();
            d.id = l.getString("id");
            d.name = l.optString("name", d.id);
            d.icon = l.optString("icon", "");
            d.scoreOrder = l.optInt("scoreorder", 1);
            d.collType = l.getJSONObject("colltype");
            d.timespanType = l.getJSONObject("timespantype");
            leaderboards.add(d);
            scores.put(d.id, new ArrayList<>());
        }

        JSONObject platform = root.optJSONObject("platform");
        if (platform != null && platform.optJSONArray("social") != null) {
            social = platform.getJSONArray("social");
        }

        JSONObject saved = root.optJSONObject("savedgames");
        if (saved != null) {
            for (Iterator<String> it = saved.keys(); it.hasNext(); ) {
                String pid = it.next();
                savedGames.put(pid, saved.getJSONArray(pid));
            }
        }

        long now = System.currentTimeMillis();
        JSONArray pl = root.optJSONArray("players");
        for (int i = 0; pl != null && i < pl.length(); i++) {
            JSONObject o = pl.getJSONObject(i);
            PlayerRec p = new PlayerRec();
            p.id = o.getString("id");
            p.username = o.optString("username", p.id);
            p.name = o.optString("name", p.username);
            p.emailid = o.optString("emailid", "");
            p.title = o.optString("title", "");
            p.profileicon = o.optString("profileicon", "");
            p.profilehiresimg = o.optString("profilehiresimg", "");
            p.bannerimgland = o.optString("bannerimgland", "");
            p.bannerimgport = o.optString("bannerimgport", "");
            JSONArray fr = o.optJSONArray("friends");
            for (int k = 0; fr != null && k < fr.length(); k++) {
                p.friends.add(fr.getString(k));
            }
            JSONObject st = o.optJSONObject("achievements");
            if (st != null) {
                for (Iterator<String> it = st.keys(); it.hasNext(); ) {
                    String aid = it.next();
                    AchDef d = achDef(aid);
                    if (d == null) {
                        continue;
                    }
                    JSONObject v = st.getJSONObject(aid);
                    AchState s = new AchState();
                    s.steps = Math.min(d.totalSteps, Math.max(0, v.optInt("steps", 0)));
                    s.unlocked = v.optBoolean("unlocked", false) || (d.type == TYPE_INCREMENTAL && s.steps >= d.totalSteps);
                    if (s.unlocked && d.type == TYPE_INCREMENTAL) {
                        s.steps = d.totalSteps;
                    }
                    s.revealed = s.unlocked || v.optBoolean("revealed", false);
                    s.ts = (s.unlocked || s.steps > 0 || s.revealed) ? now : 0;
                    p.ach.put(aid, s);
                }
            }
            JSONObject sc = o.optJSONObject("scores");
            if (sc != null) {
                for (Iterator<String> it = sc.keys(); it.hasNext(); ) {
                    String lid = it.next();
                    if (scores.containsKey(lid)) {
                        ScoreRec r = new ScoreRec();
                        r.playerId = p.id;
                        r.value = sc.getLong(lid);
                        r.display = Long.toString(r.value);
                        r.tag = "";
                        r.ts = now;
                        scores.get(lid).add(r);
                    }
                }
            }
            players.put(p.id, p);
            playerCounter = Math.max(playerCounter, numericSuffix(p.id));
        }

        JSONArray ms = root.optJSONArray("matches");
        for (int i = 0; ms != null && i < ms.length(); i++) {
            JSONObject o = ms.getJSONObject(i);
            MatchDef m = new MatchDef();
            m.id = o.getString("id");
            m.creator = o.optString("creator", "");
            m.pending = o.optString("pending", "");
            m.desc = o.optString("desc", "");
            m.results = o.optJSONObject("results");
            JSONArray ps = o.getJSONArray("participants");
            for (int k = 0; k < ps.length(); k++) {
                m.participants.add(ps.getString(k));
            }
            m.created = now - o.optLong("agehours", 0) * 3600000L;
            matches.add(m);
        }
    }

    private static int numericSuffix(String id) {
        String digits = id.replaceAll("^\\D+", "");
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- HTTP routing

    private void handle(Exchange ex) {
        try {
            String path = ex.path;
            if (path.endsWith("/gsReq.php")) {
                handleGsReq(ex);
            } else if (path.endsWith("/mqttConn.php")) {
                handleMqttConn(ex);
            } else if (path.startsWith("/social/")) {
                handleSocialPage(ex);
            } else if (path.startsWith("/img/")) {
                handleImage(ex, path);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace(); // a bug in the stand-in; stderr only
            try {
                send(ex, 500, "application/json; charset=utf-8",
                        (status(false, "Server error: " + e).toString() + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // cannot happen
            }
        }
    }

    private static void send(Exchange ex, int code, String type, byte[] body) {
        ex.code = code;
        ex.type = type;
        ex.out = body;
    }

    // ---------------------------------------------------------------- gsReq.php

    private void handleGsReq(Exchange ex) throws Exception {
        String body = ex.body;
        String query = ex.rawQuery;
        JSONObject req = parseParams(body);
        if (req == null && query != null) {
            req = parseParams(query);
        }
        JSONObject reply = req == null ? status(false, "Bad request: no params JSON") : dispatch(req);
        send(ex, 200, "application/json; charset=utf-8", (reply.toString() + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The form field "params" (URL-encoded, as the client writes it) holds the request's JSON. */
    static JSONObject parseParams(String raw) {
        if (raw == null) {
            return null;
        }
        return tryJson(formDecode(raw).get("params"));
    }

    private static JSONObject tryJson(String s) {
        if (s == null || !s.startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            return null;
        }
    }

    /** Undoes %XX escapes only ('+' stays '+'). */
    private static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length) {
                int hi = Character.digit(b[i + 1], 16);
                int lo = Character.digit(b[i + 2], 16);
                if (hi >= 0 && lo >= 0) {
                    out.write(hi * 16 + lo);
                    i += 2;
                    continue;
                }
            }
            out.write(b[i]);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Dispatch on the request keys. The client's common params travel with every request and can
     * carry stale keys ("action":"login"/"gameinvite", "social"), so the specific keys are looked at
     * first: "profaction", then a string "reqQuery", then a "players" object, then "action".
     * New request types (achievement load, top scores, rooms, inbox, ...) go in as more branches.
     */
    private JSONObject dispatch(JSONObject req) throws JSONException {
        synchronized (lock) {
            String prof = req.optString("profaction", "").trim();
            if (!prof.isEmpty()) {
                switch (prof.toLowerCase(Locale.ROOT)) {
                    case "login":
                        return profLogin(req);
                    case "create":
                        return profCreate(req);
                    case "update":
                        return profUpdate(req);
                    case "view":
                        return profView(req);
                    case "forgotplayerid":
                        return profForgot(req);
                    default:
                        return status(false, "Unknown profile action: " + prof);
                }
            }
            Object rq = req.opt("reqQuery");
            if (rq instanceof String) {
                switch (((String) rq).trim().toLowerCase(Locale.ROOT)) {
                    case "loadgame":
                        return loadGame(req);
                    case "pendtrans":
                        return pendingTransactions(req);
                    case "loadachievements":
                        return loadAchievements(req);
                    case "createroom":
                        return rooms.request(req);
                    case "joinroom":
                        declineInvitation(req); // used up: off the player's list
                        return rooms.request(req);
                    case "loadsnapshots":
                        return loadSnapshots(req);
                    case "loadleaderboards":
                        return loadLeaderboards();
                    case "loadtopscores":
                        return loadTopScores(req);
                    case "submitscore":
                        return submitScore(req);
                    case "loadinvitations":
                        return loadInvitations(req);
                    case "loadinbox":
                        return loadMatches(req, true);
                    case "loadmatches":
                        return loadMatches(req, false);
                    case "declineinvitation":
                        rooms.request(req);
                        return declineInvitation(req);
                    case "dismissinvitation":
                        return declineInvitation(req);
                    default:
                        break; // fall through to the other keys
                }
            }
            JSONObject pq = obj(req, "players");
            if (pq != null) {
                String a = pq.optString("action", "");
                if (a.equalsIgnoreCase("loadplayer")) {
                    return loadPlayers(pq);
                }
                if (a.equalsIgnoreCase("search")) {
                    return searchPlayers(req, pq);
                }
                if (a.equalsIgnoreCase("addplayer") || a.equalsIgnoreCase("removeplayer")) {
                    return changeFriend(req, pq, a.equalsIgnoreCase("addplayer"));
                }
                return status(false, "Unknown players action: " + a);
            }
            if (req.optString("action", "").equalsIgnoreCase("initalreq")) {
                return initialRequest(req);
            }
            return status(false, "Unknown request");
        }
    }

    // ---- profile requests

    private JSONObject profLogin(JSONObject req) throws JSONException {
        if (!isOurGame(req)) {
            return status(false, "Unknown game: " + req.optString("gameid"));
        }
        String username = req.optString("username", "").trim();
        PlayerRec p;
        boolean created = false;
        if (!username.isEmpty()) {
            p = findByNameOrId(username);
            if (p == null) {
                return status(false, "No player with this name");
            }
        } else {
            JSONObject soc = obj(req, "social");
            if (soc == null) {
                return status(false, "No player with this name");
            }
            int before = players.size();
            p = socialPlayer(soc);
            if (p == null) {
                return status(false, "The social login sent no id or e-mail");
            }
            created = players.size() > before;
        }
        rememberDevice(p, req);
        JSONObject r = status(true, (created ? "Welcome, " : "Welcome back, ") + p.name + "!");
        addPlayerSections(r, p);
        return r;
    }

    private JSONObject profCreate(JSONObject req) throws JSONException {
        if (!isOurGame(req)) {
            return status(false, "Unknown game: " + req.optString("gameid"));
        }
        PlayerRec p = newPlayer(null, null, null);
        rememberDevice(p, req);
        JSONObject r = status(true, "Account created for " + p.name);
        addPlayerSections(r, p);
        return r;
    }

    private JSONObject profUpdate(JSONObject req) throws JSONException {
        PlayerRec p = players.get(req.optString("playerid", ""));
        if (p == null) {
            return status(false, "Unknown player id");
        }
        String username = req.optString("username", "").trim();
        String name = req.optString("name", "").trim();
        String email = req.optString("emailid", "").trim();
        String img = req.optString("profilehiresimg", "").trim();
        if (!username.isEmpty() && !username.equalsIgnoreCase(p.username)) {
            PlayerRec other = findByUsername(username);
            if (other == null) {
                other = players.get(username); // login also takes ids, so a name may not be another's id
            }
            if (other != null && other != p) {
                return status(false, "The name " + username + " is already taken");
            }
        }
        if (!email.isEmpty()) {
            PlayerRec other = findByEmail(email);
            if (other != null && other != p) {
                return status(false, "The e-mail id " + email + " belongs to another player");
            }
        }
        byte[] picture = null;
        if (!img.isEmpty()) {
            picture = decodeImage(img);
            if (picture == null) {
                return status(false, "The picture could not be read");
            }
        }
        List<String> changed = new ArrayList<>();
        if (!username.isEmpty() && !username.equals(p.username)) {
            p.username = username;
            changed.add("name");
        }
        if (!name.isEmpty() && !name.equals(p.name)) {
            p.name = name;
            changed.add("display name");
        }
        if (!email.isEmpty() && !email.equalsIgnoreCase(p.emailid)) {
            p.emailid = email;
            changed.add("e-mail id");
        }
        if (picture != null) {
            p.image = picture;
            p.imageVersion++;
            p.profileicon = "/img/player/" + p.id + "-" + p.imageVersion + imageExtension(picture);
            p.profilehiresimg = p.profileicon;
            changed.add("picture");
        }
        JSONObject r = status(true, changed.isEmpty() ? "Nothing to change" : "Updated " + String.join(", ", changed));
        r.put("profile", profileJson(p));
        return r;
    }

    private JSONObject profView(JSONObject req) throws JSONException {
        PlayerRec p = players.get(req.optString("playerid", ""));
        if (p == null) {
            return status(false, "Unknown player id");
        }
        JSONObject r = status(true, "Profile of " + p.name);
        r.put("profile", profileJson(p));
        r.put("profview", profileView(p));
        return r;
    }

    /**
     * emailid "" is the device lookup: the player last seen on this device ("is", then "udaid"), in
     * "recoveryplayerid". A failure makes the client show its restore form. With an e-mail id, a
     * known address succeeds (the id "is sent" there), an unknown one fails.
     */
    private JSONObject profForgot(JSONObject req) throws JSONException {
        String email = req.optString("emailid", "").trim();
        if (email.isEmpty()) {
            PlayerRec found = null;
            for (String key : new String[] {"is", "udaid"}) {
                String dev = req.optString(key, "").trim();
                if (found == null && !dev.isEmpty() && !dev.equals("null")) {
                    for (PlayerRec p : players.values()) {
                        if (p.devices.contains(key + ":" + dev)) {
                            found = p;
                            break;
                        }
                    }
                }
            }
            if (found == null) {
                return status(false, "No player id stored for this device");
            }
            JSONObject r = status(true, "Player id found for this device");
            r.put("recoveryplayerid", found.id);
            return r;
        }
        PlayerRec p = findByEmail(email);
        if (p == null) {
            return status(false, "No player with the e-mail id " + email);
        }
        return status(true, "Player id sent to " + p.emailid);
    }

    // ---- players

    private JSONObject loadPlayers(JSONObject pq) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray ids = pq.optJSONArray("playerid");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            PlayerRec p = players.get(ids.optString(i, ""));
            if (p != null) {
                out.put(playerJson(p));
            }
        }
        JSONObject r = status(true, out.length() + " player(s)");
        r.put("players", out);
        return r;
    }

    /** The requesting player ("playerid") adds or removes the player in players.playerid[0]. */
    private JSONObject changeFriend(JSONObject req, JSONObject pq, boolean add) throws JSONException {
        PlayerRec me = players.get(req.optString("playerid", ""));
        JSONArray ids = pq.optJSONArray("playerid");
        PlayerRec other = ids != null && ids.length() > 0 ? players.get(ids.optString(0, "")) : null;
        if (me == null || other == null || me == other) {
            return status(false, "Unknown player id");
        }
        if (add ? !me.friends.add(other.id) : !me.friends.remove(other.id)) {
            return status(false, other.name + (add ? " is already a friend" : " is not a friend"));
        }
        JSONObject r = status(true, other.name + (add ? " added" : " removed"));
        r.put("profile", profileJson(me));
        return r;
    }

    private JSONObject searchPlayers(JSONObject req, JSONObject pq) throws JSONException {
        String text = pq.optString("search", "").trim().toLowerCase(Locale.ROOT);
        JSONArray ids = pq.optJSONArray("playerid");
        String me = ids != null && ids.length() > 0 ? ids.optString(0, "") : req.optString("playerid", "");
        int max = 25;
        try {
            max = Math.max(1, Integer.parseInt(pq.optString("pagesize", "25").trim()));
        } catch (NumberFormatException ignored) {
            // keep 25
        }
        JSONArray out = new JSONArray();
        if (!text.isEmpty()) {
            for (PlayerRec p : players.values()) {
                if (out.length() >= max) {
                    break;
                }
                if (p.id.equals(me)) {
                    continue;
                }
                if (p.name.toLowerCase(Locale.ROOT).contains(text) || p.username.toLowerCase(Locale.ROOT).contains(text)) {
                    out.put(playerJson(p));
                }
            }
        }
        JSONObject r = status(true, out.length() + " player(s) found");
        r.put("players", out);
        return r;
    }

    // ---- game / init / pending uploads

    private JSONObject initialRequest(JSONObject req) throws JSONException {
        if (!isOurGame(req)) {
            return status(false, "Unknown game: " + req.optString("gameid"));
        }
        PlayerRec p = players.get(req.optString("playerid", ""));
        if (p == null) {
            return status(false, "Unknown player id");
        }
        rememberDevice(p, req);
        JSONObject r = status(true, "Welcome, " + p.name + "!");
        JSONObject g = gameJson();
        g.put("initprofileview", gameData.optBoolean("initprofileview", false));
        r.put("game", g);
        addPlayerSections(r, p);
        return r;
    }

    private JSONObject loadGame(JSONObject req) throws JSONException {
        String gid = req.optString("gameid", "");
        if (!gid.equals(gameData.getString("id"))) {
            return status(false, "Unknown game: " + gid);
        }
        JSONObject r = status(true, "ok");
        r.put("game", gameJson());
        r.put("platform", platformJson()); // lets the sign-in screen list the social login before any login
        return r;
    }

    /** The requesting player's achievements, with their player as "profile". */
    private JSONObject loadAchievements(JSONObject req) throws JSONException {
        PlayerRec p = players.get(req.optString("playerid", ""));
        if (p == null) {
            return status(false, "Unknown player id");
        }
        JSONObject r = status(true, "ok");
        r.put("achievements", achievementsJson(p));
        r.put("profile", profileJson(p));
        return r;
    }

    /** The requesting player's saved games, metadata and contents, for the "load" action. */
    private JSONObject loadSnapshots(JSONObject req) throws JSONException {
        PlayerRec p = players.get(req.optString("playerid", ""));
        if (p == null) {
            return status(false, "Unknown player id");
        }
        JSONObject sq = obj(req, "snapshots");
        if (sq == null || !sq.optString("action", "").equalsIgnoreCase("load")) {
            return status(false, "Unknown snapshots action");
        }
        JSONArray data = new JSONArray();
        JSONArray own = savedGames.get(p.id);
        for (int i = 0; own != null && i < own.length(); i++) {
            JSONObject s = own.getJSONObject(i);
            JSONObject m = new JSONObject();
            m.put("snapshotid", s.getString("id"));
            m.put("uniquename", s.optString("uniquename", s.getString("id")));
            m.put("title", s.optString("title", ""));
            m.put("desc", s.optString("desc", ""));
            m.put("snapshotcoverimgurl", abs(s.optString("cover", "")));
            m.put("imgaspectration", s.optDouble("aspectratio", 0));
            m.put("lastmodifiedts", s.optLong("lastmodified", 0));
            m.put("lastplayedtime", s.optLong("playedtime", 0));
            m.put("progressval", s.optLong("progress", 0));
            m.put("haschangepending", false);
            m.put("game", gameJson());
            m.put("player", playerJson(p));
            JSONObject c = new JSONObject();
            c.put("content", s.optString("content", ""));
            data.put(new JSONObject().put("snapshotmetadata", m).put("snapshotcontent", c));
        }
        JSONObject r = status(true, "ok");
        r.put("snapshots", new JSONObject().put("data", data));
        return r;
    }

    /** The game's leaderboards, as the init answer carries them. */
    private JSONObject loadLeaderboards() throws JSONException {
        JSONObject r = status(true, "ok");
        r.put("leaderboards", leaderboardsJson());
        return r;
    }

    /**
     * A page of a leaderboard, asked in "leaderdata": id, timespan (0 today, 1 this week, 2 all
     * time), coll (0 public, 1 the asking player and their friends), maxresults, start (the first
     * rank) or centered (the page around the asking player). Rows are each player's best score in
     * the span, ranked by the leaderboard's order; a page that leaves out the asking player's own
     * score gets it appended with its rank.
     */
    private JSONObject loadTopScores(JSONObject req) throws JSONException {
        JSONObject q = obj(req, "leaderdata");
        LeaderboardDef d = q == null ? null : leaderboardDef(q.optString("id", ""));
        if (d == null) {
            return status(false, "Unknown leaderboard");
        }
        String me = req.optString("playerid", "");
        Set<String> only = null;
        if (q.optInt("coll", 0) == 1) {
            only = new LinkedHashSet<>();
            PlayerRec p = players.get(me);
            if (p != null) {
                only.add(p.id);
                only.addAll(p.friends);
            }
        }
        List<ScoreRec> ranked = ranked(d, q.optInt("timespan", 2), only);
        int max = Math.max(0, q.optInt("maxresults", 25));
        int mine = -1;
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).playerId.equals(me)) {
                mine = i;
            }
        }
        boolean centered = q.optBoolean("centered", false);
        int from = centered ? Math.max(0, mine - (max - 1) / 2) : Math.max(0, q.optInt("start", 1) - 1);
        JSONArray data = new JSONArray();
        JSONArray ps = new JSONArray();
        for (int i = from; i < Math.min(ranked.size(), from + max); i++) {
            data.put(scoreRow(ranked.get(i), i + 1, ps));
        }
        if (!centered && mine >= 0 && (mine < from || mine >= from + max)) {
            data.put(scoreRow(ranked.get(mine), mine + 1, ps));
        }
        JSONObject ld = new JSONObject();
        ld.put("id", d.id);
        ld.put("coll", String.valueOf(q.optInt("coll", 0)));
        ld.put("timespan", String.valueOf(q.optInt("timespan", 2)));
        ld.put("data", data);
        JSONObject r = status(true, data.length() + " score(s)");
        r.put("leaderboards", new JSONObject().put("leaderdata", ld));
        r.put("players", ps);
        return r;
    }

    private JSONObject scoreRow(ScoreRec s, int rank, JSONArray ps) throws JSONException {
        ps.put(playerJson(players.get(s.playerId)));
        return new JSONObject().put("playerid", s.playerId).put("rank", String.valueOf(rank))
                .put("score", s.display).put("scorets", String.valueOf(s.ts));
    }

    /** One score at once, in the upload's shape; the answer says if it is the player's new best. */
    private JSONObject submitScore(JSONObject req) throws JSONException {
        PlayerRec p = players.get(req.optString("playerid", ""));
        JSONObject lb = obj(req, "leaderboard");
        JSONArray subs = lb == null ? null : lb.optJSONArray("submitscore");
        JSONObject e = subs == null ? null : subs.optJSONObject(0);
        LeaderboardDef d = e == null ? null : leaderboardDef(e.optString("leaderboardid", ""));
        Long value = e == null ? null : scoreValue(e.optString("score", ""));
        if (p == null || d == null || value == null) {
            return status(false, "Unknown player, leaderboard or score");
        }
        ScoreRec old = bestOf(d, p.id);
        ScoreRec r = new ScoreRec();
        r.playerId = p.id;
        r.value = value;
        r.display = e.optString("score", "");
        r.tag = e.optString("scoretag", "");
        r.ts = parseLong(e.optString("ts", ""), System.currentTimeMillis());
        scores.get(d.id).add(r);
        JSONObject res = status(true, "Score stored");
        res.getJSONObject("reqQuery").put("id", d.id).put("playerid", p.id)
                .put("newbest", old == null || better(d, r.value, old.value)).put("rawscore", r.value)
                .put("formatscore", r.display).put("scoretag", r.tag);
        return res;
    }

    private JSONObject pendingTransactions(JSONObject req) throws JSONException {
        PlayerRec p = players.get(req.optString("playerid", ""));
        if (p == null) {
            return status(false, "Unknown player id");
        }
        int achApplied = 0, achIgnored = 0, scoresApplied = 0, scoresIgnored = 0;
        long now = System.currentTimeMillis();
        JSONObject a = obj(req, "achieviements"); // sic, as the client sends it
        if (a == null) {
            a = obj(req, "achievements");
        }
        if (a != null) {
            for (String kind : new String[] {"unlock", "reveal", "increment"}) {
                JSONArray arr = a.optJSONArray(kind);
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    JSONObject e = arr.optJSONObject(i);
                    AchDef d = e == null ? null : achDef(e.optString("achid", ""));
                    if (d == null) {
                        achIgnored++;
                        continue;
                    }
                    long ts = parseLong(e.optString("ts", ""), now);
                    AchState s = state(p, d);
                    switch (kind) {
                        case "unlock":
                            if (!s.unlocked) {
                                s.unlocked = true;
                                s.revealed = true;
                                if (d.type == TYPE_INCREMENTAL) {
                                    s.steps = d.totalSteps;
                                }
                                s.ts = ts;
                            }
                            break;
                        case "reveal":
                            if (!s.revealed) {
                                s.revealed = true;
                                s.ts = ts;
                            }
                            break;
                        default: // increment: stepval is the number of steps to add
                            if (d.type != TYPE_INCREMENTAL) {
                                achIgnored++;
                                continue;
                            }
                            int add = e.optInt("stepval", 0);
                            if (!s.unlocked && add > 0) {
                                s.steps = Math.min(d.totalSteps, s.steps + add);
                                s.revealed = true;
                                s.ts = ts;
                                if (s.steps >= d.totalSteps) {
                                    s.unlocked = true;
                                }
                            }
                            break;
                    }
                    achApplied++;
                }
            }
        }
        JSONObject lb = obj(req, "leaderboard");
        JSONArray subs = lb == null ? null : lb.optJSONArray("submitscore");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            JSONObject e = subs.optJSONObject(i);
            String lid = e == null ? "" : e.optString("leaderboardid", "");
            Long value = e == null ? null : scoreValue(e.optString("score", ""));
            if (!scores.containsKey(lid) || value == null) {
                scoresIgnored++;
                continue;
            }
            ScoreRec r = new ScoreRec();
            r.playerId = p.id;
            r.value = value;
            r.display = e.optString("score", "");
            r.tag = e.optString("scoretag", "");
            r.ts = parseLong(e.optString("ts", ""), now);
            scores.get(lid).add(r);
            scoresApplied++;
        }
        String msg = achApplied + " achievement update(s), " + scoresApplied + " score(s) stored";
        if (achIgnored + scoresIgnored > 0) {
            msg += ", " + (achIgnored + scoresIgnored) + " ignored";
        }
        return status(true, msg);
    }

    // ---- invitations and turn-based matches

    /** The requesting player's invitations. */
    private JSONObject loadInvitations(JSONObject req) throws JSONException {
        PlayerRec p = players.get(req.optString("playerid", ""));
        if (p == null) {
            return status(false, "Unknown player id");
        }
        JSONObject r = status(true, "ok");
        r.put("invitations", new JSONArray(invitations.getOrDefault(p.id, new ArrayList<>())));
        return r;
    }

    /**
     * The requesting player's matches whose turn status (1 my turn, 2 their turn, 3 complete) is
     * in "tbm.turnstatus", grouped as the client reads them; the inbox also gets the invitations.
     */
    private JSONObject loadMatches(JSONObject req, boolean inbox) throws JSONException {
        PlayerRec p = players.get(req.optString("playerid", ""));
        if (p == null) {
            return status(false, "Unknown player id");
        }
        JSONObject tq = obj(req, "tbm");
        JSONArray wanted = tq == null ? null : tq.optJSONArray("turnstatus");
        Set<Integer> statuses = new LinkedHashSet<>();
        for (int i = 0; wanted != null && i < wanted.length(); i++) {
            statuses.add(wanted.optInt(i, -1));
        }
        String[] groups = {null, "myturnmatches", "theirturnmatches", "completedmatches"};
        JSONObject tbm = new JSONObject();
        for (String g : groups) {
            if (g != null) {
                tbm.put(g, new JSONArray());
            }
        }
        for (MatchDef m : matches) {
            if (!m.participants.contains(p.id)) {
                continue;
            }
            int turn = m.results != null ? 3 : m.pending.equals(p.id) ? 1 : 2;
            if (statuses.contains(turn)) {
                tbm.getJSONArray(groups[turn]).put(matchJson(m, turn));
            }
        }
        JSONObject r = status(true, "ok");
        r.put("tbm", tbm);
        if (inbox) {
            r.put("invitations", new JSONArray(invitations.getOrDefault(p.id, new ArrayList<>())));
        }
        return r;
    }

    private JSONObject matchJson(MatchDef m, int turn) throws JSONException {
        JSONObject o = new JSONObject().put("matchid", m.id).put("creatorid", m.creator)
                .put("creationts", m.created).put("status", m.results != null ? 2 : 1)
                .put("turnstatus", turn).put("desc", m.desc).put("version", 1)
                .put("pendingparticipantid", m.results != null ? "" : m.pending).put("game", gameJson());
        JSONArray parts = new JSONArray();
        for (String id : m.participants) {
            PlayerRec pl = players.get(id);
            JSONObject part = pl == null ? new JSONObject() : playerJson(pl);
            part.put("participantid", id).put("status", 2)
                    .put("result", m.results != null ? m.results.optInt(id, 3) : 3); // 3: none yet
            parts.put(part);
        }
        return o.put("participants", parts);
    }

    /** Takes an invitation (its id in "rtm" or "tbm") off the requesting player's list. */
    private JSONObject declineInvitation(JSONObject req) throws JSONException {
        JSONObject q = obj(req, "tbm") != null ? obj(req, "tbm") : obj(req, "rtm");
        String id = q == null ? "" : q.optString("invitationid", "");
        List<JSONObject> list = invitations.getOrDefault(req.optString("playerid", ""), new ArrayList<>());
        for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
            if (it.next().optString("invitationid").equals(id)) {
                it.remove();
                return status(true, "Invitation declined");
            }
        }
        return status(false, "No such invitation");
    }

    // ---------------------------------------------------------------- JSON builders

    private static JSONObject status(boolean ok, String msg) {
        JSONObject r = new JSONObject();
        try {
            JSONObject q = new JSONObject();
            q.put("status", ok ? "success" : "failure");
            q.put("msg", msg);
            q.put("statuscode", ok ? 0 : 1);
            r.put("reqQuery", q);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    /** "profile", "achievements", "leaderboards" and "platform" for this player (never a root "game"). */
    private void addPlayerSections(JSONObject r, PlayerRec p) throws JSONException {
        r.put("profile", profileJson(p));
        r.put("achievements", achievementsJson(p));
        r.put("leaderboards", leaderboardsJson());
        r.put("platform", platformJson());
    }

    private JSONObject gameJson() throws JSONException {
        JSONObject g = new JSONObject();
        g.put("id", gameData.getString("id"));
        g.put("name", gameData.optString("name", ""));
        g.put("pricat", gameData.optString("pricat", ""));
        g.put("seccat", gameData.optString("seccat", ""));
        g.put("desc", gameData.optString("desc", ""));
        g.put("devname", gameData.optString("devname", ""));
        g.put("icon", abs(gameData.optString("icon", "")));
        g.put("featuredimg", abs(gameData.optString("featuredimg", "")));
        g.put("hiresimage", abs(gameData.optString("hiresimage", "")));
        g.put("achcont", achDefs.size());
        g.put("leadercount", leaderboards.size());
        g.put("isrtm", gameData.optBoolean("isrtm", false));
        g.put("istbm", gameData.optBoolean("istbm", false));
        g.put("issnap", gameData.optBoolean("issnap", false));
        g.put("tcol", gameData.optString("tcol", ""));
        g.put("gamever", gameData.optString("gamever", "1"));
        return g;
    }

    private JSONObject profileJson(PlayerRec p) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", p.id);
        o.put("name", p.name);
        o.put("username", p.username);
        o.put("profileicon", abs(p.profileicon));
        o.put("profilehiresimg", abs(p.profilehiresimg));
        o.put("title", p.title);
        o.put("level", Integer.toString(level(p)));
        o.put("bannerimgland", abs(p.bannerimgland));
        o.put("bannerimgport", abs(p.bannerimgport));
        JSONArray f = new JSONArray();
        for (String id : p.friends) {
            f.put(id);
        }
        o.put("friends", f);
        return o;
    }

    private JSONObject playerJson(PlayerRec p) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", p.id);
        o.put("name", p.name);
        o.put("profileicon", abs(p.profileicon));
        o.put("profilehiresimg", abs(p.profilehiresimg));
        o.put("title", p.title);
        o.put("bannerimgland", abs(p.bannerimgland));
        o.put("bannerimgport", abs(p.bannerimgport));
        return o;
    }

    private JSONObject achievementsJson(PlayerRec p) throws JSONException {
        JSONArray data = new JSONArray();
        for (AchDef d : achDefs) {
            AchState s = p.ach.get(d.id);
            JSONObject a = new JSONObject();
            a.put("achID", d.id);
            a.put("achName", d.name);
            a.put("achDesc", d.desc);
            a.put("achType", d.type);
            a.put("achState", achState(d, s));
            a.put("achTotalSteps", d.totalSteps);
            a.put("achCurrSteps", s == null ? 0 : s.steps);
            a.put("achXP", d.xp);
            a.put("achUnlockImg", abs(d.unlockImg));
            a.put("achRevealImg", abs(d.revealImg));
            a.put("achTS", s == null ? 0L : s.ts);
            a.put("playerID", p.id);
            data.put(a);
        }
        JSONObject o = new JSONObject();
        o.put("achver", gameData.optString("achver", "1"));
        o.put("data", data);
        return o;
    }

    private static int achState(AchDef d, AchState s) {
        if (s != null && s.unlocked) {
            return STATE_UNLOCKED;
        }
        if (d.hidden && (s == null || !s.revealed)) {
            return STATE_HIDDEN;
        }
        return STATE_REVEALED;
    }

    private JSONObject leaderboardsJson() throws JSONException {
        JSONArray meta = new JSONArray();
        for (LeaderboardDef d : leaderboards) {
            JSONObject l = new JSONObject();
            l.put("id", d.id);
            l.put("name", d.name);
            l.put("scoreorder", d.scoreOrder);
            l.put("icon", abs(d.icon));
            l.put("colltype", d.collType.toString());        // JSON-object text, as the client stores it
            l.put("timespantype", d.timespanType.toString());
            meta.put(l);
        }
        JSONObject o = new JSONObject();
        o.put("leaderver", gameData.optString("leaderver", "1"));
        o.put("leadermeta", meta);
        return o;
    }

    private JSONObject platformJson() throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < social.length(); i++) {
            JSONObject s = social.getJSONObject(i);
            JSONObject o = new JSONObject();
            o.put("name", s.optString("name", ""));
            o.put("url", abs(s.optString("url", "")));
            o.put("icon", abs(s.optString("icon", "")));
            o.put("game_request_text", s.optString("game_request_text", ""));
            o.put("invite_text", s.optString("invite_text", ""));
            o.put("login_text", s.optString("login_text", ""));
            o.put("color", s.optString("color", ""));
            out.put(o);
        }
        JSONObject o = new JSONObject();
        o.put("social", out);
        return o;
    }

    /**
     * The profile screen's cards, built from the player's data: their leaderboards with best score
     * and rank (d3), their visible achievements (d4) and their friends (d5, always last).
     * Leaderboard and friend items carry "cardmeta" for the tap; friends also carry "itemsmeta"
     * b2 for their add/remove button and b3 for a message button (which the screen doesn't show).
     */
    private JSONArray profileView(PlayerRec p) throws JSONException {
        JSONArray cards = new JSONArray();

        JSONArray lbItems = new JSONArray();
        for (LeaderboardDef d : leaderboards) {
            ScoreRec best = bestOf(d, p.id);
            JSONObject it = new JSONObject();
            it.put("i1", abs(d.icon));
            it.put("t1", d.name);
            it.put("t2", best == null ? "No score yet" : best.display);
            it.put("l1", best == null ? "" : "Rank " + rankOf(d, p.id));
            it.put("cardmeta", new JSONObject().put("type", "leaderboard").put("value", d.id));
            lbItems.put(it);
        }
        if (lbItems.length() > 0) {
            cards.put(new JSONObject().put("cardtype", "d3").put("t1", "Leaderboards").put("data", lbItems));
        }

        JSONArray achItems = new JSONArray();
        int unlocked = 0;
        SimpleDateFormat fmt = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        for (AchDef d : achDefs) {
            AchState s = p.ach.get(d.id);
            int st = achState(d, s);
            if (st == STATE_UNLOCKED) {
                unlocked++;
            }
            if (st == STATE_HIDDEN) {
                continue;
            }
            String progress;
            if (st == STATE_UNLOCKED) {
                progress = "Unlocked " + fmt.format(new Date(s.ts));
            } else if (d.type == TYPE_INCREMENTAL) {
                progress = (s == null ? 0 : s.steps) + " / " + d.totalSteps;
            } else {
                progress = "Locked";
            }
            JSONObject it = new JSONObject();
            it.put("t1", d.name);
            it.put("t3", d.desc);
            it.put("t4", progress);
            it.put("b1", d.xp + " XP");
            achItems.put(it);
        }
        if (!achDefs.isEmpty()) {
            cards.put(new JSONObject().put("cardtype", "d4")
                    .put("t1", "Achievements (" + unlocked + " of " + achDefs.size() + " unlocked)")
                    .put("data", achItems));
        }

        JSONArray friendItems = new JSONArray();
        for (String fid : p.friends) {
            PlayerRec f = players.get(fid);
            if (f == null) {
                continue;
            }
            JSONObject it = new JSONObject();
            it.put("i1", abs(f.profileicon));
            it.put("t1", f.name);
            it.put("t2", f.title);
            it.put("cardmeta", new JSONObject().put("type", "player").put("value", f.id));
            it.put("itemsmeta", new JSONObject().put("b2", new JSONObject().put("type", "friend"))
                    .put("b3", new JSONObject().put("type", "message")));
            friendItems.put(it);
        }
        if (friendItems.length() > 0) {
            cards.put(new JSONObject().put("cardtype", "d5").put("t1", "Friends (" + friendItems.length() + ")")
                    .put("data", friendItems));
        }
        return cards;
    }

    // ---------------------------------------------------------------- model helpers

    private boolean isOurGame(JSONObject req) {
        return req.optString("gameid", "").trim().equals(gameData.optString("id"));
    }

    private AchDef achDef(String id) {
        for (AchDef d : achDefs) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    private static AchState state(PlayerRec p, AchDef d) {
        return p.ach.computeIfAbsent(d.id, k -> new AchState());
    }

    private int level(PlayerRec p) {
        int xp = 0;
        for (AchDef d : achDefs) {
            AchState s = p.ach.get(d.id);
            if (s != null && s.unlocked) {
                xp += d.xp;
            }
        }
        return 1 + xp / 50;
    }

    /** The player's best score on a leaderboard (all time), or null. */
    private ScoreRec bestOf(LeaderboardDef d, String playerId) {
        ScoreRec best = null;
        for (ScoreRec r : scores.get(d.id)) {
            if (r.playerId.equals(playerId) && (best == null || better(d, r.value, best.value))) {
                best = r;
            }
        }
        return best;
    }

    private int rankOf(LeaderboardDef d, String playerId) {
        ScoreRec mine = bestOf(d, playerId);
        Set<String> ahead = new LinkedHashSet<>();
        for (ScoreRec r : scores.get(d.id)) {
            if (!r.playerId.equals(playerId) && better(d, r.value, mine.value)) {
                ahead.add(r.playerId);
            }
        }
        return ahead.size() + 1;
    }

    /**
     * Each player's best score within the span (0 since today's start, 1 since the week's, else
     * all time), only the given players' when not null; best first, the earlier of equal scores
     * first.
     */
    private List<ScoreRec> ranked(LeaderboardDef d, int span, Set<String> only) {
        long since = 0;
        if (span == 0 || span == 1) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            if (span == 1) {
                c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            }
            since = c.getTimeInMillis();
        }
        Map<String, ScoreRec> best = new LinkedHashMap<>();
        for (ScoreRec r : scores.get(d.id)) {
            ScoreRec b = best.get(r.playerId);
            if (r.ts >= since && (only == null || only.contains(r.playerId)) && (b == null
                    || better(d, r.value, b.value) || (r.value == b.value && r.ts < b.ts))) {
                best.put(r.playerId, r);
            }
        }
        List<ScoreRec> out = new ArrayList<>(best.values());
        out.sort((a, b) -> a.value == b.value ? Long.compare(a.ts, b.ts) : better(d, a.value, b.value) ? -1 : 1);
        return out;
    }

    private LeaderboardDef leaderboardDef(String id) {
        for (LeaderboardDef d : leaderboards) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    private static boolean better(LeaderboardDef d, long a, long b) {
        return d.scoreOrder == 0 ? a < b : a > b;
    }

    private PlayerRec findByUsername(String name) {
        for (PlayerRec p : players.values()) {
            if (p.username.equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    /** Login accepts the user name (any letter case) or the player id. */
    private PlayerRec findByNameOrId(String s) {
        PlayerRec p = findByUsername(s);
        return p != null ? p : players.get(s);
    }

    private PlayerRec findByEmail(String email) {
        for (PlayerRec p : players.values()) {
            if (!p.emailid.isEmpty() && p.emailid.equalsIgnoreCase(email)) {
                return p;
            }
        }
        return null;
    }

    private PlayerRec newPlayer(String wantedUsername, String name, String email) {
        playerCounter++;
        PlayerRec p = new PlayerRec();
        p.id = "p" + playerCounter;
        String base = wantedUsername == null ? "" : wantedUsername.replaceAll("[^A-Za-z0-9_.]", "");
        if (base.isEmpty()) {
            base = "Player" + playerCounter;
        }
        String u = base;
        for (int n = 2; findByUsername(u) != null || players.containsKey(u); n++) {
            u = base + n;
        }
        p.username = u;
        p.name = name == null || name.trim().isEmpty() ? u : name.trim();
        p.emailid = email == null ? "" : email.trim();
        p.title = "Newcomer";
        p.profileicon = "/img/avatar_" + p.id + ".png";
        p.profilehiresimg = "/img/avatar_" + p.id + "_hires.png";
        p.bannerimgland = "/img/banner_land_" + p.id + ".png";
        p.bannerimgport = "/img/banner_port_" + p.id + ".png";
        players.put(p.id, p);
        return p;
    }

    /**
     * A social login: the page's JSON ({"platform","id","email","name"}) is matched by platform+id,
     * then by e-mail; an unknown one gets a new account, linked to that social id.
     */
    private PlayerRec socialPlayer(JSONObject soc) {
        String platform = soc.optString("platform", "social").trim();
        String sid = soc.optString("id", "").trim();
        String email = soc.optString("email", "").trim();
        String name = soc.optString("name", "").trim();
        if (sid.isEmpty() && email.isEmpty()) {
            return null;
        }
        String key = platform + ":" + (sid.isEmpty() ? email.toLowerCase(Locale.ROOT) : sid);
        PlayerRec found = null;
        for (PlayerRec p : players.values()) {
            if (p.socialIds.contains(key)) {
                found = p;
                break;
            }
        }
        if (found == null && !email.isEmpty()) {
            found = findByEmail(email);
        }
        if (found == null) {
            String wanted = !name.isEmpty() ? name : email.replaceAll("@.*$", "");
            found = newPlayer(wanted, name.isEmpty() ? null : name, email);
        }
        found.socialIds.add(key);
        return found;
    }

    /** A device id ("is" = IMSI, "udaid" = ANDROID_ID) belongs to the last player seen on it. */
    private void rememberDevice(PlayerRec p, JSONObject req) {
        for (String key : new String[] {"is", "udaid"}) {
            String v = req.optString(key, "").trim();
            if (!v.isEmpty() && !v.equals("null")) {
                String dev = key + ":" + v;
                for (PlayerRec other : players.values()) {
                    other.devices.remove(dev);
                }
                p.devices.add(dev);
            }
        }
    }

    /** A value that is a JSON object, or JSON-object text. */
    private static JSONObject obj(JSONObject o, String key) {
        Object v = o.opt(key);
        if (v instanceof JSONObject) {
            return (JSONObject) v;
        }
        if (v instanceof String && ((String) v).trim().startsWith("{")) {
            return tryJson(((String) v).trim());
        }
        return null;
    }

    private static long parseLong(String s, long dflt) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** The score arrives as display text ("12500", "1,234 pts"); its digits are the value. */
    private static Long scoreValue(String display) {
        String t = display.trim();
        boolean neg = t.startsWith("-");
        String digits = t.replaceAll("[^0-9]", "");
        if (digits.isEmpty() || digits.length() > 18) {
            return null;
        }
        long v = Long.parseLong(digits);
        return neg ? -v : v;
    }

    /** The picture arrives URL-encoded (once) Base64; undo the URL encoding only if it is still there. */
    private static byte[] decodeImage(String s) {
        try {
            String b64 = s.indexOf('%') >= 0 ? URLDecoder.decode(s, "UTF-8") : s;
            byte[] bytes = Base64.getMimeDecoder().decode(b64);
            return bytes.length > 0 ? bytes : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String imageExtension(byte[] b) {
        return b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' ? ".png" : ".jpg";
    }

    private String abs(String u) {
        return u != null && u.startsWith("/") ? getUrl() + u : (u == null ? "" : u);
    }

    // ---------------------------------------------------------------- mqttConn.php

    /** Publishes on the in-process broker, as the server (the room service's status messages). */
    void publish(String topic, byte[] payload) {
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_MOST_ONCE).payload(Unpooled.copiedBuffer(payload)).build(), "stand-in-server");
    }

    /** For the room service: the player as a participant shows it, or null for an unknown id. */
    JSONObject playerInfo(String playerId) throws JSONException {
        PlayerRec p = players.get(playerId);
        return p == null ? null : playerJson(p);
    }

    private void handleMqttConn(Exchange ex) {
        String body = ex.body;
        if (body.isEmpty() && ex.rawQuery != null) {
            body = ex.rawQuery;
        }
        Map<String, String> form = formDecode(body);
        String playerId = form.getOrDefault("playerid", "");
        String clientId;
        synchronized (lock) {
            mqttCounter++;
            clientId = (playerId.isEmpty() ? "anon" : playerId) + "-" + mqttCounter;
        }
        JSONObject r = new JSONObject();
        try {
            r.put("ip", "127.0.0.1");
            r.put("port", Integer.toString(brokerPort));
            r.put("clientid", clientId);
            r.put("u", "");
            r.put("p", "");
            r.put("toff", Integer.toString(pushSleep));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(ex, 200, "application/json; charset=utf-8", (r.toString() + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Seconds that mqttConn.php tells the clients to keep their push connection off (0: on). */
    public void setPushSleep(int seconds) {
        pushSleep = seconds;
    }

    /** Publishes msg on the player's push topic "<gameid>/<playerid>", which VGamesService subscribes. */
    public void push(String gameId, String playerId, JSONObject msg) {
        broker.internalPublish(MqttMessageBuilders.publish().topicName(gameId + "/" + playerId)
                .qos(MqttQoS.AT_MOST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(msg.toString().getBytes(StandardCharsets.UTF_8))).build(),
                "gameserver");
    }

    /**
     * One player invites another to this game: keeps the invitation (addInvitation) and pushes it
     * (msgtype 4, inviter as its participant "<invitationid>_<inviterid>") to the invited player.
     * Returns the invitation id.
     */
    public String invite(String inviterId, String playerId) throws JSONException {
        String id;
        synchronized (lock) {
            if (!players.containsKey(inviterId) || !players.containsKey(playerId)) {
                throw new IllegalArgumentException("unknown player " + inviterId + " or " + playerId);
            }
            invitationCounter++;
            id = "inv" + invitationCounter;
        }
        JSONObject inv = addInvitation(playerId, inviterId, 0, id, -1);
        push(gameData.getString("id"), playerId, new JSONObject().put("msgtype", 4).put("invitation", inv));
        return id;
    }

    private static Map<String, String> formDecode(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception ignored) {
                // skip a malformed pair
            }
        }
        return m;
    }

    // ---------------------------------------------------------------- social page

    /**
     * The social platform's page, opened by the SDK's WebView as
     * <url>?params=<the client's params JSON with "action":"login" or "gameinvite">. It answers by
     * calling window.Android.LoginCallback(<JSON object text>):
     *   login:      {"platform":"<id>","id":"<social id>","email":"...","name":"..."}
     *               (the SDK sends it back as "social" in a login with an empty username)
     *   gameinvite: {"platform":"<id>","action":"gameinvite","to":"<e-mail>","from":"<player id>","gameid":"..."}
     * Cancel calls LoginCallback("") (the SDK reports an error).
     */
    private void handleSocialPage(Exchange ex) {
        JSONObject params = parseParams(ex.rawQuery);
        String action = params == null ? "login" : params.optString("action", "login");
        String playerId = params == null ? "" : params.optString("playerid", "");
        String platformName;
        String gameName;
        synchronized (lock) {
            platformName = social.length() > 0 ? social.optJSONObject(0).optString("name", "Social") : "Social";
            gameName = gameData.optString("name", "the game");
        }
        String platformId = platformName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        boolean invite = action.equalsIgnoreCase("gameinvite");

        StringBuilder h = new StringBuilder();
        h.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
         .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
         .append("<title>").append(esc(platformName)).append("</title></head>")
         .append("<body style=\"font-family:sans-serif;margin:24px\">")
         .append("<h2>").append(esc(platformName)).append("</h2>");
        if (invite) {
            h.append("<p>Invite a friend to play ").append(esc(gameName)).append("</p>")
             .append("<form id=\"f\" onsubmit=\"return invite()\">")
             .append("<input id=\"email\" type=\"email\" placeholder=\"Friend's e-mail\"><br><br>")
             .append("<button id=\"go\" type=\"submit\">Send invite</button> ");
        } else {
            h.append("<p>Log in to play ").append(esc(gameName)).append("</p>")
             .append("<form id=\"f\" onsubmit=\"return login()\">")
             .append("<input id=\"name\" placeholder=\"Your name\"><br><br>")
             .append("<input id=\"email\" type=\"email\" placeholder=\"Your e-mail\"><br><br>")
             .append("<button id=\"go\" type=\"submit\">Log in</button> ");
        }
        h.append("<button id=\"cancel\" type=\"button\" onclick=\"cb('')\">Cancel</button></form>")
         .append("<p id=\"out\"></p><script>")
         .append("var PLATFORM=").append(JSONObject.quote(platformId)).append(";")
         .append("var PLAYER=").append(JSONObject.quote(playerId)).append(";")
         .append("var GAME=").append(JSONObject.quote(params == null ? "" : params.optString("gameid", ""))).append(";")
         .append("function val(id){var e=document.getElementById(id);return e?e.value.trim():'';}")
         .append("function cb(s){if(window.Android&&window.Android.LoginCallback){window.Android.LoginCallback(s);}")
         .append("else{document.getElementById('out').textContent=s===''?'Cancelled':s;}}")
         .append("function login(){var n=val('name'),e=val('email');")
         .append("if(e.indexOf('@')<1){document.getElementById('out').textContent='Please enter your e-mail';return false;}")
         .append("cb(JSON.stringify({platform:PLATFORM,id:e.toLowerCase(),email:e,name:n||e.split('@')[0]}));return false;}")
         .append("function invite(){var e=val('email');")
         .append("if(e.indexOf('@')<1){document.getElementById('out').textContent='Please enter an e-mail';return false;}")
         .append("cb(JSON.stringify({platform:PLATFORM,action:'gameinvite',to:e,from:PLAYER,gameid:GAME}));return false;}")
         .append("</script></body></html>\n");
        send(ex, 200, "text/html; charset=utf-8", h.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- images

    private void handleImage(Exchange ex, String path) {
        byte[] uploaded = null;
        if (path.startsWith("/img/player/")) {
            String name = path.substring("/img/player/".length());
            int dash = name.lastIndexOf('-');
            String id = dash > 0 ? name.substring(0, dash) : "";
            synchronized (lock) {
                PlayerRec p = players.get(id);
                if (p != null && p.image != null) {
                    uploaded = p.image;
                }
            }
        }
        if (uploaded != null) {
            send(ex, 200, imageExtension(uploaded).equals(".png") ? "image/png" : "image/jpeg", uploaded);
        } else {
            send(ex, 200, "image/png", tinyPng(path));
        }
    }

    /** A 16x16 single-colour PNG; the colour follows the path, so different images look different. */
    static byte[] tinyPng(String path) {
        int h = path.hashCode();
        int r = 64 + ((h >> 16) & 0x7f), g = 64 + ((h >> 8) & 0x7f), b = 64 + (h & 0x7f);
        int w = 16, hgt = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < hgt; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                raw.write(r);
                raw.write(g);
                raw.write(b);
            }
        }
        Deflater def = new Deflater();
        def.setInput(raw.toByteArray());
        def.finish();
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!def.finished()) {
            deflated.write(buf, 0, def.deflate(buf));
        }
        def.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', 0x0d, 0x0a, 0x1a, 0x0a});
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) hgt, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", deflated.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
