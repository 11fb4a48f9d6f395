/*
 * Drives a sign-in and profile-editing screen for a game, then reports the outcome back to whoever
 * started it. onCreate binds the views and asks GoogleApiClientImpl.callbackListener for the
 * shared client; once it arrives, setGoogleclinet picks a path from the "action" extra: the login
 * form, the profile editor, or loadGameData, which either signs in the connected player or falls
 * back to the login form. Successful sign-ins go through callInitReq, whose LoadDataImpl sends the
 * initial server request, loads the player and answers the listener through sendConCalback; in
 * "callback" mode the editor instead returns result code 4000 with setResult. The static client
 * and playerId are shared between the activity and LoadDataImpl, and enableProfileScreen carries a
 * choice from the login buttons and the server reply to the later steps.
 */
package com.google.android.gms.games.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.custom.edittext.FloatLabelEditText;
import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClientImpl;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.VPraserUtils;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesMetadata.LoadGamesResult;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.ProfileOperations.ProfileRequestResult;
import com.google.android.gms.games.R;
import com.google.android.gms.games.ui.VImageViewRounded;
import com.google.android.gms.games.ui.adapters.Base64;
import com.google.android.gms.games.ui.adapters.CircleTransform;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Client Profile screen
 **/

public class VClientProfileEditScreenActivity extends Activity{
	/**
	 * Static so that the static nested LoadDataImpl can read it; set only when
	 * getGoogleApiClient's listener delivers a client, so it is null until then and every API call
	 * here depends on that delivery having happened.
	 */
	private static GoogleApiClient mGoogleApiClient= null;
	/**
	 * Static player id sent as "playerid" by LoadDataImpl; written by loadGameData, the login
	 * callback, the save button and by the server reply in LoadDataImpl.setStatus.
	 */
	private static String playerId ="";
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
					+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
	private TextView gameTitle = null;
	private LinearLayout profile_edit_layout = null;
	private FloatLabelEditText profile_edit_name= null;
	private FloatLabelEditText userEmailId= null;
	private TextView profile_edit_savebtn = null;
	private TextView profile_edit_cancelbtn = null;
	private LinearLayout profile_login_layout = null;
	private ImageView profile_login_icon = null;
	private FloatLabelEditText profile_login_name = null;
	private TextView profile_login_submit = null;
	private TextView login_skip_button = null;
	private LinearLayout profile_login_skip = null;
	private FrameLayout mainLayout = null;
	private String playerProfileName ="";
	private String forgotPasswordEmailId="";
	private String intentAction ="";
	private String currVisibleClass ="";
	private FloatLabelEditText dispname = null;
	private LinearLayout mProgressbar = null;
	private LinearLayout loginHeader = null;
	/**
	 * Set by callInitReq; once true, Back does nothing outside "callback" mode.
	 */
	private boolean isInitCalled = false;
	/**
	 * Set when the editor is shown; Back then reloads game data instead of reporting a failed
	 * connection.
	 */
	private boolean isEditScreenAccessed = false;
	private VImageViewRounded profileImage;
	private LinearLayout socialPlatforms;
	private LinearLayout socialplatforms_separater;
	/**
	 * The "type" extra; the value "callback" makes the editor's Save, Cancel and Back finish with
	 * result code 4000 instead of reporting through sendConCalback.
	 */
	private String callBackType ="";
	private TextView editActionDesc;
	/**
	 * The picked image as decoded in onActivityResult; compressed to JPEG for the "imagedata"
	 * extra after a save in "callback" mode.
	 */
	private Bitmap imageBitmap=null;
	private LinearLayout mainView = null;
	private LinearLayout profile_edit_buttons = null;
	private LinearLayout profile_login_buttons = null;
	private TextView forgotplayer_cancel = null;
	private LinearLayout profile_restore_buttons = null;
	private LinearLayout n_vg_id_forgotPlayer_layout = null;
	/**
	 * True after the login Submit button, false after Skip, and replaced by the server's
	 * "initprofileview" flag; makeLoginRequest uses it to choose between the editor and
	 * callInitReq, and loadPlayerdata uses it to open the user profile screen.
	 */
	private boolean enableProfileScreen = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_vg_act_layout_profile_screen);
		// Each extra is read only when present, so absent extras keep the empty-string defaults,
		// which match no branch in setGoogleclinet.
		Intent intent = getIntent();
		if(intent != null && intent.hasExtra("action")){
			intentAction = intent.getStringExtra("action");
		}
		if(intent != null && intent.hasExtra("currentclass")){
			currVisibleClass = intent.getStringExtra("currentclass");
		}
		if(intent != null && intent.hasExtra("type")){
			callBackType = intent.getStringExtra("type");
		}
		mainLayout = (FrameLayout) findViewById(R.id.mainlayout);
		gameTitle = (TextView) findViewById(R.id.n_vg_id_game_title);
		profile_edit_layout = (LinearLayout) findViewById(R.id.n_vg_id_profile_edit_layout);
		dispname = (FloatLabelEditText) findViewById(R.id.n_vg_id_display_name);
		profileImage = (VImageViewRounded) findViewById(R.id.n_vg_id_profile_icon);
		mProgressbar = (LinearLayout) findViewById(R.id.progressbar_layout);
		loginHeader =(LinearLayout) findViewById(R.id.loginheader);
		socialPlatforms = (LinearLayout) findViewById(R.id.socialplatforms);
		socialplatforms_separater = (LinearLayout) findViewById(R.id.socialplatforms_separater);
		editActionDesc = (TextView) findViewById(R.id.editDesc);
		mainView = (LinearLayout) findViewById(R.id.main_layout);
		profileImage.setBorderColor(Color.WHITE);
		profileImage.setBorderWidth(5);
		profileImage.setShadowRadius(5);
		profileImage.setShadowColor(Color.BLACK);
		profile_edit_buttons = (LinearLayout)findViewById(R.id.profile_edit_buttons);
		profile_login_buttons = (LinearLayout)findViewById(R.id.profile_login_buttons);
		forgotplayer_cancel = (TextView)findViewById(R.id.forgotplayer_cancel);
		n_vg_id_forgotPlayer_layout = (LinearLayout)findViewById(R.id.n_vg_id_forgotPlayer_layout);
		profile_restore_buttons =(LinearLayout)findViewById(R.id.profile_restore_buttons);
		login_skip_button = (TextView)findViewById(R.id.n_vg_id_login_screen_cancel);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int mScreenheight = displayMetrics.heightPixels;
		int mScreenwidth = displayMetrics.widthPixels;
		// In landscape the panel is made as wide as the screen is tall, e.g. 1080 px wide on a
		// 1920x1080 display, and centered; in portrait the layout's own parameters stay until
		// onConfigurationChanged replaces them.
		if(mScreenwidth > mScreenheight){
			FrameLayout.LayoutParams params =  new FrameLayout.LayoutParams(mScreenheight, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			params.setMargins(px(5), px(5), px(5), px(5));
			mainLayout.setLayoutParams(params);
		}
		// Shows the default avatar until the player's icon or a picked image replaces it; a
		// failure here only leaves the view empty.
		try {
			Glide.with(getApplicationContext())
					.load(R.drawable.user_default_icon)
					.transform(new CircleTransform(getApplicationContext()))
					.into(profileImage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LinearLayout uploadimage = (LinearLayout) findViewById(R.id.uploadimagelayout);
		uploadimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFileChooser();
			}
		});
		profile_edit_name = (FloatLabelEditText)findViewById(R.id.n_vg_id_profile_name);
		userEmailId  = (FloatLabelEditText)findViewById(R.id.n_vg_id_emailid);
		profile_edit_cancelbtn = (TextView) findViewById(R.id.n_vg_id_profile_screen_cancel);
		profile_edit_savebtn = (TextView) findViewById(R.id.n_vg_id_profile_screen_save);
		profile_login_layout = (LinearLayout) findViewById(R.id.n_vg_id_login_screen_layout);
		profile_login_icon = (ImageView) findViewById(R.id.n_vg_id_login_icon);
		profile_login_name = (FloatLabelEditText) findViewById(R.id.n_vg_id_login_name);
		profile_login_submit = (TextView) findViewById(R.id.n_vg_id_login_screen_submit);
		profile_login_skip = (LinearLayout) findViewById(R.id.n_vg_id_login_screen_skip);
		// Last step, so every view field is bound before the client callback can reach
		// setGoogleclinet.
		getGoogleApiClient();
	}
	/**
	 * Android calls this only for changes the manifest declares this activity handles; otherwise
	 * the activity is recreated and onCreate sizes the panel. Unlike onCreate it also sets the
	 * portrait case, to full width, so rotating back undoes the landscape width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int mScreenheight = displayMetrics.heightPixels;
		int mScreenwidth = displayMetrics.widthPixels;
		if(mScreenwidth > mScreenheight){
			FrameLayout.LayoutParams params =  new FrameLayout.LayoutParams(mScreenheight, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			params.setMargins(px(5), px(5), px(5), px(5));
			mainLayout.setLayoutParams(params);
		}else{ 
			FrameLayout.LayoutParams params =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			params.setMargins(px(5), px(5), px(5), px(5));
			mainLayout.setLayoutParams(params);
		}
	}
	/**
	 * Dispatches on the "action" extra once the client is available: "login" shows the form,
	 * "update" opens the editor for the current player but only in "callback" mode, with the
	 * description and email field hidden, and "load" starts loadGameData; any other value leaves
	 * the screen untouched.
	 */
	public void setGoogleclinet(){
		if(intentAction != null && intentAction.equalsIgnoreCase("login")){
			playerLoginScreen();
		}else {
			if(intentAction != null && intentAction.equalsIgnoreCase("update")){
				if(callBackType.equalsIgnoreCase("callback")){
					editActionDesc.setVisibility(View.GONE);
					userEmailId.setVisibility(View.GONE);
					Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
					profileEditingScreen(p);
				}
			}else{
				if(intentAction != null && intentAction.equalsIgnoreCase("load")){
					loadGameData();
				}
			}
		}
	}
	/** Method NAme: loadGameData()
	 * Desc: This is internal function used to call the client app data from the GS server
	 */
	private void loadGameData(){
		// Loads the game metadata; with at least one game returned, a connected player goes
		// straight to callInitReq and a missing or empty one gets the login form. A failed load or
		// a missing current game reports "error", which also finishes the activity when a listener
		// exists.
		try{
			showProgressBar();
			Games.GamesMetadata.loadGame(mGoogleApiClient).setResultCallback(new ResultCallback<LoadGamesResult>() {
				@Override
				public void onResult(LoadGamesResult result) {
					closeProgressbar();
					if(result != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK && result.getGames() != null && result.getGames().getCount() >0){
						Game currentGame = Games.GamesMetadata.getCurrentGame(mGoogleApiClient);
						if(currentGame != null){
							String playerId = currentGame.getConnectedPlayer();
							VClientProfileEditScreenActivity.playerId = playerId;
							if(playerId != null && !playerId.equalsIgnoreCase("")){
								callInitReq();
							}else{ 
								playerLoginScreen();
							}
						}else{
							sendConCalback("error");
						}
					}else{
						sendConCalback("error");
					}
				}
			});
		}catch(Exception e){ 
			e.printStackTrace();
		}
	}
	/**
	 * Converts density-independent pixels to pixels, rounding to nearest: at density 2.625, px(5)
	 * is 13.125, rounded to 13.
	 */
	private int px(float dips){ 
		Resources r = getResources();
		float DP = r.getDisplayMetrics().density;
		return Math.round(dips*DP);
	}
	/**
	 * Switches the shared layout to the login form. Submit validates the trimmed name and sends it
	 * with enableProfileScreen true; Skip sends an empty login with the final flag true and opens
	 * the editor for the returned player. The click listeners are replaced each time the form is
	 * shown, and the social rows are rebuilt.
	 */
	private void playerLoginScreen(){ 
		mainView.setVisibility(View.VISIBLE);
		mainLayout.setVisibility(View.VISIBLE);
		profile_edit_buttons.setVisibility(View.GONE);
		profile_login_buttons.setVisibility(View.VISIBLE);
		loginHeader.setVisibility(View.VISIBLE);
		gameTitle.setText("Login");
		gameTitle.setGravity(Gravity.CENTER);
		profile_edit_layout.setVisibility(View.GONE);
		profile_login_layout.setVisibility(View.VISIBLE);
		profile_login_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressBar();
				try{
					String playerName = profile_login_name.getText().toString().trim();
					if(validateInput(playerName)){ 
						enableProfileScreen = true;
						makeLoginRequest(playerName);
					}else{ 
						closeProgressbar();
					}
				}catch(Exception e){ 
					e.printStackTrace();
				}
			}
		});
		profile_login_skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					showProgressBar();
					// False here so that a later makeLoginRequest, as after a social login, opens
					// the editor rather than callInitReq.
					enableProfileScreen = false;

					Games.profileOperationsImpl.requestLogin(mGoogleApiClient, "","","",true).setResultCallback(new ResultCallback<ProfileRequestResult>() {
						@Override
						public void onResult(ProfileRequestResult result) {
							closeProgressbar();
							if(result != null) {
								if(result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK){
									Player currentProfile = result.getLoginPlayer();
									if(currentProfile != null){ 
										profileEditingScreen(currentProfile);
									}
								}else{ 
									showAlert(result.getStatus().getStatusMessage());
								}
							}else{ 
								showAlert("Please try again");
							}
						}
					});

				}catch(Exception e){ 
					e.printStackTrace();
				}
			}
		});
		addSocialPlatforms();
	}
	/**
	 * Sends a login request for the given name, empty for a social login whose data is already in
	 * the initial params. On success the returned player's id becomes playerId, and
	 * enableProfileScreen chooses the editor (false) or callInitReq (true); failures show the
	 * server's message or a generic retry alert.
	 */
	private void makeLoginRequest(String playerName){
		try{
			Games.profileOperationsImpl.requestLogin(mGoogleApiClient, playerName,"","",false).setResultCallback(new ResultCallback<ProfileRequestResult>() {
				@Override
				public void onResult(ProfileRequestResult result) { 
					closeProgressbar();
					if(result != null) {
						if(result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK){
							Player currentProfile = result.getLoginPlayer();
							if(currentProfile != null){ 
								playerId = currentProfile.getPlayerId();
								if(!enableProfileScreen){ 
									profileEditingScreen(currentProfile);
								}else if(enableProfileScreen ){
									callInitReq();
								}
							}
						}else{ 
							showAlert(result.getStatus().getStatusMessage());
						}
					}else{ 
						showAlert("Please try again!");
					}
				}
			});
		}catch(Exception e){ 
			e.printStackTrace();
		}
	}
	public void onSkipClicked(View v){ 
		// Leaving without signing in answers the game's connect() with a failure.
		sendConCalback("error");
		finish();
	}
	/**
	 * Builds one tappable row per entry in VPraserUtils.socialPatforms and hides the section when
	 * the list is null or empty. Each row keeps its platform as the view tag, so the click handler
	 * reads the chosen platform from the clicked view rather than from the loop index.
	 */
	private void addSocialPlatforms(){ 
		LayoutInflater layoutInfalter = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		if(VPraserUtils.socialPatforms != null && VPraserUtils.socialPatforms.size()>0){ 
			socialPlatforms.setVisibility(View.VISIBLE);			
			socialplatforms_separater.setVisibility(View.VISIBLE);
			try{
				// Rows added by an earlier showing of the login screen are removed first.
				socialPlatforms.removeAllViews();
				for(int i=0;i<VPraserUtils.socialPatforms.size();i++){ 
					View socialView = layoutInfalter.inflate( R.layout.n_view_social_platform_logib, null);
					LinearLayout mainview = (LinearLayout)socialView.findViewById(R.id.mainView);
					ImageView loginicon = (ImageView)socialView.findViewById(R.id.login_icon);
					TextView loginname = (TextView)socialView.findViewById(R.id.login_name);	
					SocialPlatforms platform = VPraserUtils.socialPatforms.get(i);
					loginname.setText(platform.login_text);
					try{ 
						VGameUtils.loadImages(platform.icon, loginicon, getApplicationContext(), R.drawable.user_default_icon);
					}catch(Exception e){ 
						e.printStackTrace();
					}
					mainview.setTag(platform);
					mainview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SocialPlatforms chosen = (SocialPlatforms)v.getTag();
							// The client's initial params plus action=login are appended as a
							// query string to the platform's URL; if encoding fails the bare URL
							// is used. Request code 2000 routes the reply to onActivityResult.
							HashMap<String,Object> params = mGoogleApiClient.getInitialParams();
							params.put("action","login");
							String url =chosen.url;
							try{
								url = url+"?"+VGameUtils.getPostDataString(params);
							}catch(Exception e){ 
								e.printStackTrace();
							}
							Intent i = new Intent(getApplicationContext(), VClientSocialPlatformLoginActivity.class);
							i.putExtra("clickurl", url);
							startActivityForResult(i, 2000);
						}
					});
					socialPlatforms.addView(socialView);
				}
			}catch(Exception e){ 
				e.printStackTrace();
			}
		}else{ 
			socialPlatforms.setVisibility(View.GONE);	
		}
	}
	/**
	 * Shows the editor filled with the player's name, display name and icon, and binds Save and
	 * Cancel to this player. Save requires a non-empty display name, then a non-empty profile
	 * name, marking the first empty field; it sends both with the picked image as Base64 (empty
	 * when none) and the email. On success, "callback" mode returns status, username, name and
	 * image bytes with code 4000, and otherwise callInitReq continues the sign-in.
	 */
	private void profileEditingScreen(final Player currentPlayer){ 
		mainView.setVisibility(View.VISIBLE);
		mainLayout.setVisibility(View.VISIBLE);
		profile_edit_buttons.setVisibility(View.VISIBLE);
		profile_login_buttons.setVisibility(View.GONE);
		isEditScreenAccessed = true;
		gameTitle.setText("Edit Profile");
		profile_edit_layout.setVisibility(View.VISIBLE);
		profile_login_layout.setVisibility(View.GONE);
		loginHeader.setVisibility(View.VISIBLE);
		profile_edit_name.setEditText(currentPlayer.getName());
		dispname.setEditText(currentPlayer.getDisplayName());
		try {
			VGameUtils.loadImages(currentPlayer.getIconImageUrl(), profileImage, getApplicationContext(), R.drawable.user_default_icon);
		} catch (Exception e) { 
			e.printStackTrace();
		}
		profile_edit_savebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					playerId = currentPlayer.getPlayerId();
					String name = dispname.getText().toString();

					playerProfileName = profile_edit_name.getText().toString();
					String emailId = userEmailId.getText().toString();
					if(name != null && !name.equalsIgnoreCase("")){
						if(playerProfileName != null && !playerProfileName.equalsIgnoreCase("")){ 
							showProgressBar();
							// Empty string means no new image; a null or failing encode is also
							// sent as empty.
							String imageData = "";
							try { 
								imageData = getBase64StringofBitmap();
								if(imageData==null){
									imageData ="";
								}
							} catch (Exception e) { 
								imageData ="";
								e.printStackTrace();
							}
							if(name != null && !name.equalsIgnoreCase("")){
								if(playerProfileName != null && !playerProfileName.equalsIgnoreCase("")){ 
									Games.profileOperationsImpl.requstUpdateProfile(mGoogleApiClient, currentPlayer.getPlayerId(), imageData, playerProfileName, name, "",emailId).setResultCallback(new ResultCallback<ProfileRequestResult>() {
										@Override
										public void onResult(ProfileRequestResult result) {
											closeProgressbar();
											if(result != null && result.getStatus().getStatusCode()==GamesStatusCodes.STATUS_OK){ 
												if(callBackType.equalsIgnoreCase("callback")){
													Intent intent = new Intent();
													if(imageBitmap != null) {
														ByteArrayOutputStream bao = new ByteArrayOutputStream();
														imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);
														byte[] ba = bao.toByteArray();
														intent.putExtra("imagedata", ba);
													}
													intent.putExtra("status", "success"); 
													intent.putExtra("username",playerProfileName); 
													intent.putExtra("name", name); 
													// Result code 4000 is the same code Cancel and Back
													// use, so a caller tells them apart by the "status"
													// extra.
													setResult(4000,intent);
													finish();
												}else{ 
													callInitReq();
												}
											}else{ 
												showAlert(result != null ? result.getStatus().getStatusMessage() : "Please try again!");
											}
										}
									});
								}else{ 
									profile_edit_name.setErrorMessage("Please enter your player id!");
								}
							}else{ 
								dispname.setErrorMessage("Please enter name!");
							}
						}else{ 
							profile_edit_name.setErrorMessage("Please enter name!");
						}
					}else{ 
						dispname.setErrorMessage("Please enter display name!");
					}
				}catch(Exception e){ 
					e.printStackTrace();
				}
			}
		});
		// In "callback" mode Cancel finishes with status "error"; otherwise it reloads game data,
		// which either signs the connected player in or shows the login form again.
		profile_edit_cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callBackType.equalsIgnoreCase("callback")){
					Intent in = new Intent();
					in.putExtra("status", "error"); 
					setResult(4000,in);
					finish();
				}else{ 
					try{
						loadGameData();
					}catch(Exception e){ 
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Returns "" unless an image was picked in onActivityResult. It encodes the drawable the view
	 * holds after Glide's transform, as JPEG at quality 90 then Base64, so the upload is the
	 * displayed image rather than imageBitmap.
	 */
	private String getBase64StringofBitmap(){
		String encoded = "";
		if(profileImage!=null && isImageViewSet){
			Bitmap bitmap=((BitmapDrawable) profileImage.getDrawable()).getBitmap();
			try{
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);
				byte[] ba = bao.toByteArray();
				encoded = Base64.encode(ba);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return encoded;
	}
	/********
	 * Method Name: callInitReq()
	 * Desc: Function used to send the initial request for the current player.
	 */
	private void callInitReq(){ 
		// The LoadDataImpl constructor submits the request itself, so no reference is kept; its
		// setStatus closes the progress bar.
		try{
			isInitCalled = true;
			showProgressBar();
			new LoadDataImpl("initalreq",this, "","",mGoogleApiClient);
		}catch(Exception e){ 
			e.printStackTrace();
		}
	}
	/**
	 * Reports the status to the listener with no result listener, then finishes; with no listener
	 * registered nothing is reported and the activity stays open.
	 */
	public void sendConCalback(String status){
		if(GoogleApiClientImpl.callbackListener != null){ 
			GoogleApiClientImpl.callbackListener.onActivityResult(status,"",null);
			finish();
		}
	}
	/**
	 * runOnUiThread lets this and closeProgressbar be called from result callbacks on any thread;
	 * on the UI thread they run at once.
	 */
	private void showProgressBar(){ 
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressbar.setVisibility(View.VISIBLE);
			}
		});
	}
	private void closeProgressbar(){ 
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressbar.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Called with the trimmed name, so a name of only spaces arrives empty and is rejected with an
	 * error on the login field.
	 */
	private boolean validateInput(String name){
		boolean result = false;
		try{ 
			if(name==null||name.length()<=0|| name.equalsIgnoreCase("")||name.equalsIgnoreCase("")){
				result = false;
				profile_login_name.setErrorMessage("Please enter player id!");
			}else{ 
				result = true;
			} 
		}catch(Exception e){ 
			e.printStackTrace();
		}
		return result;
	}
    /**
     * In "callback" mode Back ends like Cancel, with status "error" and code 4000.
     */
    @Override
    public void onBackPressed() {
		if(callBackType.equalsIgnoreCase("callback")){
			Intent in = new Intent();
			in.putExtra("status", "error"); 
			setResult(4000,in);
			finish();
		}else{ 
			// Back from the edit screen reloads game data, which may bring back the login screen;
			// back from anywhere else reports the failure to the game's connect() and finishes.
			if(!isInitCalled){
				if(isEditScreenAccessed){
					try{
						loadGameData();
					}catch(Exception e){ 
						e.printStackTrace();
					}
				}else{
					sendConCalback("error");
					finish();
				}
			}
		}
    }
	private void showAlert(String msg){ 
		try{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(msg);
			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,int id) {				
					dialog.dismiss();
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}catch(Exception e){ 
			e.printStackTrace();
		}
	}
	/**
	 * Carries the initial request for the current player. The constructor fills the server params
	 * and hands itself to VGameUtils.doProcess; the reply comes back through setStatus, which on
	 * success loads the game and then the player, and each path that gets a reply it can use ends
	 * in sendConCalback. Being static, it reaches the activity only through the activity field.
	 */
	private static class LoadDataImpl extends Games.BaseGamesApiMethodImpl<GoogleApiClient.ConnectionCallbacks>{
		private Status currentstatus;
		private String requestType = "";
		private LoadDataImpl mInstace = null;
		int intStatus = -1;
		private VClientProfileEditScreenActivity activity;
		/**
		 * Params sent: action (the request type, "initalreq" from callInitReq), initreq "true" and
		 * the static playerId as it stands when the request is built.
		 */
		public LoadDataImpl(String requestType,VClientProfileEditScreenActivity act,String action, String value, GoogleApiClient apiclient) { 
			this.requestType = requestType;
			mInstace = this;
			googleApiClient = apiclient;
			activity = act;
			serverParams = new HashMap<String,Object>();
			serverParams.put("action",this.requestType);
			serverParams.put("initreq", "true");
			serverParams.put("playerid", playerId);
			VGameUtils.getinstance().doProcess(googleApiClient, this);
		}
		@Override
		public HashMap<String, Object> getServerparams() { 
			return serverParams;
		}
		@Override
		public Status getStatus() {return currentstatus;}
		/**
		 * Handles the reply once: it acts only while requestType is non-empty and clears it at the
		 * end, so any later call just closes the progress bar. Code 0 with a body is parsed; code
		 * 0 with an empty body falls to the last branch, code 6 is stored as 4 and any other code
		 * as 6, each reporting "error".
		 */
		@Override
		public void setStatus(Status status,String response) { 
			activity.closeProgressbar();
			if(status != null && !requestType.equals("")){ 
				intStatus = status.getStatusCode();
				if(intStatus == 0 && response != null && !response.equals("")){ 
					intStatus =0;
					try {
						JSONObject json = new JSONObject(response);
						// getJSONObject and getString throw when "reqQuery", "status" or "msg" is
						// missing, which lands in the catch below and reports "error";
						// "statuscode" defaults to 0 when absent.
						JSONObject reqQuery_obj = json.getJSONObject("reqQuery");
						String str_status = reqQuery_obj.getString("status").trim();
						// The value is discarded, but getString throws when "msg" is absent; that
						// fails the connection, as any reply that can't be read does.
						reqQuery_obj.getString("msg").trim();
						int resp_statuscode = reqQuery_obj.optInt("statuscode", 0);
						// For example status "success" with statuscode 0 continues; status
						// "success" with statuscode 3 stores 3 in intStatus and reports "error".
						if (str_status.equalsIgnoreCase("success") && resp_statuscode== 0) {
							try {
								// Each step below has its own try so that one failing still lets
								// the others and the game load run.
								VPraserUtils.parseInitialResponse(response);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								Game game = Games.GamesMetadata.getCurrentGame(googleApiClient);
								// playerId is replaced by what updateGameData returns for this
								// game and reply; loadPlayerdata below uses that value.
								playerId = 	VPraserUtils.updateGameData(game.getApplicationId(),response);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try{ 
								if(json != null && json.has("game")){ 
									JSONObject gameObj = json.getJSONObject("game");
									if(gameObj != null ){ 
										// The server's flag overrides the choice made by the login
										// buttons and decides whether loadPlayerdata opens the
										// user profile screen.
										if(gameObj.has("initprofileview")){ 
											activity.enableProfileScreen = gameObj.getBoolean("initprofileview");
										}
									}
								}
							}catch(Exception e){ 
								e.printStackTrace();
							}
							Games.GamesMetadata.loadGame(googleApiClient).setResultCallback(new ResultCallback<LoadGamesResult>() {
								@Override
								public void onResult(LoadGamesResult result) {
									if(result != null && result.getStatus() != null && result.getStatus().getStatusCode() ==GamesStatusCodes.STATUS_OK){
										loadPlayerdata(playerId);
									}else{ 
										intStatus = 1;
										activity.sendConCalback("error");
									}
								}
							});
						}else{ 
							intStatus =resp_statuscode ;
							activity.sendConCalback("error");
						}
					} catch (Exception e) { 
						e.printStackTrace();
						activity.sendConCalback("error");
					}
				}else if(intStatus == 6){ 
					intStatus = 4;
					activity.sendConCalback("error");
				}else{ 
					intStatus = 6;
					activity.sendConCalback("error");
				}
			}
			requestType = "";
		}
		/**
		 * Loads the player and checks that the current player has a non-empty id; any failure
		 * reports "error". On success it shows the login toast unless the calling screen is the
		 * inbox, opens the user profile screen when enableProfileScreen is set, and reports
		 * "success", which finishes this activity.
		 */
		public void loadPlayerdata(String playerid){ 
			try{
				Games.Players.loadPlayer(googleApiClient, playerid).setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {
					@Override
					public void onResult(Players.LoadPlayersResult result) {
						if(result != null && result.getStatus() != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK){
							Player player = Games.Players.getCurrentPlayer(googleApiClient);
							if(player != null && !player.getPlayerId().equalsIgnoreCase("")){ 
								if(!activity.currVisibleClass.contains("ui.activities.VClientInboxActivity")){
									VGameUtils.showLoginSuccessToast(player);
								}
								if (activity.enableProfileScreen) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Player currPlayer = Games.Players.getCurrentPlayer(mGoogleApiClient);
											Intent intent = new Intent(activity.getApplicationContext(), VClientUserProfileScreenActivity.class);
											intent.putExtra("playerdata",currPlayer);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											activity.startActivity(intent);
										}
									});
								}
								System.out.println("kkkkkkkkkkkkkkkk afterrrrrrrrrrrrrrr");
								activity.sendConCalback("success");
							}else{ 
								activity.sendConCalback("error");
							}
						}else{ 
							activity.sendConCalback("error");
						}
					}
				});
			}catch(Exception e){ 
				e.printStackTrace();
			}
		}	
	}
	@Override
	protected void onDestroy() { 
		super.onDestroy();
	}
	private void showFileChooser() {
		// Picks from the user's own images (the external store); request code 1000 routes the
		// result to the size check in onActivityResult.
		startActivityForResult(new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1000);
	}  
	@Override
	protected void onResume() { 
		super.onResume();
	}
	/**
	 * Set only after a picked image loads; it gates getBase64StringofBitmap, so a player who never
	 * picks an image sends no image data.
	 */
	boolean isImageViewSet =false;
	/**
	 * Request 1000 is the image picker, request 2000 the social login screen; other results are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1000 && resultCode == RESULT_OK && data != null && data.getData() != null){
			Uri filePath = data.getData();
			if(filePath != null) { 
				String selectedFilePath = getPath(filePath);
				if(selectedFilePath != null && !selectedFilePath.equalsIgnoreCase("")){
					File realpath = new File(selectedFilePath);
					long fileSize = realpath.length();
					// Integer division rounds down twice, so the limit is 2 MiB: 2,097,151 bytes
					// gives 2047 KB and 1 MB and passes, 2,097,152 bytes gives 2048 KB and 2 MB
					// and is refused. A path that can't be resolved skips the image with no
					// message.
					long fileSizeInKB = fileSize / 1024;
					long fileSizeInMB = fileSizeInKB / 1024;
					if(fileSizeInMB <2){ 
						try {
							Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// The decoded bitmap is PNG-encoded only to hand Glide bytes;
							// imageBitmap keeps the decoded bitmap itself.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
							imageBitmap = bitmap;
							Glide.with(getApplicationContext())
									.load(stream.toByteArray())
									.asBitmap()
									.error(R.drawable.user_default_icon)
									.transform(new CircleTransform(this))
									.into(profileImage);
							isImageViewSet = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{ 
						Toast.makeText(getApplicationContext(), "File size should be less than 2 MB", Toast.LENGTH_LONG).show();
					}
				}

			}
		}else if(requestCode == 2000 && resultCode==2000 && data != null){
			if(data.hasExtra("status")){
				String status = data.getStringExtra("status");
				if(status != null && status.equalsIgnoreCase("success")){
					String paramsData = data.getStringExtra("data");
					showProgressBar();
					try{
						
						if(paramsData != null && !paramsData.equalsIgnoreCase("")){
							mGoogleApiClient.getInitialParams().put("social",new JSONObject(paramsData));
							makeLoginRequest("");
						}else{
							Toast.makeText(getApplicationContext(),"Login failed,try again!",Toast.LENGTH_LONG).show();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					Toast.makeText(getApplicationContext(),"Login failed,try again!",Toast.LENGTH_LONG).show();
				}
			}else{
					// A reply without "status" hides the forms and shows the progress bar when the
					// action is "sociallogin".
					if(intentAction != null && intentAction.equalsIgnoreCase("sociallogin")){
						showProgressBar();
						profile_edit_layout.setVisibility(View.GONE);
						profile_login_layout.setVisibility(View.GONE);
						loginHeader.setVisibility(View.GONE);
					}
				}
		}
	}
	/**
	 * Resolves a content URI to a file path through the media store's DATA column; the result may
	 * be null, which the caller treats as no file.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	/**
	 * Runs a forgot-player-id request off the UI thread; the argument "getplayerid" asks for the
	 * id directly and "restore" asks the server to send it to the entered email. Fields set in
	 * doInBackground are read in onPostExecute, where an empty status means failure.
	 */
	private class ForgotPlayerIdTask extends AsyncTask<String, Void, String> {
		String response ="";
		String errorMessage ="";
		String status ="";
		String action = "";
		String recoveryPlayerId="";

		@Override
		protected void onPreExecute() {
			mProgressbar.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... params) { 
			action = params[0];
			try {
				URL url = new URL(VGameUtils.serverUrl(getApplicationContext(), "https://gs1.gameserver.example/api/gsReq.php"));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Each timeout is 15 seconds; a timeout or other failure is caught below and
				// leaves status empty.
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				// profaction and emailid go in first, so any same-named key in the initial params
				// overrides them.
				mGoogleApiClient.getInitialParams();
				HashMap<String,Object> paramslist = new HashMap<String, Object>();
				paramslist.put("profaction","forgotplayerid");
				paramslist.put("emailid",forgotPasswordEmailId);
				paramslist.putAll(mGoogleApiClient.getInitialParams());
				// For "getplayerid", an "is" param equal to "" ends the task before anything is
				// sent; status stays empty, so onPostExecute shows the forgot-player-id form.
				if(action.equalsIgnoreCase("getplayerid") && mGoogleApiClient.getInitialParams().containsKey("is")
						&& (mGoogleApiClient.getInitialParams().get("is").equals("") || mGoogleApiClient.getInitialParams().get("is") == null)){
					return response;
				}
				writer.write(VGameUtils.getPostDataString(paramslist));
				writer.flush();
				writer.close();
				os.close();
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					String line;
					try {
						BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						StringBuffer sb = new StringBuffer("");
						// The body's lines are joined, so a JSON reply may span several lines.
						line=in.readLine();
						while(line != null) {
							sb.append(line);
							line=in.readLine();
						}
						in.close();
						response =  sb.toString();
						System.out.println("pppppppppppppppp forgot resppp:::"+response);
						JSONObject json = new JSONObject(response);
						JSONObject reqQuery_obj = json.getJSONObject("reqQuery");
						// "status" and "msg" are required; "recoveryplayerid" sits at the top
						// level, not inside "reqQuery", and is read only when present.
						status = reqQuery_obj.getString("status");
						errorMessage = reqQuery_obj.getString("msg");
						if(json != null && json.has("recoveryplayerid")){ 
							recoveryPlayerId = json.getString("recoveryplayerid");
						}
					} catch (Exception e) { 
						e.printStackTrace();
					}
				}
			} catch (Exception e) { 
				e.printStackTrace();
			}
			return response;
		}
		/**
		 * Runs on the UI thread. A successful "getplayerid" with a recovered id toasts it, returns
		 * to the login form and fills the name field; a successful "restore" returns to the login
		 * form. A failed "restore" toasts the server message or a generic one, and a failed
		 * "getplayerid" opens the forgot-player-id form.
		 */
		@Override
		protected void onPostExecute(final String result) {
			try{ 
				mProgressbar.setVisibility(View.GONE);
				if(status.equalsIgnoreCase("success") && action.equalsIgnoreCase("getplayerid") && recoveryPlayerId!=null && !recoveryPlayerId.equalsIgnoreCase("")){ 
					gameTitle.setText("Login");
					Toast.makeText(getApplicationContext(), "Your player id is :"+recoveryPlayerId, Toast.LENGTH_LONG).show();
					n_vg_id_forgotPlayer_layout.setVisibility(View.GONE);
					profile_restore_buttons.setVisibility(View.GONE);
					profile_login_layout.setVisibility(View.VISIBLE);
					profile_login_buttons.setVisibility(View.VISIBLE);
					profile_login_name.setEditText(recoveryPlayerId);
				}else if(status.equalsIgnoreCase("success") && action.equalsIgnoreCase("restore") ){ 
					gameTitle.setText("Login");
					Toast.makeText(getApplicationContext(), "Player Id sent to your registered Email Id.", Toast.LENGTH_LONG).show();
					n_vg_id_forgotPlayer_layout.setVisibility(View.GONE);
					profile_restore_buttons.setVisibility(View.GONE);
					profile_login_layout.setVisibility(View.VISIBLE);
					profile_login_buttons.setVisibility(View.VISIBLE);
				}else{
					if(action.equalsIgnoreCase("restore")){ 
						if(!errorMessage.equalsIgnoreCase("")){ 
							Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
						}else{ 
							Toast.makeText(getApplicationContext(), "Something wrong, try again! ", Toast.LENGTH_LONG).show();
						}
					}else{ 
						gameTitle.setText("Forgot Player Id");
						profile_edit_layout.setVisibility(View.GONE);
						profile_login_layout.setVisibility(View.GONE);
						profile_edit_buttons.setVisibility(View.GONE);
						profile_login_buttons.setVisibility(View.GONE);
						n_vg_id_forgotPlayer_layout.setVisibility(View.VISIBLE);
						profile_restore_buttons.setVisibility(View.VISIBLE);
					}
				}
			}catch(Exception e){ 
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks for the id directly first, so the email form appears only when that lookup fails. It
	 * also binds the form's buttons: cancel returns to the login form, and restore sends the
	 * entered email once validateEmailId accepts it; the listeners are replaced on each call.
	 */
	public void forgotPasswordAction(View view){
		try{
			new ForgotPlayerIdTask().execute("getplayerid");
			forgotplayer_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gameTitle.setText("Login");
					n_vg_id_forgotPlayer_layout.setVisibility(View.GONE);
					profile_restore_buttons.setVisibility(View.GONE);
					profile_login_layout.setVisibility(View.VISIBLE);
					profile_login_buttons.setVisibility(View.VISIBLE);
				}
			});
			final TextView restore = (TextView)findViewById(R.id.forgotplayer_restore);
			final FloatLabelEditText restoreEmail=(FloatLabelEditText)findViewById(R.id.restoreEmailid);
			restore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					forgotPasswordEmailId = restoreEmail.getText().toString();
					System.out.println("ppppppppppp restore email:::"+forgotPasswordEmailId);
					if(validateEmailId(forgotPasswordEmailId)){
						new ForgotPlayerIdTask().execute("restore");
					}
				}
			});

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	//Validating EmailId with permitted criteria doesn't empty
	private boolean validateEmailId(String email){

		// Shows a toast and returns false for an empty or non-matching address, and returns true
		// only on a full EMAIL_PATTERN match.
		boolean validFlag=false;
		if (email.equals("")) {
			Toast.makeText(getApplicationContext(), "Please provide valid email.", Toast.LENGTH_LONG).show();
		}else {
			Matcher matcher = EMAIL_PATTERN.matcher(email);
			validFlag=matcher.matches();

			if (validFlag){
				validFlag=true;
			}else{
				Toast.makeText(getApplicationContext(), "Please provide valid email.", Toast.LENGTH_LONG).show();
			}

		}

		return validFlag;
	}
	/**
	 * Requests the shared client by sending "getapiclient" to the listener; the screen is set up
	 * in setGoogleclinet only when a non-null client is delivered, so without a listener or a
	 * client it stays as laid out.
	 */
	private void getGoogleApiClient(){
		if(GoogleApiClientImpl.callbackListener != null){ 
			GoogleApiClientImpl.callbackListener.onActivityResult("getapiclient", "",
					new GoogleApiClientImpl.ResultListener() {
						@Override
						public void deliverresult(String status,
												  String playername, GoogleApiClient apiclient) {
							if(apiclient != null){
								mGoogleApiClient = apiclient;
								setGoogleclinet();
							}
						}
					});
		}
	}
}
