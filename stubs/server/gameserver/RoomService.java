/*
 * STAND-IN, NOT THE REAL SERVER: the realtime rooms of the stand-in game server (GameServer.java).
 *
 * - gsReq.php "createroom", "joinroom" and "declineinvitation" (GameServer.dispatch hands them here):
 *   rooms from the server's players; each invited player gets an invitation (its id is the room's)
 *   in the server's invitation store, pushed on the player's own topic "<gameid>/<playerid>".
 *   A "createroom" with auto-match slots and no invited player joins another player's open room of
 *   the game and variant that has a slot left, if there is one.
 * - the room service on the in-process broker: it reads what participants publish on
 *   "rtm/<room>/server" (msgtype 1 join, 0 leave) and publishes the room status messages the client
 *   reads, on "rtm/<room>/status" and on a participant's own "rtm/<room>/<participant id>".
 *   Participants' messages ("rtm_um<room>/<participant id>") are relayed by the broker as they are.
 * Participant ids are "<room id>_<player id>". Each room answer names a client id of its own for the
 * room's broker connection. All in memory.
 */
package gameserver;

import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.ByteBuf;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps every room in one map keyed by room id, and both the gsReq.php path (request) and the
 * broker path (onPublish) lock this object before touching it, so a join message cannot interleave
 * with an invitation answer. One counter numbers both new rooms and the clientid in each room
 * answer, so room numbers skip. Rooms are never removed. A participant's status only moves from
 * invited to joined or declined, or from joined to left. A room turns connected once, in
 * connectIfAllIn, which announces it with msgtype 7 on the status topic.
 */
final class RoomService extends AbstractInterceptHandler {

    // participant status as the client reads it
    private static final int INVITED = 1;
    private static final int JOINED = 2;
    private static final int DECLINED = 3;
    private static final int LEFT = 4;

    private static final class Room {
        String id, creator, game;
        long ts;
        int variant, automatched;
        boolean connected;
        final JSONObject criteria = new JSONObject();
        final Map<String, JSONObject> participants = new LinkedHashMap<>(); // player id -> participant
    }

    private final GameServer server;
    private final Map<String, Room> rooms = new HashMap<>();
    private int counter;

    RoomService(GameServer server) {
        this.server = server;
    }

    @Override
    public String getID() {
        return "stand-in-room-service";
    }

    // ---------------------------------------------------------------- gsReq.php

    synchronized JSONObject request(JSONObject req) throws JSONException {
        String playerId = req.optString("playerid", "");
        String gameId = req.optString("gameid", "");
        Object o = req.opt("rtm");
        JSONObject rtm = o instanceof JSONObject ? (JSONObject) o : new JSONObject(o == null ? "{}" : o.toString());
        if (server.playerInfo(playerId) == null) {
            return answer(false, "Unknown player id", null);
        }
        String action = req.getString("reqQuery").toLowerCase(Locale.ROOT);
        if (action.equals("createroom")) {
            JSONArray invited = rtm.optJSONArray("invitedPlayerIds");
            // auto-match: into another player's open room of the game and variant with a slot left
            if (invited == null && rtm.optInt("max_automatch_players", 0) > 0) {
                for (Room m : rooms.values()) {
                    if (!m.connected && m.game.equals(gameId) && m.variant == rtm.optInt("variant", -1)
                            && m.automatched < m.criteria.getInt("max_automatch_players")
                            && !m.participants.containsKey(playerId) && m.participants.get(m.creator).getInt("status") == JOINED) {
                        m.automatched++;
                        m.participants.put(playerId, participant(m, playerId, JOINED));
                        return answer(true, "Auto-matched", m);
                    }
                }
            }
            Room r = new Room();
            r.id = "room" + (++counter);
            r.creator = playerId;
            r.game = gameId;
            r.ts = System.currentTimeMillis();
            r.variant = rtm.optInt("variant", -1);
            r.criteria.put("min_automatch_players", rtm.optInt("min_automatch_players", 0));
            r.criteria.put("max_automatch_players", rtm.optInt("max_automatch_players", 0));
            r.criteria.put("exclusive_bit_mask", rtm.optLong("exclusive_bit_mask", 0));
            r.participants.put(playerId, participant(r, playerId, JOINED));
            for (int i = 0; invited != null && i < invited.length(); i++) {
                String id = invited.getString(i);
                if (server.playerInfo(id) != null && !r.participants.containsKey(id)) {
                    r.participants.put(id, participant(r, id, INVITED));
                }
            }
            rooms.put(r.id, r);
            for (String id : r.participants.keySet()) {
                if (!id.equals(playerId)) {
                    JSONObject inv = server.addInvitation(id, playerId, 0, r.id, r.variant);
                    server.push(gameId, id, new JSONObject().put("msgtype", 4).put("invitation", inv));
                }
            }
            return answer(true, "Room created", r);
        }
        // the invitation's id is the room's
        Room r = rooms.get(rtm.optString("invitationid", ""));
        JSONObject me = r == null ? null : r.participants.get(playerId);
        if (me == null || me.getInt("status") != INVITED) {
            return answer(false, "No such invitation", null);
        }
        if (action.equals("joinroom")) {
            me.put("status", JOINED);
            return answer(true, "Joined", r);
        }
        me.put("status", DECLINED);
        status(r, 11, pid(r, playerId));
        connectIfAllIn(r);
        return answer(true, "Declined", null);
    }

