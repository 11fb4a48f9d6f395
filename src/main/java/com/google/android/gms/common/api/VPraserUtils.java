/*
 * Turns JSON responses from a game server into Play Games style entities and buffers, and builds
 * JSON request bodies for score submission, achievement updates and snapshot saves. The entities
 * cover games, players, achievements, leaderboards, scores, rooms, invitations, turn-based matches
 * and snapshots. Several public parsers first call commonFunToStoreAllData, which finds the game,
 * profile, friends, achievements, leaderboards and social platform blocks and writes them through
 * VGameUtils.getSqliteInstance(). Parsing leaves version strings in static fields that
 * parseInitialResponse then sends to the database. The static pList map carries players from
 * getPlayerbufferfromjson to the methods that resolve player ids, so those calls must run in that
 * order. Exceptions are caught and printed, so callers get null or partial results instead.
 */
package com.google.android.gms.common.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.common.VServerConfig;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.GameBuffer;
import com.google.android.gms.games.GameEntity;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayerEntity;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.AchievementEntity;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardEntity;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScoreEntity;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.InvitationEntity;
import com.google.android.gms.games.multiplayer.ParticipantEntity;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.realtime.RoomEntity;
import com.google.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchBuffer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchEntity;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotContentsEntity;
import com.google.android.gms.games.snapshot.SnapshotEntity;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataEntity;
import com.google.android.gms.games.ui.activities.SocialPlatforms;
import com.google.android.gms.games.ui.adapters.ProfileDetails;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VPraserUtils {

	/**
	 * Player id to Player map shared by every caller because it is static. getPlayerbufferfromjson
	 * clears and refills it. getScorebufferfromJsonObject, parseProfileDetails,
	 * parseRecentPlayedPlayers and parseConnectedPlayers read it. getScorebufferfromJsonObject
	 * empties it in its finally block, so anything left there afterwards belongs to the last
	 * profile or player-group parse.
	 */
	static HashMap<String, Player> pList = new HashMap<String, Player>();
	/**
	 * Rebuilt by commonFunToStoreAllData only when a response carries a non-empty platform.social
	 * array; any other response leaves the previous list in place.
	 */
	public static ArrayList<SocialPlatforms> socialPatforms = new ArrayList<SocialPlatforms>();

	/**
	 * Key names read from server responses. Several share the same text ("data", "id",
	 * "leaderver") because each is looked up in a different JSON object.
	 */
	public static final String TAG_ACHCURRSTEPS = "achCurrSteps";
	public static final String TAG_ACHDESC = "achDesc";
	public static final String TAG_ACHID = "achID";
	public static final String TAG_ACHIEVEMENTS = "achievements";
	public static final String TAG_ACHIEVEMENTS_OBJ_DATA = "data";
	public static final String TAG_ACHNAME = "achName";
	public static final String TAG_ACHREVEALIMG = "achRevealImg";
	public static final String TAG_ACHSTATE = "achState";
	public static final String TAG_ACHTOTALSTEPS = "achTotalSteps";
	public static final String TAG_ACHTS = "achTS";
	public static final String TAG_ACHTYPE = "achType";
	public static final String TAG_ACHUNLOCKIMG = "achUnlockImg";
	public static final String TAG_ACHVERSION = "achver";
	public static final String TAG_ACHXP = "achXP";
	public static final String TAG_AUTOMATCHCRITERIA = "automatchcriteria";
	public static final String TAG_AUTOMATCHWAITSECONDS = "automatchwaitseconds";
	public static final String TAG_CLIENT_ID = "clientid";
	public static final String TAG_CREATIONTIMESTAMP = "creationtimestamp";
	public static final String TAG_CREATORID = "creatorid";
	public static final String TAG_DATA = "data";
	public static final String TAG_EXCLUSIVE_BIT_MASK = "exclusive_bit_mask";
	public static final String TAG_GAME_ACEH_COUNT = "achcont";
	public static final String TAG_GAME_DESC = "desc";
	public static final String TAG_GAME_DEV_NAME = "devname";
	public static final String TAG_GAME_FEATURED_IMG = "featuredimg";
	public static final String TAG_GAME_HIRES_IMAGE = "hiresimage";
	public static final String TAG_GAME_ICON = "icon";
	public static final String TAG_GAME_ID = "id";
	public static final String TAG_GAME_IS_GAMEPADSUPPORT = "isgamepad";
	public static final String TAG_GAME_IS_RTM = "isrtm";
	public static final String TAG_GAME_IS_SNAPSHOT = "issnap";
	public static final String TAG_GAME_IS_TURNBASED = "istbm";
	public static final String TAG_GAME_LEADERBOARD_COUNT = "leadercount";
	public static final String TAG_GAME_NAME = "name";
	public static final String TAG_GAME_OBJ = "game";
	public static final String TAG_GAME_PRIMARY_CATEG = "pricat";
	public static final String TAG_GAME_SECONDARY_CATEG = "seccat";
	public static final String TAG_GAME_THEME_COL = "tcol";
	public static final String TAG_GAME_VERSIONs = "gamever";
	public static final String TAG_HOST = "ip";
	public static final String TAG_IS_PARTICIPAN_CONNECTED = "isconnected";
	public static final String TAG_LEADERBOARD = "leaderboards";
	public static final String TAG_LEADERBOARD_COLL_TYPE = "colltype";
	public static final String TAG_LEADERBOARD_ICON = "icon";
	public static final String TAG_LEADERBOARD_ID = "id";
	public static final String TAG_LEADERBOARD_LEADERDATA_COLL = "coll";
	public static final String TAG_LEADERBOARD_LEADERDATA_DATA_OBJ = "data";
	public static final String TAG_LEADERBOARD_LEADERDATA_DATA_PLAYERID = "playerid";
	public static final String TAG_LEADERBOARD_LEADERDATA_DATA_RANK = "rank";
	public static final String TAG_LEADERBOARD_LEADERDATA_DATA_SCORE = "score";
	public static final String TAG_LEADERBOARD_LEADERDATA_DATA_TIMESTAMP = "scorets";
	public static final String TAG_LEADERBOARD_LEADERDATA_ID = "id";
	public static final String TAG_LEADERBOARD_LEADERDATA_OBJ = "leaderdata";
	public static final String TAG_LEADERBOARD_LEADERDATA_TIMESPAN = "timespan";
	public static final String TAG_LEADERBOARD_META_OBJ_DAT = "leadermeta";
	public static final String TAG_LEADERBOARD_NAME = "name";
	public static final String TAG_LEADERBOARD_SCORE_ORDER = "scoreorder";
	public static final String TAG_LEADERBOARD_TIMESPAN_TYPE = "timespantype";
	public static final String TAG_LEADERBOARD_VER = "leaderver";
	public static final String TAG_LEADERBOARD_VERSION = "leaderver";
	/**
	 * These three also serve as Bundle keys in the automatch criteria that getRealtimeRoom and
	 * getTurnbasedMatch build.
	 */
	public static final String TAG_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
	public static final String TAG_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
	public static final String TAG_MSGTYPE = "msgtype";
	public static final String TAG_PARTICIPANTID = "participantid";
	public static final String TAG_PARTICIPANTS = "participants";
	public static final String TAG_PARTICIPAN_PLACING = "placing";
	public static final String TAG_PARTICIPAN_RESULT = "result";
	public static final String TAG_PARTICIPAN_STATUS = "status";
	public static final String TAG_PLAYERID = "playerID";
	public static final String TAG_PLAYERS_BNR_IMG = "bannerimgland";
	public static final String TAG_PLAYERS_ICON = "profileicon";
	public static final String TAG_PLAYERS_ID = "id";
	public static final String TAG_PLAYERS_LAST_PLAYED_TS = "lastplayedwts";
	public static final String TAG_PLAYERS_LEVEL = "level";
	public static final String TAG_PLAYERS_NAME = "name";
	public static final String TAG_PLAYERS_OBJ = "players";
	public static final String TAG_PLAYERS_PROFILE_IMG = "profilehiresimg";
	public static final String TAG_PLAYERS_PTR_IMG = "bannerimgport";
	public static final String TAG_PLAYERS_TITLE = "title";
	public static final String TAG_PORT = "port";
	public static final String TAG_PROFILEID = "id";
	public static final String TAG_PROFILE_OBJ = "profile";
	public static final String TAG_REAL_TIME_ROOM = "rtm";
	public static final String TAG_REQQUERY = "reqQuery";
	public static final String TAG_ROOM = "room";
	public static final String TAG_ROOMDESC = "roomdesc";
	public static final String TAG_ROOMID = "roomid";
	public static final String TAG_ROOMSTATUS = "roomstatus";
	public static final String TAG_SEREVR = "server";
	public static final String TAG_STATUS = "status";
	public static final String TAG_SUBMITSCORE_FORMATSCORE = "formatscore";
	public static final String TAG_SUBMITSCORE_LEADER_ID = "id";
	public static final String TAG_SUBMITSCORE_NEWBEST = "newbest";
	public static final String TAG_SUBMITSCORE_PLAYER_ID = "playerid";
	public static final String TAG_SUBMITSCORE_RAWSCORE = "rawscore";
	public static final String TAG_SUBMITSCORE_SCORETAG = "scoretag";
	public static final String TAG_TNB_EXCLUSIVE_BIT_MASK = "exclusivebitmask";
	public static final String TAG_VARIANT = "variant";

	/**
	 * Set as a side effect of parsing. getGameEntity writes gameid and gamesVer,
	 * getAchbufferfromjson writes achver, and getbufferfromJsonObject writes leaderVer. An empty
	 * string means no value has been seen yet. The values outlive the call, so each later parse
	 * overwrites them.
	 */
	private static String gameid = "";

	private static String gamesVer = "";
	private static String leaderVer = "";
	private static String achver = "";

	/**
	 * Key names for turn-based match, invitation and snapshot objects. They are not final, but
	 * nothing in this class assigns them.
	 */
	private static String TAG_TNB_OBJ = "tbm";
	private static String TAG_TNB_GAME = "game";
	private static String TAG_TNB_MATCHID = "matchid";
	private static String TAG_TNB_CREATORID = "creatorid";
	private static String TAG_TNB_CREATION_TS = "creationts";
	private static String TAG_TNB_STATUS = "status";
	private static String TAG_TNB_TURN_STATUS = "turnstatus";
	private static String TAG_TNB_DESC = "desc";
	private static String TAG_TNB_VARIANT = "variant";
	private static String TAG_TNB_LAST_UPDATERID = "lastupdaterid";
	private static String TAG_TNB_LAST_UPDATED_TS = "lastupdatedts";
	private static String TAG_TNB_PEND_PART_ID = "pendingparticipantid";
	private static String TAG_TNB_CURR_MCH_DATA = "currmatchdata";
	private static String TAG_TNB_VER = "version";
	private static String TAG_TNB_CAN_REMCH = "canrematch";
	private static String TAG_TNB_REMCHID = "rematchid";
	private static String TAG_TNB_PREV_MCH_DATA = "prevmatchdata";
	private static String TAG_TNB_MATCH_NO = "matchnumber";
	private static String TAG_TNB_MIN_AUTO_PLAYERS = "minautomatchplayers";
	private static String TAG_TNB_MAX_AUTO_PLAYERS = "maxautomatchplayers";
	private static String TAG_TNB_AVIL_AUTO_SLOTS = "availautomatchslots";
	private static String TAG_TNB_IS_LOCAL_MODIFY = "islocalmodified";
	private static String TAG_TNB_PARTICIPANTS = "participants";
	private static String TAG_TNB_DESC_PARTICIPANTID = "descparticipantid";

	private static String TAG_INV_OBJ = "invitations";
	private static String TAG_INV_ID = "invitationid";
	private static String TAG_INV_CREATION_TS = "creationtimestamp";
	private static String TAG_INV_TYPE = "invitationtype";
	private static String TAG_INV_AVAIL_AUTO_SLOTS = "availableautomatchslots";
	private static String TAG_INV_VARIANT = "variant";
	private static String TAG_INV_GAME_OBJ = "game";
	private static String TAG_INV_PARTICIPANT_OBJ = "participant";

	private static String TAG_SNAP_OBJ = "snapshots";
	private static String TAG_SNAP_DATA_OBJ = "data";
	private static String TAG_SNAP_METADATA_OBJ = "snapshotmetadata";
	private static String TAG_SNAP_CONTENT_OBJ = "snapshotcontent";
	private static String TAG_SNAP_GAME_OBJ = "game";
	private static String TAG_SNAP_PLAYER_OBJ = "player";

	private static String TAG_SNAP_ID = "snapshotid";
	private static String TAG_SNAP_COVER_IMG = "snapshotcoverimgurl";
	private static String TAG_SNAP_ASPECT_RATIO = "imgaspectration";
	private static String TAG_SNAP_UNIQUE_NAME = "uniquename";
	private static String TAG_SNAP_TITLE = "title";
	private static String TAG_SNAP_DESC = "desc";
	private static String TAG_SNAP_PLAYED_TIME = "lastplayedtime";
	private static String TAG_SNAP_MODIFIED_TS = "lastmodifiedts";
	private static String TAG_SNAP_PROGRESS_VAL = "progressval";
	private static String TAG_SNAP_CHANGE_PENDING = "haschangepending";
	private static String TAG_SNAP_DEVICE_NAME = "devicename";
	private static String TAG_SNAP_CONTENT = "content";

	/**
	 * Stores every block the response contains, then reports the version values gathered so far to
	 * the database in one map keyed gameId, leaderboardsver, achievementsversion and gamesversion.
	 */
	public static void parseInitialResponse(String response) {

		try {
			// This must run first, because it is what fills gameid, gamesVer, achver and leaderVer
			// for the checks below.
			commonFunToStoreAllData(response);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HashMap<String, String> queryValues = new HashMap<String, String>();

		// Empty values stay out of the map. For example, with gameid "g1", gamesVer "3" and the
		// other two still empty, the map holds only gameId=g1 and gamesversion=3. A version left
		// over from an earlier response is still included.
		if (gameid != null && !gameid.equalsIgnoreCase(""))
			queryValues.put("gameId", gameid);
		if (leaderVer != null && !leaderVer.equalsIgnoreCase(""))
			queryValues.put("leaderboardsver", leaderVer);
		if (achver != null && !achver.equalsIgnoreCase(""))
			queryValues.put("achievementsversion", achver);
		if (gamesVer != null && !gamesVer.equalsIgnoreCase(""))
			queryValues.put("gamesversion", gamesVer);

		// The map always exists, so only the gameId entry decides. Without a game id parsed in
		// this call or an earlier one, nothing is written.
		if (queryValues != null && queryValues.size() > 0 && queryValues.containsKey("gameId"))
			VGameUtils.getSqliteInstance().updateVersions(queryValues);
	}

	/**
	 * Takes the current player from the response's profile object and records it in the database
	 * as the connected player of the given game. The parameter gameid hides the static field, and
	 * only the parameter is stored. Returns that player's id, or null when it could not be built.
	 */
	public static String updateGameData(String gameid, String response) {
		Player curPlayer = null;
		try {

			// getJSONObject throws when the profile key is absent. The catch then skips the
			// database write, and the method returns null.
			JSONObject jsonObj_profile_details = new JSONObject(response)
					.getJSONObject(TAG_PROFILE_OBJ);

			if (jsonObj_profile_details != null) {

				PlayerBuffer mPlayer = getcurrentPlayerbuffer(jsonObj_profile_details);

				// getcurrentPlayerbuffer puts exactly one player in the buffer, so the first
				// element is the whole result.
				Iterator<Player> itr = mPlayer.iterator();
				if (itr.hasNext()) {
					curPlayer = itr.next();
				}

			}
			HashMap<String, String> queryValues = new HashMap<String, String>();
			queryValues.put("gameId", gameid);
			queryValues.put("connectedPlayer", curPlayer.getPlayerId());
			VGameUtils.getSqliteInstance().updateGameData(queryValues);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return curPlayer != null ? curPlayer.getPlayerId() : null;
	}

	/**
	 * Stores all blocks, then requires a reqQuery object with a status key and a profile object. A
	 * missing key ends in the catch and returns null. The status value itself is read but never
	 * compared.
	 */
	public static PlayerBuffer getcurrentPlayerfromjson(String response) {

		PlayerBuffer pbuffer = null;

		try {

			commonFunToStoreAllData(response);

			JSONObject jsonObj = new JSONObject(response);

			JSONObject jsonObj_requestquery = jsonObj
					.getJSONObject(TAG_REQQUERY);

			jsonObj_requestquery.getString(TAG_STATUS);

			JSONObject jsonObj_profile = jsonObj
					.getJSONObject(TAG_PROFILE_OBJ);

			pbuffer = getcurrentPlayerbuffer(jsonObj_profile);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return pbuffer;

	}

	/**
	 * Builds a one-element PlayerBuffer from a profile object. Absent string keys become "", and
	 * the retrieval timestamp is the current time, so two parses of the same profile differ in
	 * that field.
	 */
	public static PlayerBuffer getcurrentPlayerbuffer(JSONObject jsonObj_profile) {

		PlayerBuffer pbuffer = null;

		ArrayList<Player> playerlist = new ArrayList<Player>();

		int versioncode = 1;

		try {
			String playerid = jsonObj_profile.optString(
					TAG_PLAYERS_ID, "");
			String bannereimg = jsonObj_profile.optString(
					TAG_PLAYERS_BNR_IMG, "");
			String bannereimg_port = jsonObj_profile.optString(
					TAG_PLAYERS_PTR_IMG, "");
			String playername = jsonObj_profile.optString(
					TAG_PLAYERS_NAME, "");
			String playerIconImageUrl = jsonObj_profile
					.optString(TAG_PLAYERS_ICON, "");
			String playerHighresImageUrl = jsonObj_profile
					.optString(TAG_PLAYERS_PROFILE_IMG, "");
			jsonObj_profile.optString(
					TAG_PLAYERS_LEVEL, "");
			String title = jsonObj_profile.optString(
					TAG_PLAYERS_TITLE, "");
			String name_label = jsonObj_profile.optString(
					"username", "");
			long retriveTimestamp = System.currentTimeMillis();

			// The version code is fixed at 1. The value of the "username" key is passed alongside
			// the display name.
			Player playerEntitiy = new PlayerEntity(versioncode, playerid,
					playername, playerIconImageUrl, playerHighresImageUrl,
					retriveTimestamp, 0, title, name_label, null, bannereimg,
					bannereimg_port);

			playerlist.add(playerEntitiy);

			pbuffer = new PlayerBuffer(playerlist);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return pbuffer;
	}

	/**
	 * Stores all blocks, then rebuilds the game from the same response. The parse requires
	 * reqQuery.status and a game object; without either the result is null. getGameEntity runs
	 * twice here, once in the store step and once below, and both runs set the same static fields.
	 */
	public static GameBuffer getGamedatafromjson(String response) {

		GameBuffer gbuffer = null;

		try {

			commonFunToStoreAllData(response);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			JSONObject jsonObj = new JSONObject(response);

			if (jsonObj != null) {
				JSONObject jsonObj_requestquery = jsonObj
						.getJSONObject(TAG_REQQUERY);

				jsonObj_requestquery.getString(TAG_STATUS);

				JSONObject jsonObj_game = jsonObj
						.getJSONObject(TAG_GAME_OBJ);
				gbuffer = getGamebuffer(jsonObj_game);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return gbuffer;

	}

	/**
	 * Wraps a single game in a GameBuffer. When getGameEntity yields null the result is null,
	 * never an empty buffer.
	 */
	public static GameBuffer getGamebuffer(JSONObject jsonObj_game) {

		GameBuffer gbuffer = null;

		ArrayList<Game> gamelist = new ArrayList<Game>();

		try {
			GameEntity game = getGameEntity(jsonObj_game);
			if (game != null) {
				gamelist.add(game);
				gbuffer = new GameBuffer(gamelist);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return gbuffer;
	}

	/**
	 * Maps a game JSON object to a GameEntity, with "" for absent strings, -1 for absent counts
	 * and false for absent flags. It also overwrites the static gameid and gamesVer. That happens
	 * too for games nested in invitations, matches, snapshots and recently played lists, so those
	 * parses change what parseInitialResponse reports next.
	 */
	public static GameEntity getGameEntity(JSONObject jsonObj_game) {
		GameEntity game = null;
		try {

			// gamesVer is assigned before anything else can fail. A later exception therefore
			// still leaves the new version in place.
			gamesVer = jsonObj_game.optString(TAG_GAME_VERSIONs,
					"");

			String gameid = jsonObj_game
					.optString(TAG_GAME_ID, "");

			VPraserUtils.gameid = gameid;

			String gamename = jsonObj_game.optString(
					TAG_GAME_NAME, "");

			String game_pri_cat = jsonObj_game.optString(
					TAG_GAME_PRIMARY_CATEG, "");
			String game_sec_cat = jsonObj_game.optString(
					TAG_GAME_SECONDARY_CATEG, "");

			String gamedesc = jsonObj_game.optString(
					TAG_GAME_DESC, "");

			String gamedevname = jsonObj_game.optString(
					TAG_GAME_DEV_NAME, "");
			String gameiconurl = jsonObj_game.optString(
					TAG_GAME_ICON, "");
			String gamefeatured_imgurl = jsonObj_game.optString(
					TAG_GAME_FEATURED_IMG, "");
			String gamehires_imgurl = jsonObj_game.optString(
					TAG_GAME_HIRES_IMAGE, "");

			// A value of -1 stands for "key absent", as opposed to 0 sent by the server.
			int game_achcount = jsonObj_game.optInt(
					TAG_GAME_ACEH_COUNT, -1);
			int game_leadercount = jsonObj_game.optInt(
					TAG_GAME_LEADERBOARD_COUNT, -1);

			boolean game_isrtm = jsonObj_game.optBoolean(
					TAG_GAME_IS_RTM, false);

			// optBoolean does not throw, so this inner catch only guards the call itself. An
			// absent or non-boolean value gives false.
			boolean game_isturnbased = false;
			try {
				game_isturnbased = jsonObj_game.optBoolean(
						TAG_GAME_IS_TURNBASED, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			boolean is_snapshot = jsonObj_game.optBoolean(
					TAG_GAME_IS_SNAPSHOT, false);

			String themecol = jsonObj_game.optString(
					TAG_GAME_THEME_COL, "");

			// The version string becomes the entity's version code. For example, "12" gives 12,
			// while "" or "v2" throw NumberFormatException and leave 0.
			int versioncode = 0;
			try {
				versioncode = Integer.parseInt(gamesVer);
			} catch (Exception e) {
				e.printStackTrace();
			}

			game = new GameEntity(versioncode, gameid, gamename, game_pri_cat,
					game_sec_cat, gamedesc, gamedevname, gameiconurl,
					gamehires_imgurl, gamefeatured_imgurl, game_achcount,
					game_leadercount, game_isrtm, game_isturnbased,
					is_snapshot, true, themecol, "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return game;
	}

	/**
	 * This Method is to get the objects Participant Entitiy object in given Json
	 * String
	 * */
	public synchronized static ParticipantEntity getParticipantFrom(
			JSONObject jsonObj_participant_data) {
		// Every read is an opt call, so absent keys give "", 0 or false instead of failing. Null
		// input returns null without parsing.
		ParticipantEntity participant = null;

		if (jsonObj_participant_data != null) {

			try {

				String str_participantid = jsonObj_participant_data
						.optString(TAG_PARTICIPANTID);
				int participant_status = jsonObj_participant_data
						.optInt(TAG_PARTICIPAN_STATUS);
 
				boolean participant_is_connected = jsonObj_participant_data
						.optBoolean(TAG_IS_PARTICIPAN_CONNECTED);
				int participant_result = jsonObj_participant_data
						.optInt(TAG_PARTICIPAN_RESULT);
				int participant_placing = jsonObj_participant_data
						.optInt(TAG_PARTICIPAN_PLACING);

				// The player is read from the same object as the participant fields, not from a
				// nested one. A participant JSON therefore needs the player keys (id, name,
				// images, title) beside participantid.
				PlayerEntity player = getPlayerFromjson(jsonObj_participant_data);

				// The result record reuses the participant id, pairing it with the parsed result
				// and placing integers.
				ParticipantResult result = new ParticipantResult(
						str_participantid, participant_result,
						participant_placing);

				participant = new ParticipantEntity(0, str_participantid,
						participant_status, player, result,
						participant_is_connected);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return participant;
	}

	/**
	 * Builds a PlayerEntity from one player object with the version fixed at 1. Absent keys become
	 * "". The same current time fills both timestamp positions, and the name is passed twice. Null
	 * input fails inside the try, and the method returns null.
	 */
	public static PlayerEntity getPlayerFromjson(
			JSONObject jsonObj_player_data) {
		PlayerEntity playerentity = null;

		try {
			String str_playerId = jsonObj_player_data
					.optString(TAG_PLAYERS_ID);
			String str_bannerimg = jsonObj_player_data
					.optString(TAG_PLAYERS_BNR_IMG);
			String str_portraitimg = jsonObj_player_data
					.optString(TAG_PLAYERS_PTR_IMG);

			String str_name = jsonObj_player_data
					.optString(TAG_PLAYERS_NAME);
			String str_profileIcon = jsonObj_player_data
					.optString(TAG_PLAYERS_ICON);
			String str_profilehiresImg = jsonObj_player_data
					.optString(TAG_PLAYERS_PROFILE_IMG);
			String str_title = jsonObj_player_data
					.optString(TAG_PLAYERS_TITLE);

			long timestamp = System.currentTimeMillis();

			playerentity = new PlayerEntity(1, str_playerId, str_name,
					str_profileIcon, str_profilehiresImg, timestamp, timestamp,
					str_title, str_name, null, str_bannerimg, str_portraitimg);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return playerentity;
	}

	/** This Method is to get the server config of the RTM Room in given Json String */

	public static synchronized VServerConfig getSConfigfromjson(
			String response) {
		// The server settings are read from rtm.room.server. Only roomid is required; creatorid
		// and the server fields fall back to "". Without a server object, the later reads fail and
		// the method returns null.
		VServerConfig sconfig = null;

		try {
			JSONObject jsonObj = new JSONObject(response)
					.getJSONObject(TAG_REAL_TIME_ROOM)
					.getJSONObject(TAG_ROOM);

			String creatorid = jsonObj
					.optString(TAG_CREATORID);
			String roomid = jsonObj.getString(TAG_ROOMID);

			JSONObject serverObj = jsonObj.optJSONObject("server");

			String ip = serverObj.optString("ip");

			String port = serverObj.optString("port");

			String clientid = serverObj.optString("clientid");

			sconfig = new VServerConfig(ip, port, clientid, roomid, creatorid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sconfig;
	}

	/**
	 * flag says whether the room sits under an "rtm" wrapper (true) or directly at the top level
	 * (false). Any missing required key makes the whole room null.
	 */
	public synchronized static RoomEntity getRealtimeRoom(String response,
			boolean flag) {
		RoomEntity roomObj = null;

		Bundle automatchcriteria = null;

		try {
			JSONObject jsonObj_root = new JSONObject(response);
			JSONObject jsonObj = null;
			if (flag) {
				jsonObj = jsonObj_root
						.getJSONObject(TAG_REAL_TIME_ROOM);
			} else {
				jsonObj = jsonObj_root;
			}
			JSONObject jsonObj_room = jsonObj
					.getJSONObject(TAG_ROOM);

			// automatchcriteria is required, because getJSONObject throws when it is absent. Its
			// three integers are copied into a Bundle under the same key names.
			JSONObject jsonObj_automatchcriteria = jsonObj_room
					.getJSONObject(TAG_AUTOMATCHCRITERIA);

			if (jsonObj_automatchcriteria != null) {
				int min_automatch_players = jsonObj_automatchcriteria
						.optInt(TAG_MIN_AUTOMATCH_PLAYERS);
				int exclusive_bit_mask = jsonObj_automatchcriteria
						.optInt(TAG_EXCLUSIVE_BIT_MASK);
				int max_automatch_players = jsonObj_automatchcriteria
						.optInt(TAG_MAX_AUTOMATCH_PLAYERS);
				automatchcriteria = new Bundle();
				automatchcriteria.putInt(
						TAG_MIN_AUTOMATCH_PLAYERS,
						min_automatch_players);
				automatchcriteria.putInt(
						TAG_MAX_AUTOMATCH_PLAYERS,
						max_automatch_players);
				automatchcriteria.putInt(
						TAG_EXCLUSIVE_BIT_MASK,
						exclusive_bit_mask);
			}

			// roomstatus, automatchwaitseconds, variant, creationtimestamp, roomid and roomdesc
			// are all required. creatorid alone falls back to "".
			int roomstatus = jsonObj_room
					.getInt(TAG_ROOMSTATUS);

			int automatchwaitseconds = jsonObj_room
					.getInt(TAG_AUTOMATCHWAITSECONDS);

			String creatorid = jsonObj_room
					.optString(TAG_CREATORID);

			int int_variant = jsonObj_room.getInt(TAG_VARIANT);

			long creationtimestamp = jsonObj_room.getLong(TAG_CREATIONTIMESTAMP);

			String roomid = jsonObj_room.getString(TAG_ROOMID);

			String str_roomdesc = jsonObj_room
					.getString(TAG_ROOMDESC);

			// The participants array is required. A participant that fails inside
			// getParticipantFrom enters the list as null instead of aborting the room.
			ArrayList<ParticipantEntity> participantsList = new ArrayList<ParticipantEntity>();

			// This is to get the participants object in the json response
			JSONArray jsonArray_participants = jsonObj_room
					.getJSONArray(TAG_PARTICIPANTS);

			if (jsonArray_participants != null) {
				if (jsonArray_participants.length() > 0) {

					// looping each and every participants object
					for (int k = 0; k < jsonArray_participants.length(); k++) {
						JSONObject jsonObj_participant = jsonArray_participants
								.getJSONObject(k);

						// creating the local participant object
						participantsList
								.add(VPraserUtils
										.getParticipantFrom(jsonObj_participant));
					}
					// Participant loop end
				}
			}

			// Object of the Room is created
			roomObj = new RoomEntity(1, roomid, creatorid, creationtimestamp,
					roomstatus, str_roomdesc, int_variant,
					automatchcriteria, participantsList,
					automatchwaitseconds);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return roomObj;
	}

	/**
	 * Stores all blocks, then requires reqQuery.status and an achievements object before parsing
	 * the achievements again from the same JSON. Both passes run getAchbufferfromjson and set
	 * achver.
	 */
	public static AchievementBuffer getAchfromjson(String response) {

		AchievementBuffer buffer = null;

		try {

			commonFunToStoreAllData(response);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			JSONObject jsonObj = new JSONObject(response);

			JSONObject jsonObj_requestquery = jsonObj
					.getJSONObject(TAG_REQQUERY);

			jsonObj_requestquery.getString(TAG_STATUS);

			jsonObj.getJSONObject("achievements");

			buffer = getAchbufferfromjson(jsonObj);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return buffer;

	}

	/**
	 * The profile is optional; when present, its player is attached to every achievement. Without
	 * an "achievements" key the result is null, not an empty buffer.
	 */
	public static AchievementBuffer getAchbufferfromjson(JSONObject jsonObj) {
		AchievementBuffer buffer = null;
		Player playerEntitiy = null;

		try {

			if (jsonObj.has(TAG_PROFILE_OBJ)) {
				JSONObject jsonObj_player_obj = jsonObj
						.getJSONObject(TAG_PROFILE_OBJ);

				playerEntitiy = getPlayerFromjson(jsonObj_player_obj);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (jsonObj.has("achievements")) {

				JSONObject jsonObj_achivements = jsonObj
						.getJSONObject("achievements");
				JSONArray achievements_obj_data = jsonObj_achivements
						.getJSONArray(VPraserUtils.TAG_ACHIEVEMENTS_OBJ_DATA);

				// achver is kept as text for parseInitialResponse and parsed into the version
				// code, so "4" gives 4 and "" gives 0.
				achver = jsonObj_achivements.optString("achver", "");

				int versioncode = 0;
				try {
					versioncode = Integer.parseInt(achver);
				} catch (Exception e) {
					e.printStackTrace();
				}

				ArrayList<Achievement> achlist = new ArrayList<Achievement>();

				// An entry that getAchievementEntity cannot build is skipped, so one malformed
				// achievement does not drop the rest.
				for (int data_i = 0; data_i < achievements_obj_data.length(); data_i++) {
					JSONObject achievements_obj_data_obj = achievements_obj_data
							.getJSONObject(data_i);

					AchievementEntity achievement = getAchievementEntity(
							achievements_obj_data_obj, playerEntitiy,
							versioncode);
					if (achievement != null)
						achlist.add(achievement);

				}

				buffer = new AchievementBuffer(achlist);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return buffer;
	}

	/**
	 * Builds one achievement. Every key is read with a get call and is therefore required, and a
	 * single absent or mistyped key makes the result null.
	 */
	public static AchievementEntity getAchievementEntity(
			JSONObject achievements_obj_data_obj, Player playerEntitiy,
			int versioncode) {
		AchievementEntity achEntity = null;

		try {
			long achTS = achievements_obj_data_obj
					.getLong(TAG_ACHTS);
			String str_achDesc = achievements_obj_data_obj
					.getString(TAG_ACHDESC);
			int achState = achievements_obj_data_obj.getInt(TAG_ACHSTATE);
			String str_achID = achievements_obj_data_obj.getString(TAG_ACHID);
			int achTotalSteps = achievements_obj_data_obj
					.getInt(TAG_ACHTOTALSTEPS);
			String str_achUnlockImg = achievements_obj_data_obj
					.getString(TAG_ACHUNLOCKIMG);
			String str_achRevealImg = achievements_obj_data_obj
					.getString(TAG_ACHREVEALIMG);
			String str_achName = achievements_obj_data_obj
					.getString(TAG_ACHNAME);
			int achXP = achievements_obj_data_obj.getInt(TAG_ACHXP);
			int achType = achievements_obj_data_obj.getInt(TAG_ACHTYPE);
			int achCurrSteps = achievements_obj_data_obj
					.getInt(TAG_ACHCURRSTEPS);
			// The value is not kept, but an entry lacking playerID still throws here and is
			// rejected.
			achievements_obj_data_obj
					.getString(TAG_PLAYERID);

			achEntity = new AchievementEntity(versioncode, str_achID,
					achType, str_achName, str_achDesc, str_achUnlockImg,
					str_achRevealImg, achTotalSteps, playerEntitiy,
					achState, achCurrSteps, achTS, achXP);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (achEntity == null)
				achEntity = null;

		}

		return achEntity;
	}

	/**
	 * Stores all blocks, then requires reqQuery.status and a leaderboards object, and builds the
	 * buffer from that object a second time.
	 */
	public static LeaderboardBuffer getLeadeboardsfromjson(String response) {

		LeaderboardBuffer buffer = null;

		try {
			commonFunToStoreAllData(response);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			JSONObject jsonObj = new JSONObject(response);

			try {

				JSONObject jsonObj_requestquery = jsonObj
						.getJSONObject(TAG_REQQUERY);

				jsonObj_requestquery.getString(TAG_STATUS);

				JSONObject jsonObj_leaderboards = jsonObj
						.getJSONObject(TAG_LEADERBOARD);

				buffer = getbufferfromJsonObject(jsonObj_leaderboards);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return buffer;

	}

	/**
	 * Builds leaderboards from the leadermeta array and gives each one the game found first in the
	 * database, so the game must be stored before this runs.
	 */
	private static LeaderboardBuffer getbufferfromJsonObject(
			JSONObject jsonObj_leadeboard_obj) {
		LeaderboardBuffer buffer = null;

		int version = 0;

		try {

			// If leaderver is missing or not numeric, parseInt throws before the next line.
			// version then stays 0, and leaderVer is set only by the second try. For example, "5"
			// gives version 5 and leaderVer "5", while "v5" gives version 0 and leaderVer "v5".
			version = Integer.parseInt(jsonObj_leadeboard_obj
					.getString("leaderver"));

			leaderVer = jsonObj_leadeboard_obj.optString("leaderver", "");

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			JSONArray data_array_obj = jsonObj_leadeboard_obj
					.getJSONArray(TAG_LEADERBOARD_META_OBJ_DAT);

			ArrayList<Leaderboard> leaderlist = new ArrayList<Leaderboard>();

			leaderVer = jsonObj_leadeboard_obj.optString("leaderver", "");

			GameEntity game = null;

			// commonFunToStoreAllData inserts the game block before the leaderboard block. A
			// response carrying both therefore finds its own game here.
			GameBuffer gBufer = VGameUtils.getSqliteInstance()
					.getGameDetails();

			Iterator<Game> itr = gBufer.iterator();
			if (itr.hasNext()) {
				game = (GameEntity) itr.next();

			}

			// Each entry requires id, name, scoreorder, icon, colltype and timespantype. A missing
			// key aborts the whole list, and the result becomes null.
			for (int data_i = 0; data_i < data_array_obj.length(); data_i++) {
				JSONObject jobj_leaderboard = data_array_obj.getJSONObject(data_i);

				String str_leaderId = jobj_leaderboard
						.getString(TAG_LEADERBOARD_ID);

				String str_leaderName = jobj_leaderboard
						.getString(TAG_LEADERBOARD_NAME);

				int int_leaderScoreorder = jobj_leaderboard
						.getInt(VPraserUtils.TAG_LEADERBOARD_SCORE_ORDER);

				String str_leaderIcon = jobj_leaderboard
						.getString(VPraserUtils.TAG_LEADERBOARD_ICON);

				String str_leaderCollection = jobj_leaderboard
						.getString(VPraserUtils.TAG_LEADERBOARD_COLL_TYPE);

				String str_leaderTimespan = jobj_leaderboard
						.getString(VPraserUtils.TAG_LEADERBOARD_TIMESPAN_TYPE);

				Leaderboard leaderboard = new LeaderboardEntity(version,
						str_leaderId, str_leaderName, str_leaderIcon,
						int_leaderScoreorder, str_leaderCollection,
						str_leaderTimespan, game, null);

				leaderlist.add(leaderboard);

			}

			buffer = new LeaderboardBuffer(leaderlist);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;

	}

	/**
	 * Reads the submission result straight from the reqQuery object. Leader id, player id,
	 * newbest, rawscore and scoretag are required. formatscore falls back to the raw score as
	 * text, so rawscore 1500 with no formatscore gives "1500".
	 */
	public static ScoreSubmissionData getSubmitscoreResultjson(String response) {

		ScoreSubmissionData res = null;
		try {
			JSONObject jObj = new JSONObject(response);

			JSONObject jObjRequest = jObj.getJSONObject(TAG_REQQUERY);

			String leaderId = jObjRequest.getString(TAG_SUBMITSCORE_LEADER_ID);

			String playerId = jObjRequest.getString(TAG_SUBMITSCORE_PLAYER_ID);

			boolean newBest = jObjRequest.getBoolean(TAG_SUBMITSCORE_NEWBEST);

			long rawScore = jObjRequest.getLong(TAG_SUBMITSCORE_RAWSCORE);

			String scoreTag = jObjRequest.getString(TAG_SUBMITSCORE_SCORETAG);

			res = new ScoreSubmissionData(leaderId, playerId, newBest, rawScore,
					jObjRequest.optString(TAG_SUBMITSCORE_FORMATSCORE, "" + rawScore), scoreTag);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	// LOADTOP Scores jSON Parsing
	public static com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer getLeaderboardscorefronjson(
			String response) {

		// Parses a top-scores response. The leaderboard scores are built only when reqQuery.status
		// equals "success" in any letter case; any other status returns null.
		LeaderboardScoreBuffer scoreBuffer = null;

		try {
			JSONObject jsonObj = new JSONObject(response);

			JSONObject jsonObj_requestquery = jsonObj
					.getJSONObject(TAG_REQQUERY);

			String status = jsonObj_requestquery
					.getString(TAG_STATUS);

			if (status != null && status.equalsIgnoreCase("success")) {
				JSONObject jsonObj_leaderboards = jsonObj
						.getJSONObject(TAG_LEADERBOARD);

				scoreBuffer = getScorebufferfromJsonObject(jsonObj_leaderboards,
						response);

			} else {

				scoreBuffer = null;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return scoreBuffer;

	}

	/**
	 * Resolves each score's player through pList, which the first step fills from the response's
	 * top-level players array.
	 */
	private static LeaderboardScoreBuffer getScorebufferfromJsonObject(
			JSONObject jsonObj_leadeboard_obj, String reponse) {
		LeaderboardScoreBuffer scorebuffer = null;

		try {

			// Fills pList with the players of the response.
			getPlayerbufferfromjson(reponse);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// With no players in the response there is nothing to attach, so null is returned. The
			// finally block still runs on these early returns.
			if (pList == null || pList.size() == 0) {
				return null;
			}

			JSONObject jobj_leaderdata = jsonObj_leadeboard_obj
					.getJSONObject(TAG_LEADERBOARD_LEADERDATA_OBJ);

			if (jobj_leaderdata == null) {
				return null;
			}


			// leaderdata needs id, coll, timespan and a data array. Only id and data are used, but
			// a missing coll or timespan still makes the result null.
			String str_leaderId = jobj_leaderdata
					.getString(TAG_LEADERBOARD_LEADERDATA_ID);
			

			jobj_leaderdata
					.getString(VPraserUtils.TAG_LEADERBOARD_LEADERDATA_COLL);
			

			jobj_leaderdata
					.getString(VPraserUtils.TAG_LEADERBOARD_LEADERDATA_TIMESPAN);
			

			JSONArray data_array_obj = jobj_leaderdata
					.getJSONArray(TAG_LEADERBOARD_LEADERDATA_DATA_OBJ);

			ArrayList<LeaderboardScore> leaderscore = new ArrayList<LeaderboardScore>();

			for (int ii = 0; ii < data_array_obj.length(); ii++) {
				JSONObject data_obj = data_array_obj.getJSONObject(ii);

				// playerid, rank, score and scorets are required in every entry and passed on as
				// strings.
				String str_playerid = data_obj
						.getString(TAG_LEADERBOARD_LEADERDATA_DATA_PLAYERID);

				

				String str_playerrank = data_obj
						.getString(TAG_LEADERBOARD_LEADERDATA_DATA_RANK);

				String str_score = data_obj
						.getString(TAG_LEADERBOARD_LEADERDATA_DATA_SCORE);

				String str_scoretimestamp = data_obj
						.getString(TAG_LEADERBOARD_LEADERDATA_DATA_TIMESTAMP);

				Player player = null;

				// Scans every entry. If the id repeats the last match wins, and if the id is not
				// among the players the score is still added with a null player.
				Iterator<Map.Entry<String, Player>> it = pList.entrySet().iterator();
				while (it.hasNext()) {
					@SuppressWarnings("rawtypes")
					Map.Entry pair = (Map.Entry) it.next();
					if (pair.getKey().equals(str_playerid)) {
						player = pList.get(pair.getKey());
					}
				}

				LeaderboardScoreEntity en = new LeaderboardScoreEntity(
						str_playerid, str_playerrank, str_score,
						str_scoretimestamp, player, str_leaderId, "");
				leaderscore.add(en);

			}

			scorebuffer = new LeaderboardScoreBuffer(leaderscore);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The map is emptied on every exit, so players loaded for this score list never leak
			// into a later lookup.
			pList.clear();
		}

		return scorebuffer;

	}

	/**
	 * Clears pList, then fills it and a PlayerBuffer from the top-level "players" array. A
	 * response without that key returns null and leaves pList empty. A later duplicate id replaces
	 * the earlier map entry, but both stay in the list.
	 */
	public static PlayerBuffer getPlayerbufferfromjson(String response) {
		PlayerBuffer playerBuffer = null;

		pList.clear();

		try {

			JSONObject player_obj = new JSONObject(response);

			if (player_obj.has("players")) {
				JSONArray player_data_obj = player_obj
						.getJSONArray(TAG_PLAYERS_OBJ);

				try {

					ArrayList<Player> playerslist = new ArrayList<Player>();

					for (int i = 0; i < player_data_obj.length(); i++) {
						JSONObject player_data = player_data_obj
								.getJSONObject(i);

						// A player that fails to parse comes back null, and reading its id then
						// throws into the inner catch. The buffer stays null, and pList keeps the
						// players added before that entry.
						Player p = VPraserUtils.getPlayerFromjson(player_data);
						playerslist.add(p);
						pList.put(p.getPlayerId(), p);

					}

					playerBuffer = new PlayerBuffer(playerslist);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				playerBuffer = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return playerBuffer;
	}

	/**
	 * Writes every recognised block of a response to the database. Each block re-parses the
	 * response in its own try, so a failure in one still lets the others run. The game block runs
	 * before the leaderboard block, and getbufferfromJsonObject depends on that order.
	 */
	private static void commonFunToStoreAllData(String response) {

		try {
			JSONObject jsonrequest = new JSONObject(response);

			if (jsonrequest.has(TAG_GAME_OBJ)) {
				JSONObject jsonObj_game = jsonrequest
						.getJSONObject(TAG_GAME_OBJ);
				// getGamebuffer can return null, and a null buffer is then handed to
				// insertGameDetails as is.
				GameBuffer gbuffer = getGamebuffer(jsonObj_game);
				VGameUtils.getSqliteInstance().insertGameDetails(gbuffer);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			JSONObject jsonrequest = new JSONObject(response);

			if (jsonrequest != null && jsonrequest.has(TAG_PROFILE_OBJ)) {

				JSONObject jsonObj_player_obj = jsonrequest
						.getJSONObject(TAG_PROFILE_OBJ);

				// The profile is stored as a one-player buffer built by getcurrentPlayerbuffer.
				PlayerBuffer pbffer = getcurrentPlayerbuffer(jsonObj_player_obj);
				VGameUtils.getSqliteInstance().insertPlayerDetails(pbffer);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			JSONObject jsonrequest = new JSONObject(response);

			if (jsonrequest != null && jsonrequest.has(TAG_PROFILE_OBJ)) {

				JSONObject jsonObj_player_obj = jsonrequest
						.getJSONObject(TAG_PROFILE_OBJ);

				// The profile id is required here; without it the friends list is not stored.
				// Friends are kept as the raw JSON array text, when the id is non-empty; an empty
				// array replaces the stored one, so a removed last friend is not kept.
				String playerid = jsonObj_player_obj.getString(TAG_PROFILEID);

				if (jsonObj_player_obj != null
						&& jsonObj_player_obj.has("friends")) {
					JSONArray frnds_arr = jsonObj_player_obj
							.getJSONArray("friends");

					if (!playerid.equalsIgnoreCase("") && frnds_arr != null)
						VGameUtils.getSqliteInstance().inserFriends(playerid,
								frnds_arr.toString());
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			JSONObject jsonObj = new JSONObject(response);

			// This runs even without an achievements block. getAchbufferfromjson then returns
			// null, and that null is what insertAllAchievements receives.
			AchievementBuffer achBffer = getAchbufferfromjson(jsonObj);

			VGameUtils.getSqliteInstance().insertAllAchievements(achBffer);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			JSONObject jsonObj = new JSONObject(response);

			// getbufferfromJsonObject also sets leaderVer, which parseInitialResponse reads
			// afterwards.
			if (jsonObj.has(TAG_LEADERBOARD)) {
				JSONObject jsonObj_leadeboard_obj = jsonObj
						.getJSONObject(VPraserUtils.TAG_LEADERBOARD);
				
				LeaderboardBuffer leaderBuffer = getbufferfromJsonObject(jsonObj_leadeboard_obj);

				VGameUtils.getSqliteInstance().insertAllLeaderboards(leaderBuffer);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// social Platforms json parsing
		try {

			JSONObject response_obj = new JSONObject(response);

			// The old list is cleared only once a non-empty social array arrives, so an empty or
			// absent array keeps the platforms from an earlier response.
			if (response_obj != null && response_obj.has("platform")) {

				JSONObject platformObj = response_obj.getJSONObject("platform");

				if (platformObj != null && platformObj.has("social")) {

					JSONArray socialObj = platformObj.getJSONArray("social");

					if (socialObj != null && socialObj.length() > 0) {

						socialPatforms.clear();

						for (int i = 0; i < socialObj.length(); i++) {

							JSONObject obj = socialObj.getJSONObject(i);

							SocialPlatforms ss = new SocialPlatforms();

							// Absent fields become "" instead of failing the entry, so one sparse
							// platform object does not stop the loop.
							ss.name = obj.optString("name", "");
							ss.url = obj.optString("url", "");
							ss.icon = obj.optString("icon", "");
							ss.game_request_text = obj.optString(
									"game_request_text", "");
							ss.invite_text = obj.optString("invite_text", "");
							ss.login_text = obj.optString("login_text", "");
							ss.color = obj.optString("color", "");

							socialPatforms.add(ss);

						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** This method is to create the submit scores Request JSONOBJECT object */

	public static JSONObject createsubmitscoreRequestQuery(
			LeaderboardScoreBuffer scoreList) {

		// Builds {"submitscore":[{score, scoretag, leaderboardid, ts}, ...]} with one element per
		// buffered score. The score sent is the display score, not the raw one. An empty buffer
		// gives an empty array.
		JSONObject jsonObj_score_req = null;

		jsonObj_score_req = new JSONObject();

		// The iterator is taken outside the try, so a null buffer throws to the caller instead of
		// being caught.
		Iterator<LeaderboardScore> iterator = scoreList.iterator();

		try {

			JSONArray jsonArray_scores = new JSONArray();

			while (iterator.hasNext()) {

				LeaderboardScore sc = iterator.next();

				JSONObject jsonobject_scores = new JSONObject();
				jsonobject_scores.put(
						"score",
						sc.getDisplayScore());
				jsonobject_scores.put(
						"scoretag",
						sc.getScoreTag());
				jsonobject_scores.put(
						"leaderboardid",
						sc.getLeaderboardId());
				jsonobject_scores.put(
						"ts",
						sc.getTimestampMillis());

				jsonArray_scores.put(jsonobject_scores);

			}

			jsonObj_score_req.put(
					"submitscore",
					jsonArray_scores);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return jsonObj_score_req;
	}

	/** This method is to create the Load Snapshot Request JSONOBJECT object */

	public static JSONObject createSnapshotsRequestQuery(String action,
			Snapshot snapshot, String conflictId) {
		// Always sets "action". The "snapshotmetadata" object is added only when a snapshot is
		// passed, so a null snapshot yields {"action": action} alone. A failure part way leaves
		// the keys written so far.
		JSONObject jsonObj_snapshot_req = null;

		jsonObj_snapshot_req = new JSONObject();
		try {

			jsonObj_snapshot_req.put("action", action);

			if (snapshot != null) {
				SnapshotMetadata meta = snapshot.getMetadata();
				SnapshotContents content = snapshot.getSnapshotContents();

				JSONObject jobj = new JSONObject();

				// The content's readFully result below is sent as text, together with these
				// metadata fields and the conflict id under the key "conflitid".
				jobj.put("snapshotId", meta.getSnapshotId());
				jobj.put("uniquename", meta.getUniqueName());
				jobj.put("lastmodifiedts", meta.getLastModifiedTimestamp());
				jobj.put("playedtime", meta.getPlayedTime());
				String url = meta.getCoverImageUrl();
				// This is a blocking network read of the cover image, so call this method off the
				// main thread. The image goes as Base64 of its JPEG, as a profile picture does; a
				// null bitmap leaves "coverimg" out.
				Bitmap b = getBitmapFromURL(url);
				if (b != null) {
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					// JPEG at quality 90, then Base64 without line breaks, so the value fits on
					// one JSON string line.
					b.compress(Bitmap.CompressFormat.JPEG, 90, bao);
					jobj.put("coverimg", Base64.encodeToString(bao.toByteArray(), Base64.NO_WRAP));
				}
				jobj.put("desc", meta.getDescription());
				jobj.put("progressval", meta.getProgressValue());
				jobj.put("conflitid", conflictId);
				// As text, the form getSnapshotContentEntity reads back.
				jobj.put("snapshotcontent", new String(content.readFully(), "UTF-8"));

				jsonObj_snapshot_req.put("snapshotmetadata", jobj);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return jsonObj_snapshot_req;

	}

	/**
	 * Downloads and decodes an image over HTTP. An IOException gives null, and decodeStream also
	 * returns null when the bytes are not a decodable image.
	 */
	private static Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sorts achievements into unlock, reveal and increment arrays by their state and type values,
	 * and adds only the non-empty arrays. An empty buffer gives {}, and an exception outside the
	 * per-item handling gives null.
	 */
	public static JSONObject createRequestjson(AchievementBuffer achievementBuffer) {

		JSONObject jsonObj_achievement_req = null;

		try {
			

			Iterator<Achievement> itr = achievementBuffer.iterator();

			jsonObj_achievement_req = new JSONObject();

			JSONArray jsonArray_unlock = new JSONArray();
			JSONArray jsonArray_reveal = new JSONArray();
			JSONArray jsonArray_increment = new JSONArray();

			while (itr.hasNext()) {

				Achievement achiev = itr.next();

				try {
					// The tests run in order. State 1 with type 1 goes to increment, state 0 with
					// type 0 to unlock, and any other state 1 to reveal. Every other combination,
					// such as state 0 with type 1, is left out.
					if (achiev.getState() == 1 && achiev.getType() == 1) {

						try {
							JSONObject jobj_increment = new JSONObject();
							jobj_increment.put("achid", achiev.getAchievementId());
							jobj_increment.put(
									"stepval", achiev.getCurrentSteps());
							// Each timestamp is the send time as a decimal string, not a time
							// stored on the achievement.
							jobj_increment.put("ts", ""
									+ System.currentTimeMillis());

							jsonArray_increment.put(jobj_increment);

						} catch (Exception e) {

							e.printStackTrace();
						}

					} else if (achiev.getState() == 0 && achiev.getType() == 0) {

						try {
							JSONObject jobj_unlock = new JSONObject();
							jobj_unlock.put("achid", achiev.getAchievementId());
							jobj_unlock.put("ts", ""
									+ System.currentTimeMillis());

							jsonArray_unlock.put(jobj_unlock);

						} catch (Exception e) {

							e.printStackTrace();
						}

					} else if (achiev.getState() == 1) {

						try {
							JSONObject jobj_reveal = new JSONObject();

							jobj_reveal.put("achid", achiev.getAchievementId());
							jobj_reveal.put("ts", ""
									+ System.currentTimeMillis());

							jsonArray_reveal.put(jobj_reveal);
						} catch (Exception e) {

							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (jsonArray_unlock != null && jsonArray_unlock.length() > 0)
				jsonObj_achievement_req.put("unlock", jsonArray_unlock);

			if (jsonArray_reveal != null && jsonArray_reveal.length() > 0)
				jsonObj_achievement_req.put("reveal", jsonArray_reveal);

			if (jsonArray_increment != null && jsonArray_increment.length() > 0)
				jsonObj_achievement_req.put("increment", jsonArray_increment);

			return jsonObj_achievement_req;

		} catch (Exception e) {
			e.printStackTrace();

		}

		return null;
	}

	/**
	 * Requires an "invitations" array; without it the result is null, while an empty array gives
	 * an empty buffer. An invitation that fails to parse is added as null.
	 */
	public static InvitationBuffer getInvitationsfromresponse(String response) {

		InvitationBuffer inBuffer = null;

		ArrayList<Invitation> invList = new ArrayList<Invitation>();

		try {
			JSONObject jobj_invitations = new JSONObject(response);

			JSONArray inv_obj = jobj_invitations.getJSONArray(TAG_INV_OBJ);
			if (inv_obj != null && inv_obj.length() > 0) {
				for (int i = 0; i < inv_obj.length(); i++) {
					invList.add((Invitation) getInvitation(
							inv_obj.getJSONObject(i), null));
				}
			}

			inBuffer = new InvitationBuffer(invList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return inBuffer;
	}

	/**
	 * When description is non-null, it is parsed as JSON and replaces jobj_inv entirely. The game
	 * and participant objects are required; the other fields fall back to "", 0 or -1. The JSON
	 * used is also stored on the entity as text.
	 */
	public static InvitationEntity getInvitation(JSONObject jobj_inv,
			String description) {
		InvitationEntity invitation = null;
		try {
			if (description != null) {
				jobj_inv = new JSONObject(description);
			}

			String invitationId = jobj_inv.optString(TAG_INV_ID, "");
			long timestamp = jobj_inv.optLong(TAG_INV_CREATION_TS, 0);
			int invitationType = jobj_inv.optInt(TAG_INV_TYPE, -1);
			int availAutomatches = jobj_inv.optInt(TAG_INV_AVAIL_AUTO_SLOTS,
					-1);
			int variant = jobj_inv.optInt(TAG_INV_VARIANT, -1);
			// getGameEntity overwrites the static gameid and gamesVer with this invitation's game.
			GameEntity game = getGameEntity(jobj_inv
					.getJSONObject(TAG_INV_GAME_OBJ));
			ParticipantEntity participant = getParticipantFrom(jobj_inv
					.getJSONObject(TAG_INV_PARTICIPANT_OBJ));

			invitation = new InvitationEntity(1, game, invitationId, timestamp,
					invitationType, participant, null, variant,
					availAutomatches, jobj_inv.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return invitation;
	}

	/**
	 * Reads the match at tbm.turnbmatch and records its version in the database. The database step
	 * has its own try, so a storage failure still returns the parsed match.
	 */
	public static TurnBasedMatch getTurnBasedDetailsfromjson(String response) {
		TurnBasedMatchEntity tnb = null;
		try {
			JSONObject jobj = new JSONObject(response);

			JSONObject jobj_turnmatch = jobj.getJSONObject(TAG_TNB_OBJ)
					.getJSONObject("turnbmatch");

			tnb = getTurnbasedMatch(jobj_turnmatch);
			try {
				ArrayList<TurnBasedMatch> match = new ArrayList<TurnBasedMatch>();
				match.add(tnb);
				TurnBasedMatchBuffer buff = new TurnBasedMatchBuffer(match);
				VGameUtils.getSqliteInstance().insertMatchVersions(buff);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return tnb;
	}

	/**
	 * Builds a turn-based match. Numbers are read as text and then parsed, so 3 and "3" both work,
	 * since optString turns numbers into strings. For example, "status": 2 gives 2, while
	 * "status": "x" keeps -1. The game object and the participants array are required.
	 */
	public static TurnBasedMatchEntity getTurnbasedMatch(JSONObject jobj_tnb) {
		TurnBasedMatchEntity tnb = null;

		try {

			JSONObject game_obj = jobj_tnb.getJSONObject(TAG_TNB_GAME);

			GameEntity game = getGameEntity(game_obj);

			String matchid = jobj_tnb.optString(TAG_TNB_MATCHID, "");

			String creatorid = jobj_tnb.optString(TAG_TNB_CREATORID, "");

			long creationts = 0;
			try {
				creationts = Long.parseLong(jobj_tnb.optString(
						TAG_TNB_CREATION_TS, "0"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			int status = -1;
			try {
				status = Integer
						.parseInt(jobj_tnb.optString(TAG_TNB_STATUS, "-1"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			int turnstatus = -1;
			try {
				turnstatus = Integer.parseInt(jobj_tnb.optString(
						TAG_TNB_TURN_STATUS, "-1"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			String desc = jobj_tnb.optString(TAG_TNB_DESC, "");

			int variant = -1;
			try {
				variant = Integer.parseInt(jobj_tnb.optString(TAG_TNB_VARIANT,
						"-1"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			String lastupdaterid = jobj_tnb.optString(TAG_TNB_LAST_UPDATERID,
					"");

			long lastupdatedts = 0;
			try {
				lastupdatedts = Long.parseLong(jobj_tnb.optString(
						TAG_TNB_LAST_UPDATED_TS, "0"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			String pendingparticipantid = jobj_tnb.optString(
					TAG_TNB_PEND_PART_ID, "");

			String currmatchdata = jobj_tnb.optString(TAG_TNB_CURR_MCH_DATA, "");

			int version = -1;
			// The same version value is passed in two constructor positions below.
			try {version = Integer.parseInt(jobj_tnb.optString(TAG_TNB_VER, "-1"));
			
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Boolean.parseBoolean(jobj_tnb.optString(
						TAG_TNB_CAN_REMCH, "false"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			String rematchid = jobj_tnb.optString(TAG_TNB_REMCHID, "");

			String prevmatchdata = jobj_tnb.optString(TAG_TNB_PREV_MCH_DATA, "");

			int matchnumber = -1;
			try {
				matchnumber = Integer.parseInt(jobj_tnb.optString(
						TAG_TNB_MATCH_NO, "-1"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			int minautomatchplayers = 0;
			try {
				minautomatchplayers = Integer.parseInt(jobj_tnb.optString(
						TAG_TNB_MIN_AUTO_PLAYERS, "0"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			int maxautomatchplayers = 0;
			try {
				maxautomatchplayers = Integer.parseInt(jobj_tnb.optString(
						TAG_TNB_MAX_AUTO_PLAYERS, "0"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The literal key matches TAG_TNB_EXCLUSIVE_BIT_MASK.
			int exclusive_bit_mask = 0;
			try {
				exclusive_bit_mask = Integer.parseInt(jobj_tnb.optString(
						"exclusivebitmask", "0"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			int avilautomatchslots = 0;
			try {
				avilautomatchslots = Integer.parseInt(jobj_tnb.optString(
						TAG_TNB_AVIL_AUTO_SLOTS, "0"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			boolean islocalmodified = false;
			try {
				islocalmodified = Boolean.parseBoolean(jobj_tnb.optString(
						TAG_TNB_IS_LOCAL_MODIFY, "false"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			String descparticipantid = jobj_tnb.optString(
					TAG_TNB_DESC_PARTICIPANTID, "");

			ArrayList<ParticipantEntity> participantsList = new ArrayList<ParticipantEntity>();

			// This is to get the participants object in the json response
			JSONArray jsonArray_participants = jobj_tnb
					.getJSONArray(TAG_TNB_PARTICIPANTS);

			if (jsonArray_participants != null) {
				if (jsonArray_participants.length() > 0) {

					// looping each and every participants object
					for (int k = 0; k < jsonArray_participants.length(); k++) {
						JSONObject jsonObj_participant = jsonArray_participants
								.getJSONObject(k);

						// creating the local participant object
						participantsList.add(getParticipantFrom(jsonObj_participant));
					}
					// Participant loop end
				}
			}

			// The four automatch values go into a Bundle. The first three use the room key names,
			// and the slot count uses "avail_automatch_slots".
			Bundle automatchcriteria = new Bundle();
			automatchcriteria.putInt(
					TAG_MIN_AUTOMATCH_PLAYERS,
					minautomatchplayers);
			automatchcriteria.putInt(
					TAG_MAX_AUTOMATCH_PLAYERS,
					maxautomatchplayers);
			automatchcriteria.putInt(
					TAG_EXCLUSIVE_BIT_MASK,
					exclusive_bit_mask);
			automatchcriteria.putInt("avail_automatch_slots",
					avilautomatchslots);
			// Match data arrives as URL-safe Base64. prevmatchdata is decoded outside any inner
			// try, so bad data there makes the whole match null, while bad currmatchdata only
			// leaves the current data null.
			byte[] prev_matchdata = null;
			if (prevmatchdata != null
					&& !prevmatchdata.equalsIgnoreCase(""))
				prev_matchdata =  Base64.decode(prevmatchdata, Base64.URL_SAFE);

			byte[] curr_matchdata = null;
			if (currmatchdata != null
					&& !currmatchdata.equalsIgnoreCase("")) {
				try {
					curr_matchdata = Base64.decode(currmatchdata,
							Base64.URL_SAFE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			tnb = new TurnBasedMatchEntity(version, game, matchid, creatorid,
					creationts, lastupdaterid, lastupdatedts,
					pendingparticipantid, status, variant, version,
					curr_matchdata, participantsList, rematchid,
					prev_matchdata, matchnumber, automatchcriteria,
					turnstatus, islocalmodified, desc, descparticipantid,
					jobj_tnb.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return tnb;

	}

	/**
	 * Reads the optional myturnmatches, theirturnmatches and completedmatches arrays under "tbm",
	 * plus a top-level invitations array. Each non-empty match group is stored via
	 * insertMatchVersions. The tbm object itself is required.
	 */
	public static LoadMatchesResponse getMatchesResponsefromjson(String response) {
		try {

			JSONObject jobj = new JSONObject(response);

			LoadMatchesResponse matchesResponse = null;
			InvitationBuffer inBuffer = null;
			TurnBasedMatchBuffer theirturnsbuff = null;
			TurnBasedMatchBuffer myturnsbuff = null;
			TurnBasedMatchBuffer completematchsbuff = null;

			if (jobj != null) {

				JSONObject jobj_match = jobj.getJSONObject(TAG_TNB_OBJ);

				ArrayList<TurnBasedMatch> myturns = new ArrayList<TurnBasedMatch>();
				ArrayList<TurnBasedMatch> thierturns = new ArrayList<TurnBasedMatch>();
				ArrayList<TurnBasedMatch> completedmatches = new ArrayList<TurnBasedMatch>();
				ArrayList<Invitation> invitations = new ArrayList<Invitation>();

				if (jobj_match != null) {

					// my turn matches

					if (jobj_match.has("myturnmatches")) {
						JSONArray myturns_obj = jobj_match
								.getJSONArray("myturnmatches");
						if (myturns_obj != null) {

							if (myturns_obj.length() > 0) {
								for (int k = 0; k < myturns_obj.length(); k++) {
									myturns.add(getTurnbasedMatch(myturns_obj
											.getJSONObject(k)));
								}
							}
						}
					}

					// their turn matches

					if (jobj_match.has("theirturnmatches")) {
						JSONArray thierturns_obj = jobj_match
								.getJSONArray("theirturnmatches");
						if (thierturns_obj != null) {

							if (thierturns_obj.length() > 0) {

								for (int k = 0; k < thierturns_obj.length(); k++) {
									thierturns.add(getTurnbasedMatch(thierturns_obj
											.getJSONObject(k)));
								}

							}

						}
					}

					// completed matches
					if (jobj_match.has("completedmatches")) {
						JSONArray completematch_obj = jobj_match
								.getJSONArray("completedmatches");

						if (completematch_obj != null) {

							if (completematch_obj.length() > 0) {

								for (int k = 0; k < completematch_obj.length(); k++) {
									completedmatches
											.add(getTurnbasedMatch(completematch_obj
													.getJSONObject(k)));
								}

							}

						}
					}

				}
				if (jobj.has(TAG_INV_OBJ)) {
					JSONArray inv_obj = jobj.getJSONArray(TAG_INV_OBJ);

					if (inv_obj != null) {
						if (inv_obj.length() > 0) {
							for (int i = 0; i < inv_obj.length(); i++) {
								invitations
										.add((Invitation) getInvitation(
												inv_obj.getJSONObject(i), null));
							}

						}
					}

				}

				if (invitations != null && invitations.size() > 0)
					inBuffer = new InvitationBuffer(invitations);
				if (myturns != null && myturns.size() > 0) {
					myturnsbuff = new TurnBasedMatchBuffer(myturns);

					try {

						VGameUtils.getSqliteInstance().insertMatchVersions(
								myturnsbuff);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if (thierturns != null && thierturns.size() > 0) {
					theirturnsbuff = new TurnBasedMatchBuffer(thierturns);
					try {
						VGameUtils.getSqliteInstance().insertMatchVersions(
								theirturnsbuff);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (completedmatches != null && completedmatches.size() > 0) {

					completematchsbuff = new TurnBasedMatchBuffer(
							completedmatches);

					try {

						VGameUtils.getSqliteInstance().insertMatchVersions(
								completematchsbuff);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// When all four groups are empty the result is null rather than an empty
				// LoadMatchesResponse; groups that are empty stay null inside a non-null response.
				if ((inBuffer != null && inBuffer.getCount() > 0)
						|| (myturnsbuff != null && myturnsbuff.getCount() > 0)
						|| (theirturnsbuff != null && theirturnsbuff.getCount() > 0)
						|| (completematchsbuff != null && completematchsbuff
								.getCount() > 0)) {
					matchesResponse = new LoadMatchesResponse(inBuffer, myturnsbuff,
							theirturnsbuff, completematchsbuff);
				}
			}

			return matchesResponse;

		} catch (Exception e) {

			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the match id at tbm.turnbmatch.matchid, or "" when any part of that path is missing
	 * or the response is not JSON.
	 */
	public static String getMatchId(String response) {
		String matchId =  "";
		try {
			JSONObject jobj = new JSONObject(response);

			if (jobj != null && jobj.has(TAG_TNB_OBJ)) {

				JSONObject jobj_tnb = jobj.getJSONObject(TAG_TNB_OBJ);

				if (jobj_tnb != null && jobj_tnb.has("turnbmatch")) {
					JSONObject jobj_tnb_match = jobj_tnb
							.getJSONObject("turnbmatch");
					matchId = jobj_tnb_match.optString(TAG_TNB_MATCHID, "");
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return matchId;
	}

	/**
	 * Requires snapshots.data, and each entry needs a snapshotmetadata object. A missing key drops
	 * the whole buffer to null, while metadata that fails inside getSnapshotMetadataEntity enters
	 * the list as null.
	 */
	public static SnapshotMetadataBuffer loadSnapshotBufferfromjson(
			String response) {

		SnapshotMetadataBuffer sBuffer = null;

		ArrayList<SnapshotMetadata> snapshotList = new ArrayList<SnapshotMetadata>();

		try {

			JSONObject json = new JSONObject(response);
			JSONObject snap_jobj = json.getJSONObject(TAG_SNAP_OBJ);

			JSONArray snap_data_array = snap_jobj.getJSONArray(TAG_SNAP_DATA_OBJ);

			if (snap_data_array != null && snap_data_array.length() > 0) {

				for (int i = 0; i < snap_data_array.length(); i++) {
					JSONObject snap_data_obj = snap_data_array.getJSONObject(i);

					JSONObject metadata_obj = snap_data_obj.getJSONObject(TAG_SNAP_METADATA_OBJ);

					snapshotList.add(getSnapshotMetadataEntity(metadata_obj));

				}

			}

			sBuffer = new SnapshotMetadataBuffer(snapshotList);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sBuffer;

	}

	public static SnapshotMetadataEntity getSnapshotMetadataEntity(
			JSONObject metadata_obj) {
		SnapshotMetadataEntity snapShotEntiity = null;
		try {
			String snapId = metadata_obj.optString(TAG_SNAP_ID, "");
			String coverImg = metadata_obj.optString(TAG_SNAP_COVER_IMG, "");
			// The numeric fields are text-parsed without inner tries. A non-numeric value such as
			// "abc" makes the whole entity null, while an absent key uses "0".
			float aspectratio = Float.parseFloat(metadata_obj.optString(TAG_SNAP_ASPECT_RATIO, "0"));
			String uniquename = metadata_obj.optString(TAG_SNAP_UNIQUE_NAME, "");

			String title = metadata_obj.optString(TAG_SNAP_TITLE, "");
			String desc = metadata_obj.optString(TAG_SNAP_DESC, "");
			long playedTime = Long.parseLong(metadata_obj.optString(TAG_SNAP_PLAYED_TIME, "0"));

			long lastModifiedTime = Long.parseLong(metadata_obj.optString(TAG_SNAP_MODIFIED_TS, "0"));
			long progressVal = Long.parseLong(metadata_obj.optString(TAG_SNAP_PROGRESS_VAL, "0"));
			// parseBoolean is true only for "true" in any letter case, so the "0" default and any
			// other text give false.
			boolean changePending = Boolean.parseBoolean(metadata_obj.optString(TAG_SNAP_CHANGE_PENDING, "0"));
			metadata_obj.optString(TAG_SNAP_DEVICE_NAME, "");

			// The game and player objects are required. getGameEntity also overwrites the static
			// gameid and gamesVer here.
			JSONObject game = metadata_obj.getJSONObject(TAG_SNAP_GAME_OBJ);
			JSONObject player = metadata_obj.getJSONObject(TAG_SNAP_PLAYER_OBJ);

			Game gameEntitiy = getGameEntity(game);
			Player playerEntitiy = getPlayerFromjson(player);

			snapShotEntiity = new SnapshotMetadataEntity(gameEntitiy,
					playerEntitiy, snapId, coverImg, aspectratio, uniquename,
					title, desc, lastModifiedTime, playedTime, changePending,
					progressVal);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return snapShotEntiity;

	}

	public static SnapshotContentsEntity getSnapshotContentEntity(
			JSONObject content_obj) {
		SnapshotContentsEntity snapShotEntiity = null;
		try {

			// The content string's UTF-8 bytes become the snapshot data. An absent key gives a
			// zero-length array.
			String contentStr = content_obj.optString(TAG_SNAP_CONTENT, "");

			byte[] bytes = contentStr.getBytes("UTF-8");

			snapShotEntiity = new SnapshotContentsEntity(bytes);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return snapShotEntiity;

	}

	/**
	 * Each entry needs both a snapshotmetadata and a snapshotcontent object. Every pass overwrites
	 * snapshot, so only the last entry is returned, and an empty data array returns null.
	 */
	public static Snapshot loadSnapshotfromjson(String response) {
		Snapshot snapshot = null;

		ArrayList<SnapshotMetadata> snapshotMList = new ArrayList<SnapshotMetadata>();
		ArrayList<SnapshotContents> snapshotCList = new ArrayList<SnapshotContents>();
		try {

			JSONObject json = new JSONObject(response);
			JSONObject snap_jobj = json.getJSONObject(TAG_SNAP_OBJ);

			JSONArray snap_data_array = snap_jobj.getJSONArray(TAG_SNAP_DATA_OBJ);

			if (snap_data_array != null && snap_data_array.length() > 0) {

				for (int i = 0; i < snap_data_array.length(); i++) {
					JSONObject snap_data_obj = snap_data_array.getJSONObject(i);

					JSONObject metadata_obj = snap_data_obj
							.getJSONObject(TAG_SNAP_METADATA_OBJ);

					JSONObject content_obj = snap_data_obj
							.getJSONObject(TAG_SNAP_CONTENT_OBJ);
					SnapshotMetadata metadata = getSnapshotMetadataEntity(metadata_obj);
					SnapshotContents contents = getSnapshotContentEntity(content_obj);

					snapshot = new SnapshotEntity(metadata, contents);

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return snapshot;
	}

	/**
	 * Null or "" input gives an empty ProfileDetails, while any parse failure gives null. Inside a
	 * profile the recentlyplayedgames, recentXP and friends arrays are all required, so lacking
	 * any one yields null.
	 */
	public static ProfileDetails parseProfileDetails(String response) {
		ProfileDetails details = null;
		try {
			details = new ProfileDetails();

			PlayerBuffer buf;
			if (response != null && !response.equalsIgnoreCase("")) {
				JSONObject jobjProfile = new JSONObject(response);

				if (jobjProfile != null && jobjProfile.has(TAG_PROFILE_OBJ)) {

					JSONObject jobjProfileDetails = jobjProfile
							.getJSONObject(TAG_PROFILE_OBJ);

					// current player
					buf = getcurrentPlayerbuffer(jobjProfileDetails);

					// The buffer holds one player, so the loop leaves exactly that player.
					Iterator<Player> itr = buf.iterator();
					while (itr.hasNext()) {
						details.currentPlayerData = itr.next();
					}

					JSONArray games_obj = jobjProfileDetails
							.getJSONArray("recentlyplayedgames");

					ArrayList<Game> gamelist = new ArrayList<Game>();

					if (games_obj != null) {
						if (games_obj.length() > 0) {

							for (int i = 0; i < games_obj.length(); i++) {

								gamelist.add(getGameEntity(games_obj
										.getJSONObject(i)));

							}
						}
					}

					if (gamelist != null && gamelist.size() > 0) {
						details.recentlyPlayedGames = new GameBuffer(gamelist);
					}

					// parsing the xp
					JSONArray xp_obj = jobjProfileDetails
							.getJSONArray("recentXP");
					ArrayList<Achievement> xplist = new ArrayList<Achievement>();
					if (xp_obj != null) {
						if (xp_obj.length() > 0) {
							for (int i = 0; i < xp_obj.length(); i++) {
								JSONObject achievements_obj_data_obj = xp_obj
										.getJSONObject(i);

								// XP entries go through the achievement parser with version 0, so
								// each needs every achievement key. An entry that fails is
								// skipped, not added as null.
								AchievementEntity a = getAchievementEntity(
										achievements_obj_data_obj,
										details.currentPlayerData, 0);
								if (a != null) {
									xplist.add(a);
								}

							}
						}
					}
					if (xplist != null && xplist.size() > 0) {
						details.xpdetails = new AchievementBuffer(xplist);
					}

					// Refills pList from the top-level players array so the friend ids below can
					// be resolved. The map is not cleared afterwards.
					getPlayerbufferfromjson(response);
					// get friends
					JSONArray friends_obj = jobjProfileDetails
							.getJSONArray("friends");
					ArrayList<Player> frndslist = new ArrayList<Player>();
					if (friends_obj != null) {
						if (friends_obj.length() > 0) {
							for (int i = 0; i < friends_obj.length(); i++) {
								// A friend id missing from the players array gives null, and that
								// null is kept in the list.
								frndslist.add(pList.get(friends_obj
										.getString(i)));
							}
						}
					}
					details.friendsBuffer = new PlayerBuffer(frndslist);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			details = null;

		}
		return details;
	}

	/**
	 * Resolves the playergroups.recentlyplayed id list against pList. Without "playergroups" the
	 * result is null. A missing list or an empty pList gives an empty buffer.
	 */
	public static PlayerBuffer parseRecentPlayedPlayers(String response) {
		try {
			JSONObject jobj = new JSONObject(response);
			if (jobj != null) {
				// Without a top-level players array, pList is not refilled and keeps whatever an
				// earlier call left in it.
				if (jobj.has("players")) {

					getPlayerbufferfromjson(response);
				}
				if (jobj.has("playergroups")) {
					JSONObject recent = jobj.getJSONObject("playergroups");
					ArrayList<Player> list = new ArrayList<Player>();
					if (recent != null && recent.has("recentlyplayed")) {
						JSONArray jobjIds = recent
								.getJSONArray("recentlyplayed");
						if (jobjIds != null) {
							if (pList.size() > 0) {
								if (jobjIds.length() > 0) {
									for (int i = 0; i < jobjIds.length(); i++) {
										// get returns an Object, so only ids sent as JSON strings
										// match the map's String keys. A numeric id or an unknown
										// one adds null.
										list.add(pList.get(jobjIds.get(i)));
									}
								}
							}
						}
					}
					return new PlayerBuffer(list);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Mirrors parseRecentPlayedPlayers, reading playergroups.recentlyconnected instead, with the
	 * same null, empty and unmatched-id cases.
	 */
	public static PlayerBuffer parseConnectedPlayers(String response) {
		try {
			JSONObject jobj = new JSONObject(response);
			if (jobj != null) {
				if (jobj.has("players")) {

					getPlayerbufferfromjson(response);
				}
				if (jobj.has("playergroups")) {
					JSONObject plgroup = jobj.getJSONObject("playergroups");
					ArrayList<Player> list = new ArrayList<Player>();
					if (plgroup != null && plgroup.has("recentlyconnected")) {
						JSONArray jobjIds = plgroup
								.getJSONArray("recentlyconnected");
						if (jobjIds != null) {
							if (pList.size() > 0) {
								if (jobjIds.length() > 0) {
									for (int i = 0; i < jobjIds.length(); i++) {
										list.add(pList.get(jobjIds.get(i)));
									}
								}
							}
						}
					}
					return new PlayerBuffer(list);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Concatenates connected players, then recently played players, both taken from the same
	 * response. Each helper refills pList on its own. A player in both groups appears twice,
	 * unmatched ids carry over as null entries, and an empty combined list returns null.
	 */
	public static PlayerBuffer parseInvitablePlayers(String response) {

		try {
			ArrayList<Player> list = new ArrayList<>();
			PlayerBuffer connBuffer = parseConnectedPlayers(response);
			if (connBuffer != null) {
				if (connBuffer.getCount() > 0) {
					Iterator<Player> itr = connBuffer.iterator();
					while (itr.hasNext()) {
						list.add(itr.next());
					}

				}

			}
			PlayerBuffer recentBuffer = parseRecentPlayedPlayers(response);

			if (recentBuffer != null) {
				if (recentBuffer.getCount() > 0) {
					Iterator<Player> itr = recentBuffer.iterator();
					while (itr.hasNext()) {
						list.add(itr.next());
					}

				}

			}

			if (list != null && list.size() > 0) {
				return new PlayerBuffer(list);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
