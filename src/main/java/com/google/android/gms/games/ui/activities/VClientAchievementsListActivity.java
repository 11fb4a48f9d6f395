/*
 * Lists the signed-in player's achievements in a grid, with a header row that gives the unlocked
 * count and percentage. onCreate sets the layout and action bar, shows the loading overlay and
 * starts the client connection. It also loads the current player's icon into a rounded image that
 * opens the profile screen when tapped. Both onConnected and onConnectionFailed call
 * getAchievementsData. Its callback hides the overlay and either shows the no-data layout or
 * builds the grid through showAchievementsUI.
 */
package com.google.android.gms.games.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.R;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.ui.VImageViewRounded;
import com.google.android.gms.games.ui.adapters.AchievementsListAdapter;

public class VClientAchievementsListActivity extends VClientBaseActvity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	private AchievementsListAdapter mAdapter;
	private GridViewWithHeaderAndFooter mGridView;
	private int numberOfColumns = 1;
	private GoogleApiClient mGoogleApiClient = null;
	public LinearLayout mTotalAchevLayout = null;
	public TextView mTotalAchev = null;
	public TextView mCompletedAchevPercent = null;
	public ProgressBar mCompletedAchevProgress = null;
	private View headerView = null;
	private VImageViewRounded viewMyProfile = null;
	private RelativeLayout progressloading = null;
	private RelativeLayout no_items = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int orientation = getResources().getConfiguration().orientation;
		// Landscape gives two columns and every other orientation gives one; the value is fixed at
		// creation.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			numberOfColumns = 2;
		} else {
			numberOfColumns = 1;
		}
		setContentView(R.layout.n_vg_act_layout_achievements);
		
		initActionbar("Achievements",this);
		
		no_items = (RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
		progressloading = (RelativeLayout) findViewById(R.id.progressloading_layout);
		try {
			// showProgressBar checks for a null overlay and catches its own errors.
			showProgressBar();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mGoogleApiClient = new GoogleApiClient.Builder(this).
				addConnectionCallbacks(this).
			    addOnConnectionFailedListener(this).
			    addApi(Games.API).
			    addScope(Games.SCOPE_GAMES).
			    build();
		mGoogleApiClient.connect();
		
		
		viewMyProfile = (VImageViewRounded) findViewById(R.id.viewmyprofile);
		viewMyProfile.setBorderColor(Color.WHITE);
		viewMyProfile.setBorderWidth(10);
		viewMyProfile.setShadowRadius(5.0f);
		viewMyProfile.setShadowColor(Color.BLACK);
		
		// This runs right after connect() is called, not after the connection completes. If player
		// is null, the icon call throws inside the try, and the click handler below does nothing
		// because the tag is null.
		Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);
		try {
			VGameUtils.loadImages(player.getIconImageUrl(),viewMyProfile,getApplicationContext(),R.drawable.user_default_icon);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		viewMyProfile.setTag(player);
		
		viewMyProfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Player playerTag = (Player) v.getTag();
				
				if(playerTag!=null) {
					Intent in=new Intent(getApplicationContext(), VClientUserProfileScreenActivity.class);
					in.putExtra("playerdata", playerTag);
					// NEW_TASK is needed because the activity is started from the application
					// context rather than from an Activity.
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(in);
				}
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void showProgressBar()
	{
		try {
			if(progressloading!=null)
				progressloading.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void closeProgressbar()
	{
		try {
			if(progressloading!=null)
				progressloading.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAchievementsUI(AchievementBuffer buffer) {
		// Each call builds a new adapter from the buffer and attaches it to the same grid.
		mAdapter = new AchievementsListAdapter(this,buffer);
		mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_id_achment_list_grid);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// The header is inflated and added only once, so repeated calls reuse it instead of
		// stacking headers.
		if(headerView == null) {
			headerView =  layoutInflater.inflate(R.layout.n_vg_layout_achievement_item_header,null);
			mTotalAchevLayout = (LinearLayout) headerView.findViewById(R.id.n_vg_id_total_achment_layout);
			mTotalAchev = (TextView)headerView.findViewById(R.id.n_vg_id_total_achment_txt);
			mCompletedAchevPercent = (TextView)headerView.findViewById(R.id.n_vg_id_total_achment_percent);
			mCompletedAchevProgress =(ProgressBar)headerView.findViewById(R.id.n_vg_id_total_achment_progress);
			mGridView.addHeaderView(headerView);
		}
		mGridView.setAdapter(mAdapter);
		mGridView.setNumColumns(numberOfColumns);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		if(mAdapter.getCount() > 0) {
			mTotalAchev.setText(""+mAdapter.getUnlockedAchievements()+" of "+mAdapter.getCount()+" Unlocked");
			int achev = mAdapter.getUnlockedAchievements();
			int totalAchev = mAdapter.getCount();
			// This branch runs only when the count is above zero, so the division is safe. The
			// integer division truncates: 2 of 3 unlocked gives 200 / 3 = 66.
			int progres = (achev * 100)/totalAchev;
			
			mCompletedAchevPercent.setText(""+progres+" %");
			mCompletedAchevProgress.setProgress(progres);
		} else {
			// With no items, the whole summary row is hidden.
			mTotalAchevLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		getAchievementsData();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A failed connection also attempts the load, so the callback can still clear the loading
		// overlay; an exception from starting the load is caught in getAchievementsData.
		getAchievementsData();
	}
	
	public void getAchievementsData() {
		
		try {
			 // Load the achievements
	        Games.Achievements.load(mGoogleApiClient, false).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
				
				@Override
				public void onResult(Achievements.LoadAchievementsResult result) {
					// On a non-OK status, the no-data layout and the grid are left as they are,
					// but the overlay is still closed below.
					if(result != null && result.getStatus() != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
						
						AchievementBuffer achBuffer = result.getAchievements();
						
						// A null or empty buffer shows the no-data layout instead of the grid.
						if(achBuffer != null && achBuffer.getCount() >0) {
							no_items.setVisibility(View.GONE);
							showAchievementsUI(achBuffer);
						} else {
							no_items.setVisibility(View.VISIBLE);
						}
					}
					closeProgressbar();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
