/*
 * Shows the Play Games real-time waiting room for a caller and reports the outcome through a
 * static callback. launch stores the API client and listener in static fields, then starts this
 * activity with the room and minimum player count as extras. onCreate opens the waiting room only
 * when that client is connected; otherwise an alert lets the user back out as a failure. The
 * result comes back to onActivityResult, which hands the room or null to the listener and
 * finishes.
 */
package com.google.example.games.pluginsupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.realtime.Room;

public class WaitingroomHelperActivity extends Activity {

    public interface Listener {
        public void onWaitingRoom(Room room);
    }
    
    /**
     * Shared with launch; each delivery sets it back to null, so a listener hears at most one
     * outcome per launch.
     */
    static Listener sListener = null;
    
    /**
     * Set by launch before the activity starts; if the activity is started any other way it is
     * still null and onCreate shows the alert.
     */
    private static GoogleApiClient mGoogleApiClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);        
        
        View v = new View(this);
        // ARGB with alpha 0x40 gives a mostly transparent white backdrop behind the waiting room.
        v.setBackgroundColor(0x40ffffff);
        setContentView(v);

        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
        	Intent i = getUiIntent();
        	// Request code 1000 must match the case in onActivityResult, or the result is ignored
        	// and the listener never hears back.
        	startActivityForResult(i, 1000);
        }else{        	
        	 showAlert("Smoething went wrong ,try again!");
        }
    }
    
    public static void setListener (Listener listener) {
        sListener = listener;
    }
    
    protected void deliverFailure () {
        if (sListener != null) {
            // A null room is how the listener learns the waiting room failed.
            sListener.onWaitingRoom(null);
            sListener = null;
        }
    }
    
    protected void deliverSuccess (Intent data) {
        // If the result carries no room, the listener is not called but is still cleared below.
        Room room = data.getExtras().getParcelable("room");
        if (room != null && sListener != null) {
            sListener.onWaitingRoom(room);
        }
        sListener = null;        
    }

    protected Intent getUiIntent () {    	
    	Room roomObj = getIntent().getParcelableExtra("EXTRA_ROOM");
        // Falls back to 0 when the extra is missing.
        int minPlayers = getIntent().getIntExtra("EXTRA_MIN_PLAYERS", 0);       
        return Games.RealTimeMultiplayer.getWaitingRoomIntent(mGoogleApiClient, roomObj, minPlayers);
    }

    public static void launch (Activity activity, Listener listener, Room roomObj, int minplayers,GoogleApiClient apiClient) {
    	mGoogleApiClient = apiClient;    	
        setListener(listener);        
        Intent i = new Intent(activity, WaitingroomHelperActivity.class);
        i.putExtra("EXTRA_ROOM", roomObj);
        i.putExtra("EXTRA_MIN_PLAYERS", minplayers);       
        activity.startActivity(i);
    }
    
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {

        
        switch (requestCode) {
            case 1000:
                // Every result code other than RESULT_OK is reported as failure.
                if (resultCode != Activity.RESULT_OK) {
                    deliverFailure();
                    finish();
                } else {
                    deliverSuccess(data);
                    finish();                    
                }
                break;
        }
    }
    
    private void showAlert(String msg){
    	try{
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    		alertDialogBuilder.setMessage(msg);
    		alertDialogBuilder.setPositiveButton("OK", 
    				new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						deliverFailure();
                        	finish();       						
    					}
    				});
    		AlertDialog alertDialog = alertDialogBuilder.create();
    		// Because it cannot be cancelled, OK is the only way out, and it always reports
    		// failure and finishes.
    		alertDialog.setCancelable(false);
    		alertDialog.show();
    		
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    }
}
