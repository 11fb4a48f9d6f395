/*
 * Plain holder of seven public string fields, each initialized to an empty string so that a new
 * instance has no null fields.
 */
package com.google.android.gms.games.ui.activities;

public class SocialPlatforms {
	
	public String name = "";
	public String url = "";
	public String  icon = "";
	public String login_text = "";
	public String invite_text = "";
	public String game_request_text = "";
	public String color = "";

	public SocialPlatforms() {
		
	}

}
