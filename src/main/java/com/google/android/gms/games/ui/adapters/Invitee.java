/*
 * Holds a player with an item type and a selection flag, which starts false.
 */
package com.google.android.gms.games.ui.adapters;

import com.google.android.gms.games.Player;

public class Invitee {

	public int itemType;
	public Player player;
	public boolean selectionStatus = false;

}
