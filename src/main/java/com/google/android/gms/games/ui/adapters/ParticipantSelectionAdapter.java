/*
 * Shows a list of invitees in two row kinds: type 0 is an automatch row whose taps raise a
 * counter, and type 1 is a player row whose taps toggle selection. Taps on either kind check the
 * activity's static playerCount against maxPlayers before adding. Chosen positions go to the
 * hosting activity, which must be a VClientParticipantSelectionActivity because the adapter casts
 * to it. incrementCounter holds the automatch count shown on the automatch row. Each change calls
 * notifyDataSetChanged so the rows redraw from the invitee flags and the counter.
 */
package com.google.android.gms.games.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.games.R;
import com.google.android.gms.games.ui.activities.VClientParticipantSelectionActivity;

import java.util.ArrayList;

public class ParticipantSelectionAdapter extends BaseAdapter {
	
	private Activity activity;
	/**
	 * Stored as given, not copied, so selection flags set here change the caller's invitees too.
	 */
	private ArrayList<Invitee> mParticipants =  new ArrayList<Invitee>();
	private int minPlayers =0;
	private int maxPlayers = 0;
	private boolean allowAutomatch = false;
	/**
	 * Automatch slots taken so far; decrementCounter lowers it only while it is positive, so it
	 * stays at zero or above.
	 */
	private int incrementCounter=0;
	private int playerCount = 0;
    ArrayList<String> frindsList = new ArrayList<String>();
	public ParticipantSelectionAdapter(Activity act,ArrayList<Invitee> frndsList,int minplayers,
			int maxplayers,boolean allowautomatch,ArrayList<String> frnds){
		mParticipants = frndsList;
		frindsList = frnds;
		activity = act;
		minPlayers = minplayers;
		maxPlayers = maxplayers;
		allowAutomatch = allowautomatch;
	 
	}
	@Override
	public int getCount() {
		return mParticipants.size();
	}

	@Override
	public Object getItem(int position) {
		return mParticipants.get(position);
	}

