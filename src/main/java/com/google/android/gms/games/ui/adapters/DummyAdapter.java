/*
 * Builds a sectioned inbox list of invitations and turn-based matches and binds each entry to one
 * of three row layouts. The constructor flattens its two inputs into one list of
 * NotificationListItem entries, whose ITEM_TYPE selects the layout through getItemViewType. An
 * "Invitations" header always comes first, followed by the invitations from both sources, then the
 * My Turn, Their Turn and Completed Matches sections. getView inflates or recycles the matching
 * row and fills it from the entry's invitation or match. It also wires the row's buttons to the
 * activity's handleClickEvents with the action name "accept", "ignore" or "rematch".
 */
package com.google.android.gms.games.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.games.R;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchBuffer;
import com.google.android.gms.games.ui.activities.DummyInbox;

import java.util.ArrayList;
import java.util.Iterator;

public class DummyAdapter extends BaseAdapter {
    // Item types: 0 header, 1 invitation, 2 turn-based match

    private ArrayList<NotificationListItem>  mListItems = new ArrayList<NotificationListItem>();
    /**
     * Scratch reference reused while building the list; every entry added is a fresh object, so
     * reassigning this field never changes entries already in the list.
     */
    private NotificationListItem listItem = null;

    /**
     * Supplies the layout inflater and receives every button action raised in getView.
     */
    private DummyInbox activity = null;

    public DummyAdapter(DummyInbox activity, InvitationBuffer invBuffer,
                        LoadMatchesResponse matchStatus) {

        this.activity   = activity;
        this.listItem = new NotificationListItem();
        this.mListItems.clear();

        // The Invitations header is added even when both invitation sources are empty, so right
        // after construction the list holds at least one entry.
        this.listItem.ITEM_TYPE = 0;
        this.listItem.strHeadertext = "Invitations";
        this.mListItems.add(this.listItem);
        //filling all the invitations
        if (invBuffer != null) {
            // Invitations from this buffer and from the match response share one section with no
            // merging, so an invitation present in both gets two rows.
            if (invBuffer.getCount()>0) {
                Iterator<Invitation> itr = invBuffer.iterator();
                while (itr.hasNext()) {
                    this.listItem = new NotificationListItem();
                    this.listItem.ITEM_TYPE = 1;
                    this.listItem.mInvitation = itr.next();
                    this.listItem.mTurnbasedMatch = null;
                    this.mListItems.add(listItem);
                }
            }
        }

        if (matchStatus != null) {
            //Matches and invitations

            //Invitations
            InvitationBuffer buff = matchStatus.getInvitations();
            // The null check sits in the loop condition, so a null buffer adds nothing; entries
            // are read by index rather than through an iterator.
            for (int i=0; buff != null && i<buff.getCount(); i++) {
                this.listItem = new NotificationListItem();
                this.listItem.ITEM_TYPE = 1;
                this.listItem.mInvitation = buff.get(i);
                this.listItem.mTurnbasedMatch = null;
                this.mListItems.add(this.listItem);
            }

            TurnBasedMatchBuffer buffCompleted = matchStatus.getCompletedMatches();
            TurnBasedMatchBuffer buffMyTurns   = matchStatus.getMyTurnMatches();
            TurnBasedMatchBuffer buffTheirTurns = matchStatus.getTheirTurnMatches();


            //My Turn
            if (buffMyTurns != null) {
                if (buffMyTurns.getCount() > 0) {
                    Iterator<TurnBasedMatch> itr = buffMyTurns.iterator();
                    // Each section header is added lazily, just before the first match that passes
                    // the status check, so a section with no passing match gets no header. For
                    // example, a my-turn buffer of three matches where only one has the my-turn
                    // status yields one header and one row.
                    boolean isMTurnHeaderAdded = false;
                    while (itr.hasNext()) {
                        TurnBasedMatch tbm = itr.next();
                        // Only matches with turn status 1 are listed from the my-turn buffer. The
                        // rest are skipped.
                        if (tbm.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
                            if (!isMTurnHeaderAdded) {
                                this.listItem = new NotificationListItem();
                                this.listItem.ITEM_TYPE = 0;
                                this.listItem.strHeadertext = "My Turn";
                                this.mListItems.add(listItem);
                                isMTurnHeaderAdded = true;
                            }
                            this.listItem = new NotificationListItem();
                            this.listItem.ITEM_TYPE = 2;
                            this.listItem.mTurnbasedMatch = tbm;
                            this.listItem.mInvitation     = null;
                            this.mListItems.add(listItem);
                        }
                    }
                }
            }

            //Their Turn
            if (buffTheirTurns != null) {
                if (buffTheirTurns.getCount() > 0) {
                    Iterator<TurnBasedMatch> itr = buffTheirTurns.iterator();
                    boolean isYTurnHeaderAdded = false;
                    while (itr.hasNext()) {
                        TurnBasedMatch tbm = itr.next();
                        // Only matches with turn status 2 are listed from the their-turn buffer.
                        if (tbm.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN) {
                            if (!isYTurnHeaderAdded) {
                                this.listItem = new NotificationListItem();
                                this.listItem.ITEM_TYPE = 0;
                                this.listItem.strHeadertext = "Their Turn";
                                this.mListItems.add(listItem);
                                isYTurnHeaderAdded = true;
                            }
                            this.listItem = new NotificationListItem();
                            this.listItem.ITEM_TYPE = 2;
                            this.listItem.mTurnbasedMatch = tbm;
                            this.listItem.mInvitation = null;
                            this.mListItems.add(listItem);
                        }
                    }
                }
            }

            //Completed Matches
            if (buffCompleted != null) {
                if (buffCompleted.getCount() > 0) {
                    Iterator<TurnBasedMatch> itr = buffCompleted.iterator();
                    boolean isMatchCompleteHeaderAdded = false;
                    while (itr.hasNext()) {
                        TurnBasedMatch tbm = itr.next();
                        // Only matches with turn status 3 are listed from the completed buffer.
                        if (tbm.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE) {
                            if (!isMatchCompleteHeaderAdded) {
                                this.listItem = new NotificationListItem();
                                this.listItem.ITEM_TYPE = 0;
                                this.listItem.strHeadertext = "Completed Matches";
                                this.mListItems.add(listItem);
                                isMatchCompleteHeaderAdded = true;
                            }
                            this.listItem = new NotificationListItem();
                            this.listItem.ITEM_TYPE = 2;
                            this.listItem.mTurnbasedMatch = tbm;
                            this.listItem.mInvitation = null;
                            this.mListItems.add(listItem);
                        }
                    }
                }
            }
        }
    }


