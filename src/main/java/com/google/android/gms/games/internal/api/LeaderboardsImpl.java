/*
 * Serves the Leaderboards calls by building screen Intents and request objects. Each load or
 * submit puts its JSON fields into an ApiRequest subclass, tags it with a "reqQuery" name and
 * sends it. The subclass's parse turns the response text into the result type it also implements.
 * Score pages are JSONObjects built by query(). ScoresImpl rewrites their "start" to the first
 * returned rank and files them in the shared pages map under the returned buffer, which lets
 * loadMoreScores step on from any buffer it gets back. submitScore writes a row for later upload,
 * while submitScoreImmediate sends one score in a request of its own.
 */
package com.google.android.gms.games.internal.api;

import android.content.Intent;

import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClientImpl;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.VPraserUtils;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScoreEntity;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.games.ui.activities.VClientLeaderboardTopscoresListActivity;
import com.google.android.gms.games.ui.activities.VClientLeaderboardsListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's leaderboards: metadata (the parser keeps it in the cache), scores by time span
 * (0 daily, 1 weekly, 2 all time) and collection (0 public, 1 the player's friends), and scores
 * submitted at once or queued for the pending upload. A score request names its page in
 * "leaderdata" {id, timespan, coll, maxresults, start (the first rank), centered (on the player)}.
 */
public final class LeaderboardsImpl implements Leaderboards {

	/**
	 * Each name is passed both to the ApiRequest constructor and as the "reqQuery" value, so the
	 * two always match.
	 */
	private static final String LOAD_LEADERBOARDS = "loadleaderboards";
	private static final String LOAD_SCORES = "loadtopscores";
	private static final String SUBMIT_SCORE = "submitscore";
	/** The span a leaderboard opens with, as the profile screen opened it. */
	private static final int TIME_SPAN_DAILY = 0;
	/**
	 * Any other pageDirection value counts as the next page in loadMoreScores.
	 */
	private static final int PAGE_DIRECTION_PREV = 1;

	/** The page each loaded score buffer came from, for loadMoreScores. */
	private static final Map<LeaderboardScoreBuffer, JSONObject> pages = Collections
			.synchronizedMap(new WeakHashMap<LeaderboardScoreBuffer, JSONObject>());

	@Override
	public Intent getAllLeaderboardsIntent(GoogleApiClient apiClient) {
		return new Intent(apiClient.getContext(), VClientLeaderboardsListActivity.class);
	}

	@Override
	public Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
		return getLeaderboardIntent(apiClient, leaderboardId, TIME_SPAN_DAILY);
	}

	@Override
	public Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId,
			int timeSpan) {
		Intent intent = new Intent(apiClient.getContext(),
				VClientLeaderboardTopscoresListActivity.class);
		intent.putExtra("leaderboardid", leaderboardId);
		intent.putExtra("timespan", timeSpan);
		return intent;
	}

	@Override
	public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(
			GoogleApiClient apiClient, boolean forceReload) {
		return new MetadataImpl(apiClient, null).put("reqQuery", LOAD_LEADERBOARDS).send();
	}

	@Override
	public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(
			GoogleApiClient apiClient, String leaderboardId, boolean forceReload) {
		// The request carries no id; a given id only filters the parsed list in
		// MetadataImpl.parse.
		return new MetadataImpl(apiClient, leaderboardId).put("reqQuery", LOAD_LEADERBOARDS).send();
	}

	@Override
	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(
			GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection) {
		// Asks for one row centered on the player, with start 0; getScore then picks the player's
		// own row from whatever comes back.
		return new ScoresImpl<LoadPlayerScoreResult>(apiClient,
				query(leaderboardId, span, leaderboardCollection, 1, 0, true)).send();
	}

	@Override
	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient,
			String leaderboardId, int span, int leaderboardCollection, int maxResults) {
		// Top scores begin at rank 1 and are not centered, so maxResults 25 asks for ranks 1 to
		// 25.
		return new ScoresImpl<LoadScoresResult>(apiClient,
				query(leaderboardId, span, leaderboardCollection, maxResults, 1, false)).send();
	}

	@Override
	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient,
			String leaderboardId, int span, int leaderboardCollection, int maxResults,
			boolean forceReload) {
		return loadTopScores(apiClient, leaderboardId, span, leaderboardCollection, maxResults);
	}

	@Override
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient apiClient,
			String leaderboardId, int span, int leaderboardCollection, int maxResults) {
		return new ScoresImpl<LoadScoresResult>(apiClient,
				query(leaderboardId, span, leaderboardCollection, maxResults, 0, true)).send();
	}

	@Override
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient apiClient,
			String leaderboardId, int span, int leaderboardCollection, int maxResults,
			boolean forceReload) {
		return loadPlayerCenteredScores(apiClient, leaderboardId, span, leaderboardCollection,
				maxResults);
	}

	/** The page before or after the buffer's, on the same leaderboard, span and collection. */
	@Override
	public PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient apiClient,
			LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
		// A buffer that never came from ScoresImpl.parse has no page. The empty page then gives
		// start 1, an empty id, and span and collection 0.
		JSONObject page = pages.get(buffer);
		if (page == null) {
			page = new JSONObject();
		}
		// start is the first rank of the buffer's page, because parse replaced the requested start
		// with the rank of the first row returned.
		int start = page.optInt("start", 1);
		int max = maxResults;
		// Previous page example: start 11 with maxResults 10 gives max 10 and start 1. Start 5
		// gives max 4 and start 1, so rows never overlap the current page. Start 1 gives max 0.
		if (pageDirection == PAGE_DIRECTION_PREV) {
			max = Math.min(maxResults, start - 1);
			start = Math.max(1, start - maxResults);
		} else {
			// The next page begins after the rows asked for last time, using the stored maxresults
			// rather than the count returned: start 11 with maxresults 10 gives 21.
			start += page.optInt("maxresults", 0);
		}
		// Paged requests are never centered; the computed start alone sets the position.
		return new ScoresImpl<LoadScoresResult>(apiClient, query(page.optString("id"),
				page.optInt("timespan"), page.optInt("coll"), max, start, false)).send();
	}

	@Override
	public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
		submitScore(apiClient, leaderboardId, score, "");
	}

	/**
	 * Queues the score for the pending upload that connect() sends; a connected client sends it
	 * at once.
	 */
	@Override
	public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score,
			String scoreTag) {
		// One instant feeds both the readable date and the timestamp, so the row's two time fields
		// agree.
		long now = System.currentTimeMillis();
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("leaderboardId", leaderboardId);
		row.put("score", "" + score);
		// A null tag is stored as an empty string, the same value the three-argument overload
		// passes.
		row.put("variant", scoreTag == null ? "" : scoreTag);
		// The pattern uses a 12-hour hour with no AM/PM marker and unpadded minutes, so 14:05 is
		// written 2:5; only timestamp keeps the exact instant.
		row.put("date", new SimpleDateFormat("yyyy/MM/dd h:m").format(new Date(now)));
		row.put("timestamp", "" + now);
		// The row is written before any upload is tried, so it stays queued when the client is not
		// connected or is not a GoogleApiClientImpl.
		VGameUtils.getSqliteInstance().recordpendingLeaderboards(row);
		if (apiClient instanceof GoogleApiClientImpl && apiClient.isConnected()) {
			((GoogleApiClientImpl) apiClient).uploadPendingTransactions();
		}
	}

	@Override
	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient apiClient,
			String leaderboardId, long score) {
		return submitScoreImmediate(apiClient, leaderboardId, score, "");
	}

	@Override
	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient apiClient,
			String leaderboardId, long score, String scoreTag) {
		// The request builder takes a buffer, so the score becomes a one-entry buffer with an
		// empty player id and rank, no holder, and now as its timestamp. Unlike submitScore, a
		// null scoreTag is passed on as null.
		ArrayList<LeaderboardScore> one = new ArrayList<LeaderboardScore>();
		one.add(new LeaderboardScoreEntity("", "", "" + score, "" + System.currentTimeMillis(),
				null, leaderboardId, scoreTag));
		return new SubmitImpl(apiClient).put("reqQuery", SUBMIT_SCORE).put("leaderboard",
				VPraserUtils.createsubmitscoreRequestQuery(new LeaderboardScoreBuffer(one))).send();
	}

	/**
	 * Builds the page description that ScoresImpl sends as "leaderdata" and files in pages.
	 * loadMoreScores reads the same keys back, so the key names here and there must stay in step.
	 */
	private static JSONObject query(String leaderboardId, int span, int collection, int maxResults,
			int start, boolean centered) {
		JSONObject q = new JSONObject();
		try {
			q.put("id", leaderboardId).put("timespan", span).put("coll", collection)
					.put("maxresults", maxResults).put("start", start).put("centered", centered);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return q;
	}

	/** All the game's leaderboards, or only the one asked for. */
	private static final class MetadataImpl extends ApiRequest<LeaderboardMetadataResult>
			implements LeaderboardMetadataResult {

		private final String leaderboardId;
		/**
		 * Null until parse runs, and null afterwards when the parser could not read the response.
		 */
		private LeaderboardBuffer leaderboards;

		MetadataImpl(GoogleApiClient apiClient, String leaderboardId) {
			super(apiClient, LOAD_LEADERBOARDS);
			this.leaderboardId = leaderboardId;
		}

		@Override
		boolean parse(String response) {
			leaderboards = VPraserUtils.getLeadeboardsfromjson(response);
			// With an id, only leaderboards with exactly that id are kept. An id that matches none
			// gives an empty buffer, which still counts as parsed.
			if (leaderboards != null && leaderboardId != null) {
				ArrayList<Leaderboard> asked = new ArrayList<Leaderboard>();
				for (Leaderboard leaderboard : leaderboards) {
					if (leaderboard.getLeaderboardId().equals(leaderboardId)) {
						asked.add(leaderboard);
					}
				}
				leaderboards = new LeaderboardBuffer(asked);
			}
			return leaderboards != null;
		}

		@Override
		public LeaderboardBuffer getLeaderboards() {
			return leaderboards;
		}
	}

	/** A page of scores; the current player's score is the row they hold. */
	private static final class ScoresImpl<R extends Result> extends ApiRequest<R>
			implements LoadScoresResult, LoadPlayerScoreResult {

		/**
		 * The query this request sent. parse rewrites its start, and this same object is what
		 * pages stores for the returned buffer.
		 */
		private final JSONObject page;
		/**
		 * Read once at construction. When no player is cached it is the empty string, which
		 * matches only a holder whose id is empty.
		 */
		private final String playerId;
		private LeaderboardScoreBuffer scores;

		ScoresImpl(GoogleApiClient apiClient, JSONObject page) {
			super(apiClient, LOAD_SCORES);
			this.page = page;
			this.playerId = Games.Players.getCurrentPlayerId(apiClient);
			// The constructor adds its own request fields, so callers only call send().
			put("reqQuery", LOAD_SCORES).put("leaderdata", page);
		}

		/** An empty page has no players, which the parser reads as no answer. */
		@Override
		boolean parse(String response) throws Exception {
			scores = VPraserUtils.getLeaderboardscorefronjson(response);
			// The empty-page check reads leaderboards.leaderdata.data. Text that is not JSON, or
			// that lacks those keys, throws out of parse.
			if (scores == null && new JSONObject(response).getJSONObject("leaderboards")
					.getJSONObject("leaderdata").getJSONArray("data").length() == 0) {
				scores = new LeaderboardScoreBuffer(new ArrayList<LeaderboardScore>());
			}
			// The first row's display rank becomes start; for example, a centered load whose first
			// row has rank "42" stores 42 in place of 0. A rank that is not integer text makes
			// parseInt throw. An empty page keeps the requested start.
			if (scores != null && scores.getCount() > 0) {
				page.put("start", Integer.parseInt(scores.get(0).getDisplayRank()));
			}
			if (scores != null) {
				// The buffer is a weak key, so its page entry goes away once callers no longer
				// hold the buffer.
				pages.put(scores, page);
			}
			return scores != null;
		}

		@Override
		public LeaderboardScoreBuffer getScores() {
			return scores;
		}

		@Override
		public LeaderboardScore getScore() {
			// Returns the first row whose holder has the current player's id. Rows without a
			// holder are skipped, and an empty or failed page gives null.
			if (scores != null) {
				for (LeaderboardScore score : scores) {
					if (score.getScoreHolder() != null
							&& score.getScoreHolder().getPlayerId().equals(playerId)) {
						return score;
					}
				}
			}
			return null;
		}
	}

	private static final class SubmitImpl extends ApiRequest<SubmitScoreResult>
			implements SubmitScoreResult {

		private ScoreSubmissionData data;

		SubmitImpl(GoogleApiClient apiClient) {
			super(apiClient, SUBMIT_SCORE);
		}

		@Override
		boolean parse(String response) {
			// Null when the parser could not read the answer, which makes parse report failure.
			data = VPraserUtils.getSubmitscoreResultjson(response);
			return data != null;
		}

		@Override
		public ScoreSubmissionData getScoreData() {
			return data;
		}
	}
}
