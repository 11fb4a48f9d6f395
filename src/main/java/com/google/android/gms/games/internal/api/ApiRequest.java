/*
 * Base class of every request in this package. Subclasses add parameters with put, call send, and
 * implement parse to keep what the answer holds. setStatus turns the transport status and raw
 * answer into a final Status, then calls deliver. callback and currentstatus are the shared state:
 * deliver is called from both setStatus and setResultCallback, and it acts only once both are set.
 */
package com.google.android.gms.games.internal.api;

import android.os.Handler;

import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * One request to the game server that is its own PendingResult and result (R). The answer is
 * parsed on doProcess's worker thread, and the result reaches the callback on the client's looper,
 * whichever of the two comes first, as ProfileOperationImpl does. No network gives status 4, an
 * answer that is not "success" with statuscode 0 gives 6 with the server's message.
 */
abstract class ApiRequest<R extends Result> extends Games.BaseGamesApiMethodImpl<Object>
		implements PendingResult<R>, Result {

	/**
	 * Cleared by deliver once posted, so each callback fires at most once.
	 */
	private ResultCallback<R> callback;

	ApiRequest(GoogleApiClient googleApiClient, String requestType) {
		this.googleApiClient = googleApiClient;
		this.requestType = requestType;
		// A fresh map per request; entries are added with put before send.
		this.serverParams = new HashMap<String, Object>();
	}

	/** Adds a parameter of the request. */
	ApiRequest<R> put(String key, Object value) {
		serverParams.put(key, value);
		return this;
	}

	/** Hands the request, with the parameters put, to doProcess. */
	PendingResult<R> send() {
		// send returns as soon as doProcess returns; the result arrives later through setStatus.
		VGameUtils.getinstance().doProcess(googleApiClient, this);
		return this;
	}

	/** Reads a successful answer; false when it lacks what the result needs. */
	abstract boolean parse(String response) throws Exception;

	@Override
	public HashMap<String, Object> getServerparams() {
		return serverParams;
	}

	@Override
	public Status getStatus() {
		return currentstatus;
	}

	@Override
	public void setStatus(Status status, String response) {
		// Defaults to status 4 with the no-network message; only a transport status of 0 lets the
		// answer be read.
		int code = 4;
		String msg = "No network available,Please try again!";
		if (status.getStatusCode() == GamesStatusCodes.STATUS_OK) {
			// Once an answer exists, anything short of full success is 6: a missing reqQuery
			// object, a thrown exception, a status other than success, or a nonzero statuscode.
			// For example, status " Success " with no statuscode and a good parse gives 0, because
			// trim and equalsIgnoreCase accept it and optInt defaults to 0.
			code = 6;
			try {
				JSONObject reqQuery = new JSONObject(response).getJSONObject("reqQuery");
				// msg is read before the checks, so a failed answer still reports the server's
				// text.
				msg = reqQuery.optString("msg");
				if (reqQuery.getString("status").trim().equalsIgnoreCase("success")
						&& reqQuery.optInt("statuscode", 0) == 0 && parse(response)) {
					code = GamesStatusCodes.STATUS_OK;
				}
			} catch (Exception e) {
				// Exceptions, including those thrown by parse, are printed and leave the code at
				// 6.
				e.printStackTrace();
			}
		}
		// Set before deliver, so the callback always sees the final status.
		currentstatus = GamesStatusCodes.createStatusInstance(code, msg);
		deliver();
	}

	@SuppressWarnings("unchecked")
	private synchronized void deliver() {
		// Waits until both a callback and a status exist. A client without a looper gets no
		// delivery, and the callback stays stored.
		if (callback == null || currentstatus == null || googleApiClient.getLooper() == null) {
			return;
		}
		final ResultCallback<R> target = callback;
		// Cleared under the lock before posting, so a concurrent setStatus and setResultCallback
		// cannot both post the same callback.
		callback = null;
		// Posting runs onResult on the client looper's thread, not on the worker thread that
		// called setStatus.
		new Handler(googleApiClient.getLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The request itself is the result; each subclass implements R, which is what
				// makes this cast hold.
				target.onResult((R) ApiRequest.this);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public R await() {
		// Returns this object at once without waiting, so getStatus may still be null if called
		// before the answer arrives.
		return (R) this;
	}

	@Override
	public R await(long time, TimeUnit unit) {
		return await();
	}

	/**
	 * cancel has no effect, so a callback that has been set still receives the result.
	 */
	@Override
	public void cancel() {
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public synchronized void setResultCallback(ResultCallback<R> callback) {
		// A callback set after the answer is delivered straight from here; a second callback set
		// before delivery replaces the first.
		this.callback = callback;
		deliver();
	}

	@Override
	public void setResultCallback(ResultCallback<R> callback, long time, TimeUnit unit) {
		// The time limit is ignored; this behaves like the one-argument form.
		setResultCallback(callback);
	}

	@Override
	public void addBatchCallback(BatchCallback callback) {
	}
}
