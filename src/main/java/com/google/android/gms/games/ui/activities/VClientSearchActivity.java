/*
 * Lets the user search the game server for players by name and follow or unfollow them from a grid
 * of results. onCreate connects a GoogleApiClient, loads the current player's friend ids into
 * friendsList and adds a text watcher, so that each edit longer than two characters calls
 * searchRequest. searchRequest writes the query into the shared serverParams map and starts an
 * AsyncTaskRunner, which posts it off the main thread and passes the parsed players to the
 * SearchAdapter in onPostExecute. The public handle methods open a player's profile, or add or
 * remove a player, keeping friendsList in step with each successful result.
 */
package com.google.android.gms.games.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.VPraserUtils;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.R;
import com.google.android.gms.games.ui.adapters.ExpandableHeightGridView;
import com.google.android.gms.games.ui.adapters.SearchAdapter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class VClientSearchActivity extends VClientBaseActvity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	public static OnTextChnagedListener onChangeListener = null;
	/**
	 * Request fields for the next search: searchRequest overwrites the "players" entry and merges
	 * the client's initial params on every call, and each AsyncTaskRunner takes its own snapshot
	 * when it is constructed.
	 */
	private HashMap<String, Object> serverParams = new HashMap<String, Object>();
	private GoogleApiClient mGoogleApiClient=null;
	private SearchAdapter mAdapter=null;
	private RelativeLayout noData = null;
	private LinearLayout progressLoading = null;
	private ExpandableHeightGridView mGridview = null;
	private EditText searchView = null;
	private ImageView ic_action_back = null;
	/**
	 * Ids of the current player's friends; filled once in onCreate, passed to the SearchAdapter,
	 * and changed only by successful add or remove callbacks in handleItemClickEvents.
	 */
	ArrayList<String> friendsList = new ArrayList<String>();
	/**
	 * Screen size in pixels, refreshed by getDeviceResolution; the width is what decideView passes
	 * to the adapter.
	 */
	private int mScreenheight = 0, mScreenwidth = 0;
	/**
	 * Three in portrait and four in landscape, as set by decideView.
	 */
	int numberOfColumns = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before decideView at the end of onCreate, so the adapter gets a real width rather
		// than the initial 0.
		getDeviceResolution();

		setContentView(R.layout.n_layout_search_activity);

		searchView = (EditText) findViewById(R.id.inputSearch);
		noData = (RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
		progressLoading = (LinearLayout) findViewById(R.id.progressbar_layout);
		mGridview = (ExpandableHeightGridView) findViewById(R.id.n_vg_id_search_list_grid);
		ic_action_back = (ImageView) findViewById(R.id.ic_action_back);
		
		// The grid stays hidden behind the no-data layout until a search returns at least one
		// player.
		noData.setVisibility(View.VISIBLE);
		mGridview.setVisibility(View.GONE);
		
		mGoogleApiClient=new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Games.API).addScope(Games.SCOPE_GAMES) 
		.build();
		mGoogleApiClient.connect(); 


		searchView.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence text, int start,
					int before, int count) {

				// A request is sent only once the text has three or more characters: typing "abc"
				// sends the first search, and every later keystroke sends another with the full
				// text.
				if(text != null && !text.equals("") && text.length()>2 ) {
					searchRequest(text.toString());
				}
			}
		});
		ic_action_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The friend list is read before the adapter is built, so the list passed at construction
		// already holds the ids; any exception here only skips loading friends.
		try {
			Player curretnProfileData = Games.Players.getCurrentPlayer(mGoogleApiClient);
			if(curretnProfileData != null) {
				getFriends(curretnProfileData);
			}
		} catch(Exception ex) {
		    ex.printStackTrace();
		}
		mAdapter = new SearchAdapter(VClientSearchActivity.this,new ArrayList<Player>(),friendsList);
		// This is a starting value; decideView below resets the count to match the current
		// orientation.
		mGridview.setNumColumns(3);
		mGridview.setAdapter(mAdapter);
		decideView(getResources().getConfiguration().orientation);

	}

	/**
	 * Reads the current display metrics into the size fields; if this throws, the old values
	 * remain, which are 0 on the first call.
	 */
	private void getDeviceResolution () {
		try {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			VClientSearchActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			mScreenheight = displayMetrics.heightPixels;
			mScreenwidth = displayMetrics.widthPixels;
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		try{
			getDeviceResolution ();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The size is re-read first, so the new width after rotation is what reaches the adapter.
		decideView(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	
	/**
	 * Picks 4 columns in landscape and 3 otherwise, and gives the adapter the screen width with
	 * the count, for example 1920 and 4 in landscape or 1080 and 3 in portrait.
	 */
	private void decideView (int orientation) {
		try {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				numberOfColumns = 4;
				if(mGridview!=null){
					mAdapter.setGridDimension(mScreenwidth,numberOfColumns);
					mGridview.setNumColumns(numberOfColumns);
				}
			} else {
				numberOfColumns = 3;

				if(mGridview!= null){
					mAdapter.setGridDimension(mScreenwidth,numberOfColumns);
					mGridview.setNumColumns(numberOfColumns);
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces friendsList only when the call returns a non-empty list; a null or empty result, or
	 * an exception, leaves the current contents in place.
	 */
	private void getFriends (Player player) {
		if(player != null) {
		    try {
				ArrayList<String> list = Games.Players.getFriendsList(mGoogleApiClient, player.getPlayerId());
				if(list != null && list.size() > 0) {
					friendsList.clear();
					friendsList.addAll(list);
				}
		    } catch(Exception ex) {
		        ex.printStackTrace();	
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	public interface OnTextChnagedListener {
		public void onChange(String value);
	}

	@Override
	public void onConnected(Bundle connectionHint) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Builds a query such as {"action":"search","playerid":["id"],"search":"abc","pagesize":"25"}.
	 * It returns without sending anything if there is no current player or the JSON step throws.
	 * If the player id is empty, the request goes out without "playerid" or "search".
	 */
	private void searchRequest(String searchrequest) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("action","search");
			Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);
			if(player == null) {
				return;
			}
			String playerId = player.getPlayerId();
			if (playerId != null && !playerId.equalsIgnoreCase("")) {
				JSONArray arr = new JSONArray();
				arr.put(playerId);
				params.put("playerid",arr);
				params.put("search",searchrequest);
			}
			params.put("pagesize","25");
		} catch(Exception ex) {
			ex.printStackTrace();
			return;
		}
		// The client's initial params are added after "players", so one of them under that same
		// key would replace the query.
		serverParams.put("players", params);
		serverParams.putAll(mGoogleApiClient.getInitialParams());
		// On API 11 and later, searches run in parallel on the thread pool; each task updates the
		// adapter when it ends, so the last task to finish decides what is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new AsyncTaskRunner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		} else {
			new AsyncTaskRunner().execute("");
		}
	}

	private class AsyncTaskRunner extends AsyncTask<String, String,ArrayList<Player>> {
		String response= "";
		String status ="";
		String errorMessage ="";
		int statuscode = -1;
		// A copy made on the UI thread, which goes on changing serverParams for the next search.
		HashMap<String, Object> requestParams = new HashMap<String, Object>(serverParams);

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request; onPostExecute hides the progress layout
			// again.
			progressLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<Player> doInBackground(String... params) {
			try {
				URL url = new URL(VGameUtils.serverUrl(getApplicationContext(), "https://gs1.gameserver.example/api/gsReq.php"));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(VGameUtils.getPostDataString(requestParams));
				writer.flush();
				writer.close();
				os.close();
				// This call completes the request and waits for the server's status line.
				int responseCode = conn.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					try {
						BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
						StringBuffer sb = new StringBuffer("");
						String line = in.readLine();
						while(line != null) {
							sb.append(line);	
							line = in.readLine();
						}
						in.close();
						String response = sb.toString();
						System.out.println("fffffffffff response:::"+response);
						if(response != null && !response.equalsIgnoreCase("") ) {
							JSONObject  json = new JSONObject(response);
							// getJSONObject and getString throw when "reqQuery", "status" or "msg"
							// is missing; the inner catch then leads to the null return.
							JSONObject reqQuery_obj = json.getJSONObject("reqQuery");
							status = reqQuery_obj.getString("status");
							errorMessage = reqQuery_obj.getString("msg");
							// A missing statuscode becomes -1, so such a reply is never treated as
							// success.
							statuscode = reqQuery_obj.optInt("statuscode",-1);
							if(statuscode == 0 && status.equalsIgnoreCase("success")) {
								// The whole response text is parsed again to build the players.
								PlayerBuffer pBuffer = VPraserUtils.getPlayerbufferfromjson(response);
								ArrayList<Player> list = new ArrayList<Player>();
								if(pBuffer != null && pBuffer.getCount() > 0) {
									Iterator<Player> itr = pBuffer.iterator();
									while(itr.hasNext()) {
										Player p = itr.next();
										list.add(p);
									}
									return list;
								}
							}
						}
					}catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		/**
		 * A null or empty result shows the no-data layout and does not touch the adapter, which
		 * still holds the previous list.
		 */
		protected void onPostExecute(ArrayList<Player> list) {
			try{
			progressLoading.setVisibility(View.GONE);
			if(list != null && list.size() > 0) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mGridview.setVisibility(View.VISIBLE);
						noData.setVisibility(View.GONE);
					}
				});
				mAdapter.updateList(list);
			}else {
				runOnUiThread(new Runnable() {		
					@Override
					public void run() {
						noData.setVisibility(View.VISIBLE);
						mGridview.setVisibility(View.GONE);
					}
				});

			}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		@Override
		protected void onProgressUpdate(String... text) {

		}
	}

	/**
	 * Opens the profile screen with the tapped Player under the "playerdata" extra; clickType is
	 * not read.
	 */
	public void handleCardClickEvents(String clickType, final Player player) {
		try {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent(getApplicationContext(),VClientUserProfileScreenActivity.class);
					intent.putExtra("playerdata",player);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});

		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Toggles friendship: it adds the id when friendsList lacks it and removes it otherwise. The
	 * list and the icon change only inside the callback when the status is STATUS_OK, so a failed
	 * call leaves both as they were. item must be an ImageView because it is cast in the callback;
	 * actionType is not read.
	 */
	public void handleItemClickEvents(String actionType, final String playerId, final View item) {
		try {

			if(!friendsList.contains(playerId)) {
				com.google.android.gms.games.Games.Players.addPlayers(mGoogleApiClient,playerId)
				.setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() {
					@Override
					public void onResult(
							Players.AddRemovePlayersResult result) {
						if(result != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) { 
							friendsList.add(playerId);
							ImageView icon = (ImageView)item;
							icon.setImageResource(R.drawable.vg_remove_frnd_1);
						}
					}
				});
			}else {
				Games.Players.removePlayers(mGoogleApiClient,playerId).setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() {
					@Override
					public void onResult(Players.AddRemovePlayersResult result) {
						if(result != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
							friendsList.remove(playerId);
							ImageView icon = (ImageView)item;
							icon.setImageResource(R.drawable.vg_add_frnd_1);
						}
					}
				});

			}

		}catch(Exception ex) {
			ex.printStackTrace();
		}

	}
}