    private JSONObject participant(Room r, String playerId, int status) throws JSONException {
        JSONObject p = server.playerInfo(playerId);
        p.put("participantid", pid(r, playerId));
        p.put("status", status);
        p.put("isconnected", false);
        return p;
    }

    private static String pid(Room r, String playerId) {
        return r.id + "_" + playerId;
    }

    private JSONObject answer(boolean ok, String msg, Room r) throws JSONException {
        JSONObject a = new JSONObject().put("reqQuery", new JSONObject()
                .put("status", ok ? "success" : "failure").put("msg", msg).put("statuscode", ok ? 0 : 1));
        if (r != null) {
            JSONObject room = roomJson(r).put("server", new JSONObject().put("ip", "127.0.0.1")
                    .put("port", Integer.toString(server.getBrokerPort())).put("clientid", "rtm-" + (++counter)));
            a.put("rtm", new JSONObject().put("room", room));
        }
        return a;
    }

    private JSONObject roomJson(Room r) throws JSONException {
        boolean inviting = false;
        JSONArray ps = new JSONArray();
        for (JSONObject p : r.participants.values()) {
            inviting |= p.getInt("status") == INVITED;
            ps.put(p);
        }
        // 0 inviting, 2 connecting, 3 active
        return new JSONObject().put("roomid", r.id).put("creatorid", pid(r, r.creator))
                .put("creationtimestamp", r.ts).put("roomstatus", r.connected ? 3 : inviting ? 0 : 2)
                .put("automatchwaitseconds", 0).put("variant", r.variant).put("roomdesc", "")
                .put("automatchcriteria", r.criteria).put("participants", ps);
    }

    // ---------------------------------------------------------------- the room service on the broker

    @Override
    public void onPublish(InterceptPublishMessage msg) {
        String topic = msg.getTopicName();
        if (!topic.startsWith("rtm/") || !topic.endsWith("/server")) {
            return;
        }
        try {
            ByteBuf b = msg.getPayload();
            byte[] bytes = new byte[b.readableBytes()];
            b.getBytes(b.readerIndex(), bytes);
            JSONObject m = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            synchronized (this) {
                Room r = rooms.get(topic.substring("rtm/".length(), topic.length() - "/server".length()));
                String who = m.optString("participantid", "");
                JSONObject p = null;
                for (JSONObject x : r == null ? new ArrayList<JSONObject>() : r.participants.values()) {
                    if (x.getString("participantid").equals(who) && x.getInt("status") == JOINED) {
                        p = x;
                    }
                }
                if (p == null) {
                    return;
                }
                if (m.optInt("msgtype", -1) == 1) {
                    p.put("isconnected", true);
                    send("rtm/" + r.id + "/" + who, 14, r, null); // connected to the room
                    if (r.automatched < r.criteria.getInt("max_automatch_players")) {
                        send("rtm/" + r.id + "/" + who, 9, r, null); // auto-matching
                    }
                    status(r, 12, who);
                    status(r, 16, who);
                    List<String> others = new ArrayList<>();
                    for (JSONObject x : r.participants.values()) {
                        if (x != p && x.getBoolean("isconnected")) {
                            others.add(x.getString("participantid"));
                        }
                    }
                    if (!others.isEmpty()) {
                        send("rtm/" + r.id + "/" + who, 16, r, others);
                    }
                    connectIfAllIn(r);
                } else if (m.optInt("msgtype", -1) == 0) {
                    p.put("status", LEFT).put("isconnected", false);
                    status(r, 13, who);
                    status(r, 17, who);
                    send("rtm/" + r.id + "/" + who, 15, r, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace(); // a bug in the stand-in; stderr only
        }
    }

    /** The room is connected once nobody is still invited, the auto-match minimum has joined and all joined (two at least) are connected. */
    private void connectIfAllIn(Room r) throws JSONException {
        int in = 0;
        for (JSONObject x : r.participants.values()) {
            int s = x.getInt("status");
            if (s == INVITED || (s == JOINED && !x.getBoolean("isconnected"))) {
                return;
            }
            in += s == JOINED ? 1 : 0;
        }
        if (!r.connected && in >= 2 && r.automatched >= r.criteria.getInt("min_automatch_players")) {
            r.connected = true;
            send("rtm/" + r.id + "/status", 7, r, null);
        }
    }

    private void status(Room r, int msgtype, String participantId) throws JSONException {
        List<String> ids = new ArrayList<>();
        ids.add(participantId);
        send("rtm/" + r.id + "/status", msgtype, r, ids);
    }

    private void send(String topic, int msgtype, Room r, List<String> ids) throws JSONException {
        JSONObject m = new JSONObject().put("msgtype", msgtype).put("room", roomJson(r));
        if (ids != null) {
            m.put("participants", new JSONArray(ids));
        }
        server.publish(topic, m.toString().getBytes(StandardCharsets.UTF_8));
    }
}