    /**
     * Holds the child views of one row; which fields are filled depends on the layout. Invitation
     * rows set everything except canrematch_btn, match rows set the icon, rematch button, text and
     * game name, and header rows set only txtInvitationtext. The rest stay null in that holder.
     */
    public static class ViewHolder {
        public ImageView imgParticipanticon;
        public TextView txtInvitationtext;
        public TextView txtGameName;
        public TextView txtAccept;
        public TextView txtIgnore;
        public TextView canrematch_btn;
        public TextView txtNotificationDate;
    }

    public int getCount() {
        return this.mListItems.size();
    }

    public Object getItem(int position) {
        return this.mListItems.get(position);
    }

    // Three row layouts, so a recycled row is always one of the same type.
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the entry's ITEM_TYPE, which is 0, 1 or 2 for every entry the constructor adds.
        // For example, a header followed by two invitations gives 1 at position 2. The -1 result
        // only arises when the list is empty.
        return this.mListItems.size()>0?this.mListItems.get(position).ITEM_TYPE:-1;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflator     = this.activity.getLayoutInflater();
        ViewHolder     view         = null;

        // The type decides the layout only when inflating; a recycled convertView already matches
        // this type because the list recycles rows per view type.
        int itemViewType = getItemViewType(position);
        NotificationListItem item = this.mListItems.get(position);

