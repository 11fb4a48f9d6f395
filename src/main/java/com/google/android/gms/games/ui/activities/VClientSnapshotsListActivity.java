/*
 * Shows the signed-in player's saved games in a two-column grid. onCreate shows a modal progress
 * dialog and connects a GoogleApiClient; onConnected then calls getSnapshotsData, which loads the
 * snapshot metadata, closes the dialog and either fills the grid through showSnapshotsUI or shows
 * the empty placeholder. A failed connection also closes the dialog and shows the placeholder, and
 * onDestroy disconnects the client.
 */
package com.google.android.gms.games.ui.activities;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.R;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.games.ui.adapters.SnapshotsListAdapter;

public class VClientSnapshotsListActivity extends VClientBaseActvity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {


	private GridViewWithHeaderAndFooter mGridView;
	private int numberOfColumns = 1;
	private GoogleApiClient mGoogleApiClient=null;
	private ProgressDialog progressBar = null;
	private RelativeLayout no_items = null;
	private SnapshotsListAdapter adapter = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both branches choose 2, so the grid has two columns in either orientation.
		int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			numberOfColumns = 2;
		} else {
			numberOfColumns = 2;
		}
		
		setContentView(R.layout.n_vg_act_layout_snapshots);
		initActionbar("Snapshots", this);
		no_items = (RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
        try {
        	// The dialog cannot be cancelled, so it stays until the load callback or
        	// onConnectionFailed dismisses it.
        	progressBar = new ProgressDialog(this);
        	showProgressBar();
		} catch(Exception ex) {
		    ex.printStackTrace();
		}
        
        mGoogleApiClient=new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Games.API).addScope(Games.SCOPE_GAMES) 
		.build();
		mGoogleApiClient.connect(); 
        
	}

	@Override
	protected void onDestroy() {
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}
	
	private void showProgressBar () {
		try {
			progressBar.setCancelable(false);
			progressBar.show();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void closeProgressbar () {
		try {
			progressBar.dismiss();
	    } catch(Exception ex) {
	    	ex.printStackTrace();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		getSnapshotsData();
	}
	
    private void getSnapshotsData () {
    	
        try {
			// Passing false lets the result come from locally cached data instead of forcing a
			// server reload.
			Games.Snapshots.load(mGoogleApiClient, false).setResultCallback(new ResultCallback<Snapshots.LoadSnapshotsResult>() {

				@Override
				public void onResult(Snapshots.LoadSnapshotsResult result) {
					// The dialog closes for every result; a non-OK status leaves the placeholder's
					// visibility as it was.
					closeProgressbar();
                     if(result != null 
                    		 && result.getStatus() != null 
                    		 && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                    	 SnapshotMetadataBuffer snapBuffer = result.getSnapshots();
                    	 if(snapBuffer != null && snapBuffer.getCount()> 0) {
                    		 no_items.setVisibility(View.GONE);
                    		 showSnapshotsUI(snapBuffer);
                    	 }else {
                    		 no_items.setVisibility(View.VISIBLE);
                    	 }
                     }	
				}
			});
		} catch(Exception ex) {
			ex.printStackTrace();
		}
    }

    /**
     * Builds a new adapter over the buffer on each call. The grid is looked up here, not in
     * onCreate, so mGridView stays null until the first non-empty load.
     */
    private void showSnapshotsUI (SnapshotMetadataBuffer snapshotData) {
    	try {
    		adapter = new SnapshotsListAdapter(this,snapshotData);
			mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_id_snapshots_grid);
        	mGridView.setNumColumns(numberOfColumns);
        	mGridView.setAdapter(adapter);

        	mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        		@Override
        		public void onItemClick(AdapterView<?> parent, View v,
        				int position, long id) {
        		}
        	});
		} catch(Exception ex) {
		    ex.printStackTrace();		
		}
    }
    
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		closeProgressbar();
		no_items.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}
}
