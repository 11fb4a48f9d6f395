/*
 * Keeps one leaderboard's fields as given. The collections and time-spans text is turned into
 * ordered name-to-value maps once, in the constructor, so the getters return the same map objects
 * each time.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Game;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A leaderboard as the server sends it or as the cache stores it. Collections and time spans come as
 * JSON-object text mapping a name to its value, e.g. {"Public":0,"Social":1}; the game and the
 * last argument are taken and not kept: nothing reads them.
 */
public class LeaderboardEntity implements Leaderboard {

	private final String leaderboardId;
	private final String displayName;
	private final String iconImageUrl;
	private final int scoreOrder;
	private final HashMap<String, Integer> formattedCollections;
	private final HashMap<String, Integer> formattedTimespans;

	public LeaderboardEntity(int versionCode, String leaderboardId, String displayName,
			String iconImageUrl, int scoreOrder, String collections, String timespans, Game game,
			Object variants) {
		this.leaderboardId = leaderboardId;
		this.displayName = displayName;
		this.iconImageUrl = iconImageUrl;
		this.scoreOrder = scoreOrder;
		// Each map is parsed separately; bad collections text empties only the collections map.
		this.formattedCollections = toMap(collections);
		this.formattedTimespans = toMap(timespans);
	}

	@Override
	public String getLeaderboardId() {
		return leaderboardId;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getIconImageUrl() {
		return iconImageUrl;
	}

	@Override
	public int getScoreOrder() {
		return scoreOrder;
	}

	@Override
	public HashMap<String, Integer> getformattedCollections() {
		return formattedCollections;
	}

	@Override
	public HashMap<String, Integer> getformattedTimespans() {
		return formattedTimespans;
	}

	/**
	 * Reads {"name":value,...} in its own order; text that is not such an object gives an empty map.
	 */
	private static HashMap<String, Integer> toMap(String json) {
		// The LinkedHashMap keeps the keys in the order jobj.keys() yields them.
		HashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
		try {
			JSONObject jobj = new JSONObject(json);
			Iterator<String> keys = jobj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// A value getInt cannot read as an int throws, and the catch clears keys already
				// added. For example, {"Public":0,"Social":"x"} gives an empty map rather than
				// just Public.
				map.put(key, jobj.getInt(key));
			}
		} catch (JSONException | NullPointerException e) {
			map.clear();
		}
		return map;
	}
}
