/*
 * Lists the game's leaderboards in a grid and opens the platform's own screen for the one tapped.
 * A profile icon opens the current player's profile screen. The Games client is built in onCreate,
 * connected in onStart and disconnected in onStop. Both onConnected and onConnectionFailed run
 * getLeaderboardMetaData, whose callback either fills the grid through showLeaderboardsUI or shows
 * the empty view, and then hides the loader that onCreate made visible.
 */
package com.google.android.gms.games.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.R;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.ui.VImageViewRounded;
import com.google.android.gms.games.ui.adapters.LeaderboardsListAdapter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The class that lists the game's leaderboards and opens the selected one.
 * It also shows the current player's profile icon, which opens the player's
 * profile screen.
 * 
 */

public class VClientLeaderboardsListActivity extends VClientBaseActvity
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private LeaderboardsListAdapter mAdapter;
	private GridViewWithHeaderAndFooter mGridView;
	/**
	 * Number of grid columns; onCreate sets it from the orientation before showLeaderboardsUI
	 * applies it to the grid.
	 */
	private int numberOfColumns = 1;
	private GoogleApiClient mGoogleApiClient = null;
	private RelativeLayout no_items = null;
	private RelativeLayout progressloading = null;
	private VImageViewRounded viewMyProfile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Configuration configuration = VClientLeaderboardsListActivity.this
				.getResources().getConfiguration();
		int orientation = configuration.orientation;
		// Only landscape gets 3 columns; portrait and any other orientation value fall through to
		// 2.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			numberOfColumns = 3;
		} else {
			numberOfColumns = 2;
		}

		setContentView(R.layout.n_vg_act_layout_leaderboards);
		initActionbar("Leaderboards", this);
		progressloading = (RelativeLayout) findViewById(R.id.progressloading_layout);
		no_items = (RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
		// Show the loader until the leaderboards are loaded.
		try {
			showProgressBar();
		} catch (Exception ex) {
		}
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();

		viewMyProfile = (VImageViewRounded) findViewById(R.id.viewmyprofile);
		viewMyProfile.setBorderColor(Color.WHITE);
		viewMyProfile.setBorderWidth(10);
		viewMyProfile.setShadowRadius(5);
		viewMyProfile.setShadowColor(Color.BLACK);
		// The player is read here, before onStart connects the client. If it is null,
		// getIconImageUrl throws, the catch below absorbs it, and the null tag makes the click
		// handler do nothing.
		Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);
		try {
			VGameUtils.loadImages(player.getIconImageUrl(), viewMyProfile,
					getApplicationContext(), R.drawable.user_default_icon);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The Player is kept as the view's tag so the click handler can read it back and pass it
		// as the "playerdata" extra to the profile screen.
		viewMyProfile.setTag(player);
		viewMyProfile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Player playerTag = (Player) v.getTag();
				if (playerTag != null) {
					Intent in = new Intent(getApplicationContext(),
							VClientUserProfileScreenActivity.class);
					in.putExtra("playerdata", playerTag);
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(in);
				}
			}
		});

	}

	/**
	 * The method that makes the leaderboard list will progress bar to work till
	 * the response coming back from server
	 */
	private void showProgressBar() {
		try {

			if (progressloading != null) {
				progressloading.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The method will close the progress bar when the response came back from
	 * the server.
	 */
	private void closeProgressbar() {
		try {
			if (progressloading != null) {
				progressloading.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The method that shows the leaderboards list
	 * 
	 * @param buffer
	 *            All the leaderboards buffer
	 */
	private void showLeaderboardsUI(LeaderboardBuffer buffer) {
		try {
			// Filled in the buffer's iteration order so the click handler can fetch a leaderboard
			// by its grid position; for example, position 0 gives the first leaderboard the buffer
			// returned.
			final ArrayList<Leaderboard> mListLeaderboards = new ArrayList<Leaderboard>();
			mAdapter = new LeaderboardsListAdapter(
					VClientLeaderboardsListActivity.this, buffer);

			mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_id_leaderboards_list_grid);
			mGridView.setAdapter(mAdapter);
			mGridView.setNumColumns(numberOfColumns);
			Iterator<Leaderboard> itr = buffer.iterator();
			while (itr.hasNext()) {
				Leaderboard leader = itr.next();
				mListLeaderboards.add(leader);
			}
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Leaderboard leader = mListLeaderboards.get(position);
					String leaderboardId = leader.getLeaderboardId();
					// The platform builds the intent for its own leaderboard screen from the id
					// and the client.
					Intent inn = Games.Leaderboards.getLeaderboardIntent(
							VClientLeaderboardsListActivity.this.mGoogleApiClient,
							leaderboardId);
					startActivity(inn);
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connecting in onStart and disconnecting in onStop keeps the client connected only while
		// the screen is visible, so each restart triggers onConnected and a fresh load.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		mGoogleApiClient.disconnect();
		super.onStop();
	}

	/**
	 * if connection is failed then we call getLeaderboardMetaData to close the
	 * progressbar.
	 * 
	 * @see {@link com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener#onConnectionFailed(com.google.android.gms.common.ConnectionResult)
	 *      GoogleApiClient.OnConnectionFailedListener.onConnectionFailed}
	 *      callback
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		getLeaderboardMetaData();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		getLeaderboardMetaData();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Loads the leaderboard metadata and shows the list, or the empty view when
	 * there are no leaderboards. The loading indicator is closed whether the
	 * request succeeds or fails.
	 */
	public void getLeaderboardMetaData() {
		try {
			// Passing true forces the metadata to be fetched from the server rather than from
			// cached data.
			Games.Leaderboards.loadLeaderboardMetadata(mGoogleApiClient, true)
			.setResultCallback(
					new ResultCallback<Leaderboards.LeaderboardMetadataResult>() {

						@Override
						public void onResult(
								Leaderboards.LeaderboardMetadataResult result) {
							// A null result, a null status or a status other than OK leaves the
							// grid and the empty view as they were; only the loader is closed
							// below.
							if (result != null && result.getStatus() != null  ) {

								if(result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK){
									LeaderboardBuffer lBuffer = result
											.getLeaderboards();
	
									// An OK status with a null or empty buffer shows the empty
									// view instead of building the grid.
									if (lBuffer != null && lBuffer.getCount() > 0) {
										no_items.setVisibility(View.GONE);
										showLeaderboardsUI(lBuffer);
									} else {
										no_items.setVisibility(View.VISIBLE);
									}
								}
							}
							// The loader is closed on every path through the callback, including
							// failed and empty loads.
							closeProgressbar();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
