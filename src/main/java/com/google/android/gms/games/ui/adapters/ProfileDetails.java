/*
 * Holds what one profile screen shows: the player, their friends, recently played games and the
 * achievements listed as XP history, each null until set.
 */
package com.google.android.gms.games.ui.adapters;

import com.google.android.gms.games.GameBuffer;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.achievement.AchievementBuffer;

public class ProfileDetails {

	public Player currentPlayerData = null; 
	public PlayerBuffer friendsBuffer = null;
	public  GameBuffer recentlyPlayedGames =null;
	public AchievementBuffer xpdetails = null;

}
