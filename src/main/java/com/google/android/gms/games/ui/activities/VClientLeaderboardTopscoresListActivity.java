/*
 * Shows the top scores of one leaderboard. The leaderboard id from the launching intent is looked
 * up through VGameUtils.getSqliteInstance() to get its name, icon, collections and timespans. A
 * GoogleApiClient for the Games API is then connected, and once it is connected up to 25 top
 * scores are requested. Each result is split by display rank text: ranks 1 to 3 fill a three-slot
 * podium header and the rest go to a one-column grid through LeaderboardsTopscoresListAdapter.
 * Picking a timespan from the popup, or firing the static reload callback, repeats the request
 * through processRequest, and both load paths take the collection from the "state" flag in the
 * "toggle" preferences.
 */
package com.google.android.gms.games.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.R;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.ui.VImageViewRounded;
import com.google.android.gms.games.ui.adapters.LeaderboardsTopscoresListAdapter;
import com.google.android.gms.games.ui.adapters.SettingsToggle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Registers itself as the client's connection callbacks, so onConnected starts the first load and
 * onConnectionFailed shows the no-data layout.
 */
public class VClientLeaderboardTopscoresListActivity extends VClientBaseActvity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private GridViewWithHeaderAndFooter mGridView;
    /**
     * Always 1 here and set again in onCreate before it is applied to the grid, so the list has
     * one column.
     */
    private int numberOfColumns = 1;
    private GoogleApiClient mGoogleApiClient = null;
    private TextView title = null;
    private View headerView = null;
    private LinearLayout firstRanker = null;
    private LinearLayout secondRanker = null;
    private LinearLayout thirdRanker = null;
    private SettingsToggle collToggle = null;
    private TextView collToggleLeftText = null;
    private TextView collToggleRightText = null;
    private RelativeLayout no_items = null;
    private RelativeLayout progressloading = null;
    private VImageViewRounded viewMyProfile = null;
    /**
     * Scores whose display rank is exactly "1", "2" or "3", ignoring case; rebuilt on every
     * successful load and read only by processHeaderData.
     */
    private ArrayList<LeaderboardScore> topRankers = new ArrayList<>();
    /**
     * Every other score from the last load; the same list object goes to the adapter constructor
     * and to refreshList, so it is cleared and refilled in place, never replaced.
     */
    private ArrayList<LeaderboardScore> allRankers = new ArrayList<>();
    /**
     * Timespan sent to loadTopScores; starts from the intent extra and is overwritten when a popup
     * entry is picked, so the reload callback uses the latest choice.
     */
    private int timespan = 0;
    private String leaderboardId;
    /**
     * onCreate dereferences this without a null check, so the launching intent must carry a
     * "leaderboardid" that the store can resolve.
     */
    private Leaderboard leadedetails;
    private TextView leaderboardName;
    private ImageView leaderboardIcon;
    private LinearLayout leaderboardColls;
    private TextView leaderboardCollsText;

    private VImageViewRounded topRanker1Icon;
    private TextView topRanker1Name;
    private TextView topRanker1Score;
    private TextView topRanker1Rank;
    private VImageViewRounded topRanker2Icon;
    private TextView topRanker2Name;
    private TextView topRanker2Score;
    private TextView topRanker2Rank;
    private VImageViewRounded topRanker3Icon;
    private TextView topRanker3Name;
    private TextView topRanker3Score;
    private TextView topRanker3Rank;

    /**
     * Built on the first popupMenu call and reused by every later one.
     */
    PopupWindow popupWindow;

    /**
     * Empty until onCreate asks the Games client for the current player id; the adapter is
     * constructed before that assignment and receives the id only through refreshList.
     */
    String playerId = "";
    /**
     * Shared by reference with the adapter; addorRemoveFriend changes it in place and then hands
     * it to updateFriendsList.
     */
    ArrayList<String> friendsList = new ArrayList<String>();
    private LeaderboardsTopscoresListAdapter mAdapter;
    /**
     * Header added by the last showLeaderboardsUI call, kept so the next call can remove it before
     * adding a new one.
     */
    View gridViewHeader = null;

    /**
     * Static so code outside this activity can trigger a reload; each onCreate replaces it with a
     * callback bound to the newest instance.
     */
    public static OnClickCallback onClickListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resets the collection toggle to off on every create, so the first request uses
        // collection 1 unless the flag is changed before the client connects.
        SharedPreferences pref = getSharedPreferences("toggle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("state", false);
        editor.apply();

        numberOfColumns = 1;
        setContentView(R.layout.n_vg_act_layout_leaderboards_topscores);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.leaderboardId = extras.getString("leaderboardid");
            // Must run before leadedetails is read below; if the lookup throws, the exception is
            // only printed and leadedetails keeps its previous value.
            getLeaerboardData(leaderboardId);
            // getInt returns 0 when the key is absent. That span is what the first load and the
            // reload callback send until a timespan is picked from the menu.
            this.timespan = extras.getInt("timespan");
        }

        no_items = (RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
        progressloading = (RelativeLayout) findViewById(R.id.progressloading_layout);
        initActionbar("Leaderboards", VClientLeaderboardTopscoresListActivity.this);

        collToggle = (SettingsToggle) findViewById(R.id.n_vg_leaderboard_togle);
        collToggleLeftText = (TextView) findViewById(R.id.n_vg_leaderboard_togle_left);
        collToggleRightText = (TextView) findViewById(R.id.n_vg_leaderboard_togle_right);
        leaderboardIcon = (ImageView) findViewById(R.id.n_vg_leaderboard_icon);
        leaderboardName = (TextView) findViewById(R.id.n_vg_leaderboard_name);
        leaderboardColls = (LinearLayout) findViewById(R.id.n_vg_leaderboard_collType);
        leaderboardCollsText = (TextView) findViewById(R.id.n_vg_leaderboard_collTypetext);

        leaderboardName.setText(leadedetails.getDisplayName());
        try {
            // A failed image load is printed and leaves the icon view unchanged.
            VGameUtils.loadImages(leadedetails.getIconImageUrl(), leaderboardIcon, getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_id_leaderboards_topscores_grid);

        final LinearLayout vg_id_layout_leadertopheader = (LinearLayout) findViewById(R.id.vg_id_layout_leadertopheader);

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Parallax only works while the first row is visible: a first-row top of -200 px
                // puts the header at y = -100. After that row scrolls off, the header keeps its
                // last position.
                int topRowVerticalPosition = 0;
                if (mGridView.getFirstVisiblePosition() == 0) {
                    View firstChild = mGridView.getChildAt(0);
                    if (firstChild != null) {
                        topRowVerticalPosition = firstChild.getTop();
                    } else {
                        topRowVerticalPosition = 0;
                    }

                    int menuTop = vg_id_layout_leadertopheader.getTop();
                    // Header follows the first row at half its scroll speed
                    vg_id_layout_leadertopheader.setY((topRowVerticalPosition * 0.5f));
                }
            }
        });
        // Built on the shared lists now, but attached to the grid only in showLeaderboardsUI after
        // the first successful load.
        mAdapter = new LeaderboardsTopscoresListAdapter(this, allRankers, friendsList, playerId);
        mGridView.setNumColumns(this.numberOfColumns);

        viewMyProfile = (VImageViewRounded) findViewById(R.id.viewmyprofile);
        viewMyProfile.setBorderColor(Color.WHITE);
        // set any border you want
        viewMyProfile.setBorderWidth(10); // set any width you want
        viewMyProfile.setShadowRadius(5);
        viewMyProfile.setShadowColor(Color.BLACK);

        Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);
        try {
            VGameUtils.loadImages(player.getIconImageUrl(), viewMyProfile, getApplicationContext(), R.drawable.user_default_icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Player is stored as the view's tag; the click handler reads it back and does nothing
        // when it is null.
        viewMyProfile.setTag(player);
        viewMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Player playerTag = (Player) v.getTag();
                if(playerTag !=  null) {
                    openProfileActivity(playerTag);
                }
            }
        });

        // Collection names are the map's keys in its iteration order; the toggle labels use the
        // first two, so fewer than two entries make get(1) throw.
        Iterator<?> itrColl = leadedetails.getformattedCollections().entrySet().iterator();
        final ArrayList<String> cList = new ArrayList<>();
        while (itrColl.hasNext()) {
            Map.Entry pair = (Map.Entry) itrColl.next();
            cList.add(pair.getKey().toString());
        }
        collToggleLeftText.setText(cList.get(0));
        collToggleRightText.setText(cList.get(1));
        // Timespan names, in HashMap iteration order, become the popup entries; their int values
        // are looked up again by name when an entry is picked.
        HashMap<String, Integer> spans = leadedetails.getformattedTimespans();
        final ArrayList<String> spanNames = new ArrayList<>();
        Iterator<?> it = spans.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            spanNames.add(pair.getKey().toString());
        }

        // The collection-type view opens the timespan popup, anchored below that view.
        leaderboardColls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupMenu(v, spanNames);
            }
        });

        // Reloads with the current timespan field; processRequest reads the collection flag again
        // from preferences.
        onClickListener = new OnClickCallback() {
            @Override
            public void onClickResult() {
                VClientLeaderboardTopscoresListActivity.this.showProgressBar();
                processRequest(leaderboardId, timespan);
            }
        };

        // Progress stays visible until a load result hides it or the connection fails.
        try {
            this.showProgressBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first score request is sent from onConnected once connect() succeeds.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
        mGoogleApiClient.connect();
        playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
        ArrayList<String> friends = Games.Players.getFriendsList(mGoogleApiClient, playerId);

        // Replaces the shared list's contents rather than the list, so the adapter's reference
        // stays valid.
        friendsList.clear();
        friendsList.addAll(friends);

    }

    @Override
    protected void onDestroy() {
        // Disconnects the client created in onCreate before the activity is torn down.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Sends an add or remove request for the player. action is compared ignoring case, and any
     * value other than add or remove does nothing. On a status code of 0 with a non-empty returned
     * id, the label on view is flipped, which requires view to be a TextView. The local friends list
     * and the adapter are updated too.
     */
    public void addorRemoveFriend(final Player player, final View view, String action) {
        try {
            if (action.equalsIgnoreCase("add")) {
                // The request is asynchronous; the catch below only sees exceptions thrown while
                // sending it, not those raised later inside the callback.
                PendingResult<Players.AddRemovePlayersResult> result = Games.Players.addPlayers(mGoogleApiClient, player.getPlayerId());
                result.setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() {
                                             @Override
                                             public void onResult(Players.AddRemovePlayersResult result) {
                                                 if (result != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                                                     String id = result.getPlayerId();
                                                     if (id != null && !id.equalsIgnoreCase("")) {
                                                         ((TextView) view).setText("REMOVE FRIEND");
                                                         // No duplicate check, so an id that is already in
                                                         // the list is stored twice.
                                                         friendsList.add(id);
                                                         mAdapter.updateFriendsList(friendsList);
                                                     }
                                                 }
                                             }
                                         }

                );
            } else if (action.equalsIgnoreCase("remove")) {
                PendingResult<Players.AddRemovePlayersResult> result = Games.Players.removePlayers(mGoogleApiClient, player.getPlayerId());
                result.setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() {
                                             @Override
                                             public void onResult(Players.AddRemovePlayersResult result) {
                                                 if (result != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                                                     String id = result.getPlayerId();
                                                     if (id != null && !id.equalsIgnoreCase("")) {
                                                         ((TextView) view).setText("ADD FRIEND");
                                                         // List.remove(Object) drops only the first matching
                                                         // entry.
                                                         friendsList.remove(id);
                                                         mAdapter.updateFriendsList(friendsList);
                                                     }
                                                 }
                                             }
                                         }

                );
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Does nothing when the progress layout has not been looked up yet.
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
     * Synchronous lookup; on failure the exception is printed and leadedetails is left as it was.
     */
    private void getLeaerboardData(String id) {
        try {
            leadedetails = VGameUtils.getSqliteInstance().getLeaderboardDetails(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // No retry is made: the progress indicator is hidden and the no-data layout shown.
        closeProgressbar();
        no_items.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the podium header on each successful load. The previous header is removed first so
     * headers don't pile up, and a new layout is inflated so any slot this load leaves empty shows
     * layout defaults instead of old data. The adapter is attached only the first time.
     */
    private void showLeaderboardsUI() {

        try {
            if (gridViewHeader != null) {
                mGridView.removeHeaderView(gridViewHeader);
            }

            LayoutInflater layoutInflater = LayoutInflater.from(this);
            headerView = layoutInflater.inflate(R.layout.n_vg_layout_leaderboard_topscore_header, null);
            gridViewHeader = headerView;
            FrameLayout vg_frame_dummy = (FrameLayout) headerView.findViewById(R.id.vg_frame_dummy);
            mGridView.addHeaderViewwithempty(headerView, vg_frame_dummy);
            firstRanker = (LinearLayout) headerView.findViewById(R.id.firstranker);
            secondRanker = (LinearLayout) headerView.findViewById(R.id.secondranker);
            thirdRanker = (LinearLayout) headerView.findViewById(R.id.thirdranker);

            topRanker1Name = (TextView) headerView.findViewById(R.id.n_vg_rank1_name);
            topRanker1Icon = (VImageViewRounded) headerView.findViewById(R.id.n_vg_rank1_icon);
            topRanker1Rank = (TextView) headerView.findViewById(R.id.n_vg_rank1_rank);
            topRanker1Score = (TextView) headerView.findViewById(R.id.n_vg_rank1_score);

            topRanker2Name = (TextView) headerView.findViewById(R.id.n_vg_rank2_name);
            topRanker2Icon = (VImageViewRounded) headerView.findViewById(R.id.n_vg_rank2_icon);
            topRanker2Rank = (TextView) headerView.findViewById(R.id.n_vg_rank2_rank);
            topRanker2Score = (TextView) headerView.findViewById(R.id.n_vg_rank2_score);

            topRanker3Name = (TextView) headerView.findViewById(R.id.n_vg_rank3_name);
            topRanker3Icon = (VImageViewRounded) headerView.findViewById(R.id.n_vg_rank3_icon);
            topRanker3Rank = (TextView) headerView.findViewById(R.id.n_vg_rank3_rank);
            topRanker3Score = (TextView) headerView.findViewById(R.id.n_vg_rank3_score);

            topRanker1Icon.setBorderColor(Color.WHITE);
            // set any border you want
            topRanker1Icon.setBorderWidth(10); // set any width you want
            topRanker1Icon.setShadowRadius(5);
            topRanker1Icon.setShadowColor(Color.BLACK);

            topRanker2Icon.setBorderColor(Color.WHITE);
            // set any border you want
            topRanker2Icon.setBorderWidth(10); // set any width you want
            topRanker2Icon.setShadowRadius(5);
            topRanker2Icon.setShadowColor(Color.BLACK);

            topRanker3Icon.setBorderColor(Color.WHITE);
            // set any border you want
            topRanker3Icon.setBorderWidth(10); // set any width you want
            topRanker3Icon.setShadowRadius(5);
            topRanker3Icon.setShadowColor(Color.BLACK);

            // Fills the new slots from topRankers, which the load callback has already refilled.
            processHeaderData();
            if (mGridView.getAdapter() == null) {
                mGridView.setAdapter(mAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches each top score to a slot by its display rank text. Scores with no score holder are
     * skipped, and when two scores share a display rank the later one overwrites the slot.
     */
    private void processHeaderData() {

        try {

            if (topRankers.size() > 0) {
                for (int i = 0; i < topRankers.size(); i++) {
                    final Player pp = topRankers.get(i).getScoreHolder();
                    if (pp != null) {
                        // Rank 1 takes the middle podium slot, rank 2 the left one
                        if (topRankers.get(i).getDisplayRank().equalsIgnoreCase("1")) {
                            secondRanker.setTag(pp);
                            topRanker2Name.setText(pp.getDisplayName());
                            topRanker2Rank.setText(topRankers.get(i).getDisplayRank());
                            topRanker2Score.setText(topRankers.get(i).getDisplayScore());
                            VGameUtils.loadImages(pp.getIconImageUrl(), topRanker2Icon, getApplicationContext(), R.drawable.user_default_icon);
                        }
                        // Rank 2 fills firstRanker and the topRanker1 views.
                        if (topRankers.get(i).getDisplayRank().equalsIgnoreCase("2")) {
                            firstRanker.setTag(pp);
                            topRanker1Name.setText(pp.getDisplayName());
                            topRanker1Rank.setText(topRankers.get(i).getDisplayRank());
                            topRanker1Score.setText(topRankers.get(i).getDisplayScore());
                            VGameUtils.loadImages(pp.getIconImageUrl(), topRanker1Icon, getApplicationContext(), R.drawable.user_default_icon);
                        }
                        if (topRankers.get(i).getDisplayRank().equalsIgnoreCase("3")) {
                            thirdRanker.setTag(pp);
                            topRanker3Name.setText(pp.getDisplayName());
                            topRanker3Rank.setText(topRankers.get(i).getDisplayRank());
                            topRanker3Score.setText(topRankers.get(i).getDisplayScore());
                            VGameUtils.loadImages(pp.getIconImageUrl(), topRanker3Icon, getApplicationContext(), R.drawable.user_default_icon);
                        }
                    }
                }
                // Click listeners are set only when at least one top score exists. Each slot reads
                // its Player from its own tag at click time, so a slot with no tag does nothing.
                // Clicks already arrive on the UI thread, so runOnUiThread runs the block at once.
                firstRanker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Player pp = (Player) v.getTag();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pp != null) {
                                    openProfileActivity(pp);
                                }
                            }
                        });

                    }
                });
                secondRanker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Player pp = (Player) v.getTag();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pp != null) {
                                    openProfileActivity(pp);
                                }
                            }
                        });
                    }
                });
                thirdRanker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Player pp = (Player) v.getTag();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pp != null) {
                                    openProfileActivity(pp);
                                }
                            }
                        });
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Puts the Player under the "playerdata" extra; the intent is built on the application context
     * and carries FLAG_ACTIVITY_NEW_TASK.
     */
    public void openProfileActivity(Player player) {
        Intent in = new Intent(getApplicationContext(), VClientUserProfileScreenActivity.class);
        in.putExtra("playerdata", player);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
    }

    /**
     * Initial score load once the client is connected. It requests up to 25 top scores for
     * the "timespan" extra. The collection is 0 when the stored toggle is on and 1 when it is off.
     */
    @Override
    public void onConnected(Bundle bundle) {

        // onCreate has reset this flag, so this load uses collection 1 unless something set the
        // flag in between.
        SharedPreferences pre = getSharedPreferences("toggle", Context.MODE_PRIVATE);
        boolean toggle = pre.getBoolean("state", false);
        int coll = 1;
        if (toggle) {
            coll = 0;
        } else {
            coll = 1;
        }
        Games.Leaderboards.loadTopScores(mGoogleApiClient, leaderboardId, timespan, coll, 25).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
            @Override
            public void onResult(Leaderboards.LoadScoresResult result) {
                // Lists are filled only for an OK status with at least one score; an empty buffer
                // or any other status hides the grid and shows the no-data layout.
                if (result != null && result.getStatus() != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                    closeProgressbar();
                    LeaderboardScoreBuffer lBuffer = result.getScores();
                    if (lBuffer != null && lBuffer.getCount() > 0) {
                        no_items.setVisibility(View.GONE);
                        topRankers.clear();
                        allRankers.clear();
                        // Example: display ranks "1" to "25" give three podium scores and 22 grid
                        // rows. Ranks are compared as text, so only exactly "1", "2" or "3" reach
                        // the podium.
                        for (LeaderboardScore score : lBuffer) {
                            String rank = score.getDisplayRank();
                            if (rank.equalsIgnoreCase("1") || rank.equalsIgnoreCase("2") || rank.equalsIgnoreCase("3")) {
                                topRankers.add(score);
                            } else {
                                allRankers.add(score);
                            }
                        }
                        // The header is rebuilt from topRankers before the adapter gets the new
                        // allRankers.
                        showLeaderboardsUI();
                        mAdapter.refreshList(allRankers, friendsList, playerId);
                    } else {
                        mGridView.setVisibility(View.GONE);
                        no_items.setVisibility(View.VISIBLE);
                    }
                } else {
                    mGridView.setVisibility(View.GONE);
                    no_items.setVisibility(View.VISIBLE);
                }


            }
        });
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Shows the timespan menu as a dropdown under v. The window, list and adapter are built on the
     * first call only, so the spanNames from that call stay the entries for all later calls.
     */
    public void popupMenu(View v, ArrayList<String> spanNames) {

        final ArrayList<String> menuList = spanNames;

        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

            LayoutInflater inflater1 = getLayoutInflater();
            View vv = inflater1.inflate(
                    R.layout.n_layout_popup_overflow_leaderboards, null);
            ListView listviewitems = (ListView) vv
                    .findViewById(R.id.popup_listvw);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 0,
                    menuList) {
                @Override
                public View getView(int position, View convertView,
                                    ViewGroup parent) {

                    // Inflates a new row for every position without reusing convertView; the title
                    // field ends up pointing at the last row built.
                    LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                            .getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.menu_textitem, null);
                    title = (TextView) v.findViewById(R.id.textMenuitem);
                    title.setText(menuList.get(position));
                    return v;
                }

            };

            // A fully transparent selector, so pressed rows show no highlight.
            ColorDrawable cd = new ColorDrawable(0);
            listviewitems.setSelector(cd);
            listviewitems.setAdapter(adapter);
            listviewitems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // The picked name is matched against the timespan keys, ignoring case. A match
                    // stores the span in timespan, so later reloads keep it, and sends the
                    // request. With no match, no request is sent.
                    VClientLeaderboardTopscoresListActivity.this.showProgressBar();
                    leaderboardCollsText.setText(menuList.get(position));
                    HashMap<String, Integer> spans = leadedetails.getformattedTimespans();
                    Iterator<?> it = spans.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        int span = (int) pair.getValue();
                        if (pair.getKey().toString().equalsIgnoreCase(menuList.get(position))) {
                            timespan = span;
                            processRequest(leaderboardId, span);
                        }
                    }
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
            popupWindow.setFocusable(true);
            // Width is 120 scaled by pxTodp, e.g. 240 px at a density of 2.0.
            popupWindow.setWidth(pxTodp(120));
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(vv);

        }
        // Shown on every call, whether the window was just built or reused.
        popupWindow.showAsDropDown(v);

    }

    /**
     * Multiplies by the display density and rounds, e.g. 120 at density 1.5 gives 180; on failure
     * it returns the value truncated and unscaled.
     */
    public int pxTodp(float dips) {
        try {
            float DP = getResources().getDisplayMetrics().density;
            return Math.round(dips * DP);
        } catch (Exception e) {
            e.printStackTrace();
            return (int) dips;
        }
    }

    /**
     * Reload path shared by the popup menu and the static callback. It hides progress as soon as
     * any result arrives, maps the toggle flag to a collection the same way onConnected does, and
     * on a non-empty OK result makes the grid visible again, since an earlier empty result may
     * have hidden it.
     */
    public void processRequest(String leaderId, int span) {
        try {
            SharedPreferences pre = getSharedPreferences("toggle", Context.MODE_PRIVATE);
            boolean toggle = pre.getBoolean("state", false);
            int coll = 1;
            if (toggle) {
                coll = 0;
            } else {
                coll = 1;
            }
            Games.Leaderboards.loadTopScores(mGoogleApiClient, leaderId, span, coll, 25).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                @Override
                public void onResult(Leaderboards.LoadScoresResult result) {

                    VClientLeaderboardTopscoresListActivity.this.closeProgressbar();
                    if (result != null && result.getStatus() != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {

                        LeaderboardScoreBuffer lBuffer = result.getScores();
                        if (lBuffer != null && lBuffer.getCount() > 0) {
                            no_items.setVisibility(View.GONE);
                            mGridView.setVisibility(View.VISIBLE);
                            topRankers.clear();
                            allRankers.clear();
                            for (LeaderboardScore score : lBuffer) {
                                String rank = score.getDisplayRank();
                                if (rank.equalsIgnoreCase("1") || rank.equalsIgnoreCase("2") || rank.equalsIgnoreCase("3")) {
                                    topRankers.add(score);
                                } else {
                                    allRankers.add(score);
                                }
                            }
                            showLeaderboardsUI();
                            if (mAdapter != null && allRankers != null && allRankers.size() > 0) {
                                mAdapter.refreshList(allRankers, friendsList, playerId);
                            } else {
                                mAdapter.refreshList(allRankers, friendsList, playerId);
                            }
                        } else {
                            mGridView.setVisibility(View.GONE);
                            no_items.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mGridView.setVisibility(View.GONE);
                        no_items.setVisibility(View.VISIBLE);
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The instance stored in onClickListener shows progress and reloads the current leaderboard
     * with the current timespan when onClickResult is called.
     */
    public interface OnClickCallback {
        void onClickResult();
    }

}
