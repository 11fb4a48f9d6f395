/*
 * Declares the client interface the game talks to, the callback interfaces it reports through, and
 * the Builder that produces GoogleApiClientImpl instances. The Builder records only the context,
 * the connection callbacks and the failure listeners. build() hands these over together with
 * values taken from the context. The callbacks and listeners added here are the ones told about
 * connect() succeeding or failing.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The game's connection to the game services: built with a Builder, then connect().
 */
public interface GoogleApiClient {

	/**
	 * Told when the client is connected, with the invitation or match the player accepted.
	 */
	interface ConnectionCallbacks {

		/**
		 * connectionHint can carry the accepted invitation or turn-based match; the example game
		 * reads them under the keys invitation and turn_based_match.
		 */
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	/**
	 * Told when connect() fails.
	 */
	interface OnConnectionFailedListener {

		void onConnectionFailed(ConnectionResult result);
	}

	/**
	 * Builds a client for the calling Activity: its package, main looper and class name go to the
	 * client with the callbacks and listeners added here.
	 */
	final class Builder {

		private final Context context;
		/**
		 * Held in sets, so adding the same listener twice registers it once, and iteration order
		 * is not the order of adding.
		 */
		private final Set<ConnectionCallbacks> callbacks = new HashSet<ConnectionCallbacks>();
		private final Set<OnConnectionFailedListener> failedListeners = new HashSet<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		/**
		 * The API and scope arguments are dropped; the built client does not depend on them.
		 */
		public Builder addApi(Api<? extends Api.ApiOptions> api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			// Passes the context's package name, main looper and class name along with the two
			// listener sets; the remaining slots are null or 0.
			return new GoogleApiClientImpl(context, 0, context.getPackageName(), callbacks,
					failedListeners, context.getMainLooper(), null, context.getClass().getName(),
					null, null, 0);
		}
	}

	void setPlatform(int platform);

	int getPlatform();

	boolean isBoundToService();

	void unregisterConnectionFailedListener(OnConnectionFailedListener listener);

	void unregisterConnectionCallbacks(ConnectionCallbacks callbacks);

	void stopAutoManage(FragmentActivity lifecycleActivity);

	void registerConnectionFailedListener(OnConnectionFailedListener listener);

	void registerConnectionCallbacks(ConnectionCallbacks callbacks);

	void reconnect();

	boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener);

	boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks);

	boolean isConnecting();

	boolean isConnected();

	boolean hasConnectedApi(Api<?> api);

	int getSessionId();

	Looper getLooper();

	Context getContext();

	ConnectionResult getConnectionResult(Api<?> api);

	void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

	void disconnect();

	void connect();

	PendingResult<Status> clearDefaultAccountAndReconnect();

	ConnectionResult blockingConnect(long timeout, TimeUnit unit);

	ConnectionResult blockingConnect();

	HashMap<String, Object> getInitialParams();
}
