/*
 * One profile list row: its kind, header text and the shared profile data.
 */
package com.google.android.gms.games.ui.adapters;

public class ProfileViewType {
	

	public int ITEM_TYPE;
	public String headerText  = "";
	public ProfileDetails data ;
	 

}
