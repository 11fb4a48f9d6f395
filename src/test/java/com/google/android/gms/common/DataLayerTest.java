/*
 * Robolectric tests of VPraserUtils and the VSqliteHelper cache, with no network involved. A JSON
 * resource is parsed into the cache and read back through its buffers. Queued achievement and
 * score rows are turned into upload bodies. Parsed room and invitation objects go through a
 * Parcel, and a parameter map is encoded as a POST body. setUp gives every test an empty cache.
 */
package com.google.android.gms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.android.gms.common.api.VPraserUtils;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.GameBuffer;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationEntity;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomEntity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parser and the cache as the jobs use them. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	static JSONObject fixtures() throws Exception {
		try (Scanner s = new Scanner(DataLayerTest.class.getResourceAsStream("/fixtures.json"),
				StandardCharsets.UTF_8.name())) {
			// The \\A delimiter matches only at the start of input, so next() returns the whole
			// file as one string.
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	private VSqliteHelper db;

	@Before
	public void setUp() throws Exception {
		// A new helper for each test, so rows queued by one test are not seen by the next.
		db = StandIn.freshCache();
	}

	@Test
	public void initialAnswerIsStoredAndReadBack() throws Exception {
		String answer = fixtures().getJSONObject("initial").toString();
		VPraserUtils.parseInitialResponse(answer);
		// Expected to return p1, the same id the stored game reports as its connected player
		// below.
		assertEquals("p1", VPraserUtils.updateGameData("1001", answer));

		GameBuffer games = db.getGameDetails();
		assertEquals(1, games.getCount());
		Game game = games.get(0);
		assertEquals("Street Racer", game.getDisplayName());
		assertEquals("p1", game.getConnectedPlayer());
		assertTrue(game.isRealTimeMultiplayerEnabled());
		assertFalse(game.areSnapshotsEnabled());
		assertTrue(game.hasGamepadSupport());

		HashMap<String, Integer> versions = db.getversions("1001");
		assertEquals(Integer.valueOf(2), versions.get("gamever"));
		assertEquals(Integer.valueOf(3), versions.get("achver"));
		assertEquals(Integer.valueOf(4), versions.get("leaderver"));

		AchievementBuffer achievements = db.getAllAchievements();
		assertEquals(2, achievements.getCount());
		for (Achievement a : achievements) {
			if (a.getAchievementId().equals("a2")) {
				assertEquals(1, a.getType());
				assertEquals(4, a.getCurrentSteps());
				assertEquals(10, a.getTotalSteps());
				assertEquals(100, a.getXpValue());
			}
		}

		Leaderboard lb = db.getLeaderboardDetails("LB1");
		assertEquals("Best lap", lb.getDisplayName());
		// Comparing key lists also checks the order in which the collections come back.
		assertEquals(Arrays.asList("Public", "Social"),
				Arrays.asList(lb.getformattedCollections().keySet().toArray()));
		assertEquals(Integer.valueOf(1), lb.getformattedCollections().get("Social"));
		assertEquals(Integer.valueOf(2), lb.getformattedTimespans().get("All time"));

		Player player = db.getPlayerDetails().get(0);
		assertEquals("p1", player.getPlayerId());
		assertEquals("Ann Lee", player.getDisplayName());
		assertEquals("ann", player.getName());
	}

	private static HashMap<String, String> row(String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		// Arguments are key, value pairs; an odd count throws on the missing last value.
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void queuedAchievementsBecomeTheUploadBody() throws Exception {
		db.recordpendingAchievement(row("achievementId", "a1", "stepvalue", "0", "timestamp", "10",
				"achtype", "0", "achstate", "0"));
		db.recordpendingAchievement(row("achievementId", "a2", "stepvalue", "2", "timestamp", "11",
				"achtype", "1", "achstate", "1"));
		// Two increments of the same achievement must be summed, 2 + 3 = 5, into a single
		// increment entry.
		db.recordpendingAchievement(row("achievementId", "a2", "stepvalue", "3", "timestamp", "12",
				"achtype", "1", "achstate", "1"));

		JSONObject body = VPraserUtils.createRequestjson(db.getpendingAchievements());
		assertEquals("a1", body.getJSONArray("unlock").getJSONObject(0).getString("achid"));
		JSONArray increment = body.getJSONArray("increment");
		assertEquals(1, increment.length());
		assertEquals("a2", increment.getJSONObject(0).getString("achid"));
		assertEquals(5, increment.getJSONObject(0).getInt("stepval"));
		// No reveal was queued, so the body leaves that key out instead of sending an empty array.
		assertFalse(body.has("reveal"));
	}

	@Test
	public void queuedScoresKeepTheBestOfTheDay() throws Exception {
		// Three scores share one leaderboard and one date string; only the best, 80, is submitted.
		db.recordpendingLeaderboards(row("leaderboardId", "lb1", "score", "50", "variant", "",
				"date", "2026/12/15 5:0", "timestamp", "1765000000000"));
		db.recordpendingLeaderboards(row("leaderboardId", "lb1", "score", "80", "variant", "",
				"date", "2026/12/15 5:0", "timestamp", "1765000000001"));
		db.recordpendingLeaderboards(row("leaderboardId", "lb1", "score", "60", "variant", "",
				"date", "2026/12/15 5:0", "timestamp", "1765000000002"));

		JSONObject score = VPraserUtils.createsubmitscoreRequestQuery(db.getpendingleaderboards())
				.getJSONArray("submitscore").getJSONObject(0);
		assertEquals("80", score.getString("score"));
		assertEquals("lb1", score.getString("leaderboardid"));
		// The expected timestamp is that of the first record queued, not of the record that holds
		// 80.
		assertEquals(1765000000000L, score.getLong("ts"));
	}

	@Test
	public void roomAndInvitationSurviveAParcel() throws Exception {
		JSONObject f = fixtures();
		RoomEntity room = VPraserUtils.getRealtimeRoom(f.getJSONObject("room").toString(), true);
		Parcel p = Parcel.obtain();
		p.writeParcelable(room, 0);
		// Rewinds the parcel so reading starts where writing began.
		p.setDataPosition(0);
		Room back = p.readParcelable(Room.class.getClassLoader());
		assertEquals("R1", back.getRoomId());
		assertEquals(Arrays.asList("R1_p1", "R1_p2"), back.getParticipantIds());
		assertEquals("Bo Chen", back.getParticipant("R1_p2").getPlayer().getDisplayName());
		assertEquals(2, back.getParticipant("R1_p1").getStatus());

		String json = f.getJSONObject("invitation").toString();
		InvitationEntity inv = VPraserUtils.getInvitation(new JSONObject(json), null);
		p = Parcel.obtain();
		p.writeParcelable(inv, 0);
		p.setDataPosition(0);
		Invitation invBack = p.readParcelable(Invitation.class.getClassLoader());
		assertEquals("inv1", invBack.getInvitationId());
		assertEquals("Bo Chen", invBack.getInviter().getDisplayName());
		// The read-back invitation's toString must equal the JSON it was parsed from.
		assertEquals(json, invBack.toString());
	}

	@Test
	public void postBodyIsParamsWithTheJson() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("reqQuery", "pendtrans");
		// The entry with a null value is dropped. What remains is the JSON of the map, URL-encoded
		// after params=.
		params.put("playerid", null);
		assertEquals("params=%7B%22reqQuery%22%3A%22pendtrans%22%7D", VGameUtils.getPostDataString(params));
	}
}
