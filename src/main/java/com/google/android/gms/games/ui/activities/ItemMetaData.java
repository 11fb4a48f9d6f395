/*
 * Holds a mutable string-to-string map, created empty with each instance.
 */
package com.google.android.gms.games.ui.activities;

import java.util.HashMap;

public class ItemMetaData {

	public HashMap<String,String> itemData = new HashMap<String, String>();
	
	public ItemMetaData() {
	}
}
