/*
 * Keeps a local SQLite cache of game data (achievements, leaderboards, player, game, version
 * numbers, match versions, friends, snapshots) next to queues of pending work (transactions,
 * achievement steps, leaderboard scores), with every column declared as TEXT. Writers take
 * game-API buffers or string maps, turn each value into a string and store it either with INSERT
 * OR REPLACE or with an update that falls back to an insert. Readers parse the strings back into
 * entity objects and wrap them in buffers. A pending queue is filled by a record method, read by a
 * getpending method and cleared by a deleterecordfromPending method, which matches on the values
 * that were read so that newer rows stay. Most methods are synchronized on the helper and many of
 * them print and swallow exceptions, returning null, an empty result, 0 or false.
 */
package com.google.android.gms.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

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
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchBuffer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchEntity;
import com.google.android.gms.games.snapshot.Snapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The database opens lazily on the first getWritableDatabase or getReadableDatabase call, so
 * onCreate builds the tables on that first call rather than in the constructor.
 */
public class VSqliteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "vgs.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which is empty, so tables on an
	 * existing install would not be altered or added.
	 */
	private static final int DATABASE_VERSION = 1;

	public VSqliteHelper(Context applicationcontext) {
		super(applicationcontext, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		String query;

		// Keyed on achievementId, so insertAllAchievements replaces an achievement's row instead
		// of adding a second one. getAllAchievements reads columns 0 to 11 in exactly this order.
		query = "CREATE TABLE if not exists achievments (achievementId TEXT PRIMARY KEY NOT NULL,"
				+ "achtype TEXT,"
				+ "achName TEXT, "
				+ "achDescription TEXT,"
				+ "unlockimgurl TEXT,"
				+ "revealimgurl TEXT,"
				+ "totalSteps TEXT, "
				+ "playerId TEXT,"
				+ "achState TEXT,"
				+ "currentSteps TEXT,"
				+ "timestamp TEXT, xpValue TEXT)";

		database.execSQL(query);

		// Has no primary key or unique constraint, so database.replace in insertKey can never hit
		// a conflict and always adds a new row. Duplicate pendingIDs can therefore coexist.
		// getAllPendingTransactions reads the columns by position in this order.
		query = "CREATE TABLE if not exists pendingTrans ( pendingID TEXT , "
				+ "requestType TEXT, " + "pendingValue TEXT,date TEXT, "
				+ "timestamp TEXT)";

		database.execSQL(query);

		// The two type columns hold JSON object text built in insertAllLeaderboards. scoreOrder
		// holds a decimal string that readers parse with Integer.parseInt.
		query = "CREATE TABLE if not exists leaderboards ( leaderboardId TEXT PRIMARY KEY NOT NULL, "
				+ "leaderboardCollectionType TEXT, "
				+ "leadetboardTimespanType TEXT,leaderboardName TEXT, "
				+ "leaderboardIcon TEXT, scoreOrder TEXT )";
		database.execSQL(query);

		// Keyed on playerId. insertPlayerDetails always writes "1" into versioncode, and
		// getPlayerDetails parses that column as an int.
		query = "CREATE TABLE if not exists player ( playerId TEXT PRIMARY KEY NOT NULL, versioncode TEXT,"
				+ " playerName TEXT, playerIcon TEXT, hiresimgUrl TEXT, lastplatedts TEXT,"
				+ " bannerimgland TEXT, bannerimgport TEXT , userloginid TEXT)";
		database.execSQL(query);

		// Boolean flags are stored as the text "true" or "false", produced by string
		// concatenation, and read back with Boolean.parseBoolean. Readers use column indices 0 to
		// 17 in this order.
		query = "CREATE TABLE if not exists game ( gameId TEXT PRIMARY KEY NOT NULL, versioncode TEXT,"
				+ " gameName TEXT, primaryCat TEXT, secondaryCat TEXT, desc TEXT,"
				+ " devName TEXT, gameIcon TEXT,hiresUrl TEXT, featuredimgUrl TEXT,"
				+ " achevCount TEXT, leadeboardCount TEXT, isRealtime TEXT, isTurnbased TEXT, "
				+ "isSnapshot TEXT, isgamepadSupport TEXT, themecol TEXT "
				+ ",connectedPlayer TEXT )";
		database.execSQL(query);

		// Holds one row per gameId with three version numbers as text. updateVersions updates this
		// row, and insertversions adds it when it is missing.
		query = "CREATE TABLE if not exists versions ( gameId TEXT PRIMARY KEY NOT NULL, leaderboardsver TEXT,"
				+ " achievementsversion TEXT, gamesversion TEXT)";
		database.execSQL(query);

		// The primary key allows at most one queued row per achievement. recordpendingAchievement
		// relies on this: it overwrites the row or adds steps to it.
		query = "CREATE TABLE if not exists pendingachievements ( achievementId TEXT PRIMARY KEY NOT NULL, "
				+ "stepvalue TEXT, timestamp TEXT , achtype TEXT ,achstate TEXT)";
		database.execSQL(query);

		// No key is declared, so the "Insert or Replace" used on this table never replaces
		// anything. recordpendingLeaderboards instead looks up an existing row by leaderboardId
		// and updates it, and it inserts only when none is found.
		query = "CREATE TABLE if not exists pendingleaderboards ( leaderboardId TEXT NOT NULL , "
				+ "score TEXT , variant TEXT ,date TEXT , timestamp TEXT )";
		database.execSQL(query);

		// Like pendingleaderboards, this table has no unique key. recordScores does its own lookup
		// by leaderboardId before deciding whether to update or insert.
		query = "CREATE TABLE if not exists scores ( leaderboardId TEXT NOT NULL , "
				+ "score TEXT , variant TEXT ,date TEXT )";
		database.execSQL(query);

		// snapshotId is not unique. recordSnapshotsData finds rows by snapshotName and updates
		// every row that has the name.
		query = "CREATE TABLE if not exists snapshots ( snapshotId TEXT NOT NULL , "
				+ "snapshotName TEXT ,snapshotImage TEXT, snapshotLastModifyTs TEXT ,"
				+ "playedTime TEXT,snapshotContent TEXT,status TEXT )";
		database.execSQL(query);

		// Keyed on matchId, so insertMatchVersions keeps only the latest version for each match.
		query = "CREATE TABLE if not exists matchversions ( matchId TEXT PRIMARY KEY NOT NULL, version TEXT)";
		database.execSQL(query);

		// Keyed on playerId. friendsIds holds the caller's whole JSON string unparsed.
		query = "CREATE TABLE if not exists friends ( playerId TEXT PRIMARY KEY NOT NULL, friendsIds TEXT)";
		database.execSQL(query);

	}

	/**
	 * Stores or overwrites the friends JSON for one player. A null argument throws a
	 * NullPointerException inside the try, which is printed and swallowed.
	 */
	public synchronized void inserFriends(String playerid, String frndsJson) {

		SQLiteDatabase database = this.getWritableDatabase();
		try {
			database.beginTransaction();

			// If either string is empty, nothing is written, but the empty transaction still ends
			// normally.
			if (!playerid.equalsIgnoreCase("")
					&& !frndsJson.equalsIgnoreCase("")) {
				String sql = "Insert or Replace into friends (playerId , friendsIds) values(?,?)";
				SQLiteStatement insert = database.compileStatement(sql);

				insert.bindString(1, playerid);
				insert.bindString(2, frndsJson);

				insert.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}

	/**
	 * Returns the stored friends JSON for the player, or "" when there is no row or the query
	 * fails. playerId is the key, so the loop sees at most one row.
	 */
	public synchronized String getFriends(String playerid) {
		String friendsJson = "";
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			String selectQuery = "SELECT * FROM friends where playerId = ?";
			Cursor cursor = database.rawQuery(selectQuery,
					new String[] { String.valueOf(playerid) });
			if (cursor.moveToFirst()) {
				do {

					// Index 1 is friendsIds, per the CREATE order.
					friendsJson = cursor.getString(1);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return friendsJson;
	}

	/**
	 * Checks sqlite_master for a table with the given name. When openDb is false, mDatabase must
	 * already be a non-null, open handle, or rawQuery throws. When openDb is true, a null or
	 * closed handle is replaced by getReadableDatabase, and a handle that is not read-only is
	 * closed and fetched again the same way.
	 */
	public boolean isTableExists(SQLiteDatabase mDatabase, String tableName,
			boolean openDb) {
		if (openDb) {
			if (mDatabase == null || !mDatabase.isOpen()) {
				mDatabase = getReadableDatabase();
			}
			if (!mDatabase.isReadOnly()) {
				mDatabase.close();
				mDatabase = getReadableDatabase();
			}
		}
		// "=" uses SQLite's default binary collation here, so the match is case-sensitive:
		// "Friends" would not find the friends table.
		Cursor cursor = mDatabase.rawQuery(
				"select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
				new String[] { String.valueOf(tableName) });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	/**
	 * Left empty, so moving DATABASE_VERSION past 1 keeps the existing tables exactly as onCreate
	 * made them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int version_old,
			int current_version) {

	}

	/**
	 * Queues one pending transaction from the map keys "ID", "requestType" and "pendingvalue", the
	 * last with a lowercase v. A missing key stores SQL NULL. Returns the new row id, or -1 if the
	 * insert fails. The database is closed afterwards, so the next call to getWritableDatabase
	 * reopens it.
	 */
	public synchronized long insertKey(HashMap<String, String> data) {

		SQLiteDatabase database = this.getWritableDatabase();
		long rowID = 0;
		ContentValues values = new ContentValues();
		values.put("pendingID", data.get("ID"));
		values.put("requestType", data.get("requestType"));
		values.put("pendingValue", data.get("pendingvalue"));
		// Epoch milliseconds stored as text. getAllPendingTransactions orders rows by this text,
		// which matches numeric order only while every value has the same digit count.
		values.put("timestamp", System.currentTimeMillis() + "");
		values.put("date",
				VGameUtils.getDateCurrentTimeZone(System.currentTimeMillis() / 1000));
		rowID = database.replace("pendingTrans", null, values);

		// close database
		database.close();

		return rowID;
	}

	/**
	 * For status "open", matched case-insensitively, this updates the row with the snapshot's
	 * unique name or inserts a new row if there is none. For "commit", "delete" and "conflit",
	 * matched exactly, it only updates an existing row and adds nothing. Any other status writes
	 * nothing. The content bytes are decoded with the platform default charset.
	 */
	public synchronized void recordSnapshotsData(Snapshot snapshot,
			String status) {
		SQLiteDatabase database = this.getWritableDatabase();

		database.beginTransaction();
		try {

			String sql = "Insert or Replace into snapshots( snapshotId "
					+ ",snapshotName,snapshotImage,"
					+ "snapshotLastModifyTs,playedTime,snapshotContent,status) values(?,?,?,?,?,?,?)";
			SQLiteStatement insert = database.compileStatement(sql);

			String name = snapshot.getMetadata().getUniqueName();

			if (status.equalsIgnoreCase("open")) {
				// Rows are found by unique name, not by snapshotId, so a snapshot whose id changes
				// keeps its row as long as its name does.
				String query = "SELECT snapshotName FROM snapshots where snapshotName=?";

				Cursor cursor = database.rawQuery(query,
						new String[] { String.valueOf(name) });

				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {

						String snapName = cursor.getString(0);
						if (snapName != null) {
							if (!snapName.equals("") && snapName.equalsIgnoreCase(name)) {

								ContentValues values = new ContentValues();
								values.put("snapshotId", snapshot.getMetadata()
										.getSnapshotId());
								values.put("snapshotName", snapshot.getMetadata()
										.getUniqueName());
								values.put("snapshotImage", ""
										+ snapshot.getMetadata().getCoverImageUrl());

								values.put("snapshotLastModifyTs", snapshot
										.getMetadata().getLastModifiedTimestamp());
								values.put("playedTime", snapshot.getMetadata()
										.getPlayedTime());
								values.put("snapshotContent", new String(snapshot
										.getSnapshotContents().readFully()));

								values.put("status", status);

								// Updates every row carrying this name, because snapshotName has
								// no unique constraint.
								database.update("snapshots", values,
										"snapshotName = ?", new String[] { name });
							}
						}
					}
				} else {
					// bindString throws IllegalArgumentException on a null metadata id or name.
					// That goes to the catch, and the transaction is then rolled back.
					insert.bindString(1, snapshot.getMetadata()
							.getSnapshotId());
					insert.bindString(2, snapshot.getMetadata()
							.getUniqueName());
					// Concatenating with "" turns a null cover URL into the text "null" instead of
					// failing the bind.
					insert.bindString(3, ""
							+ snapshot.getMetadata().getCoverImageUrl());
					insert.bindString(4, ""
							+ snapshot.getMetadata()
									.getLastModifiedTimestamp());
					insert.bindString(5, ""
							+ snapshot.getMetadata().getPlayedTime());
					insert.bindString(6, new String(snapshot
							.getSnapshotContents().readFully()));
					insert.bindString(7, status);

					insert.execute();
				}

			} else if (status.equals("commit") || status.equals("delete") || status.equals("conflit")) {
				String query = "SELECT snapshotName FROM snapshots where snapshotName=?";

				Cursor cursor = database.rawQuery(query,
						new String[] { String.valueOf(name) });

				if (cursor != null) {

					if (cursor.moveToFirst()) {

						String snapName = cursor.getString(0);
						if (snapName != null) {
							if (!snapName.equals("") && snapName.equalsIgnoreCase(name)) {

								ContentValues values = new ContentValues();
								values.put("snapshotId", snapshot.getMetadata()
										.getSnapshotId());
								values.put("snapshotName", snapshot.getMetadata()
										.getUniqueName());
								values.put("snapshotImage", ""
										+ snapshot.getMetadata().getCoverImageUrl());

								values.put("snapshotLastModifyTs", snapshot
										.getMetadata().getLastModifiedTimestamp());
								values.put("playedTime", snapshot.getMetadata()
										.getPlayedTime());
								values.put("snapshotContent", new String(snapshot
										.getSnapshotContents().readFully()));

								values.put("status", status);

								database.update("snapshots", values,
										"snapshotName = ?", new String[] { name });
							}
						}
					}
				}
			}

			// Reached only when no exception was thrown. Otherwise endTransaction in finally rolls
			// back any update or insert made above.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}

	}

	/**
	 * Merges a score into the scores table and returns true only when the stored score was raised.
	 * A bad "score" number or unparsable date is caught, and the method then returns false.
	 */
	public synchronized boolean recordScores(HashMap<String, String> queryvalues) {

		boolean isScoreUpdate = false;
		SQLiteDatabase database = null;
		try {

			String leaderId = queryvalues.get("leaderboardId");
			// Parsed before the database is touched. A non-numeric score leaves database null, and
			// the finally block skips endTransaction.
			long score = Long.parseLong(queryvalues.get("score"));
			String variant = queryvalues.get("variant");
			String date = queryvalues.get("date");

			database = this.getWritableDatabase();

			database.beginTransaction();
			String sql = "Insert or Replace into scores(leaderboardId,score,variant,date) values(?,?,?,?)";
			String query = "SELECT score,date FROM scores where leaderboardId=?";

			Cursor cursor = database.rawQuery(query,
					new String[] { String.valueOf(leaderId) });

			if (cursor != null) {
				if (cursor.moveToFirst()) {

					long s = Long.parseLong(cursor.getString(0));
					String d = cursor.getString(1);

					// Dates are compared to the minute with this pattern. Text after the minute
					// field is ignored by parse, so two strings that differ only there count as
					// the same date.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd h:m");

					ContentValues values = new ContentValues();
					if (queryvalues != null && queryvalues.size() > 0) {

						// Example with stored 120: on a different date, a new score of 150
						// replaces score and date and returns true, while 100 replaces only the
						// date.
						if (!sdf.parse(d).equals(sdf.parse(date))) {
							if (score > s) {
								values.put("score", queryvalues.get("score"));
								values.put("date", queryvalues.get("date"));
								isScoreUpdate = true;
							} else {
								values.put("date", queryvalues.get("date"));
							}
						} else if (sdf.parse(d).equals(sdf.parse(date))) {
							if (score > s) {
								values.put("score", queryvalues.get("score"));
								isScoreUpdate = true;
							}
						}

						database.update("scores", values, "leaderboardId = ?",
								new String[] { queryvalues.get("leaderboardId") });
					}
				}

			}

			// getCount is 0 when no row exists for the leaderboard, so a first score is always
			// inserted, and isScoreUpdate stays false for it.
			if (cursor == null || cursor.getCount() == 0) {
				SQLiteStatement insert = database.compileStatement(sql);

				insert.bindString(1, leaderId); // leaderboardId
				insert.bindString(2, score + "");// score
				insert.bindString(3, variant);
				insert.bindString(4, date);

				insert.execute();
			}

			database.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// inTransaction guards the case where parsing failed before beginTransaction ran.
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		}

		return isScoreUpdate;

	}

	/**
	 * Builds one score entity per queued row. It returns null, not an empty buffer, when the table
	 * is empty. Because the buffer is created only after the loop, a single row that fails to
	 * parse also makes the whole result null.
	 */
	public synchronized LeaderboardScoreBuffer getpendingleaderboards() {

		LeaderboardScoreBuffer scoreBuffer = null;
		ArrayList<LeaderboardScore> scorelist = new ArrayList<LeaderboardScore>();
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			String selectQuery = "SELECT * FROM pendingleaderboards";
			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					String leaderid = cursor.getString(0);
					long score = Long.parseLong(cursor.getString(1));
					// The variant column holds the score's tag.
					String tag = cursor.getString(2);
					cursor.getString(3);
					// The timestamp column must hold a decimal long, which
					// recordpendingLeaderboards copies from the caller's "timestamp" key.
					long ts = Long.parseLong(cursor.getString(4));

					// Score and timestamp are passed as decimal strings. The leaderboard id and
					// the variant column go in as the id and the tag, which
					// deleterecordfromPendingleaderboards matches against later.
					LeaderboardScoreEntity scoreEntity = new LeaderboardScoreEntity(
							"", "", "" + score, "" + ts, null, leaderid, tag);

					scorelist.add(scoreEntity);

				} while (cursor.moveToNext());
				scoreBuffer = new LeaderboardScoreBuffer(scorelist);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return scoreBuffer;
	}

	/**
	 * Merges a queued score for a leaderboard. A different date replaces both score and date
	 * regardless of value; the same date replaces the score only when it is better in the
	 * leaderboard's score order. The variant is the score's tag. Errors are printed and swallowed.
	 */
	public synchronized void recordpendingLeaderboards(
			HashMap<String, String> queryvalues) {

		SQLiteDatabase database = null;
		try {

			String leaderId = queryvalues.get("leaderboardId");
			// A non-numeric score throws before the database is opened, so database stays null and
			// nothing is written.
			long score = Long.parseLong(queryvalues.get("score"));
			String variant = queryvalues.get("variant");
			String dat = queryvalues.get("date");
			String ts = queryvalues.get("timestamp");

			database = this.getWritableDatabase();

			database.beginTransaction();
			String sql = "Insert or Replace into pendingleaderboards(leaderboardId,score,variant,date,timestamp) values(?,?,?,?,?)";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd h:m");

			String query = "SELECT score,date FROM pendingleaderboards where leaderboardId=?";
			Cursor cursor = database.rawQuery(query,
					new String[] { String.valueOf(leaderId) });
			if (cursor != null) {
				if (cursor.moveToFirst()) {

					long s = Long.parseLong(cursor.getString(0));
					String d = cursor.getString(1);

					ContentValues values = new ContentValues();
					if (queryvalues != null && queryvalues.size() > 0) {

						// "Higher" follows the leaderboard's score order (0: lower is better).
						Leaderboard lb = getLeaderboardDetails(leaderId);
						// The condition groups as (lb != null && order == 0). For example, with
						// stored 50 and new 40, order 0 makes better true, while any other order
						// or a leaderboard missing from the leaderboards table makes it false.
						// getLeaderboardDetails is synchronized on this same helper, and Java
						// monitors are reentrant, so this nested call does not block.
						boolean better = lb != null && lb.getScoreOrder() == 0 ? score < s : score > s;
						if (!sdf.parse(d).equals(sdf.parse(dat))) {
							values.put("score", queryvalues.get("score"));
							values.put("variant", variant);
							values.put("date", queryvalues.get("date"));
						} else if (sdf.parse(d).equals(sdf.parse(dat))) {
							if (better) {
								values.put("score", queryvalues.get("score"));
								values.put("variant", variant);
							}
						}

						// Skipping the update when nothing changed avoids the
						// IllegalArgumentException that SQLiteDatabase.update throws for empty
						// values.
						if (values.size() > 0) {
							database.update("pendingleaderboards", values, "leaderboardId = ?",
									new String[] { queryvalues.get("leaderboardId") });
						}
					}
				}

			}

			if (cursor == null || cursor.getCount() == 0) {
				SQLiteStatement insert = database.compileStatement(sql);

				insert.bindString(1, leaderId);// leaderboardId
				insert.bindString(2, score + "");// score
				insert.bindString(3, variant);
				insert.bindString(4, dat);
				// A missing "timestamp" key binds null, which bindString rejects. The catch then
				// leaves the transaction unmarked, and endTransaction rolls it back.
				insert.bindString(5, ts);

				insert.execute();
			}

			database.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		}
	}

	/**
	 * Copies only gameId and connectedPlayer into the game row with that id, and returns the
	 * number of rows changed. It returns 0 when no such row exists, since nothing is inserted. An
	 * empty or null map also ends in a caught exception and 0.
	 */
	public synchronized int updateGameData(HashMap<String, String> queryValues) {
		int update = 0;
		try {

			SQLiteDatabase database = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			if (queryValues != null && queryValues.size() > 0) {
				if (queryValues.containsKey("gameId")) {
					values.put("gameId", queryValues.get("gameId"));
				}

				if (queryValues.containsKey("connectedPlayer")) {
					values.put("connectedPlayer",
							queryValues.get("connectedPlayer"));
				}
			}
			update = database.update("game", values, "gameId = ?",
					new String[] { queryValues.get("gameId") });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return update;

	}

	/**
	 * Queues achievement progress. Type 0 replaces any queued row with the given values. Type 1
	 * adds the new steps to the queued ones, for example 3 queued plus 2 new gives 5. Any other
	 * type writes nothing. The four numeric keys are parsed before the try, so a missing or
	 * non-numeric value throws to the caller.
	 */
	public synchronized void recordpendingAchievement(
			HashMap<String, String> queryValues) {

		String achId = queryValues.get("achievementId");
		int stepVal = Integer.parseInt(queryValues.get("stepvalue"));
		String timeStamp = queryValues.get("timestamp");
		int achType = Integer.parseInt(queryValues.get("achtype"));
		int achState = Integer.parseInt(queryValues.get("achstate"));

		SQLiteDatabase database = this.getWritableDatabase();

		database.beginTransaction();
		try {
			if (achType == 0) {
				String sql = "Insert or Replace into pendingachievements(achievementId,stepvalue,timestamp,achtype,achstate) values(?,?,?,?,?)";
				SQLiteStatement insert = database.compileStatement(sql);

				insert.bindString(1, achId);
				insert.bindString(2, stepVal + "");
				insert.bindString(3, timeStamp);
				insert.bindString(4, achType + "");
				insert.bindString(5, achState + "");

				insert.execute();
			} else if (achType == 1) {

				int val = 0;

				String query = "SELECT stepvalue FROM pendingachievements where achievementId=?";

				Cursor cursor = database.rawQuery(query,
						new String[] { String.valueOf(achId) });
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						val = Integer.parseInt(cursor.getString(0));

						// The caller's map is changed in place: its "stepvalue" now holds the
						// summed total, not the value passed in.
						queryValues
								.put("stepvalue",
										(Integer.parseInt(queryValues
												.get("stepvalue")) + val) + "");

						ContentValues values = new ContentValues();

						if (queryValues != null && queryValues.size() > 0) {
							if (queryValues.containsKey("achievementId")) {
								values.put("achievementId",
										queryValues.get("achievementId"));
							}
							if (queryValues.containsKey("stepvalue")) {
								values.put("stepvalue",
										queryValues.get("stepvalue"));
							}
							if (queryValues.containsKey("timestamp")) {
								values.put("timestamp",
										queryValues.get("timestamp"));
							}
							if (queryValues.containsKey("achtype")) {
								values.put("achtype",
										queryValues.get("achtype"));
							}
							if (queryValues.containsKey("achstate")) {
								values.put("achstate",
										queryValues.get("achstate"));
							}

							// Writes the summed steps along with the new timestamp, type and
							// state. The later delete matches on timestamp, so it spares this row
							// if a send read the older version.
							database.update("pendingachievements", values,
									"achievementId = ?",
									new String[] { queryValues
											.get("achievementId") });
						}
					}
				}
				// A first report for an achievement is stored as given, with no summing.
				if (cursor == null || cursor.getCount() == 0) {
					String sql = "Insert or Replace into pendingachievements(achievementId,stepvalue,timestamp,achtype,achstate) values(?,?,?,?,?)";
					SQLiteStatement insert = database.compileStatement(sql);

					insert.bindString(1, achId);
					insert.bindString(2, stepVal + "");
					insert.bindString(3, timeStamp);
					insert.bindString(4, achType + "");
					insert.bindString(5, achState + "");

					insert.execute();
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Removes the pending row of each sent score, one statement per entry and outside any
	 * transaction. A row whose score or tag changed since it was read stays. If one delete fails,
	 * earlier deletes stay applied and false is returned. A null buffer also returns false.
	 */
	public synchronized boolean deleterecordfromPendingleaderboards(
			LeaderboardScoreBuffer buffer) {

		boolean deleted = false;
		try {

			SQLiteDatabase database = this.getWritableDatabase();

			Iterator<LeaderboardScore> itr = buffer.iterator();
			while (itr.hasNext()) {
				LeaderboardScore sent = itr.next();
				String id = sent.getLeaderboardId().toString();
				String deleteQuery = "DELETE FROM  pendingleaderboards where leaderboardId=? and score=? and variant=?";
				// Only the statement text is logged, not the bound values.
				Log.d("query", deleteQuery);
				// All three values must equal the stored text for the row to go, so a score merged
				// in after the read keeps its queued row.
				database.execSQL(deleteQuery, new Object[] { id, sent.getDisplayScore(), sent.getScoreTag() });
			}
			deleted = true;

		} catch (Exception e) {

		}

		return deleted;

	}

	/**
	 * Same rules as deleterecordfromPendingleaderboards: one delete per entry, no transaction, and
	 * false on the first failure with earlier deletes kept. A row changed since it was read (its
	 * timestamp differs) stays, less the steps that were sent.
	 */
	public synchronized boolean deleterecordfromPendingAchievements(
			AchievementBuffer buffer) {

		boolean deleted = false;
		try {

			SQLiteDatabase database = this.getWritableDatabase();

			Iterator<Achievement> itr = buffer.iterator();
			while (itr.hasNext()) {
				Achievement sent = itr.next();
				String id = sent.getAchievementId().toString();
				// For type 1 the sent steps are subtracted first. For example, 5 queued and 3 sent
				// leaves 2. SQLite converts the TEXT value for the arithmetic and stores the
				// result back as text.
				if (sent.getType() == 1) {
					database.execSQL("UPDATE pendingachievements set stepvalue=stepvalue-? where achievementId=? and achtype='1'",
							new Object[] { sent.getCurrentSteps(), id });
				}
				String deleteQuery = "DELETE FROM  pendingachievements where achievementId=? and timestamp=?";
				Log.d("query", deleteQuery);
				// The timestamp is compared as decimal text. A row rewritten by
				// recordpendingAchievement after the read carries a new timestamp and survives
				// with its remaining steps.
				database.execSQL(deleteQuery, new Object[] { id, "" + sent.getLastUpdatedTimestamp() });
			}
			deleted = true;

		} catch (Exception e) {

		}

		return deleted;

	}

	/**
	 * Returns the queued achievement rows as entities, or null when the table is empty or any row
	 * fails to parse.
	 */
	public synchronized AchievementBuffer getpendingAchievements() {

		AchievementBuffer achBuffer = null;
		ArrayList<Achievement> achlist = new ArrayList<Achievement>();

		try {
			// 1. get reference to readable DB
			SQLiteDatabase database = this.getReadableDatabase();

			// 2. build query
			String selectQuery = "SELECT * FROM pendingachievements";
			Cursor cursor = database.rawQuery(selectQuery, null);

			// 3. go over each row and add it to list
			if (cursor.moveToFirst()) {
				do {
					String achid = cursor.getString(0);
					int stepval = Integer.parseInt(cursor.getString(1));
					long ts = Long.parseLong(cursor.getString(2));
					int achtype = Integer.parseInt(cursor.getString(3));
					int achstate = Integer.parseInt(cursor.getString(4));

					// Only id, type, state, steps and timestamp are filled. The queued step count
					// sits in the position getAllAchievements uses for current steps, which the
					// delete later reads back to subtract.
					AchievementEntity ach = new AchievementEntity(1, achid,
							achtype, "", "", "", "", 0, null, achstate,
							stepval, ts, 0);

					achlist.add(ach);

				} while (cursor.moveToNext());
				achBuffer = new AchievementBuffer(achlist);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return achBuffer;

	}

	/**
	 * Scans every row and compares ids case-insensitively, keeping the last match. The result
	 * carries only the match id and version, or is null when no row matches. A null id or a
	 * non-numeric version is caught and returns whatever was found so far.
	 */
	public synchronized TurnBasedMatch getMatchVersion(String id) {

		TurnBasedMatch tbmMatch = null;
		try {
			// 1. get reference to readable DB
			SQLiteDatabase database = this.getReadableDatabase();

			// 2. build query
			String selectQuery = "SELECT * FROM matchversions";
			Cursor cursor = database.rawQuery(selectQuery, null);

			// 3. go over each row
			if (cursor.moveToFirst()) {
				do {
					String matchid = cursor.getString(0);
					int version = Integer.parseInt(cursor.getString(1));

					if (id.equalsIgnoreCase(matchid)) {
						tbmMatch = new TurnBasedMatchEntity(1, null, matchid,
								"", 0, "", 0, "", -1, -1, version, null, null,
								"", null, -1, null, -1, false, "", "", "");

					}

				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return tbmMatch;
	}

	/**
	 * Stores each match's version as text under its matchId. A null or empty buffer skips the
	 * database entirely.
	 */
	public synchronized void insertMatchVersions(TurnBasedMatchBuffer buffer) {
		try {

			if (buffer != null && buffer.getCount() > 0) {
				SQLiteDatabase database = this.getWritableDatabase();

				try {
					database.beginTransaction();
					String sql = "Insert or Replace into matchversions (matchId , version) values(?,?)";
					SQLiteStatement insert = database.compileStatement(sql);

					for (int i = 0; i < buffer.getCount(); i++) {
						TurnBasedMatch match = buffer.get(i);
						insert.bindString(1, match.getMatchId());
						insert.bindString(2, match.getVersion() + "");

						insert.execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					database.setTransactionSuccessful();
					database.endTransaction();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes every achievement in the buffer as text. The playerId column is always written as "".
	 * A null or empty buffer does nothing.
	 */
	public synchronized void insertAllAchievements(AchievementBuffer buffer) {
		if (buffer != null && buffer.getCount() > 0) {
			SQLiteDatabase database = this.getWritableDatabase();

			try {
				database.beginTransaction();
				String sql = "Insert or Replace into achievments (achievementId , achtype , achName , achDescription , unlockimgurl , revealimgurl , totalSteps , playerId , achState , currentSteps , timestamp , xpValue) values(?,?,?,?,?,?,?,?,?,?,?,?)";
				SQLiteStatement insert = database.compileStatement(sql);

				for (int i = 0; i < buffer.getCount(); i++) {
					Achievement item = buffer.get(i);
					insert.bindString(1, item.getAchievementId());

					insert.bindString(2, "" + item.getType());

					insert.bindString(3, item.getName());
					insert.bindString(4, item.getDescription());
					insert.bindString(5, item.getUnlockedImageUrl());
					insert.bindString(6, item.getRevealedImageUrl());

					insert.bindString(7, "" + item.getTotalSteps());

					insert.bindString(8, "");
					insert.bindString(9, "" + item.getState());
					insert.bindString(10, "" + item.getCurrentSteps());
					// Stored as a decimal string so that getAllAchievements can read it back with
					// Long.parseLong.
					insert.bindString(11, "" + item.getLastUpdatedTimestamp());
					insert.bindString(12, "" + item.getXpValue());

					insert.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.setTransactionSuccessful();
				database.endTransaction();
			}
		}
	}

	/**
	 * Copies whichever known achievement columns are present in the map into the row with the
	 * given achievementId, and returns the count of changed rows. Any exception, including the one
	 * SQLiteDatabase.update throws for empty values, yields 0 silently.
	 */
	public synchronized int updateKey(HashMap<String, String> queryValues) {

		int i = 0;
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			if (queryValues != null && queryValues.size() > 0) {

				if (queryValues.containsKey("achievementId")) {
					values.put("achievementId",
							queryValues.get("achievementId"));
				}
				if (queryValues.containsKey("achtype")) {
					values.put("achtype", queryValues.get("achtype"));
				}
				if (queryValues.containsKey("achName")) {
					values.put("achName", queryValues.get("achName"));
				}

				if (queryValues.containsKey("achDescription")) {
					values.put("achDescription",
							queryValues.get("achDescription"));
				}
				if (queryValues.containsKey("unlockimgurl")) {
					values.put("unlockimgurl", queryValues.get("unlockimgurl"));
				}
				if (queryValues.containsKey("revealimgurl")) {
					values.put("revealimgurl", queryValues.get("revealimgurl"));
				}

				if (queryValues.containsKey("totalSteps")) {
					values.put("totalSteps", queryValues.get("totalSteps"));
				}

				if (queryValues.containsKey("playerId")) {
					values.put("playerId", queryValues.get("playerId"));
				}

				if (queryValues.containsKey("achState")) {
					values.put("achState", queryValues.get("achState"));
				}
				if (queryValues.containsKey("currentSteps")) {
					values.put("currentSteps", queryValues.get("currentSteps"));
				}
				if (queryValues.containsKey("timestamp")) {
					values.put("timestamp", queryValues.get("timestamp"));
				}
				if (queryValues.containsKey("xpValue")) {
					values.put("xpValue", queryValues.get("xpValue"));
				}

			}
			i = database.update("achievments", values, "achievementId = ?",
					new String[] { queryValues.get("achievementId") });
		} catch (Exception e) {
		}

		return i;
	}

	/**
	 * tableName and columnName are put into the statement text exactly as given; only id is bound.
	 * Both must therefore be real identifiers. Returns true whenever the statement runs, even if
	 * no row matched.
	 */
	public synchronized boolean deleteKey(String tableName,
			String columnName, String id) {

		boolean deleted = false;
		try {

			SQLiteDatabase database = this.getWritableDatabase();

			String deleteQuery = "DELETE FROM " + tableName + " where "
					+ columnName + "=?";
			database.execSQL(deleteQuery, new Object[] { String.valueOf(id) });
			deleted = true;

		} catch (Exception e) {
		}

		return deleted;

	}

	/**
	 * Has no try, so a query failure reaches the caller. An empty table gives an empty buffer, not
	 * null. A timestamp that is not a valid long becomes 0 for that row.
	 */
	public synchronized PendingTransactionBuffer getAllPendingTransactions() {
		// 1. get reference to readable DB
		SQLiteDatabase database = this.getReadableDatabase();

		// 2. build query
		String selectQuery = "SELECT * FROM pendingTrans ORDER BY timestamp ASC";
		Cursor cursor = database.rawQuery(selectQuery, null);

		ArrayList<PendingTransaction> total = new ArrayList<PendingTransaction>();
		// 3. go over each row and add it to list
		if (cursor.moveToFirst()) {
			do {

				String pendingID = cursor.getString(0);
				String requestType = cursor.getString(1);
				String pendingValue = cursor.getString(2);
				String date = cursor.getString(3);

				long timestamp = 0;
				try {
					timestamp = Long.parseLong(cursor.getString(4));
				} catch (Exception e) {
					e.printStackTrace();
				}

				PendingTransactionEntity transaction = new PendingTransactionEntity(
						pendingID, requestType, pendingValue, date, timestamp);

				total.add(transaction);
			} while (cursor.moveToNext());
		}
		return new PendingTransactionBuffer(total);
	}

	/**
	 * Rebuilds every cached achievement with no error handling, so one non-numeric type, step,
	 * state, timestamp or xp value throws to the caller. Column 7, playerId, is not read, and the
	 * player is always null.
	 */
	public synchronized AchievementBuffer getAllAchievements() {

		// 1. get reference to readable DB
		SQLiteDatabase database = this.getReadableDatabase();

		// 2. build query
		String selectQuery = "SELECT * FROM achievments";
		Cursor cursor = database.rawQuery(selectQuery, null);

		ArrayList<Achievement> total = new ArrayList<Achievement>();
		// 3. go over each row and add it to list
		if (cursor.moveToFirst()) {
			do {
				int version = 1;

				String achievementId = cursor.getString(0);
				int type = Integer.parseInt(cursor.getString(1));
				String name = cursor.getString(2);
				String description = cursor.getString(3);
				String unlockedImageUrl = cursor.getString(4);

				try {
					Uri.parse(unlockedImageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String revealedImageUrl = cursor.getString(5);
				try {
					Uri.parse(revealedImageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// totalSteps and currentSteps must be int text. The "" + conversion used when
				// writing keeps this true for int values.
				int totalSteps = Integer.parseInt(cursor.getString(6));

				String totalStepsText = totalSteps + "";
				PlayerEntity player = null;
				int state = Integer.parseInt(cursor.getString(8));
				int currentSteps = Integer.parseInt(cursor.getString(9));
				String currentStepsText = currentSteps + "";
				long lastUpdatedTimestamp = Long.parseLong(cursor.getString(10));
				long xp = Long.parseLong(cursor.getString(11));

				AchievementEntity ach = new AchievementEntity(version,
						achievementId, type, name, description,
						unlockedImageUrl, revealedImageUrl, totalSteps, player,
						state, currentSteps, lastUpdatedTimestamp, xp);

				total.add(ach);
			} while (cursor.moveToNext());
		}
		return new AchievementBuffer(total);

	}

	/**
	 * Stores each leaderboard. Its collection and timespan maps are serialized as JSON objects, so
	 * a map with "a" mapped to 1 becomes {"a":1}. getAllLeaderboards passes these strings straight
	 * back to LeaderboardEntity.
	 */
	public synchronized void insertAllLeaderboards(LeaderboardBuffer buffer) {
		SQLiteDatabase database = this.getWritableDatabase();

		try {
			database.beginTransaction();
			String sql = "Insert or Replace into leaderboards (leaderboardId , leaderboardCollectionType "
					+ ", leadetboardTimespanType , leaderboardName , leaderboardIcon ,scoreOrder) values(?,?,?,?,?,?)";
			SQLiteStatement insert = database.compileStatement(sql);

			for (int i = 0; i < buffer.getCount(); i++) {

				Leaderboard item = buffer.get(i);
				insert.bindString(1, item.getLeaderboardId());

				HashMap<String, Integer> coll = item.getformattedCollections();
				JSONObject jobj = new JSONObject();
				Iterator<Map.Entry<String, Integer>> it = coll
						.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = it.next();
					try {

						// A failed put is printed and skipped, so that entry is missing from the
						// stored JSON while the others remain.
						jobj.put(pair.getKey().toString(), pair.getValue());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				insert.bindString(2, jobj.toString());
				HashMap<String, Integer> spans = item.getformattedTimespans();
				JSONObject jobj_span = new JSONObject();
				Iterator<Map.Entry<String, Integer>> itt = spans
						.entrySet().iterator();
				while (itt.hasNext()) {
					Map.Entry pair = itt.next();
					try {

						jobj_span.put(pair.getKey().toString(), pair.getValue());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				insert.bindString(3, jobj_span.toString());

				insert.bindString(4, item.getDisplayName());
				insert.bindString(5, item.getIconImageUrl());
				// getScoreOrder is stored as text. recordpendingLeaderboards reads it back through
				// getLeaderboardDetails to decide which score is better.
				insert.bindString(6, "" + item.getScoreOrder());

				insert.execute();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}

	/**
	 * Returns an empty buffer for an empty table. Read and parse errors are not caught and reach
	 * the caller.
	 */
	public synchronized LeaderboardBuffer getAllLeaderboards() {
		// 1. get reference to readable DB
		SQLiteDatabase database = this.getReadableDatabase();

		// 2. build query
		String selectQuery = "SELECT * FROM leaderboards";
		Cursor cursor = database.rawQuery(selectQuery, null);

		ArrayList<Leaderboard> total = new ArrayList<Leaderboard>();
		// 3. go over each row and add it to list
		if (cursor.moveToFirst()) {
			do {

				int version = 1;

				String leaderboardId = cursor.getString(0);
				String leaderboardcollection = cursor.getString(1);
				String leaderboardtimespan = cursor.getString(2);
				String leaderboardName = cursor.getString(3);
				String leaderboardIconUrl = cursor.getString(4);
				int leaderboardScoreoder = Integer.parseInt(cursor.getString(5));

				LeaderboardEntity leaderboard = new LeaderboardEntity(version,
						leaderboardId, leaderboardName, leaderboardIconUrl,
						leaderboardScoreoder, leaderboardcollection,
						leaderboardtimespan, null, null);

				total.add(leaderboard);
			} while (cursor.moveToNext());
		}
		return new LeaderboardBuffer(total);
	}

	/**
	 * Scans all rows in table order, compares ids case-insensitively and stops at the first match.
	 * Returns null when nothing matches. A non-numeric scoreOrder in any row read before the match
	 * throws to the caller.
	 */
	public synchronized Leaderboard getLeaderboardDetails(String leaderboardid) {
		// 1. get reference to readable DB
		SQLiteDatabase database = this.getReadableDatabase();

		// 2. build query
		String selectQuery = "SELECT * FROM leaderboards";
		Cursor cursor = database.rawQuery(selectQuery, null);

		LeaderboardEntity leaderboard = null;

		// 3. go over each row until the requested leaderboard is found
		if (cursor.moveToFirst()) {
			do {

				int version = 1;

				String leaderboardId = cursor.getString(0);
				String leaderboardcollection = cursor.getString(1);
				String leaderboardtimespan = cursor.getString(2);
				String leaderboardName = cursor.getString(3);
				String leaderboardIconUrl = cursor.getString(4);
				int leaderboardScoreoder = Integer.parseInt(cursor.getString(5));

				if (leaderboardId.equalsIgnoreCase(leaderboardid)) {
					leaderboard = new LeaderboardEntity(version, leaderboardId,
							leaderboardName, leaderboardIconUrl,
							leaderboardScoreoder, leaderboardcollection,
							leaderboardtimespan, null, null);
					break;

				}

			} while (cursor.moveToNext());
		}

		return leaderboard;

	}

	/**
	 * Stores each player under its playerId. The getName value goes into the userloginid column,
	 * which getPlayerDetails passes back into the entity.
	 */
	public synchronized void insertPlayerDetails(PlayerBuffer playerbuffer) {

		SQLiteDatabase database = this.getWritableDatabase();

		try {
			database.beginTransaction();
			String sql = "Insert or Replace into player (playerId,versioncode,playerName,playerIcon,hiresimgUrl,lastplatedts,bannerimgland,bannerimgport,userloginid) values(?,?,?,?,?,?,?,?,?)";
			SQLiteStatement insert = database.compileStatement(sql);

			for (int i = 0; i < playerbuffer.getCount(); i++) {

				Player item = playerbuffer.get(i);
				insert.bindString(1, item.getPlayerId());
				insert.bindString(2, "1");
				insert.bindString(3, item.getDisplayName());
				insert.bindString(4, item.getIconImageUrl());
				insert.bindString(5, item.getHiResImageUrl());
				insert.bindString(6, item.getLastPlayedWithTimestamp() + "");
				insert.bindString(7, item.getBannerImageLandscapeUrl());
				insert.bindString(8, item.getBannerImagePortraitUrl());

				insert.bindString(9, item.getName());

				insert.execute();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}

	/**
	 * Each rebuilt player gets the current time as its retrieved timestamp and its display name as
	 * its title. Neither value is stored in the table.
	 */
	public synchronized PlayerBuffer getPlayerDetails() {
		// 1. get reference to readable DB
		SQLiteDatabase database = this.getReadableDatabase();

		// 2. build query
		String selectQuery = "SELECT * FROM player";
		Cursor cursor = database.rawQuery(selectQuery, null);
		ArrayList<Player> playerlist = new ArrayList<Player>();
		// 3. go over each row and add it to list
		if (cursor.moveToFirst()) {
			do {

				String playerid = cursor.getString(0);
				int versioncode = Integer.parseInt(cursor.getString(1));
				String playername = cursor.getString(2);

				String playerprofileicon = cursor.getString(3);
				String playerhiresimg = cursor.getString(4);
				long lastplayedts = Long.parseLong(cursor.getString(5));
				String bannerimgland = cursor.getString(6);
				String bannerimgport = cursor.getString(7);
				String retriveAstitle = playername;
				long retriveTimestamp = System.currentTimeMillis();
				String userlogid = cursor.getString(8);

				Player player = new PlayerEntity(versioncode, playerid,
						playername, playerprofileicon, playerhiresimg,
						retriveTimestamp, lastplayedts, retriveAstitle,
						userlogid, null, bannerimgland, bannerimgport);

				playerlist.add(player);
			} while (cursor.moveToNext());
		}
		return new PlayerBuffer(playerlist);
	}

	/**
	 * Stores each game. The flags become "true" or "false" text, and the counts become decimal
	 * text.
	 */
	public synchronized void insertGameDetails(GameBuffer buffer) {

		SQLiteDatabase database = this.getWritableDatabase();

		try {

			database.beginTransaction();
			String sql = "Insert or Replace into game (gameId,versioncode, gameName,primaryCat,"
					+ "secondaryCat,desc,devName,"
					+ "gameIcon,hiresUrl,featuredimgUrl,achevCount, leadeboardCount,"
					+ "isRealtime,isTurnbased,isSnapshot,isgamepadSupport,themecol,connectedPlayer)"
					+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			SQLiteStatement insert = database.compileStatement(sql);

			for (int i = 0; i < buffer.getCount(); i++) {

				Game item = buffer.get(i);

				insert.bindString(1, item.getApplicationId());
				insert.bindString(2, "1");
				insert.bindString(3, item.getDisplayName());
				insert.bindString(4, item.getPrimaryCategory());
				insert.bindString(5, item.getSecondaryCategory());
				insert.bindString(6, item.getDescription());
				insert.bindString(7, item.getDeveloperName());
				insert.bindString(8, item.getIconImageUrl());
				insert.bindString(9, item.getHiResImageUrl());
				insert.bindString(10, item.getFeaturedImageUrl());
				insert.bindString(11, item.getAchievementTotalCount() + "");
				insert.bindString(12, item.getLeaderboardCount() + "");
				insert.bindString(13, item.isRealTimeMultiplayerEnabled() + "");
				insert.bindString(14, item.isTurnBasedMultiplayerEnabled() + "");
				insert.bindString(15, item.areSnapshotsEnabled() + "");
				insert.bindString(16, item.hasGamepadSupport() + "");
				insert.bindString(17, item.getThemeColor());
				// A game from the server names no connected player: the one stored here stays.
				String connectedPlayer = item.getConnectedPlayer();
				// This runs inside the open transaction on the same connection. It is synchronized
				// on this helper and re-enters the monitor, and it sees rows already inserted
				// earlier in this loop. A null getConnectedPlayer throws in the check below, and
				// the catch handles it.
				Game stored = getGameDetails(item.getApplicationId());
				if (connectedPlayer.equals("") && stored != null) {
					connectedPlayer = stored.getConnectedPlayer();
				}
				insert.bindString(18, connectedPlayer);

				insert.execute();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.setTransactionSuccessful();
			database.endTransaction();
		}

	}

	/**
	 * Returns the game with this id, or null when there is no row or a column fails to parse.
	 * Index 14 is isSnapshot and 15 is isgamepadSupport, per the CREATE order, so the constructor
	 * receives them in that order even though they are read the other way round.
	 */
	public synchronized Game getGameDetails(String gameId) {
		// 1. get reference to readable DB
		SQLiteDatabase database;
		Game gameEnt = null;
		ArrayList<Game> gamelist = new ArrayList<Game>();
		try {
			database = this.getReadableDatabase();
			String selectQuery = "SELECT * FROM game where gameId = ?";
			Cursor cursor = database.rawQuery(selectQuery,
					new String[] { String.valueOf(gameId) });

			if (cursor.moveToFirst()) {
				do {

					String gameid = cursor.getString(0);
					int versioncode = Integer.parseInt(cursor.getString(1));
					String gamename = cursor.getString(2);
					String game_pri_cat = cursor.getString(3);
					String game_sec_cat = cursor.getString(4);
					String gamedesc = cursor.getString(5);
					String gamedevname = cursor.getString(6);
					String gameiconurl = cursor.getString(7);
					String gamehires_imgurl = cursor.getString(8);
					String gamefeatured_imgurl = cursor.getString(9);
					int game_achcount = Integer.parseInt(cursor.getString(10));
					int game_leadercount = Integer.parseInt(cursor.getString(11));
					boolean game_isrtm = Boolean.parseBoolean(cursor.getString(12));
					boolean game_isturnbased = Boolean.parseBoolean(cursor
							.getString(13));
					boolean isgamesupport = Boolean.parseBoolean(cursor
							.getString(15));
					boolean is_snapshot = Boolean.parseBoolean(cursor.getString(14));
					String themecol = cursor.getString(16);
					String connectedPlayer = cursor.getString(17);

					gameEnt = new GameEntity(versioncode, gameid, gamename,
							game_pri_cat, game_sec_cat, gamedesc, gamedevname,
							gameiconurl, gamehires_imgurl, gamefeatured_imgurl,
							game_achcount, game_leadercount, game_isrtm,
							game_isturnbased, is_snapshot, isgamesupport,
							themecol,connectedPlayer);

				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return gameEnt;
	}
	
	
	/**
	 * Returns every cached game. An empty table gives an empty buffer, and a read or parse failure
	 * gives null.
	 */
	public synchronized GameBuffer getGameDetails() {
		// 1. get reference to readable DB
		SQLiteDatabase database;
		GameBuffer gbuffer = null;
		ArrayList<Game> gamelist = new ArrayList<Game>();
		try {
			database = this.getReadableDatabase();
			String selectQuery = "SELECT * FROM game";
			Cursor cursor = database.rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				do {

					String gameid = cursor.getString(0);
					int versioncode = Integer.parseInt(cursor.getString(1));
					String gamename = cursor.getString(2);
					String game_pri_cat = cursor.getString(3);
					String game_sec_cat = cursor.getString(4);
					String gamedesc = cursor.getString(5);
					String gamedevname = cursor.getString(6);
					String gameiconurl = cursor.getString(7);
					String gamehires_imgurl = cursor.getString(8);
					String gamefeatured_imgurl = cursor.getString(9);
					int game_achcount = Integer.parseInt(cursor.getString(10));
					int game_leadercount = Integer.parseInt(cursor.getString(11));
					boolean game_isrtm = Boolean.parseBoolean(cursor.getString(12));
					boolean game_isturnbased = Boolean.parseBoolean(cursor
							.getString(13));
					boolean isgamesupport = Boolean.parseBoolean(cursor
							.getString(15));
					boolean is_snapshot = Boolean.parseBoolean(cursor.getString(14));
					String themecol = cursor.getString(16);
					String connectedPlayer = cursor.getString(17);

					Game gameEnt = new GameEntity(versioncode, gameid, gamename,
							game_pri_cat, game_sec_cat, gamedesc, gamedevname,
							gameiconurl, gamehires_imgurl, gamefeatured_imgurl,
							game_achcount, game_leadercount, game_isrtm,
							game_isturnbased, is_snapshot, isgamesupport,
							themecol,connectedPlayer);

					gamelist.add(gameEnt);
				} while (cursor.moveToNext());
			}
			gbuffer = new GameBuffer(gamelist);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gbuffer;
	}

	/**
	 * Updates the versions row for "gameId" with the keys present. When no row changed, it calls
	 * insertversions, where a missing version is stored as "0". For example, a new game with only
	 * leaderboardsver "4" gets the row 4, 0, 0.
	 */
	public synchronized int updateVersions(HashMap<String, String> queryValues) {
		int val = 0;
		try {
			SQLiteDatabase database = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			if (queryValues != null && queryValues.size() > 0) {
				if (queryValues.containsKey("gameId")) {
					values.put("gameId", queryValues.get("gameId"));
				}
				if (queryValues.containsKey("leaderboardsver")) {
					values.put("leaderboardsver",
							queryValues.get("leaderboardsver"));
				}

				if (queryValues.containsKey("achievementsversion")) {
					values.put("achievementsversion",
							queryValues.get("achievementsversion"));
				}

				if (queryValues.containsKey("gamesversion")) {
					values.put("gamesversion", queryValues.get("gamesversion"));
				}
			}
			val = database.update("versions", values, "gameId = ?",
					new String[] { queryValues.get("gameId") });

			// no existing row for this game, so add one
			if (val == 0) {
				insertversions(queryValues.get("gameId"),
						queryValues.get("leaderboardsver"),
						queryValues.get("achievementsversion"),
						queryValues.get("gamesversion"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Writes the full versions row, binding "0" for any null version. It has no try, so a null
	 * gameid makes bindString throw to the caller. When called from updateVersions, it re-enters
	 * this helper's monitor.
	 */
	public synchronized void insertversions(String gameid, String leaderver,
			String achver, String gameversion) {

		SQLiteDatabase database = this.getWritableDatabase();

		database.beginTransaction();
		String sql = "Insert or Replace into versions (gameId,leaderboardsver, achievementsversion,gamesversion) values(?,?,?,?)";

		SQLiteStatement insert = database.compileStatement(sql);

		insert.bindString(1, gameid);

		if (leaderver != null) {
			insert.bindString(2, leaderver);
		} else {
			insert.bindString(2, "0");
		}
		if (achver != null) {
			insert.bindString(3, achver);
		} else {
			insert.bindString(3, "0");
		}

		if (gameversion != null) {
			insert.bindString(4, gameversion);
		} else {
			insert.bindString(4, "0");
		}
		insert.execute();

		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Returns the three versions under the keys "gamever", "achver" and "leaderver", or an empty
	 * map when the game has no row. The puts run in that order, so if the achievements version is
	 * not numeric, only "gamever" is in the returned map.
	 */
	public synchronized HashMap<String, Integer> getversions(String gameId) {

		HashMap<String, Integer> versions = new HashMap<String, Integer>();
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			String selectQuery = "SELECT * FROM versions where gameId = ?";
			Cursor cursor = database.rawQuery(selectQuery,
					new String[] { String.valueOf(gameId) });

			if (cursor.moveToFirst()) {
				do {

					cursor.getString(0);
					String leaderboardversion = cursor.getString(1);
					String achievementsversion = cursor.getString(2);
					int games_ver = Integer.parseInt(cursor.getString(3));

					versions.put("gamever", games_ver);
					versions.put("achver", Integer.parseInt(achievementsversion));
					versions.put("leaderver",
							Integer.parseInt(leaderboardversion));

				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return versions;

	}

}
