/*
 * Shows an inbox grid of pending invitations and turn-based matches for the signed-in games
 * account. onCreate picks the column count from the orientation and starts the client connection.
 * onConnected then starts two asynchronous loads, and each callback stores its result and rebuilds
 * the grid with what has arrived so far. handleClickEvents takes an action word with an invitation
 * or match; "accept" and "rematch" hand the item back to the calling activity and close it, and
 * "ignore" declines the invitation.
 */
package com.google.android.gms.games.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.R;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.android.gms.games.ui.adapters.DummyAdapter;

public class DummyInbox extends VClientBaseActvity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks{

	private GridViewWithHeaderAndFooter mGridView;
	private int numberOfColumns = 1;
	private GoogleApiClient mGoogleApiClient = null;
	private TextView mActionbar = null;
	private DummyAdapter mAdapter = null;
	private LoadMatchesResponse matchResponse = null;
	private InvitationBuffer invitations = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The orientation is read only here, so the grid keeps the column count from the time the
		// activity was created.
		int orientation = getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			numberOfColumns = 2;
		} else {
			numberOfColumns = 1;
		}
		
		setContentView(R.layout.n_vg_act_layout_inbox);
		mActionbar =(TextView)findViewById(R.id.ic_actionabr);
		mActionbar.setText("Inbox");
		
		mGoogleApiClient = new GoogleApiClient.Builder(this).
				addConnectionCallbacks(this).
			    addOnConnectionFailedListener(this).
			    addApi(Games.API).
			    addScope(Games.SCOPE_GAMES).
			    build();
		// connect() is asynchronous; the loads start only in onConnected.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onDestroy() {
		// The client is disconnected before the activity is torn down.
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}
	
	private void showInvitations(InvitationBuffer buffer,LoadMatchesResponse matchResp) {
		// A new adapter replaces the old one on every call, so the second callback to finish shows
		// both results; either argument may be null.
		mAdapter = new DummyAdapter(this,buffer,matchResp);
		mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_inbox_grid);
		
		mGridView.setAdapter(mAdapter);
		mGridView.setNumColumns(numberOfColumns);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	@Override
	public void onConnected(Bundle bundle) {
		Games.Invitations.loadInvitations(mGoogleApiClient).setResultCallback(new ResultCallback<Invitations.LoadInvitationsResult>() {
			
			@Override
			public void onResult(Invitations.LoadInvitationsResult result) {
				// A failed or non-OK load leaves the field as it was, null if it was never set,
				// but the grid is still shown with whatever the other load returned.
				if(result != null && result.getStatus()!=null && result.getStatus().getStatusCode()==GamesStatusCodes.STATUS_OK) {
					invitations = result.getInvitations();
				}
				// Each answer shows what has arrived so far; both loads are asynchronous.
				if(invitations != null || matchResponse != null)
					showInvitations(invitations,matchResponse);
			}
		});
		
		// Matches are requested in four turn states: invited, my turn, their turn and complete.
		Games.TurnBasedMultiplayer.loadMatchesByStatus(mGoogleApiClient, new int[]{TurnBasedMatch.MATCH_TURN_STATUS_INVITED,TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN,TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN,
		TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE}).setResultCallback(new ResultCallback<TurnBasedMultiplayer.LoadMatchesResult>() {
			
			@Override
			public void onResult(TurnBasedMultiplayer.LoadMatchesResult result) {
				if(result!=null && result.getStatus()!=null && result.getStatus().getStatusCode()==GamesStatusCodes.STATUS_OK) {
					matchResponse = result.getMatches();
				}
				if(invitations != null || matchResponse != null)
					showInvitations(invitations,matchResponse);
			}
		});
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}
	
	public void handleClickEvents(String action,Invitation invitation,TurnBasedMatch tbm) {
		try {
			// Actions are matched ignoring case; an unknown action does nothing.
			if(action.equalsIgnoreCase("accept")) {
				// An accept with a null invitation leaves the activity open with no result set.
				if(invitation != null) {
					Intent inn=new Intent();
					inn.putExtra("invitation", invitation);
					// The caller gets the accepted invitation.
					setResult(RESULT_OK, inn);
					finish();
				}
			} else if(action.equalsIgnoreCase("ignore")) {
				if(invitation!=null) {
					int invType = invitation.getInvitationType();
					// Any other type is not declined.
					if(invType == Invitation.INVITATION_TYPE_REAL_TIME) {
						Games.RealTimeMultiplayer.declineInvitation(mGoogleApiClient, invitation.getInvitationId());
					}else if(invType == Invitation.INVITATION_TYPE_TURN_BASED) {
						Games.TurnBasedMultiplayer.declineInvitation(mGoogleApiClient, invitation.getInvitationId());
					}
				}
				// The decline requests are sent without waiting for their results. If no load has
				// shown the grid yet, mAdapter is null, and the exception that follows is caught
				// below.
				mAdapter.notifyDataSetChanged();
			} else if(action.equalsIgnoreCase("rematch")) {
				if(tbm != null){
					Intent inn=new Intent();
					inn.putExtra("turn_based_match", tbm);
					setResult(RESULT_OK, inn);
				}
				// Rematch always closes the activity; with a null match no result is set, so the
				// caller receives the default RESULT_CANCELED.
				finish();
			}
			
		} catch (Exception e) {
			// Failures are only printed; the screen stays as it was.
			e.printStackTrace();
		}
	}
	
}
