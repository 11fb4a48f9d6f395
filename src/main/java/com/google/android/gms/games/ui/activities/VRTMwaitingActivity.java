/*
 * Waiting room for a real-time multiplayer match, shown until enough participants join. onCreate
 * reads the "room" and "min_players" extras, shows a progress layout, wires the Play button
 * (RESULT_OK) and the dismiss button (result 10005) and connects a Games client. On connection it
 * gets the games service, registers this activity as room listener, builds the participant grid,
 * sets the Play button state and hides the progress. Most room callbacks go through
 * updateCurrentRoom, which stores the room, counts participants with status 2, enables Play once
 * the count reaches the minimum and refreshes the grid. Every exit goes through startGame, which
 * returns the current room with a result code; onDestroy unregisters the listeners and
 * disconnects.
 */
package com.google.android.gms.games.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.VGamesService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClientImpl;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.R;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomEntity;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.games.ui.adapters.VRTMwaitingAdapter;

import java.util.ArrayList;
import java.util.List;

public class VRTMwaitingActivity extends VClientBaseActvity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, RoomUpdateListener,RoomStatusUpdateListener
{
	
	private GoogleApiClient mGoogleApiClient=null;
	private Room currentRoomObj=null;
	/**
	 * Defaults to 0 when the extra is missing, so 0 >= 0 enables Play even before anyone has
	 * joined.
	 */
	private int min_required_players=0;
	private VRTMwaitingAdapter mAdapter=null;
	private GridViewWithHeaderAndFooter mGridview=null;
	private int numberOfColumns=1;
	private RelativeLayout no_items=null;
	private RelativeLayout progressloading=null;
	private VGamesService mGameService = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_vg_act_layout_waitingroom);
		try
		{
			Bundle extras=getIntent(). getExtras();
			if(extras!=null)
			{
				if(extras.containsKey("room"))
				{
				    // A failed cast or read is caught and leaves the room null until a room update
				    // supplies one.
				    currentRoomObj=(RoomEntity) extras. getParcelable("room");
				}
				
				if(extras.containsKey("min_players"))
				{
					min_required_players=extras.getInt("min_players");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		progressloading=(RelativeLayout)findViewById(R.id.progressloading_layout);
		try 
		{
			showProgressBar();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		initActionbar("Waiting For Players", this);
		
		playButton=(Button)findViewById(R.id.n_vg_id_waitingroom_play_btn);
		playButton.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				startGame(Activity.RESULT_OK);
			}
		});
		
		dismiss=(Button)findViewById(R.id.n_vg_id_waitingroom_dismiss_btn);
		dismiss.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// Returns result code 10005 instead of OK, still carrying the current room.
				startGame(10005);
			}
		});
		
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Games.API).addScope(Games.SCOPE_GAMES)
		.build();
		mGoogleApiClient.connect();
	}
	
	/**
	 * The null check covers calls made before the progress layout is bound.
	 */
	private void showProgressBar()
	 {
		 try 
		 {
			 if(progressloading!=null)
				 progressloading.setVisibility(View.VISIBLE);
		} 
		 catch (Exception e)
		 {
			e.printStackTrace();
		 }
	 }
		
		private void closeProgressbar()
		{
			try 
			{
				 if(progressloading!=null)
					 progressloading.setVisibility(View.GONE);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
	    /**
	     * Runs after connecting. A null room throws here, is caught, and leaves mAdapter null until
	     * an update brings a room.
	     */
	    private void processWaitingRoomParticipants()
	    {
	    	try 
	    	{
	    		mGridview=(GridViewWithHeaderAndFooter)findViewById(R.id.n_vg_id_waitingroom_list_grid);
	    		mAdapter=new VRTMwaitingAdapter(this, currentRoomObj.getParticipants());
	    		mGridview.setAdapter(mAdapter);
	    		mGridview.setNumColumns(numberOfColumns);
			} 
	    	catch (Exception e) 
			{
				e.printStackTrace();
			}
	    }
	    
	    @Override
	   	public void onBackPressed()
	   	{
	    	// super is not called; leaving always goes through startGame with RESULT_CANCELED and
	    	// the room.
	    	startGame(Activity.RESULT_CANCELED);
	   	}
	    
	   /**
	    * Bound in onCreate; updateCurrentRoom relies on playButton existing by the time any room
	    * update arrives.
	    */
	   Button playButton,dismiss;
	    
	    /**
	     * Worked example: min_required_players 2 and participants with statuses 2, 2, 1 give
	     * entered = 2, so Play is enabled; with one status-2 participant it is disabled. A null
	     * room throws in the loop, is caught and leaves the button as it was.
	     */
	    private void updateCurrentRoom(Room room)
	    {
	    	currentRoomObj=room;
	    	int entered=0;
	    	
	    	try 
	    	{
	    		ArrayList<Participant> plist=currentRoomObj.getParticipants();
                for(int i=0;i<plist.size();i++)
	    		{
                	Participant participant=plist.get(i);
                	if(participant.getStatus()==2)
                	{
                		entered++;
                	}
                }
                if(entered>=min_required_players)
                	playButton.setEnabled(true);
                else
                	playButton.setEnabled(false);
				
			} 
	    	catch (Exception e) 
			{
				e.printStackTrace();
			}
	    	
	    	if(currentRoomObj!=null && currentRoomObj.getParticipants().size()>0)
	    	{
	    		// Opened without a room, the grid is first built from the room of an update.
	    		if(mAdapter==null)
	    			processWaitingRoomParticipants();
	    		else
	    			mAdapter.refreshList(currentRoomObj.getParticipants());
	    	}
			
	    	
	    }
	    
	    
	    
	    public void startGame(int result)
	    {
	    	// The room may be null, e.g. after onDisconnectedFromRoom, in which case the "room"
	    	// extra is null.
	    	Intent i=new Intent();
	    	i.putExtra("room", currentRoomObj);
	    	setResult(result,i);
	    	finish();
	    }
	    
	    
	    
	    @Override
	    protected void onStart() 
	    {
	    	super.onStart();
	    }

	    @Override
	    protected void onDestroy()
	    {
	    	// mGameService is assigned only in onConnected, so it is null if the activity closes
	    	// before connecting.
	    	if (mGameService != null) {
	    		mGameService.removeRoomListeners(this, this);
	    	}
	    	mGoogleApiClient.disconnect();
	    	super.onDestroy();
	    }
	    
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) 
		{
			
		}

		@Override
		public void onConnected(final Bundle connectionHint)
		{
			if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
				if (mGameService == null) {
						// Assumes the built client is a GoogleApiClientImpl; the service is
						// fetched once and reused.
						mGameService = ((GoogleApiClientImpl) mGoogleApiClient).getGamesService();
					}
						runOnUiThread(new Runnable(){
					 	public void run()
					 	{
					 		if (mGameService != null) {
							// Listeners are registered before the grid is built, and
							// processWaitingRoomParticipants runs before updateCurrentRoom so that
							// call refreshes the new adapter instead of building a second one.
							mGameService.initRoomListensers(null, VRTMwaitingActivity.this, VRTMwaitingActivity.this);
							}
					 				processWaitingRoomParticipants();
					 				// Play is enabled only once enough have joined, from the start too
					 				updateCurrentRoom(currentRoomObj);
					       // Progress hides only after a successful connection; a failed or
					       // suspended connection leaves it showing.
					       closeProgressbar();
					 	}
					 });
				
			}
		}

		@Override
		public void onConnectionSuspended(int cause)
		{
			
		}
		
		@Override
		public void onRoomConnecting(Room room) 
		{
			updateCurrentRoom(room);
		}

		@Override
		public void onRoomAutoMatching(Room room) 
		{
			updateCurrentRoom(room);
		}

		@Override
		public void onPeerInvitedToRoom(Room room, List<String> peers) 
		{
			updateCurrentRoom(room);
		}

		@Override
		public void onPeerDeclined(Room room, List<String> peers) 
		{
			updateCurrentRoom(room);
		}

		@Override
		public void onPeerJoined(Room room, List<String> peers) 
		{
			updateCurrentRoom(room);
		}

		@Override
		public void onPeerLeft(Room room, List<String> peers) 
		{
			updateCurrentRoom(room);
		}
		
		@Override
		public void onConnectedToRoom(Room room) 
		{
			updateCurrentRoom(room);
		}

		@Override
		public void onDisconnectedFromRoom(Room room) 
		{
			// Clearing the room first makes startGame return a null room with result 10005.
			currentRoomObj=null;
			 startGame(10005);
		}
		
		@Override
		public void onPeersConnected(Room room, List<String> peers) 
		{
		   updateCurrentRoom(room);
		}

		@Override
		public void onPeersDisconnected(Room room, List<String> peers) 
		{
			updateCurrentRoom(room);
		}
		
		@Override
		public void onP2PConnected(String participantId) 
		{
			
		}

		@Override
		public void onP2PDisconnected(String participantId) 
		{
			
		}

		
		@Override
		public void onRoomCreated(int statusCode, Room room)
		{
			updateCurrentRoom(room);
		}
		
		@Override
		public void onJoinedRoom(int statusCode, Room room)
		{
			updateCurrentRoom(room);
		}
		
		@Override
		public void onLeftRoom(int statusCode, String room)
		{
			
		}
		
		@Override
		public void onRoomConnected(int statusCode, Room room) 
		{
			updateCurrentRoom(room);
		}

		

		
}
