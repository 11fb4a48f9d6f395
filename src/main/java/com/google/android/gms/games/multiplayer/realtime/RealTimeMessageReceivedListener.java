/*
 * Receives each incoming payload already wrapped with its sender id and reliability flag.
 */
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Told of each message another participant sends to this one.
 */
public interface RealTimeMessageReceivedListener {

	void onRealTimeMessageReceived(RealTimeMessage message);
}
