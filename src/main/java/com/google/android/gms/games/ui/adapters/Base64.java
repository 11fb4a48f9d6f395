/*
 * Delegates to the platform encoder, android.util.Base64, with the NO_WRAP flag that suppresses
 * its line breaks.
 */
package com.google.android.gms.games.ui.adapters;

/**
 * Standard Base64 (RFC 4648, with '+', '/' and '=' padding, no line breaks) for uploads.
 */
public class Base64 {

	/**
	 * Encodes the bytes as one line of standard Base64; null gives "".
	 */
	public static String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