        // If convertView is null, then inflate your views
        if(convertView == null)
        {
            // Create the ViewHolder
            view = new ViewHolder();

            // Invitation layout, the only one that finds the accept, ignore and timestamp views
            // used by the invitation binding below.
            if (itemViewType == 1) {
                // Inflate the layout with the custom attribute
                convertView = inflator.inflate(R.layout.n_vg_layout_inbox_item, null);

                // Set the values and add them to the ViewHolder instances.
                view.imgParticipanticon = (ImageView)convertView.
                        findViewById(R.id.n_vg_inbox_participant_icon);
                view.txtInvitationtext  = (TextView)convertView.
                        findViewById(R.id.n_vg_inbox_invitation_txt);
                view.txtGameName  = (TextView)convertView.
                        findViewById(R.id.n_vg_inbox_game_name);
                view.txtAccept  = (TextView)convertView.
                        findViewById(R.id.n_vg_inbox_accept_btn);
                view.txtIgnore  = (TextView)convertView.
                        findViewById(R.id.n_vg_inbox_ignore_btn);
                view.txtNotificationDate = (TextView)convertView.
                        findViewById(R.id.n_vg_inbox_timestamp);

            }
            else if (itemViewType == 2) {
                // Match layout, the only one that finds canrematch_btn; it has no timestamp or
                // accept and ignore views.
                convertView = inflator.inflate(R.layout.n_vg_layout_canrematch_item, null);

                view.imgParticipanticon = (ImageView)convertView.
                        findViewById(R.id.n_vg_inbox_participant_icon);
                view.canrematch_btn = (TextView)convertView.
                        findViewById(R.id.n_vg_inbox_canrematch_btn);
                view.txtInvitationtext  = (TextView)convertView.
                        findViewById(R.id.n_vg_inbox_invitation_txt);
                view.txtGameName  = (TextView)convertView.
                        findViewById(R.id.n_vg_inbox_game_name);
            }
            else if (itemViewType == 0) {
                // Header layout, with only the text view that receives strHeadertext.
                convertView = inflator.inflate(R.layout.n_vg_layout_inbox_header, null);

                view.txtInvitationtext = (TextView) convertView.
                        findViewById(R.id.n_vg_inbox_invitation_txt);
            }
            convertView.setTag(view);
        } else {
            // The convertView is not null,
            // so we can just reuse the previous ViewHolder
            view = (ViewHolder) convertView.getTag();
        }

        // Set the values in the view elements.
        if (!item.strHeadertext.equalsIgnoreCase("")) {
            if (view.txtInvitationtext != null)
                view.txtInvitationtext.setText(item.strHeadertext);
        }

        // This binding touches views that only the type 1 layout sets, so every entry carrying an
        // invitation must have ITEM_TYPE 1.
        if (item.mInvitation != null) {
            view.imgParticipanticon.setImageResource(R.drawable.ic_launcher);

            // The creation timestamp is shown as its raw number, without date formatting.
            view.txtNotificationDate.setText("" + item.mInvitation.getCreationTimestamp());
            view.txtInvitationtext.setText(item.mInvitation.getInviter().getDisplayName() +
                    " invited you to play");
            view.txtGameName.setText(item.mInvitation.getGame().getDisplayName());

            // Both buttons carry the invitation as their tag, and the listeners read it back from
            // the clicked view, so the handler acts on the invitation the row currently shows.
            view.txtAccept.setTag(item.mInvitation);
            view.txtIgnore.setTag(item.mInvitation);

            // A new listener is set on every bind, replacing whatever a recycled row had before.
            view.txtAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Invitation inv = (Invitation) v.getTag();
                    activity.handleClickEvents("accept", inv, null);
                }
            });

            view.txtIgnore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drop the ignored invitation from the list
                    Invitation invitation = (Invitation) v.getTag();
                    // Removes entries whose invitation id matches, ignoring case, before the
                    // activity is told; header and match entries are passed over because they
                    // carry no invitation.
                    for (int i=0; i<mListItems.size(); i++) {
                        NotificationListItem it = mListItems.get(i);
                        Invitation inv = it.mInvitation;
                        if(inv!=null) {
                            if(inv.getInvitationId().equalsIgnoreCase(invitation.getInvitationId())) {
                                mListItems.remove(i);
                            }
                        }
                    }
                    activity.handleClickEvents("ignore", invitation, null);
                }
            });
        }

        // Match rows show the creator id as their main text; this binding needs the type 2 layout,
        // the only one that sets canrematch_btn.
        if (item.mTurnbasedMatch != null) {
            view.imgParticipanticon.setImageResource(R.drawable.ic_launcher);

            view.txtInvitationtext.setText(item.mTurnbasedMatch.getCreatorId());
            view.txtGameName.setText(item.mTurnbasedMatch.getGame().getDisplayName());

            view.canrematch_btn.setTag(item.mTurnbasedMatch);

            // Visibility is set in both branches because a recycled row may still show the button
            // from a match that allowed a rematch.
            if (item.mTurnbasedMatch.canRematch()) {
                view.canrematch_btn.setVisibility(View.VISIBLE);
            }
            else {
                view.canrematch_btn.setVisibility(View.GONE);
            }

            // The listener is attached even while the button is hidden, and it passes a null
            // invitation together with the match taken from the tag.
            view.canrematch_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TurnBasedMatch tbm = (TurnBasedMatch) v.getTag();
                    activity.handleClickEvents("rematch", null, tbm);
                }
            });
        }
        return convertView;
    }
}
