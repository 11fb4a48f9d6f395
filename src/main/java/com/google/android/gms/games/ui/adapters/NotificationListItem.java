/*
 * Describes one inbox row: a header text, an invitation or a turn-based match, chosen by
 * ITEM_TYPE.
 */
package com.google.android.gms.games.ui.adapters;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

public class NotificationListItem {
	
	/**
	 * InboxListAdapter sets 0 for a header, 1 for an invitation and 2 for a match. It fills only
	 * the field that matches the type.
	 */
	public int ITEM_TYPE;
	public String strHeadertext="";
	public Invitation mInvitation=null;
	public TurnBasedMatch mTurnbasedMatch=null;

}
