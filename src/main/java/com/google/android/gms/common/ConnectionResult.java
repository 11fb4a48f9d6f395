/*
 * Holds only the integer error code of a failed connection, fixed at construction and returned
 * unchanged.
 */
package com.google.android.gms.common;

/**
 * The outcome of a failed connect(), handed to OnConnectionFailedListener.onConnectionFailed.
 */
public class ConnectionResult {

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
