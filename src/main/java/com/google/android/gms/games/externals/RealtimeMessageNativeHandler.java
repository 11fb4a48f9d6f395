package com.google.android.gms.games.externals;

public class RealtimeMessageNativeHandler {

	static {
    	// Runs once at class initialisation, so the native method is bound before use.
    	System.loadLibrary("msgsndn");
    }
	
	/**
	 * Native call that sends a realtime message.
	 */
	public native void sendRealtimemessage(byte[] messageData, boolean reliable, String senderParticipantId);
	
	 
}
