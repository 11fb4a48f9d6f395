package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.internal.api.AchievementsImpl;
import com.google.android.gms.games.internal.api.Dummy;
import com.google.android.gms.games.internal.api.GamesMetadataImpl;
import com.google.android.gms.games.internal.api.InvitationsImpl;
import com.google.android.gms.games.internal.api.PlayersImpl;
import com.google.android.gms.games.internal.api.ProfileOperationImpl;
import com.google.android.gms.games.internal.api.RealTimeMultiplayerImpl;
import com.google.android.gms.games.internal.api.TurnBasedMultiplayerImpl;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import java.util.HashMap;

/**
 * Entry point of the game services: the API a client is built with, and its parts.
 */
public final class Games {

	public static final Api<Api.ApiOptions> API = new Api<Api.ApiOptions>();

	public static final String SCOPE_GAMES = "games";

	public static final GamesMetadata GamesMetadata = new GamesMetadataImpl();

	public static final Players Players = new PlayersImpl();

	public static final Achievements Achievements = new AchievementsImpl();

	public static final Leaderboards Leaderboards = new Dummy();

	public static final Invitations Invitations = new InvitationsImpl();

	public static final TurnBasedMultiplayer TurnBasedMultiplayer = new TurnBasedMultiplayerImpl();

	public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayerImpl();

	public static final ProfileOperations profileOperationsImpl = new ProfileOperationImpl();

	private Games() {
	}

	/**
	 * One request to the game server: its parameters go out through VGameUtils.doProcess, which
	 * hands the answer to setStatus on its worker thread.
	 */
	public static abstract class BaseGamesApiMethodImpl<T> {

		protected GoogleApiClient googleApiClient;
		protected String requestType;
		protected HashMap<String, Object> serverParams;
		protected Status currentstatus;

		public abstract HashMap<String, Object> getServerparams();

		public void setServerparams(HashMap<String, Object> serverParams) {
			this.serverParams = serverParams;
		}

		public abstract Status getStatus();

		public abstract void setStatus(Status status, String response);
	}
}
