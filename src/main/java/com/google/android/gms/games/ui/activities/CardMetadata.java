/*
 * Holds a type string and a value string, both starting empty rather than null.
 */
package com.google.android.gms.games.ui.activities;

public class CardMetadata {

	public String type = "";
	public String value = "";
	
	
	public CardMetadata() {
	}

}
