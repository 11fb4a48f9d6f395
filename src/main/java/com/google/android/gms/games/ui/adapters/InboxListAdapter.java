/*
 * Builds the inbox list for turn-based multiplayer from a LoadMatchesResponse and draws each row.
 * updateList flattens the response into mListItems, in the order invitations, my turn, their turn
 * and completed, with a header row before each section. getView then picks a layout from each
 * item's ITEM_TYPE. The Player given to the constructor supplies the icon for my-turn and
 * completed rows, and the id used to find the player's own result. Button and row clicks pass an
 * action string, with the Invitation or TurnBasedMatch held in the view's tag, to
 * VClientInboxActivity.handleClickEvents.
 */
package com.google.android.gms.games.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.R;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchBuffer;
import com.google.android.gms.games.ui.activities.VClientInboxActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class InboxListAdapter extends BaseAdapter {

	
	/**
	 * Holds the child views found in one inflated row. Only the fields used by that row's type are
	 * filled; the rest stay null.
	 */
	public static class ViewHolder {
		
		public ImageView imgParticipanticon;
		public TextView txtInvitationtext;
		public TextView txtGameName;
		public TextView txtAccept;
		public TextView txtIgnore;
		public TextView txtTimeStamp;
		public TextView canrematch_btn;
		public TextView txtNotificationDate;
		public LinearLayout mainlayot;
	}

	/**
	 * Rows in display order. updateList rebuilds it, and getCount, getItem, getItemViewType and
	 * getView read it by position.
	 */
	private ArrayList<NotificationListItem> mListItems = new ArrayList<NotificationListItem>();
	private VClientInboxActivity activity;
	private String PlayerName = "";

	public InboxListAdapter(VClientInboxActivity activity,
			LoadMatchesResponse matchresponse,Player play) {
		// With a null Player, playerId stays empty. Completed rows then get no result text, and no
		// local icon is loaded for my-turn or completed rows.
		this.activity = activity;
		this.mPlayer=play;
		if (mPlayer!=null)
		{
			this.PlayerName =mPlayer.getDisplayName();
			this.playerId = mPlayer.getPlayerId();
		}
		
		mListItems.clear();
		// updateList clears the list again itself before filling it, so the earlier clear has no
		// further effect.
		updateList(matchresponse);
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// The type is the ITEM_TYPE that updateList gave the item. -1 is returned only when the
		// list is empty.
		return mListItems.size() > 0 ? mListItems.get(position).ITEM_TYPE : -1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Id of the local player, looked up among a completed match's participants to find the
	 * player's own result. It is empty when no Player was given.
	 */
	String playerId = "";
	
	Player mPlayer=null;

	// Item types: 0 = section header, 1 = invitation, 2 = turn-based match
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflator = activity.getLayoutInflater();
		int itemViewType = getItemViewType(position);
		NotificationListItem item = mListItems.get(position);
		
		// A new holder and a new layout are made on every call, and convertView is never reused.
		// Each row therefore gets fresh listeners and tags, with nothing carried over from an
		// earlier item.
		ViewHolder view = new ViewHolder();
		if (itemViewType == 1) {
			
				convertView = inflator.inflate(
						R.layout.n_vg_layout_inbox_item, null);
				view.imgParticipanticon = (ImageView) convertView.findViewById(R.id.n_vg_inbox_participant_icon);
				view.txtInvitationtext = (TextView) convertView.findViewById(R.id.n_vg_inbox_invitation_txt);
				view.txtGameName = (TextView) convertView.findViewById(R.id.n_vg_inbox_game_name);
				view.txtAccept = (TextView) convertView.findViewById(R.id.n_vg_inbox_accept_btn);
				view.txtIgnore = (TextView) convertView.findViewById(R.id.n_vg_inbox_ignore_btn);
				
				view.txtNotificationDate = (TextView) convertView.findViewById(R.id.n_vg_inbox_timestamp);
			
				// An invitation row with a null Invitation keeps the inflated layout's default
				// texts and has no click handlers.
				if (item.mInvitation != null) {
					view.txtNotificationDate.setText(getDate(item.mInvitation.getCreationTimestamp()));
					view.txtInvitationtext.setText(item.mInvitation.getInviter().getDisplayName()+" invited you to play");
					view.txtGameName.setText(item.mInvitation.getGame().getDisplayName());
					// The Invitation is stored as each button's tag, so the listener reads that
					// row's own invitation when it is clicked.
					view.txtAccept.setTag(item.mInvitation);
					view.txtIgnore.setTag(item.mInvitation);
					view.txtAccept.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Invitation inv = (Invitation) v.getTag();
							activity.handleClickEvents("accept",inv,null);
						}
					});
					view.txtIgnore.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Invitation inv = (Invitation) v.getTag();
							activity.handleClickEvents("ignore",inv,null);
						}
					});
					
					
					
					// Any exception while reading the inviter's icon URL or loading the image is
					// printed. The row is still returned, without an icon.
					try {
						String participanturl =null;
						
							participanturl = item.mInvitation.getInviter().getIconImageUrl();
						
						VGameUtils.loadImages(participanturl,view.imgParticipanticon,activity.getApplicationContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			
		}
		else if (itemViewType == 2) {
			
				convertView = inflator.inflate(
						R.layout.n_vg_layout_canrematch_item, null);
				view.imgParticipanticon = (ImageView) convertView.findViewById(R.id.n_vg_inbox_participant_icon);
				view.canrematch_btn = (TextView) convertView.findViewById(R.id.n_vg_inbox_canrematch_btn);
				view.txtInvitationtext = (TextView) convertView.findViewById(R.id.n_vg_inbox_invitation_txt);
				view.txtGameName = (TextView) convertView.findViewById(R.id.n_vg_inbox_game_name);
				view.txtTimeStamp = (TextView) convertView.findViewById(R.id.turn_timestamp);
				view.mainlayot=(LinearLayout) convertView.findViewById(R.id.mainlayout);
				
				if (item.mTurnbasedMatch != null) {
					
					// Turn status decides the text and icon. My turn shows the local player's
					// icon, their turn shows the pending participant's name and icon, and complete
					// shows the local player's result.
					if(item.mTurnbasedMatch.getTurnStatus()== TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN)
					{
						view.txtInvitationtext.setText("Your turn started");
						try {
							if (mPlayer!=null)
							{
							 String participanturl = mPlayer.getIconImageUrl();
							 VGameUtils.loadImages(participanturl,view.imgParticipanticon,activity.getApplicationContext());
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if(item.mTurnbasedMatch.getTurnStatus()== TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN )
					{
						String pendingId = item.mTurnbasedMatch.getPendingParticipantId();
						// If there is no pending participant id, or it does not resolve to a
						// participant with a Player, the row keeps the layout's default text and
						// no icon is loaded.
						if (pendingId!=null && !pendingId.equalsIgnoreCase(""))
						{
							Participant pp = item.mTurnbasedMatch.getParticipant(pendingId);
							if (pp!=null)
							{
								Player player = pp.getPlayer();
								if (player!=null)
								{
									view.txtInvitationtext.setText(player.getDisplayName()+"'s turn started");
									try {
										
										 String participanturl = player.getIconImageUrl();
										 VGameUtils.loadImages(participanturl,view.imgParticipanticon,activity.getApplicationContext());
										
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
							}
						}
						
						
					}
					else if(item.mTurnbasedMatch.getTurnStatus()== TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE )
					{
						// The result is looked up by the local player's id, so it is shown only
						// when that player took part in the match.
						if (playerId!=null && !playerId.equalsIgnoreCase(""))
						{
							Participant part = item.mTurnbasedMatch.getParticipant(playerId);
							if (part!=null)
							{
								ParticipantResult result = part.getResult();
								if (result!=null)
								{
									// A result code other than these four leaves the layout's
									// default text.
									if (result.getResult() == ParticipantResult.MATCH_RESULT_WIN)
									{
										view.txtInvitationtext.setText("You won the match");
									}
									else if (result.getResult() == ParticipantResult.MATCH_RESULT_LOSS)
									{
										view.txtInvitationtext.setText("You lose the match");
									}
									else if (result.getResult() == ParticipantResult.MATCH_RESULT_TIE)
									{
										view.txtInvitationtext.setText("Match tied");
									}
									else if (result.getResult() == ParticipantResult.MATCH_RESULT_NONE)
									{
										view.txtInvitationtext.setText("No result found");
									}
								}
							}
						}
						if (mPlayer!=null)
						{
							 String participanturl = mPlayer.getIconImageUrl();
							 VGameUtils.loadImages(participanturl,view.imgParticipanticon,activity.getApplicationContext());
						}
					}
					
					view.txtGameName.setText(item.mTurnbasedMatch.getGame().getDisplayName());
					view.txtTimeStamp.setText(getDate(item.mTurnbasedMatch.getCreationTimestamp()));
					// The match is stored as the button's tag so that the click sends this row's
					// match with "rematch". The button is hidden when canRematch is false.
					view.canrematch_btn.setTag(item.mTurnbasedMatch);
					if (item.mTurnbasedMatch.canRematch()) {
						view.canrematch_btn.setVisibility(View.VISIBLE);
					} else {
						view.canrematch_btn.setVisibility(View.GONE);
					}
					view.canrematch_btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							TurnBasedMatch tbm = (TurnBasedMatch) v.getTag();
							activity.handleClickEvents("rematch",null,tbm);
						}
					});
					// Only my-turn rows are clickable as a whole. They send "loadmatch" with the
					// row's match.
					if(item.mTurnbasedMatch.getTurnStatus()== TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN)
					{
						view.mainlayot.setTag(item.mTurnbasedMatch);
						view.mainlayot.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								TurnBasedMatch tbm = (TurnBasedMatch) v.getTag();
								activity.handleClickEvents("loadmatch",null,tbm);
							}
						});
					}
				}

			
		} else if (itemViewType == 0) {
			
				convertView = inflator.inflate(R.layout.n_vg_layout_inbox_header, null);
				view.txtInvitationtext = (TextView) convertView.findViewById(R.id.n_vg_inbox_invitation_txt);
				// An empty header text, or a layout without this view, leaves the header as
				// inflated.
				if (!item.strHeadertext.equalsIgnoreCase("") && view.txtInvitationtext!=null) {
					view.txtInvitationtext.setText(item.strHeadertext);
				}
			
		}
		// For an ITEM_TYPE other than 0, 1 or 2, no branch runs and the incoming convertView is
		// returned as it was given.
		return convertView;
		
	}


	/**
	 * Rebuilds mListItems from scratch and does not call notifyDataSetChanged, so callers after
	 * construction must request the redraw. A null response leaves the list empty. A section gets
	 * a header only when its buffer has at least one entry. For example, 2 invitations and 1
	 * completed match give 5 rows: Invitations, two invitations, Completed Matches, one match.
	 */
	public void updateList(LoadMatchesResponse matchresponse) {
		try {
			mListItems.clear();
			if (matchresponse!=null)
			{
				InvitationBuffer buff = matchresponse.getInvitations();
				if (buff != null && buff.getCount() > 0)
				{
					NotificationListItem item = new NotificationListItem();
					item.ITEM_TYPE = 0;
					item.strHeadertext = "Invitations";
					item.mInvitation = null;
					item.mTurnbasedMatch = null;
					mListItems.add(item);
					
					for (int i = 0; i < buff.getCount(); i++)
					{
						NotificationListItem invitationItem = new NotificationListItem();
						invitationItem.ITEM_TYPE = 1;
						invitationItem.mInvitation = buff.get(i);
						invitationItem.mTurnbasedMatch = null;
						invitationItem.strHeadertext = "";
						mListItems.add(invitationItem);
					}
				}
				
				TurnBasedMatchBuffer buffCompleted = matchresponse.getCompletedMatches();
				TurnBasedMatchBuffer buffMyTurns = matchresponse.getMyTurnMatches();
				TurnBasedMatchBuffer buffTheirTurns = matchresponse.getTheirTurnMatches();
			
				if (buffMyTurns != null && buffMyTurns.getCount() > 0)
				{
					
					NotificationListItem item = new NotificationListItem();
					item.ITEM_TYPE = 0;
					item.strHeadertext = "My Turn";
					item.mInvitation = null;
					item.mTurnbasedMatch = null;
					mListItems.add(item);
					Iterator<TurnBasedMatch> itr = buffMyTurns.iterator();
					while (itr.hasNext()) {
						NotificationListItem matchItem = new NotificationListItem();
						TurnBasedMatch tbm = itr.next();
						// Each buffer is filtered by turn status after its header is added. If
						// none of a buffer's matches pass, the header stands with no rows under
						// it.
						if (tbm.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
							matchItem.ITEM_TYPE = 2;
							matchItem.mTurnbasedMatch = tbm;
							matchItem.mInvitation = null;
							matchItem.strHeadertext = "";
							mListItems.add(matchItem);
						}
					}
				}
				if (buffTheirTurns != null && buffTheirTurns.getCount() > 0)
				{
					NotificationListItem item = new NotificationListItem();
					item.ITEM_TYPE = 0;
					item.strHeadertext = "Their Turn";
					item.mInvitation = null;
					item.mTurnbasedMatch = null;
					mListItems.add(item);
					Iterator<TurnBasedMatch> itr = buffTheirTurns.iterator();
					while (itr.hasNext()) {
						TurnBasedMatch tbm = itr.next();
						
						if (tbm.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN) {
							
							
							NotificationListItem matchItem = new NotificationListItem();
							matchItem.ITEM_TYPE = 2;
							matchItem.mTurnbasedMatch = tbm;
							matchItem.mInvitation = null;
							matchItem.strHeadertext = "";
							mListItems.add(matchItem);
						}
					}
				}
				if (buffCompleted != null && buffCompleted.getCount() > 0)
				{
					NotificationListItem item = new NotificationListItem();
					item.ITEM_TYPE = 0;
					item.strHeadertext = "Completed Matches";
					item.mInvitation = null;
					item.mTurnbasedMatch = null;
					mListItems.add(item);
					Iterator<TurnBasedMatch> itr = buffCompleted.iterator();
					while (itr.hasNext()) {
						NotificationListItem matchItem = new NotificationListItem();
						TurnBasedMatch tbm = itr.next();
						if (tbm.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE) {
							matchItem.ITEM_TYPE = 2;
							matchItem.mTurnbasedMatch = tbm;
							matchItem.mInvitation = null;
							matchItem.strHeadertext = "";
							mListItems.add(matchItem);
						}
					}
				}
			
			}
		} catch (Exception e) {
			// An exception stops the rebuild and keeps the rows added before it.
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Date(long) reads the value as milliseconds since the epoch, and the format uses the default
	 * time zone. In UTC, 86400000 gives "01/02/1970". If formatting throws, "xx" is returned.
	 */
	private String getDate(long timeStamp)
	{
	    String s="xx";
		try{         
		    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
	        Date netDate = (new Date(timeStamp));
	        s=sdf.format(netDate);
	    }
	    catch(Exception ex){
	        
	    }
	    return s;
	}
}
