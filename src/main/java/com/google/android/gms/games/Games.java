package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;

/**
 * Entry point of the game services: the API a client is built with, and its parts.
 */
public final class Games {

	public static final Api<Api.ApiOptions> API = new Api<Api.ApiOptions>();

	public static final String SCOPE_GAMES = "games";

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
