/*
 * Holder of status constants and factories. Both factories build a new Status each call; the
 * one-argument form leaves the message null.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Status;

/**
 * Status codes of the game services: 0 is success, 4 no network, 6 a failed request.
 */
public final class GamesStatusCodes {

	public static final int STATUS_OK = 0;

	private GamesStatusCodes() {
	}

	public static Status createStatusInstance(int statusCode) {
		return new Status(statusCode, null);
	}

	public static Status createStatusInstance(int statusCode, String statusMessage) {
		return new Status(statusCode, statusMessage);
	}
}
