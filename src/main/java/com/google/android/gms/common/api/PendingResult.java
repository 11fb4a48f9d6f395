/*
 * A request's result that arrives later. A caller either blocks on await, with or without a time
 * limit, or sets a callback to receive it; cancel and batch callbacks are part of the same
 * contract.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * A result that a request delivers later, to the callback that is set on it.
 */
public interface PendingResult<R extends Result> {

	/**
	 * Told when a batch of results is complete.
	 */
	interface BatchCallback {
	}

	R await();

	R await(long time, TimeUnit unit);

	void cancel();

	boolean isCanceled();

	void setResultCallback(ResultCallback<R> callback);

	void setResultCallback(ResultCallback<R> callback, long time, TimeUnit unit);

	void addBatchCallback(BatchCallback callback);
}
