package com.google.android.gms.common.api;

/**
 * Names an API that a client is built with.
 */
public final class Api<O extends Api.ApiOptions> {

	/**
	 * The options an API is added with.
	 */
	public interface ApiOptions {
	}
}
