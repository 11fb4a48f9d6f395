/*
 * Immutable status code and message. Status is its own Result, so a bare status can be delivered
 * wherever a result is expected.
 */
package com.google.android.gms.common.api;

/**
 * A status code, 0 for success, with an optional message.
 */
public final class Status implements Result {

	private final int statusCode;
	private final String statusMessage;

	public Status(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	@Override
	public Status getStatus() {
		// Returns the same object rather than a copy, so the status of a Status is itself.
		return this;
	}
}
