/*
 * Shows a player's friends in a grid and lets the user add or remove each one. onCreate reads the
 * "player" and optional "friends" extras, binds the views, starts a Games client connection, fills
 * friendsList with friend ids and builds the adapter with an empty player list plus that
 * friendsList. When the connection completes, onConnected loads the players for the "friends"
 * value into the adapter, or shows the no-data layout on a non-OK status. The column count follows
 * orientation (4 in landscape, 3 otherwise) and is recomputed on configuration change. Public
 * click handlers open a profile screen or toggle a player's membership in friendsList through add
 * and remove requests.
 */
package com.google.android.gms.games.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.ProfileOperations;
import com.google.android.gms.games.R;
import com.google.android.gms.games.ui.adapters.ExpandableHeightGridView;
import com.google.android.gms.games.ui.adapters.SearchAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class VClientUserFriendsManagerActivity extends VClientBaseActvity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Not read or written anywhere in this activity.
	 */
	private HashMap<String, Object> serverParams=new HashMap<String, Object>();
	private GoogleApiClient mGoogleApiClient=null;
	private SearchAdapter mAdapter=null;
	private RelativeLayout noData=null;
	private LinearLayout progressLoading=null;
	private ExpandableHeightGridView mGridview=null;
	private ImageView ic_action_back=null;
	/**
	 * Friend ids that decide add versus remove in handleItemClickEvents; also handed to the
	 * adapter at construction.
	 */
	ArrayList<String> friendsList=new ArrayList<String>();
	 
	 private int mScreenheight=0;
	 private int mScreenwidth=0;
	 
	 private Player currentProfileData=null;
	 private String currentProfileFriends=null;
	 private TextView curreUser=null;
	 
	public interface OnTextChnagedListener 
	{
		public void onChange(String text);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_layout_all_friends);
		
		Intent intent=getIntent();
		
		 if(intent!=null)
		   {
			  if(intent.hasExtra("player"))
			   {
				   currentProfileData=intent.getParcelableExtra("player");
			   }
			
			  // Without a parcelable "player" extra nothing below runs: no views are bound, no
			  // client connects and the screen keeps only its inflated layout.
			  if(currentProfileData!=null)
			  {
				 if(intent!=null)
				  {
					 if(intent.hasExtra("friends"))
					   {
						    // May stay null when the extra is absent; onConnected passes it to
						    // loadFriends as is.
						    currentProfileFriends=intent.getStringExtra("friends");
					   }
				  }
				 noData=(RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
				 progressLoading=(LinearLayout) findViewById(R.id.progressbar_layout);
				 mGridview=(ExpandableHeightGridView) findViewById(R.id.n_vg_id_search_list_grid);
				 ic_action_back=(ImageView) findViewById(R.id.ic_action_back);
				 
				 curreUser=(TextView) findViewById(R.id.n_friends_textview);
				 
				 if(currentProfileData!=null)
					 curreUser.setText(currentProfileData.getDisplayName()+" Friends");
				 
				 mGoogleApiClient = new GoogleApiClient.Builder(this)
				 .addConnectionCallbacks(this)
				 .addOnConnectionFailedListener(this)
				 .addApi(Games.API).addScope(Games.SCOPE_GAMES)
				 .build();
				 mGoogleApiClient.connect();
				 
				 ic_action_back.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							finish();
						}
					});
				 
				 try
				 {
					 // Replaces the intent's player with the signed-in player, so the title keeps
					 // the intent's name while friendsList is built from the signed-in player's
					 // friends. If the call throws, friendsList keeps its prior contents.
					 currentProfileData= Games.Players.getCurrentPlayer(mGoogleApiClient);
					 if(currentProfileData!=null)
						 getFriends(currentProfileData);
				 }
				 catch(Exception e)
				 {
					 e.printStackTrace();
				 }

				   try
				  {
					 
						// Must run before decideView so setGridDimension receives the real screen
						// width; on failure the width stays 0.
						getDeviceResolution();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				  
				   
				 // The grid starts empty; players arrive only through updateList in onConnected.
				 mAdapter=new SearchAdapter(this, new ArrayList<Player>(),friendsList);
				 // numberOfColumns is still its default 3 here; decideView on the next lines
				 // resets it for the actual orientation.
				 mGridview.setNumColumns(numberOfColumns);
				 mGridview.setAdapter(mAdapter);
				 int orientation = getResources().getConfiguration().orientation;
				 decideView(orientation); 
			}
		   }
	}
	
	/**
	 * Clears friendsList first, so a lookup that throws or returns null or an empty list leaves it
	 * empty rather than stale.
	 */
	private void getFriends(Player player)
	{
		try
		{
		friendsList.clear();
		if(player!=null)
   		{
	   		ArrayList<String> list=Games.Players.getFriendsList(mGoogleApiClient,player.getPlayerId());
			if(list!=null && list.size()>0)
			{
				friendsList.addAll(list);	
			}
   		}
		}
	 catch(Exception e)
	 {
		 e.printStackTrace();
	 }
	}
	
	
	 /**
	  * Default matches the portrait branch of decideView.
	  */
	 int numberOfColumns=3;
	 
	 
	 
	 /**
	  * Stores the default display's pixel size for decideView; if the lookup throws, the previous
	  * values (0 before the first success) remain.
	  */
	 private void getDeviceResolution()
	 {
	        try
	        {
	        	DisplayMetrics matrics=new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(matrics);
		        mScreenheight=matrics.heightPixels;
		        mScreenwidth=matrics.widthPixels;
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
	 } 
	
	
	 /**
	  * The size is refreshed before decideView so the new width is used; rotating to landscape
	  * gives 4 columns sized against the landscape width.
	  */
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
		try {
			getDeviceResolution();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    decideView(newConfig.orientation);	    
	    super.onConfigurationChanged(newConfig);
	   }
	 
	 /**
	  * Both branches differ only in the column count; e.g. a portrait width of 1080 calls
	  * setGridDimension(1080, 3) then sets 3 columns. Any exception is swallowed, leaving the grid
	  * as it was.
	  */
	 private void decideView(int orientation)
	 {
		 try
		  {
			    if(orientation==Configuration.ORIENTATION_LANDSCAPE)
		    	{
		    	    numberOfColumns=4;
		    	   if(mGridview!=null)
		    	   {
		    		  mAdapter.setGridDimension(mScreenwidth, numberOfColumns);
		    		  mGridview.setNumColumns(numberOfColumns);
		    	   }
		    	}
		    	else
		    	{
		    		numberOfColumns=3;
		    		if(mGridview!=null)
		    		{
		    			mAdapter.setGridDimension(mScreenwidth, numberOfColumns);
			    		mGridview.setNumColumns(numberOfColumns);
			    	}
		    	}
		  }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
	 }
	
	 
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public void onConnected(Bundle connectionHint) 
	{
		 // On an OK status the grid becomes visible even when the buffer is empty; the adapter is
		 // updated only when at least one player was read, so an empty result keeps the current
		 // list. A null result or any other status hides the grid and shows the no-data layout.
		 Games.profileOperationsImpl.loadFriends(mGoogleApiClient,currentProfileFriends).setResultCallback(new ResultCallback<ProfileOperations.LoadFriendsResult>()
		 {
			@Override
			public void onResult(ProfileOperations.LoadFriendsResult result)
			{
				if(result!=null && result.getStatus()!=null && result.getStatus().getStatusCode()==GamesStatusCodes.STATUS_OK)
				{
					
					noData. setVisibility(View.GONE);
					mGridview.setVisibility(View.VISIBLE);
					PlayerBuffer pBuffer=result.getFriends();
					ArrayList<Player> plist=new ArrayList<Player>();
					if(pBuffer!=null && pBuffer.getCount()>0)
					{
						// Copies each Player out of the buffer into a plain list for the adapter.
						Iterator<Player> itr=pBuffer.iterator();
						while(itr.hasNext())
						{
							Player p=itr.next();
							plist.add(p);
						}
						
						if(mAdapter!=null && plist.size()>0)
						{
							mAdapter.updateList(plist);
						}
					}
				}
				else
				{
					mGridview.setVisibility(View.GONE);
					noData. setVisibility(View.VISIBLE);	
			    }
			}
		 });
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		// Only reveals the no-data layout; the grid's visibility is left unchanged.
		noData. setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		noData. setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Posts to the UI thread and opens the profile screen with the player under "playerdata".
	 * FLAG_ACTIVITY_NEW_TASK is set because the intent is built from the application context
	 * rather than this activity.
	 */
	public void handleCardClickEvents(final String clickType,final Player player)
	 {
	    	
		 	try 
			{
		 		runOnUiThread(new Runnable() {
					public void run() 
					{
						Intent intent=new Intent(getApplicationContext(),VClientUserProfileScreenActivity.class);
						 intent.putExtra("playerdata", player);
						 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						 startActivity(intent);
						
					}
		 		});
			}
	    	catch (Exception e)
			{
	    		e.printStackTrace();
			}
	    }
	
	
	/**
	 * Toggles friendship: an id absent from friendsList is sent to addPlayers, a present one to
	 * removePlayers. Only an OK result updates friendsList and swaps the icon on item, which must
	 * be an ImageView; e.g. adding succeeds, the icon turns to the remove drawable and the next
	 * click removes. Any other status leaves the list and icon untouched.
	 */
	public void handleItemClickEvents(final String actionType,final String playerId,final View item)
	 {
        try 
        {
			if(!friendsList.contains(playerId))
			{	
				 Games.Players.addPlayers(mGoogleApiClient, playerId).setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() 
					{

						@Override
						public void onResult(Players.AddRemovePlayersResult result)
						{
							if(result!=null && result.getStatus().getStatusCode()==GamesStatusCodes.STATUS_OK)
							{
								friendsList.add(playerId);
								ImageView icon=(ImageView)item;
								icon.setImageResource(R.drawable.vg_remove_frnd_1);
							}
							
						}
						
					});
			}	
			else
			{
				 Games.Players.removePlayers(mGoogleApiClient, playerId).setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() 
					{

						@Override
						public void onResult(Players.AddRemovePlayersResult result)
						{
							if(result!=null && result.getStatus().getStatusCode()==GamesStatusCodes.STATUS_OK)
							{
								friendsList.remove(playerId);
								ImageView icon=(ImageView)item;
								icon.setImageResource(R.drawable.vg_add_frnd_1);
							}
							
						}
						
					});
			}
			
			
        	
		} 
        catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	

}
