/*
 * Shows a player's profile screen built from a server reply. onCreate reads the Player from the
 * launching intent and connects a GoogleApiClient. onConnected fills serverParams and starts
 * GetprofileDetailsTask. Its onPostExecute may replace the profile with the server's copy and
 * passes the parsed Widget cards to processProfileData, which inflates a header, d3 rows, d4 lists
 * and a d5 grid into mainLayout. friendsList is shared by the header button, the d3 item buttons
 * and the grid adapter, and the add/remove callbacks keep it in step with the icons. Rotation only
 * resizes views already built, through decideView.
 */
package com.google.android.gms.games.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.VPraserUtils;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayerEntity;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.R;
import com.google.android.gms.games.ui.VImageViewRounded;
import com.google.android.gms.games.ui.adapters.CircleTransform;
import com.google.android.gms.games.ui.adapters.ExpandableHeightGridView;
import com.google.android.gms.games.ui.adapters.ProfileView_Players_Adapter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VClientUserProfileScreenActivity extends Activity implements
		GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
	private LinearLayout mainLayout = null;
	private LayoutInflater layoutInfalter = null;
	private View customView = null;
	/**
	 * Raw display size in pixels from getDeviceResolution, read again on each configuration change
	 * so banner, row and grid sizes follow rotation.
	 */
	private int mScreenheight = 0;
	private int mScreenwidth = 0;
	public RelativeLayout progressloading = null;
	private GoogleApiClient mGoogleApiClient = null;
	/**
	 * Profile being shown: first from the "playerdata" extra, then replaced by the first player
	 * parsed from the server reply, and by the signed-in player after an edit or when the Friends
	 * menu entry is chosen.
	 */
	private Player curretnProfileData = null;
	/**
	 * JSON array text of friend ids, passed as the "friends" extra to the friends manager; stays
	 * null until the reply or the menu supplies a non-empty list.
	 */
	private String curretnProfileFriends = null;
	/**
	 * Form fields for the profile request: the client's initial params plus profaction, playerid,
	 * username and name, all added in onConnected before the task runs.
	 */
	private HashMap<String, Object> serverParams = new HashMap<String, Object>();
	private RelativeLayout no_data_layout = null;
	private TextView no_data_text = null;
	/**
	 * Last orientation passed to decideView; the d3 rows pick their item width from it.
	 */
	int curentOrientation;
	/**
	 * Grid column count: 3 in portrait and 4 in landscape, as set by decideView.
	 */
	private int numberOfColumns = 3;
	/**
	 * Ids of the signed-in player's friends. Icons are chosen from it as views are built, the grid
	 * adapter is given it, and successful add/remove callbacks change it.
	 */
	ArrayList<String> friendsList = new ArrayList<String>();
	/**
	 * Set only when the reply has a d5 card; decideView checks it for null before touching the
	 * grid or mAdapter.
	 */
	ExpandableHeightGridView expGridview = null;
	private ProfileView_Players_Adapter mAdapter;
	/**
	 * Header banner; null until processProfileData inflates the header.
	 */
	ImageView profileBig_image = null;
	private ScrollView mainScrollView = null;
	VImageViewRounded profile_Image = null;
	/**
	 * Overflow menu, created on the first popupMenu call and reused on later calls.
	 */
	PopupWindow popupWindow;
	TextView username = null;
	TextView displayname = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_vg_act_layout_new_profilescreen);
		// Without the "playerdata" extra curretnProfileData stays null, and onConnected then shows
		// the no-profile message instead of sending a request.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("playerdata")) {
				curretnProfileData = (Player) b.getParcelable("playerdata");
			}
		}
		// The screen size is needed before decideView runs and before any view sizes itself from
		// it.
		getDeviceResolution();
		progressloading = (RelativeLayout) findViewById(R.id.progressloading_layout);
		mainScrollView = (ScrollView) findViewById(R.id.mainScrollView);
		// Visible while connecting; onConnected hides it, and GetprofileDetailsTask shows it again
		// for the request.
		showProgressBar();
		no_data_layout = (RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
		no_data_text = (TextView) findViewById(R.id.no_data_txt);
		mainLayout = (LinearLayout) findViewById(R.id.mainlayout);
		// Both callbacks go to this activity: onConnected starts the profile request, and
		// onConnectionFailed shows an error text.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();
		mGoogleApiClient.connect();
		// At this point expGridview and profileBig_image are still null. Only curentOrientation
		// and numberOfColumns take effect; the header and grid read them once they are built.
		decideView(getResources().getConfiguration().orientation);
		// This runs right after connect() is called, before onConnected. friendsList changes only
		// when the call returns a non-empty list, so the add/remove icons built later may reflect
		// an empty list. They show the signed-in player's friends, whom add and remove change.
		getFriends(Games.Players.getCurrentPlayer(mGoogleApiClient));
	}

	/**
	 * Android calls this instead of recreating the activity only for the changes the manifest
	 * declares as handled. It reads the screen size again and resizes the views already built for
	 * the new orientation.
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
	 * Stores the orientation, picks the column count and, when those views exist, resizes the grid
	 * and the banner and reloads the banner for that orientation. In landscape the banner is a
	 * third of the width tall, e.g. 1920 px wide gives 640 px; in portrait it is 9/16 of the
	 * width, e.g. 1080 px gives 607 after integer division.
	 */
	private void decideView(int orientation) {
		try {
			curentOrientation = orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				numberOfColumns = 4;
				// mAdapter is created together with expGridview in processProfileData, so the null
				// check on the grid covers both.
				if (expGridview != null) {
					mAdapter.setGridDimension(mScreenwidth, mScreenheight,
							numberOfColumns);
					expGridview.setNumColumns(numberOfColumns);
				}

				if (profileBig_image != null) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, (mScreenwidth * 1) / 3);
					profileBig_image.setLayoutParams(params);
				}
				// The image load has its own try, so if it fails only the load is lost; the column
				// and size changes above are already applied.
				try {
					VGameUtils
							.loadImages(
									curretnProfileData
											.getBannerImageLandscapeUrl(),
									profileBig_image, getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				numberOfColumns = 3;
				if (expGridview != null) {
					mAdapter.setGridDimension(mScreenwidth, mScreenheight,
							numberOfColumns);
					expGridview.setNumColumns(numberOfColumns);
				}
				if (profileBig_image != null) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, (mScreenwidth * 9) / 16);
					profileBig_image.setLayoutParams(params);
				}
				try {
					VGameUtils
							.loadImages(
									curretnProfileData
											.getBannerImagePortraitUrl(),
									profileBig_image, getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Converts density-independent pixels to pixels and rounds, e.g. 5 dp at density 2.0 gives 10
	 * px, and at 1.5 gives 8 (7.5 rounded).
	 */
	private int px(float f) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float DP = displayMetrics.density;
		return Math.round(f * DP);
	}

	/**
	 * Looks up the player's friend ids through the client and, when there are any, clears
	 * friendsList before adding them so no stale ids remain. A null player or any exception leaves
	 * the list as it was.
	 */
	private void getFriends(Player pl) {
		ArrayList<String> list = null;
		if (pl != null) {
			try {
				list = Games.Players.getFriendsList(mGoogleApiClient,
						pl.getPlayerId());
				if (list != null && list.size() > 0) {
					friendsList.clear();
					friendsList.addAll(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the screen from the parsed cards in a fixed order: the profile header when
	 * curretnProfileData is set, then each d3 card as a horizontal row and each d4 card as a
	 * vertical list, in server order, then one grid from the first d5 card, added last. Views are
	 * only ever appended to mainLayout.
	 */
	private void processProfileData(ArrayList<Widget> wig) {
		closeProgressbar();
		if (curretnProfileData != null) {
			try {
				layoutInfalter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View profileView = layoutInfalter.inflate(
						R.layout.n_vg_layout_profiledetails_header, null);
				profileBig_image = (ImageView) profileView
						.findViewById(R.id.profile_bg_image);
				ImageView action_back = (ImageView) profileView
						.findViewById(R.id.ic_action_back);
				TextView loginName = (TextView) profileView
						.findViewById(R.id.profile_username);
				// The banner height uses the shorter screen side, so it keeps the portrait 9/16
				// ratio even when first built in landscape: 1920x1080 gives 1080*9/16 = 607 px
				// tall and the full 1920 px wide.
				int widthlocal = mScreenwidth;
				if (mScreenwidth > mScreenheight) {
					widthlocal = mScreenheight;
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						mScreenwidth, (1 * widthlocal * 9) / 16);
				profileBig_image.setLayoutParams(params);
				// Only landscape and portrait load a banner; any other orientation value leaves
				// the image empty.
				try {
					int orien = getResources().getConfiguration().orientation;
					if (orien == Configuration.ORIENTATION_LANDSCAPE) {
						VGameUtils.loadImages(
								curretnProfileData.getBannerImageLandscapeUrl(),
								profileBig_image, getApplicationContext());
					} else if (orien == Configuration.ORIENTATION_PORTRAIT) {
						VGameUtils.loadImages(
								curretnProfileData.getBannerImagePortraitUrl(),
								profileBig_image, getApplicationContext());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				profile_Image = (VImageViewRounded) profileView
						.findViewById(R.id.profile_icon);
				profile_Image.setBorderColor(Color.WHITE);
				profile_Image.setBorderWidth(10);
				profile_Image.setShadowRadius(5);
				profile_Image.setShadowColor(Color.BLACK);
				ImageView shareGame = (ImageView) profileView
						.findViewById(R.id.share_game);
				// Acts only when socialPatforms is non-empty. It adds action=gameinvite to the
				// client's initial params, appends them as a query string to the first platform's
				// url, and opens that page with request code 2000, whose result onActivityResult
				// reads.
				shareGame.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (VPraserUtils.socialPatforms != null
								&& VPraserUtils.socialPatforms.size() > 0) {
							SocialPlatforms platform = VPraserUtils.socialPatforms
									.get(0);
							HashMap<String, Object> params = mGoogleApiClient
									.getInitialParams();
							params.put("action", "gameinvite");
							String url = platform.url;
							// If encoding the params throws, the bare platform url is still
							// opened.
							try {
								url += "?"
										+ VGameUtils.getPostDataString(params);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Intent i = new Intent(getApplicationContext(),
									VClientSocialPlatformLoginActivity.class);
							i.putExtra("clickurl", url);
							startActivityForResult(i, 2000);
						}
					}
				});
				action_back.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
				try {
					VGameUtils.loadImages(
							curretnProfileData.getIconImageUrl(),
							profile_Image, getApplicationContext(),
							R.drawable.user_default_icon);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// username uses the same view id as loginName, so both fields refer to one
				// TextView; onActivityResult writes an edited username into it.
				username = (TextView) profileView
						.findViewById(R.id.profile_username);
				displayname = (TextView) profileView
						.findViewById(R.id.profile_displayname);
				displayname.setText(curretnProfileData.getDisplayName());
				ImageView people_search = (ImageView) profileView
						.findViewById(R.id.people_search);
				ImageView popupWindow = (ImageView) profileView
						.findViewById(R.id.dropdownbutton);

				RelativeLayout profile_edit_icon = (RelativeLayout) profileView
						.findViewById(R.id.uploadimagelayout);

				ImageView editicon = (ImageView) profileView
						.findViewById(R.id.edit_image_icon);
				ImageView addfriend = (ImageView) profileView
						.findViewById(R.id.addfriend_profile);

				// The icon shows remove when the viewed player is already in friendsList and add
				// otherwise. The player id goes in the tag so each click checks membership at
				// click time, not when the header was built.
				try {
					boolean ex = friendsList.contains(curretnProfileData
							.getPlayerId());
					if (ex) {
						addfriend
								.setImageResource(R.drawable.vg_remove_frnd_1);
					} else {
						addfriend.setImageResource(R.drawable.vg_add_frnd_1);
					}
					addfriend.setTag(curretnProfileData.getPlayerId());
					addfriend.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String id = (String) v.getTag();
							// Checked on every click, so after a successful add, which puts the id
							// into friendsList, the next click removes.
							if (friendsList.contains(id)) {
								addorRemoveFriend(curretnProfileData, v,
										"remove");
							} else {
								addorRemoveFriend(curretnProfileData, v, "add");
							}
						}
					});
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// Request code 4000 pairs with onActivityResult, which applies the returned
				// username, name and image.
				profile_edit_icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent in = new Intent(getApplicationContext(),
								VClientProfileEditScreenActivity.class);
						in.putExtra("action", "update");
						in.putExtra("type", "callback");
						startActivityForResult(in, 4000);
					}
				});

				// On the signed-in player's own profile, search, menu, share, edit and the login
				// name show and add-friend hides; on anyone else's profile it is the reverse. If
				// the current id is null or empty, none of these visibilities change and the
				// layout's defaults stay.
				try {
					String playerid = Games.Players
							.getCurrentPlayerId(mGoogleApiClient);
					if (playerid != null && !playerid.equalsIgnoreCase("")) {
						if (curretnProfileData != null) {
							if (curretnProfileData.getPlayerId().equals(
									playerid)) {
								people_search.setVisibility(View.VISIBLE);
								popupWindow.setVisibility(View.VISIBLE);
								addfriend.setVisibility(View.GONE);
								shareGame.setVisibility(View.VISIBLE);
								editicon.setVisibility(View.VISIBLE);
								profile_edit_icon.setClickable(true);
								loginName.setVisibility(View.VISIBLE);
								loginName.setText(curretnProfileData.getName());
							} else {
								people_search.setVisibility(View.GONE);
								popupWindow.setVisibility(View.GONE);
								addfriend.setVisibility(View.VISIBLE);
								shareGame.setVisibility(View.GONE);
								profile_edit_icon.setClickable(false);
								editicon.setVisibility(View.GONE);
								loginName.setVisibility(View.GONE);
							}
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				people_search.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								VClientSearchActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});

				popupWindow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupMenu(v);
					}
				});

				mainLayout.addView(profileView);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// d5 cards are only collected in this loop; after it, just the first one is drawn. Cards
		// of any other type are skipped.
		final ArrayList<Widget> d5list = new ArrayList<Widget>();
		for (int i = 0; i < wig.size(); i++) {
			final Widget ww = wig.get(i);
			if (ww.cardtype.equalsIgnoreCase("d3")) {
				layoutInfalter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View customView = layoutInfalter.inflate(
						R.layout.n_vg_view_profile_displaytype3, null);
				TextView header_txt = (TextView) customView
						.findViewById(R.id.scroll_header_txt_left);
				TextView scroll_header_txt_more = (TextView) customView
						.findViewById(R.id.scroll_header_txt_more);
				// parseitem stores missing keys as empty strings, so an empty t1 hides the header,
				// and a non-empty l2 shows a "more" link with that text.
				if (!ww.t1.equalsIgnoreCase("")) {
					header_txt.setText(ww.t1);
				} else {
					header_txt.setVisibility(View.GONE);
				}
				if (!ww.l2.equalsIgnoreCase("")) {
					scroll_header_txt_more.setVisibility(View.VISIBLE);
					scroll_header_txt_more.setText(ww.l2);
					scroll_header_txt_more
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The more link opens the friends manager for a
											// Friends card, or the Games leaderboard UI for a
											// leaderboard card with a non-empty value; other card
											// types do nothing on tap.
											if (ww.cardMeta.type
													.equalsIgnoreCase("Friends")) {
												Intent intent = new Intent(
														getApplicationContext(),
														VClientUserFriendsManagerActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.putExtra("player",
														curretnProfileData);
												intent.putExtra("friends",
														curretnProfileFriends);
												startActivity(intent);
											} else if (ww.cardMeta.type
													.equalsIgnoreCase("leaderboard")) {
												if (ww.cardMeta.value != null
														&& !ww.cardMeta.value
																.equalsIgnoreCase("")) {
													String leaderId = ww.cardMeta.value;
													Intent inn = Games.Leaderboards
															.getLeaderboardIntent(
																	mGoogleApiClient,
																	leaderId);
													inn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													startActivity(inn);
												}
											}
										}
									});
								}
							});
				} else {
					scroll_header_txt_more.setVisibility(View.GONE);
				}
				LinearLayout scroller = (LinearLayout) customView
						.findViewById(R.id.scroller);
				// Each item is a third of the shorter screen side wide: the height in landscape
				// and the width in portrait. For example, 1080 px gives 360 px per item, so about
				// three items fit across in portrait.
				int itemWidth = 0;
				if (curentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					itemWidth = mScreenheight / 3;
				} else {
					itemWidth = mScreenwidth / 3;
				}
				for (int ii = 0; ii < ww.data.size(); ii++) {
					layoutInfalter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = layoutInfalter.inflate(
							R.layout.n_vg_view_profile_displaytype1, null);
					LinearLayout mainlayout = (LinearLayout) view
							.findViewById(R.id.mainlayout);
					LinearLayout.LayoutParams ppp = new LinearLayout.LayoutParams(itemWidth,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					ppp.setMargins(px(5), px(5), px(5), px(5));
					mainlayout.setLayoutParams(ppp);
					// Only items with cardmeta get a tag; the click handler ignores items without
					// one.
					if (ww.data.get(ii).cardMeta != null) {
						mainlayout.setTag(ww.data.get(ii));
					}
					mainlayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Widget itemCard = (Widget) v.getTag();
							if (itemCard != null) {

								CardMetadata cardMeta = itemCard.cardMeta;
								if (cardMeta != null) {
									handleCardClickEvents(cardMeta.type,
											cardMeta.value);
								}
							}
						}
					});
					ImageView txtb1 = (ImageView) view
							.findViewById(R.id.vg_id_button1);
					// When the item has no b2 text, the button depends on the itemsmeta "b2" JSON.
					// An absent or empty value hides the button. A friend type on a player card
					// sets the add or remove icon from friendsList. Any other type keeps the
					// layout's default image.
					if (ww.data.get(ii).b2.equalsIgnoreCase("")) {
						
						String b2Json = ww.data.get(ii).itemMeta == null ? null : ww.data.get(ii).itemMeta.itemData.get("b2");
						if(b2Json == null || b2Json.equalsIgnoreCase("")){
							txtb1.setVisibility(View.GONE);
						}else{
							
							try {
								JSONObject obj = new JSONObject(b2Json);
								String type = obj.optString("type", "");
								if (type.equalsIgnoreCase("friend") && ww.data.get(ii).cardMeta.type.equalsIgnoreCase("player")) {
									String playerid = ww.data.get(ii).cardMeta.value;
									boolean ex = friendsList.contains(playerid);
									if (ex) {
										txtb1.setImageResource(R.drawable.vg_remove_frnd_1);
									} else {
										txtb1.setImageResource(R.drawable.vg_add_frnd_1);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
						// The listener is attached even when the button is hidden. Each click
						// parses the itemsmeta "b2" JSON again and passes its type and the card
						// value to handleItemClickEvents; without itemMeta or a card value it does
						// nothing.
						txtb1.setTag(ww.data.get(ii));
						txtb1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Widget wid = (Widget) v.getTag();
								String value = wid.cardMeta == null ? null : wid.cardMeta.value;
								ItemMetaData itemMeta = wid.itemMeta;
								if (itemMeta != null && value != null) {
									try {
										JSONObject obj = new JSONObject(itemMeta.itemData.get("b2"));
										String type = obj.getString("type");
										handleItemClickEvents(type, value, v);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
					VImageViewRounded image = (VImageViewRounded) view
							.findViewById(R.id.vg_id_image);
					image.setBorderColor(Color.WHITE);
					image.setBorderWidth(10);
					image.setShadowRadius(5);
					image.setShadowColor(Color.BLACK);
					// Square image of itemWidth on each side, centered in its frame.
					FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
							itemWidth, itemWidth);
					param.gravity = Gravity.CENTER;
					image.setLayoutParams(param);
					// An empty i1 sets the default icon directly instead of starting a load.
					if (!ww.data.get(ii).i1.equalsIgnoreCase("")) {
						VGameUtils.loadImages(ww.data.get(ii).i1, image,
								getApplicationContext(),
								R.drawable.user_default_icon);
					} else {
						image.setImageResource(R.drawable.user_default_icon);
					}
					TextView txtname = (TextView) view
							.findViewById(R.id.vg_id_txt_name);

					if (!ww.data.get(ii).t1.equalsIgnoreCase("")) {
						txtname.setText(ww.data.get(ii).t1);
					} else {
						// INVISIBLE keeps the line's space, so items without a name still line up
						// with the others in the row.
						txtname.setVisibility(View.INVISIBLE);
					}
					TextView txtsubname = (TextView) view
							.findViewById(R.id.vg_id_txt_subname);

					if (!ww.data.get(ii).t2.equalsIgnoreCase("")) {
						txtsubname.setText(ww.data.get(ii).t2);
					} else {
						txtsubname.setVisibility(View.INVISIBLE);
					}
					TextView txtl1 = (TextView) view
							.findViewById(R.id.vg_id_l1);
					txtl1.setText(ww.data.get(ii).l1);
					TextView txtl3 = (TextView) view
							.findViewById(R.id.vg_id_l3);

					txtl3.setText(ww.data.get(ii).l3);

					TextView txtl4 = (TextView) view
							.findViewById(R.id.vg_id_l4);

					txtl4.setText(ww.data.get(ii).l4);

					scroller.addView(view);

				}

				mainLayout.addView(customView);
			} else if (ww.cardtype.equalsIgnoreCase("d4")) {
				// A d4 card shows t1, t3, t4, l1 and b1 as plain text with no click handling.
				// Unlike d3, an empty header text is set rather than hidden.
				layoutInfalter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View customView = layoutInfalter.inflate(
						R.layout.n_vg_view_profile_displaytype4, null);
				TextView header_txt = (TextView) customView
						.findViewById(R.id.scroll_header_txt_left);
				header_txt.setText(ww.t1);
				LinearLayout scroller = (LinearLayout) customView
						.findViewById(R.id.verticalscroller);
				for (int ii = 0; ii < ww.data.size(); ii++) {
					layoutInfalter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = layoutInfalter.inflate(
							R.layout.n_vg_view_profile_displaytype2, null);
					TextView txt1 = (TextView) view
							.findViewById(R.id.vg_id_txt_name);
					txt1.setText(ww.data.get(ii).t1);
					TextView txt3 = (TextView) view
							.findViewById(R.id.vg_id_txt_subname);
					txt3.setText(ww.data.get(ii).t3);

					TextView txt4 = (TextView) view
							.findViewById(R.id.vg_id_txt);
					txt4.setText(ww.data.get(ii).t4);
					TextView txtl1 = (TextView) view
							.findViewById(R.id.vg_id_l3);
					txtl1.setText(ww.data.get(ii).l1);
					TextView txtb1 = (TextView) view
							.findViewById(R.id.vg_id_button1);
					txtb1.setText(ww.data.get(ii).b1);

					scroller.addView(view);
				}
				mainLayout.addView(customView);
			} else if (ww.cardtype.equalsIgnoreCase("d5")) {
				d5list.add(ww);
			}
		}
		// The grid is sized with the current column count; decideView repeats these two calls on
		// rotation.
		if (d5list != null && d5list.size() > 0) {
			Widget wwWidget = d5list.get(0);
			layoutInfalter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = layoutInfalter.inflate(
					R.layout.n_vg_view_profile_displaytype5, null);
			expGridview = (ExpandableHeightGridView) customView
					.findViewById(R.id.n_vg_id_grid);
			mAdapter = new ProfileView_Players_Adapter(this, wwWidget.data,
					friendsList);
			TextView txtHeader = (TextView) customView
					.findViewById(R.id.scroll_header_txt_left);
			txtHeader.setText(wwWidget.t1);
			expGridview.setAdapter(mAdapter);
			mAdapter.setGridDimension(mScreenwidth, mScreenheight,
					numberOfColumns);
			expGridview.setNumColumns(numberOfColumns);
			expGridview.setExpanded(true);
			mainLayout.addView(customView);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the editor's result (request and result code 4000) and the invite page's result
		// (2000) are handled; any other result is ignored.
		if (requestCode == 4000 && resultCode == 4000) {
			if (data != null) {
				String status = data.getStringExtra("status");
				// A missing or empty status means the edit failed, and a retry toast is shown
				// instead.
				if (status != null && !status.equalsIgnoreCase("")) {
					if (data.hasExtra("username")) {
						String uname = data.getStringExtra("username");
						if (uname != null && uname.length() > 0) {
							username.setText(uname);
						}
					}
					if (data.hasExtra("name")) {
						String name = data.getStringExtra("name");
						if (name != null && name.length() > 0) {
							displayname.setText(name);
						}
					}

					// After an edit the profile data is read again from the client; a null result
					// keeps the old value.
					Player pl = Games.Players.getCurrentPlayer(mGoogleApiClient);
					if (pl != null) {
						curretnProfileData = pl;
					}
					// The returned bytes are decoded, encoded again as PNG at full quality, and
					// loaded through Glide with a circle transform into the header icon.
					if (data.hasExtra("imagedata")) {
						byte[] byteArray = data.getByteArrayExtra("imagedata");
						if (byteArray != null && byteArray.length > 0) {
							Bitmap bmp = BitmapFactory.decodeByteArray(
									byteArray, 0, byteArray.length);
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

							try {
								Glide.with(getApplicationContext())
										.load(stream.toByteArray())
										.transform(
												new CircleTransform(
														getApplicationContext()))
										.into(profile_Image);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Please try again", Toast.LENGTH_LONG).show();
				}
			}
		} else if (requestCode == 2000 && resultCode == 2000) {
			// The invite page answers "success", or "error" when the player cancels it or it fails.
			if (data != null && "success".equalsIgnoreCase(data.getStringExtra("status"))) {
				data.getStringExtra("status");
				Toast.makeText(getApplicationContext(), "Sent successfully!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * For the friend type, it calls addPlayers when value is not in friendsList and removePlayers
	 * when it is. On a STATUS_OK result the callback updates friendsList with value and swaps the
	 * icon on the clicked ImageView, so a later click takes the other branch.
	 */
	public void handleItemClickEvents(final String type, final String value,
			final View view) {
		try {

			if (type.equalsIgnoreCase("friend")) {
				if (!friendsList.contains(value)) {
					ResultCallback<Players.AddRemovePlayersResult> callback = new ResultCallback<Players.AddRemovePlayersResult>() {

						@Override
						public void onResult(Players.AddRemovePlayersResult result) {
							if (result != null
									&& result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
								// Uses the requested id itself, whereas addorRemoveFriend takes
								// the id from the result.
								friendsList.add(value);
								ImageView icon = (ImageView) view;
								icon.setImageResource(R.drawable.vg_remove_frnd_1);
							}
						}
					};
					Games.Players.addPlayers(mGoogleApiClient, value)
							.setResultCallback(callback);
				} else {
					ResultCallback<Players.AddRemovePlayersResult> callback = new ResultCallback<Players.AddRemovePlayersResult>() {

						@Override
						public void onResult(Players.AddRemovePlayersResult result) {
							if (result != null
									&& result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
								friendsList.remove(value);
								ImageView icon = (ImageView) view;
								icon.setImageResource(R.drawable.vg_add_frnd_1);
							}
						}
					};
					Games.Players.removePlayers(mGoogleApiClient, value)
							.setResultCallback(callback);
				}
			} else if (type.equalsIgnoreCase("message")) {

			} else if (type.equalsIgnoreCase("invite")) {
			} else if (type.equalsIgnoreCase("gmail")) {
			} else if (type.equalsIgnoreCase("wap")) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes a card tap by its cardmeta type, compared without regard to case. player opens
	 * another copy of this screen for that id; leaderboard opens the top scores list for that id
	 * with timespan 0; achievement opens the achievements list; link opens value as a URI with
	 * ACTION_VIEW.
	 */
	public void handleCardClickEvents(final String type, final String value) {
		try {
			if (type.equalsIgnoreCase("game")) {
			} else if (type.equalsIgnoreCase("player")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Intent intent = new Intent(getApplicationContext(),
								VClientUserProfileScreenActivity.class);
						// The entity holds only the id. The new screen's onConnected sends that id
						// in its request, and the server reply then supplies the full profile.
						Player pp = new PlayerEntity(0, value, "", "",
								"", 0L, 0L, "", "", null, "", "");
						intent.putExtra("playerdata", pp);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
			} else if (type.equalsIgnoreCase("leaderboard")) {
				Intent intent = new Intent(getApplicationContext(),
						VClientLeaderboardTopscoresListActivity.class);
				intent.putExtra("leaderboardid", value);
				intent.putExtra("timespan", 0);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else if (type.equalsIgnoreCase("achievement")) {
				Intent intent = new Intent(getApplicationContext(),
						VClientAchievementsListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else if (type.equalsIgnoreCase("link")) {
				// If no activity can handle the URI, startActivity throws, and the catch below
				// logs it.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(value));
				startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the default display's size in pixels. Width and height swap when the screen rotates,
	 * so the code that needs a fixed size picks the shorter side itself.
	 */
	private void getDeviceResolution() {
		try {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			mScreenheight = displayMetrics.heightPixels;
			mScreenwidth = displayMetrics.widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts to the UI thread so it can be called from any thread; a null spinner is ignored.
	 * closeProgressbar works the same way.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressloading != null) {
					progressloading.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void closeProgressbar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressloading != null) {
					progressloading.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Hides the connect spinner. With profile data, it fills serverParams and starts the request;
	 * without, it shows the no-profile message. doInBackground reads serverParams, so it has to be
	 * filled before execute.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		try {

			closeProgressbar();
			if (curretnProfileData != null) {
				HashMap<String, Object> params = mGoogleApiClient
						.getInitialParams();
				serverParams.putAll(params);
				serverParams.put("profaction", "view");
				serverParams.put("playerid", curretnProfileData.getPlayerId());
				serverParams.put("username", curretnProfileData.getName());
				serverParams.put("name", curretnProfileData.getDisplayName());
				new GetprofileDetailsTask().execute("");
			} else {
				no_data_layout.setVisibility(View.VISIBLE);
				no_data_text.setText("Unable load your profile!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Posted to the UI thread before touching views.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				no_data_layout.setVisibility(View.VISIBLE);
				no_data_text.setText("Something went wrong, try again !");
			}
		});
	}

	/**
	 * Posts serverParams as a form body and keeps the raw reply, plus the status and msg from its
	 * reqQuery object. onPostExecute, on the UI thread, then either builds the screen or shows the
	 * empty message.
	 */
	private class GetprofileDetailsTask extends AsyncTask<String, Void, String> {
		/**
		 * The empty defaults mean any network, HTTP or JSON failure ends with an empty status, and
		 * so with the no-items message.
		 */
		String response = "";
		String errorMessage = "";
		String status = "";

		@Override
		protected void onPreExecute() {
			showProgressBar();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// The endpoint comes from VGameUtils.serverUrl, given the context and a built-in
				// address.
				URL url = new URL(VGameUtils.serverUrl(getApplicationContext(), "https://gs1.gameserver.example/api/gsReq.php"));
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Connecting and reading each time out after 15 s.
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				// The whole body is written and the streams closed before getResponseCode, which
				// waits for the reply.
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(VGameUtils.getPostDataString(serverParams));
				writer.flush();
				writer.close();
				os.close();
				// Any code other than 200 leaves response and status empty.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					try {
						BufferedReader in = new BufferedReader(
								new InputStreamReader(conn.getInputStream()));
						StringBuffer sb = new StringBuffer("");
						// The body's lines are joined, so a JSON reply may span several lines.
						String line = in.readLine();
						while (line != null) {
							sb.append(line);
							line = in.readLine();
						}

						in.close();
						response = sb.toString();
						JSONObject resp_obj = new JSONObject(response);
						JSONObject reqQuery_obj = resp_obj
								.getJSONObject("reqQuery");
						status = reqQuery_obj.getString("status");
						// status is read before msg, so if msg is missing, getString throws but
						// status keeps its value.
						errorMessage = reqQuery_obj.getString("msg");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				closeProgressbar();
				if (status.equalsIgnoreCase("success") && status != null
						&& !status.equalsIgnoreCase("")) {
					try {
						// When the reply has a profile object, its first parsed player replaces
						// curretnProfileData and its friends array is kept as text for the friends
						// manager. Failures here are only logged, and the screen is still built
						// below.
						JSONObject job = new JSONObject(response);
						if (job != null && job.has("profile")) {
							JSONObject profile = job.getJSONObject("profile");
							PlayerBuffer players = VPraserUtils
									.getcurrentPlayerbuffer(profile);
							if (players != null && players.getCount() > 0) {
								curretnProfileData = players.get(0);
							}
							new JSONObject(response);
							if (profile != null && profile.has("friends")) {
								JSONArray frnds_arr = profile.getJSONArray("friends");
								if (frnds_arr != null && frnds_arr.length() > 0) {
									curretnProfileFriends = frnds_arr.toString();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// parsing returns null when profview is missing or the reply cannot be read.
					processProfileData(parsing(response));
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mainScrollView.setVisibility(View.GONE);
							no_data_layout.setVisibility(View.VISIBLE);
							no_data_text.setText("No items available!");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns each profview entry into a Widget whose data list holds the parsed entries of that
	 * entry's data array; data entries that fail to parse are left out of data. A reply without
	 * profview, or any failure at this level, returns null.
	 */
	private ArrayList<Widget> parsing(String resp) {
		ArrayList<Widget> list = null;
		try {
			JSONObject jobj = new JSONObject(resp);
			if (jobj != null && jobj.has("profview")) {
				JSONArray array = jobj.getJSONArray("profview");
				list = new ArrayList<Widget>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					Widget ww = new Widget();
					Widget wid = parseitem(obj);
					if (obj.has("data")) {
						JSONArray items = obj.getJSONArray("data");
						if (items != null && items.length() > 0) {
							for (int ii = 0; ii < items.length(); ii++) {
								ww = new Widget();
								ww = parseitem(items.getJSONObject(ii));
								if (ww != null) {
									wid.data.add(ww);
								}
							}
						}
					}
					list.add(wid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Copies the fixed string keys, storing an empty string for each missing one, so callers
	 * compare with equalsIgnoreCase without null checks. cardmeta becomes a type and value pair.
	 * Each itemsmeta key maps to the JSON text of its object, which the click handlers parse
	 * again. Any exception, such as an itemsmeta value that is not an object, returns null.
	 */
	private Widget parseitem(JSONObject obj) {
		Widget wid = null;
		try {
			wid = new Widget();
			wid.cardtype = obj.optString("cardtype", "");
			wid.i1 = obj.optString("i1", "");
			wid.i2 = obj.optString("i2", "");
			wid.i3 = obj.optString("i3", "");
			wid.t1 = obj.optString("t1", "");
			wid.t2 = obj.optString("t2", "");
			wid.t3 = obj.optString("t3", "");
			wid.t4 = obj.optString("t4", "");
			wid.t5 = obj.optString("t5", "");
			wid.t6 = obj.optString("t6", "");
			wid.l1 = obj.optString("l1", "");
			wid.l2 = obj.optString("l2", "");
			wid.l3 = obj.optString("l3", "");
			wid.l4 = obj.optString("l4", "");
			wid.b1 = obj.optString("b1", "");
			wid.b2 = obj.optString("b2", "");
			wid.b3 = obj.optString("b3", "");
			wid.b4 = obj.optString("b4", "");
			if (obj.has("cardmeta")) {
				JSONObject cardmeta = obj.getJSONObject("cardmeta");
				if (cardmeta != null) {
					CardMetadata meta = new CardMetadata();
					meta.type = cardmeta.optString("type", "");
					meta.value = cardmeta.optString("value", "");
					wid.cardMeta = meta;
				}
			}
			if (obj.has("itemsmeta")) {
				JSONObject itemsobj = obj.getJSONObject("itemsmeta");
				if (itemsobj != null) {
					// An empty itemsmeta object leaves itemMeta null, and the d3 code treats that
					// the same as no metadata.
					Iterator<String> itr = itemsobj.keys();
					ItemMetaData itemMeta = null;
					while (itr.hasNext()) {
					   if (itemMeta == null) {
						   itemMeta = new ItemMetaData();
					   }
					   String key = itr.next();
					   JSONObject values = itemsobj.getJSONObject(key);
					   itemMeta.itemData.put(key,values.toString());
					}
					wid.itemMeta = itemMeta;
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			wid = null;
		}
		return wid;
	}

	/**
	 * Adds or removes player as a friend of the signed-in player. On STATUS_OK with a non-empty id
	 * in the result, the callback swaps the icon on view and changes friendsList by that id, so
	 * the header click handler sees the new state. Any other action string does nothing.
	 */
	public void addorRemoveFriend(Player player, View view, String action) {
		try {
			Games.Players.getCurrentPlayerId(mGoogleApiClient);
			if (action.equalsIgnoreCase("add")) {
				
				ResultCallback<Players.AddRemovePlayersResult> callback = new ResultCallback<Players.AddRemovePlayersResult>() {

					@Override
					public void onResult(Players.AddRemovePlayersResult result) {
						if (result != null
								&& result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
							String id = result.getPlayerId();
							if (id != null && !id.equalsIgnoreCase("")) {
								ImageView icon = (ImageView) view;
								icon.setImageResource(R.drawable.vg_remove_frnd_1);
								friendsList.add(id);
							}
						}
					}
				};
				Games.Players.addPlayers(
						mGoogleApiClient, player.getPlayerId()).setResultCallback(callback);
			} else if (action.equalsIgnoreCase("remove")) {
				ResultCallback<Players.AddRemovePlayersResult> callback = new ResultCallback<Players.AddRemovePlayersResult>() {

					@Override
					public void onResult(Players.AddRemovePlayersResult result) {
						if (result != null
								&& result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
							String id = result.getPlayerId();
							if (id != null && !id.equalsIgnoreCase("")) {
								ImageView icon = (ImageView) view;
								icon.setImageResource(R.drawable.vg_add_frnd_1);
								friendsList.remove(id);
							}
						}
					}
				};
				Games.Players.removePlayers(
						mGoogleApiClient, player.getPlayerId()).setResultCallback(callback);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the overflow menu once and shows it below v on every call. Rows show only icons:
	 * list[position] pairs with menuList, so position 0 is achievements, 1 leaderboards and 2
	 * friends. Both lists and the switch below have to keep the same order and length.
	 */
	public void popupMenu(View v) {

		final int[] list = { R.drawable.achievement_icon,
				R.drawable.leaderboard_icon, R.drawable.friends_icon };
		List<String> menuList = new ArrayList<String>();
		menuList.add("Achievements");
		menuList.add("Leaderboards");
		menuList.add("Friends");
		ArrayAdapter<String> adapter = null;
		if (popupWindow == null) {

			popupWindow = new PopupWindow(this);
			popupWindow.setBackgroundDrawable(new ColorDrawable(getResources()
					.getColor(android.R.color.transparent)));
			View vv = getLayoutInflater().inflate(
					R.layout.n_layout_popup_overflow, null);
			ListView listviewitems = (ListView) vv
					.findViewById(R.id.popup_listvw);
			// Resource id 0 is passed because getView inflates menu_textitem itself and never uses
			// the adapter's own layout.
			adapter = new ArrayAdapter<String>(this, 0, menuList) {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					String item = getItem(position);
					LayoutInflater inflater = (LayoutInflater) getApplicationContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View v1 = inflater.inflate(R.layout.menu_textitem, null);
					TextView txt = (TextView) v1
							.findViewById(R.id.textMenuitem);
					txt.setVisibility(View.GONE);
					ImageView imgView = (ImageView) v1
							.findViewById(R.id.itemImage);
					imgView.setVisibility(View.VISIBLE);
					imgView.setImageResource(list[position]);
					return v1;
				}
			};
			// Color 0 is fully transparent, which hides both the selection highlight and the row
			// dividers.
			ColorDrawable cd = new ColorDrawable(0);
			listviewitems.setSelector(cd);
			listviewitems.setDivider(cd);
			listviewitems.setAdapter(adapter);
			listviewitems
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							switch (position) {
							case 0:
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(
												getApplicationContext(),
												VClientAchievementsListActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}
								});
								break;
							case 1:
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(
												getApplicationContext(),
												VClientLeaderboardsListActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}
								});
								break;
							// Reloads the signed-in player and their friend ids into the fields.
							// The friends manager opens only when the player and a friends string
							// exist, so with no friends and no earlier list the tap just closes
							// the menu.
							case 2:
								curretnProfileData = Games.Players.getCurrentPlayer(mGoogleApiClient);
								String pid = Games.Players.getCurrentPlayerId(mGoogleApiClient);
								ArrayList<String> list = Games.Players.getFriendsList(mGoogleApiClient, pid);
								JSONArray arr = new JSONArray();
								if (list != null && list.size() > 0) {
									for (int ii = 0; ii < list.size(); ii++) {
										arr.put(list.get(ii));
									}
									curretnProfileFriends = arr.toString();
								}
								if (curretnProfileData != null
										&& curretnProfileFriends != null
										&& !curretnProfileFriends
												.equalsIgnoreCase("")) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Intent intent = new Intent(
													getApplicationContext(),
													VClientUserFriendsManagerActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.putExtra("player",
													curretnProfileData);
											intent.putExtra("friends",
													curretnProfileFriends);
											startActivity(intent);
										}
									});
								}
								break;
							default:
								break;
							}
							// Every tap dismisses the menu, whether or not it opened a screen.
							if (popupWindow != null) {
								popupWindow.dismiss();
							}
						}
					});
			// A focusable window takes key and touch input; the width is 80 dp, converted to
			// pixels by px.
			popupWindow.setFocusable(true);
			popupWindow.setWidth(px(80));
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setContentView(vv);
		}

		popupWindow.showAsDropDown(v);
	}
}
