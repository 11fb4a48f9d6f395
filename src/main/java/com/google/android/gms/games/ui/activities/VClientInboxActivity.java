package com.google.android.gms.games.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.R;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.android.gms.games.ui.adapters.InboxListAdapter;

import java.util.ArrayList;

/**
 * The activity which will show all the turn based match invitations from all
 * other friends.
 * Shows for each match whether it is my turn, their turn or completed.
 */
public class VClientInboxActivity extends VClientBaseActvity implements
		GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

	private GridViewWithHeaderAndFooter mGridView = null;
	private int numberOfColumns = 1;
	private GoogleApiClient mGoogleApiClient = null;
	private InboxListAdapter mAdapter = null;
	private LoadMatchesResponse matchResponse = null;
	private String PlayerName = "";
	private String PlayerId = "";
	private RelativeLayout progressloading = null;
	private RelativeLayout  no_items_layout = null;
	private TextView no_items_text = null;
	boolean calledFromNotif = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks the screen to the orientation the activity started in. A rotation then cannot
		// recreate the activity and restart the connection and the inbox load.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.n_vg_act_layout_inbox);
		// SRC_NOTIF decides how saveData hands over the chosen entry. When set, it goes to shared
		// preferences and the app is relaunched. Otherwise it goes back as the activity result.
		try {
			if (getIntent() != null)
				calledFromNotif = getIntent().getBooleanExtra("SRC_NOTIF",
						false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initActionbar("Inbox", this);
		progressloading = (RelativeLayout) findViewById(R.id.progressloading_layout);
		no_items_layout = (RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
		no_items_text = (TextView) findViewById(R.id.noitemsText);
		// Show loader until service returns.
		try {
			showProgressBar();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Connected here rather than in onStart. onConnected registers the listeners and issues
		// the first inbox load.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();
		mGoogleApiClient.connect();

	}

	@Override
	protected void onDestroy() {
		// The listeners registered in onConnected go with the inbox, so that the service posts
		// notifications again once it is closed.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Games.TurnBasedMultiplayer.unregisterMatchUpdateListener(mGoogleApiClient,
					matchUpdateistener);
			Games.Invitations.unregisterInvitationListener(mGoogleApiClient, invitationListener);
		}
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		try {
			setResult(RESULT_CANCELED, null);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}

	/**
	 * Render the match response in the grid view.
	 * 
	 * @param matchResp the loaded inbox matches and invitations
	 */
	private void showInvitations(final LoadMatchesResponse matchResp) {

		// Called from a result callback, so the adapter and grid are only touched on the UI
		// thread. If the current player is null, the adapter gets a null player and the stored
		// name and id stay empty.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Player player = Games.Players
						.getCurrentPlayer(mGoogleApiClient);
				if (player != null) {
					PlayerName = player.getName();
					PlayerId = player.getPlayerId();
				}
				// The adapter is created only here. The refresh paths skip or depend on it until
				// the first non-empty load has shown the grid.
				mAdapter = new InboxListAdapter(VClientInboxActivity.this,
						matchResp, player);
				mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_inbox_grid);
				mGridView.setAdapter(mAdapter);
				mGridView.setNumColumns(numberOfColumns);
				// set on click listener to grid elements.
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}
				});
			}
		});
	}

	/**
	 * Show progress bar until game service returns the data
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (progressloading != null) {
						progressloading.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Close progress bar after the data loaded
	 */
	private void closeProgressbar() {

		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (progressloading != null) {
						progressloading.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	OnInvitationReceivedListener invitationListener = new OnInvitationReceivedListener() {

		@Override
		public void onInvitationRemoved(String invitationId) {

		}

		@Override
		public void onInvitationReceived(Invitation invitation) {
			// Uses the same status set as every other inbox load, so a refresh shows the same
			// categories as the first load.
			Games.TurnBasedMultiplayer.loadInboxData(
					VClientInboxActivity.this.mGoogleApiClient, new int[] {
							TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN, TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN,
							TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE }).setResultCallback(
					new ResultCallback<TurnBasedMultiplayer.LoadMatchesResult>() {

						@Override
						public void onResult(TurnBasedMultiplayer.LoadMatchesResult result) {
							// Only a successful load replaces the list. A failed refresh leaves
							// the shown entries as they are.
							if (result != null
									&& result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
								final LoadMatchesResponse matches = result
										.getMatches();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// Before the first load has built the adapter, the
										// refreshed data is dropped.
										if (mAdapter != null && matches != null) {
											mAdapter.updateList(matches);
											mAdapter.notifyDataSetChanged();
										}
									}
								});
							}
						}
					});
		}

	};

	OnTurnBasedMatchUpdateReceivedListener matchUpdateistener = new OnTurnBasedMatchUpdateReceivedListener() {
		
		@Override
		public void onTurnBasedMatchRemoved(String matchId) {
		}
		@Override
		public void onTurnBasedMatchReceived(TurnBasedMatch match) {
			Games.TurnBasedMultiplayer.loadInboxData(
					VClientInboxActivity.this.mGoogleApiClient, new int[] {
							TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN, TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN,
							TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE }).setResultCallback(
					new ResultCallback<TurnBasedMultiplayer.LoadMatchesResult>() {
						@Override
						public void onResult(final TurnBasedMultiplayer.LoadMatchesResult result) {
							if(result != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK){
								final LoadMatchesResponse matches = result.getMatches();
								runOnUiThread(new Runnable() {
									public void run() {
										if (mAdapter != null) {
											mAdapter.updateList(matches);
											mAdapter.notifyDataSetChanged();
										}
									}
								});
							}
						}
					});
		}

	};

	


	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Only hides the loader; no empty message is shown on a failed connection.
		closeProgressbar();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Register the turn update listener
		if (matchUpdateistener != null && mGoogleApiClient != null
				&& mGoogleApiClient.isConnected()) {
			// Both listeners are registered only when the client reports it is connected.
			Games.TurnBasedMultiplayer.registerMatchUpdateListener(
					mGoogleApiClient, matchUpdateistener);
		}
		// Register the invitation listener
		if (invitationListener != null && mGoogleApiClient != null
				&& mGoogleApiClient.isConnected()) {
			Games.Invitations.registerInvitationListener(mGoogleApiClient,
					invitationListener);
		}

		Games.TurnBasedMultiplayer.loadInboxData(mGoogleApiClient,
				new int[] { TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN, TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN,
						TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE }).setResultCallback(
				new ResultCallback<TurnBasedMultiplayer.LoadMatchesResult>() {
					@Override
					public void onResult(TurnBasedMultiplayer.LoadMatchesResult result) {
						closeProgressbar();
						if (result != null && result.getStatus() != null
								&& result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
							matchResponse = result.getMatches();
							// The grid is shown only when at least one of invitations, my-turn,
							// their-turn or completed matches has entries. All null or empty gives
							// the empty message.
							if (matchResponse != null && ((matchResponse
									.getInvitations() != null
									&& matchResponse.getInvitations()
											.getCount() > 0)
									|| (matchResponse.getMyTurnMatches() != null && matchResponse
											.getMyTurnMatches().getCount() > 0)
									|| (matchResponse.getTheirTurnMatches() != null && matchResponse
											.getTheirTurnMatches()
											.getCount() > 0)
									|| (matchResponse.getCompletedMatches() != null && matchResponse
											.getCompletedMatches()
											.getCount() > 0))) {
								showInvitations(matchResponse);
							} else {
								// Show the empty message.
								noItems("No data available, Please try again!");
							}
						} else if (result != null && result.getStatus().getStatusCode() == 4)
							noItems("No network available!");
						else
							noItems("Something went wrong, Please try again!");
					}
				});
	}
	
	/**
	 * Posts to the UI thread, so it may be called from result callbacks. It needs the views looked
	 * up in onCreate.
	 */
	private void noItems(String text ) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				no_items_layout.setVisibility(View.VISIBLE);
				no_items_text.setText(text);
			}
		});
	}
	
	/**
	 * Hands the chosen invitation or match to the client, either in the
	 * shared preferences (when opened from a notification) or as the result
	 * intent, then closes the inbox.
	 * 
	 * @param inv the invitation to pass on, or null
	 * @param turnbm the match to pass on, or null
	 */
	private void  saveData(Invitation inv,TurnBasedMatch turnbm) {
		 Intent intent = new Intent();
		try {
			
			 if(calledFromNotif){
				// The keys match the extra names used in the result intent.
				SharedPreferences settings=
						getApplicationContext().getSharedPreferences("VGMS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Stores the text form of the objects. An empty text is not written, so an older
				// stored value for that key stays.
				if(inv != null && inv.toString() != null && !inv.toString().equals(""))
				editor.putString("invitation", inv.toString());
				if(turnbm != null && turnbm.toString() != null && !turnbm.toString().equals(""))
				editor.putString("turn_based_match", turnbm.toString());
				// commit writes synchronously, so the entries are stored before the activity
				// finishes and the app is relaunched.
				editor.commit();
			}else{
				if(inv != null)
					intent.putExtra("invitation", inv);
				if(turnbm != null)
					intent.putExtra("turn_based_match", turnbm);
				setResult(RESULT_OK, intent);
				
			}
   		 
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			finish();
			// From a notification there is no caller waiting for a result. Instead the launcher
			// activity of the client's package is started, and it can read the stored entries.
			if(calledFromNotif && mGoogleApiClient != null && mGoogleApiClient.getContext() != null
					&& mGoogleApiClient.getContext().getPackageName() != null){
				String pkg = mGoogleApiClient.getContext().getPackageName();
				PackageManager pm = getPackageManager();
				Intent i = pm.getLaunchIntentForPackage(pkg);
				startActivity(i);
			}
		}
	}

	/** The response without the invitation of the given id. */
	private static LoadMatchesResponse withoutInvitation(LoadMatchesResponse matches, String id) {
		if (matches == null || matches.getInvitations() == null || id == null)
			return matches;
		ArrayList<Invitation> kept = new ArrayList<Invitation>();
		for (Invitation inv : matches.getInvitations())
			if (inv != null && !id.equals(inv.getInvitationId()))
				kept.add(inv);
		return new LoadMatchesResponse(new InvitationBuffer(kept), matches.getMyTurnMatches(),
				matches.getTheirTurnMatches(), matches.getCompletedMatches());
	}

	/**
	 * Routes an action from the inbox items. accept, ignore and rematch match case-insensitively;
	 * loadmatch must match exactly. Any other action does nothing. A null action or any thrown
	 * exception is caught and only printed.
	 */
	public  void handleClickEvents(String action,Invitation invitation,TurnBasedMatch tbm) {
		
		try{
			/**
			 * user clicks on accept button then pass the invitation
			 * intent to client side.With the help by invitation object we can
			 * read the room id and invitation id and call the turn based
			 * multiplayer activity.So by this intent we will start the
			 * game.
			 */
			if(action.equalsIgnoreCase("accept")){
				saveData(invitation, null);
			}
			/**
			 * When the user clicks on ignore, decline the invitation and
			 * reload the inbox.
			 */
			else  if (action.equalsIgnoreCase("ignore")) {
				int []types={TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN,TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN,TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE};
				final String declinedId = invitation != null ? invitation.getInvitationId() : null;
				if (invitation != null) {
					int invType = invitation.getInvitationType();
					// The decline call is chosen by invitation type. An invitation of another type
					// is not declined, but the inbox is still reloaded.
					if (invType == Invitation.INVITATION_TYPE_REAL_TIME)
						Games.RealTimeMultiplayer.declineInvitation(
								mGoogleApiClient, invitation.getInvitationId());
					else if (invType == Invitation.INVITATION_TYPE_TURN_BASED)
						Games.TurnBasedMultiplayer.declineInvitation(
								mGoogleApiClient, invitation.getInvitationId());
				}
				Games.TurnBasedMultiplayer.loadInboxData(mGoogleApiClient, types).setResultCallback(
				new ResultCallback<TurnBasedMultiplayer.LoadMatchesResult>() {

					@Override
					public void onResult(TurnBasedMultiplayer.LoadMatchesResult result) {
						if(result != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK){
							// The reload can reach the server before the decline: the declined
							// invitation is left out of what it brings.
							final LoadMatchesResponse matches = withoutInvitation(result.getMatches(), declinedId);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mAdapter.updateList(matches);
						              mAdapter.notifyDataSetChanged();
								}
							});
						}
					}});
			}/**
	         * This is actually rematch.when user wants to
	         * rematch with same play or with new player.
	         */
			else  if(action.equalsIgnoreCase("rematch")){
				// Rematch and loadmatch both pass only the match. Telling them apart is left to
				// the receiver.
				saveData(null,tbm);
			}
	      /*
	       * when user don't remember that in which 
		   * match now he can play.So to load that particular he clicks on 
		   * that match and pass the match to client side and client will start
		   * the turnbased multiplayer activity to play his game.
		   */
		   else if(action.equals("loadmatch")){
			   saveData(null, tbm);
		   }
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    }
	}
}