	@Override
	public long getItemId(int position) {	
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The row kind comes from the invitee; ListView needs it to lie from 0 to 1, below
		// getViewTypeCount.
		return mParticipants.get(position).itemType;
	}
	
	
	/**
	 * Only item type 0 lowers the counter, and only while it is above zero, so with the counter at
	 * 1 two calls leave it at 0. The list redraws whatever the type.
	 */
	public void decrementCounter(int itemtype){
		if(itemtype ==0){
			if(incrementCounter >0){
				 incrementCounter--;
			}
		}
		notifyDataSetChanged();
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflator = activity.getLayoutInflater();
			final Invitee participant = mParticipants.get(position);
			int itemType  = getItemViewType(position);
			 
				if (itemType == 0) {
					ViewHolder view ;
					if (convertView == null) {
						view = new ViewHolder();
						 
						convertView = inflator.inflate(
								R.layout.n_vg_view_invite_frnds_auto_match, null);
						view.imgViewFlag = (ImageView) convertView
								.findViewById(R.id.n_vg_id_frnd_img);

						view.txtViewTitle = (TextView) convertView
								.findViewById(R.id.n_vg_id_frnd_name);
						
						view.txtAutoFrndsCount = (TextView) convertView
								.findViewById(R.id.n_vg_id_selected_frnds_count);
						
						view.itemViewAutoMatch = (RelativeLayout) convertView
								.findViewById(R.id.n_vg_id_frnds_item_layout);
						
						convertView.setTag(view);
					} else {
						view = (ViewHolder) convertView.getTag();
					}
					// The count shows even at zero, so after two taps the row reads 2 and before
					// any tap it reads 0.
					if (incrementCounter > 0) {
						view.txtAutoFrndsCount.setVisibility(View.VISIBLE);
						view.txtAutoFrndsCount.setText(incrementCounter+ "");
					} else {
						view.txtAutoFrndsCount.setVisibility(View.VISIBLE);
						view.txtAutoFrndsCount.setText("0");
					}
					
					// The position is carried in the tag and read at click time, so a recycled row
					// reports the row it is now bound to.
					view.itemViewAutoMatch.setTag(position);
					view.itemViewAutoMatch.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (allowAutomatch) {
										// The cap compares the activity's static playerCount, not
										// this adapter's own playerCount field, with maxPlayers;
										// at or over the cap a toast shows instead.
										if (VClientParticipantSelectionActivity.playerCount < maxPlayers) {
											int pos = (Integer) v.getTag();
											 
											incrementCounter++;
											
											if (incrementCounter > 0) {
												((VClientParticipantSelectionActivity) activity)
														.addItemtoLayout(pos);
											}
											
											notifyDataSetChanged();
										} else {
											
											Toast.makeText(activity.getApplicationContext(),"Maximum players should be " + maxPlayers, Toast.LENGTH_LONG) .show();
										}
									} else if (!allowAutomatch) {
										Toast.makeText(activity.getApplicationContext(),
												"No automatch for this game", Toast.LENGTH_LONG) .show();
									}
								}
							});
					view.txtViewTitle.setText(participant.player.getDisplayName());
				
				} else if (itemType == 1) {
					 
					ViewHolder view;
					if (convertView == null) {
						view = new ViewHolder();
						convertView = inflator.inflate(
								R.layout.n_vg_view_invite_frnds_item, null);
						view.imgViewFlag = (ImageView) convertView
								.findViewById(R.id.n_vg_id_frnd_img);

						view.txtViewTitle = (TextView) convertView
								.findViewById(R.id.n_vg_id_frnd_name);
						view.itemSelectIndicator = (ImageView) convertView
								.findViewById(R.id.n_vg_id_select_indicator);
						view.itemView = (LinearLayout) convertView
								.findViewById(R.id.n_vg_id_frnds_item_layout);
						view.addFriend = (TextView) convertView.findViewById(R.id.add_friend);
						convertView.setTag(view);
					} else {
						view = (ViewHolder) convertView.getTag();
					}
					view.txtViewTitle.setText(participant.player.getDisplayName());

					// The mark is set in both states so a recycled row never keeps another
					// player's mark.
					if (participant.selectionStatus) {
						view.itemSelectIndicator.setVisibility(View.VISIBLE);
						view.itemSelectIndicator
								.setImageResource(R.drawable.n_vg_participant_select);
					} else {
						view.itemSelectIndicator.setVisibility(View.INVISIBLE);
						view.itemSelectIndicator.setImageResource(0);
					}

					try {
						VGameUtils.loadImages(participant.player.getIconImageUrl(),
								view.imgViewFlag, activity.getApplicationContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					view.addFriend.setTag(position);
					
					view.addFriend.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int pos = (Integer) v.getTag();
							Invitee partTag = mParticipants.get(pos);
							((VClientParticipantSelectionActivity) activity).viewPlayerProfile(partTag.player);
						}
					});
					
					view.itemView.setTag(position);
					view.itemView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {

								int pos = (Integer) v.getTag();
								Invitee partTag = mParticipants.get(pos);

								// Three cases: an unselected row below the cap is selected and
								// added; an unselected row at or over the cap gets a toast; a
								// selected row is unselected, removed by player id and the static
								// count lowered by one. With maxPlayers 4 and playerCount 4,
								// tapping a selected row still works and leaves the count at 3.
								if ((VClientParticipantSelectionActivity.playerCount < maxPlayers)
										&& (partTag.selectionStatus == false)) {
									partTag.selectionStatus = true;
									((VClientParticipantSelectionActivity) activity)
											.addItemtoLayout(pos);
								} else if ((VClientParticipantSelectionActivity.playerCount >= maxPlayers)
										&& (partTag.selectionStatus == false)) {
									
									Toast.makeText(
											activity.getApplicationContext(),
											 "Maximum player should be " + maxPlayers,
											Toast.LENGTH_LONG).show();
									
								} else {
									partTag.selectionStatus = false;
									((VClientParticipantSelectionActivity) activity)
											.removeItemfromlayout(partTag.player
													.getPlayerId());
									VClientParticipantSelectionActivity.playerCount--;
								}
								
								

								notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
		
		 return convertView;
	}
	
	/**
	 * Refills the existing list in place, so the list object first handed to the constructor
	 * changes as well, then redraws.
	 */
	public void updateFriendStatus(ArrayList<String> frnds) {
		this.frindsList.clear();
		this.frindsList.addAll(frnds);
		notifyDataSetChanged();
	}


	/**
	 * Keeps one row's views so a recycled row skips findViewById; automatch rows fill
	 * txtAutoFrndsCount and itemViewAutoMatch, player rows fill itemSelectIndicator, itemView and
	 * addFriend, and the other kind's fields stay null.
	 */
	public static  class ViewHolder {
		public   ImageView imgViewFlag;
		public TextView txtViewTitle;
		public TextView txtAutoFrndsCount;
		public LinearLayout itemView;
		public RelativeLayout itemViewAutoMatch;
		public ImageView itemSelectIndicator;
		public TextView addFriend;

	}

}
