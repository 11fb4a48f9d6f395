/*
 * Shows a leaderboard's scores as ranked rows with the holder's name, score and icon, plus an
 * action label. The constructor and refreshList copy in the scores, the friends' ids and the local
 * player's id. getView compares each holder's id against these to choose the label. Label and row
 * clicks are forwarded to the hosting activity to add or remove a friend or to open a profile, so
 * that activity must be a VClientLeaderboardTopscoresListActivity.
 */
package com.google.android.gms.games.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerEntity;
import com.google.android.gms.games.R;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.ui.VImageViewRounded;
import com.google.android.gms.games.ui.activities.VClientLeaderboardTopscoresListActivity;

import java.util.ArrayList;

public class LeaderboardsTopscoresListAdapter extends BaseAdapter {

	public static class ViewHolder {
		public TextView txtPlayerSno;
		public VImageViewRounded imgPlayerIcon;
		public TextView txtPlayerName;
		public TextView txtPlayerScore;
		public TextView txtAddfriend;
		public LinearLayout mainlayout;
	}

	private ArrayList<LeaderboardScore> mListScores = new ArrayList<LeaderboardScore>();
	private Activity activity;
	LeaderboardScoreBuffer leaderboardsBuffer = null;
	String playerid="";
	ArrayList<String> friendsList = new ArrayList<String>();
	/**
	 * scores and frnds must be non-null, because addAll and size are called on them. An empty
	 * frnds leaves friendsList empty.
	 */
	public LeaderboardsTopscoresListAdapter(Activity activity, ArrayList<LeaderboardScore> scores,ArrayList<String>frnds,String pid) {
		if (frnds.size()>0)
		{
			friendsList.clear();
			friendsList.addAll(frnds);
		}
		playerid=pid;
		mListScores.addAll(scores);
		this.activity = activity;

	}
	
	
	
	/**
	 * An empty list clears the friends, as when the last one is removed. No redraw is requested
	 * here.
	 */
	public void updateFriendsList(ArrayList<String> frnds)
	{
		if (frnds != null)
		{
			friendsList.clear();
			friendsList.addAll(frnds);
		}
	}

	@Override
	public int getCount() {
		return mListScores.size();
	}

	@Override
	public Object getItem(int position) {
		return mListScores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * Replaces the scores and friends, then requests a redraw. A null or empty pid keeps the
	 * previous player id. A null or empty list leaves that list cleared.
	 */
	public void refreshList(ArrayList<LeaderboardScore> upateList,ArrayList<String> frindslistparam,String pid)
	{
		try {
			mListScores.clear();
			friendsList.clear();
			if (pid!=null && !pid.equalsIgnoreCase(""))
			{
				playerid=pid;
			}
			if (upateList!=null && upateList.size()>0)
			{
				
				mListScores.addAll(upateList);
			}
			if (frindslistparam!=null && frindslistparam.size()>0)
			{
				friendsList.addAll(frindslistparam);
			}
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflator = activity.getLayoutInflater();

		LeaderboardScore currentScore = mListScores.get(position);
		final Player pp = currentScore.getScoreHolder();

		ViewHolder view;
		// The holder is stored as the tag of a newly inflated row. Recycled rows reuse it, so
		// every field below must be set on each call to overwrite the previous item.
		if (convertView == null) {
			view = new ViewHolder();
			convertView = inflator.inflate(
					R.layout.n_vg_layout_leaderboard_topscore_item, null);

			view.txtPlayerSno = (TextView) convertView
					.findViewById(R.id.n_vg_leaderscore_sno);
			view.imgPlayerIcon = (VImageViewRounded) convertView
					.findViewById(R.id.n_vg_leaderscore_img);
			view.imgPlayerIcon.setBorderColor(Color.WHITE);
			view.imgPlayerIcon.setBorderWidth(10);
			view.imgPlayerIcon.setShadowRadius(5);
			view.imgPlayerIcon.setShadowColor(Color.BLACK);

			view.txtPlayerName = (TextView) convertView
					.findViewById(R.id.n_vg_leaderscore_name);
			view.txtPlayerScore = (TextView) convertView
					.findViewById(R.id.n_vg_leaderscore_score);
			view.txtAddfriend = (TextView) convertView
					.findViewById(R.id.add_friend);
			view.mainlayout = (LinearLayout) convertView
					.findViewById(R.id.mainlayout);
			convertView.setTag(view);
		} else {
			view = (ViewHolder) convertView.getTag();
		}

		// The rank text comes from the score's own display rank, not from the row position.
		view.txtPlayerSno.setText(""+mListScores.get(position).getDisplayRank());
		if (pp!=null)
		{
			view.txtPlayerName.setText(pp.getDisplayName());
			view.txtPlayerScore.setText(currentScore.getDisplayScore());
		}
		
		// Ids are compared ignoring case. The local player gets VIEW PROFILE, an id in friendsList
		// gets REMOVE FRIEND, and any other id gets ADD FRIEND. A score with no holder gets no label.
		if (pp == null)
		{
			view.txtAddfriend.setText("");
		}
		else if (pp.getPlayerId().equalsIgnoreCase(playerid))
		{
			view.txtAddfriend.setText("VIEW PROFILE");
		}
		else
		{
			if (friendsList.size()>0)
			{
				if (friendsList.contains(pp.getPlayerId()))
				{
					view.txtAddfriend.setText("REMOVE FRIEND");
				}
				else
				{
					view.txtAddfriend.setText("ADD FRIEND");
				}
			}
			else
			{
				view.txtAddfriend.setText("ADD FRIEND");
			}
				
		}
		
		// The holder, possibly null, is stored as the label's tag so that the click acts on this
		// row's player.
		view.txtAddfriend.setTag(pp);
		view.txtAddfriend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				try {
					final Player ppp = (Player) v.getTag();
					if (ppp!=null)	
					{
						String id = ppp.getPlayerId();
						// A new Player is built that carries only the holder's id, and it is
						// passed for add or remove. Opening a profile instead uses the full holder
						// ppp.
						Player	player=	new PlayerEntity(0,id,"","","",0,0,"","",null,"","");
						String txt = ((TextView)v).getText().toString();
						if (player!=null)
						{
							// The action is chosen from the label text. "ADD FRIEND" contains
							// "ADD", "REMOVE FRIEND" contains "REMOVE", and "VIEW PROFILE"
							// contains neither. An empty label does nothing.
							if(txt.contains("ADD"))
							{
								((VClientLeaderboardTopscoresListActivity)activity).addorRemoveFriend(player,v,"add");
							}
							else if (txt.contains("REMOVE"))
							{
								((VClientLeaderboardTopscoresListActivity)activity).addorRemoveFriend(player,v,"remove");
							}
							else if (txt.contains("VIEW PROFILE"))
							{
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										((VClientLeaderboardTopscoresListActivity)activity).openProfileActivity(ppp);
									}
								});
								
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
			
		});
		
		view.mainlayout.setTag(pp);
		view.mainlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Player player = (Player)v.getTag();
				if (player!=null)
				{
					((VClientLeaderboardTopscoresListActivity)activity).openProfileActivity(player);
				}
				
			}
		});
		
		try {
			
			// user_default_icon is passed as the fallback image. For a score with no holder, the
			// call throws and the exception is printed.
			VGameUtils.loadImages(pp.getIconImageUrl(), view.imgPlayerIcon,activity.getApplicationContext(),R.drawable.user_default_icon);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
