/*
 * onCreate reads the limits from the intent and connects a Games client. onConnected loads the
 * friends, builds invitees with the auto-match row first, and hands them to
 * ParticipantSelectionAdapter in a one-column grid. The adapter calls addItemtoLayout and
 * removeItemfromlayout as rows are picked or dropped. Both keep the chip row and the
 * empty-selection text in step. play checks the count against the minimum and returns the result.
 */
package com.google.android.gms.games.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerEntity;
import com.google.android.gms.games.ProfileOperations;
import com.google.android.gms.games.R;
import com.google.android.gms.games.ui.adapters.Invitee;
import com.google.android.gms.games.ui.adapters.ParticipantSelectionAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Select opponents (SELECT_OPPONENTS, from getSelectOpponentsIntent): the player's friends and an
 * auto-match row. Each choice adds a chip above the list; playerCount counts the chosen players and
 * auto-match slots, within the "min_players" and "max_players" extras. Play returns RESULT_OK with
 * the chosen ids ("players") and the auto-match count ("min_automatch_players",
 * "max_automatch_players").
 */
public class VClientParticipantSelectionActivity extends VClientBaseActvity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/** Chosen opponents; static because the adapter reads and lowers it, so it is reset on each start. */
	public static int playerCount = 0;

	private GoogleApiClient mGoogleApiClient = null;
	private ParticipantSelectionAdapter mAdapter = null;
	private final ArrayList<Invitee> invitees = new ArrayList<Invitee>();
	private int minPlayers = 1;
	private int maxPlayers = 1;
	private boolean allowAutomatch = true;
	private int automatchCount = 0;
	private LinearLayout selectedLayout = null;
	private TextView noItemSelected = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_vg_view_friends_list);
		playerCount = 0;
		minPlayers = getIntent().getIntExtra("min_players", 1);
		// Without a max_players extra, the maximum defaults to the minimum.
		maxPlayers = getIntent().getIntExtra("max_players", minPlayers);
		allowAutomatch = getIntent().getBooleanExtra("automatch", true);
		initActionbar("Select Players", this);
		selectedLayout = (LinearLayout) findViewById(R.id.n_vg_flow_layout_selected);
		noItemSelected = (TextView) findViewById(R.id.n_vg_flow_no_item_selected);
		((Button) findViewById(R.id.n_vg_id_invitation_play_btn)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				play();
			}
		});
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Games.API).addScope(Games.SCOPE_GAMES)
		.build();
		mGoogleApiClient.connect();
	}

	/** Loads the player's friends and shows them after the auto-match row. */
	@Override
	public void onConnected(Bundle connectionHint)
	{
		ArrayList<String> ids = Games.Players.getFriendsList(mGoogleApiClient, Games.Players.getCurrentPlayerId(mGoogleApiClient));
		// A null friends list becomes an empty list, so loadFriends always receives a JSON array.
		Games.profileOperationsImpl.loadFriends(mGoogleApiClient, new JSONArray(ids == null ? new ArrayList<String>() : ids).toString())
		.setResultCallback(new ResultCallback<ProfileOperations.LoadFriendsResult>()
		{
			@Override
			public void onResult(ProfileOperations.LoadFriendsResult result)
			{
				// The list is rebuilt from scratch. Index 0 is the auto-match row (itemType 0),
				// and friends (itemType 1) follow in result order, so adapter positions index
				// invitees directly.
				invitees.clear();
				Invitee auto = new Invitee();
				auto.itemType = 0;
				auto.player = new PlayerEntity(1, "", "Auto-pick players", "", "", 0, 0, "", "Auto-pick players", null, "", "");
				invitees.add(auto);
				for (int i = 0; result.getFriends() != null && i < result.getFriends().getCount(); i++)
				{
					Invitee friend = new Invitee();
					friend.itemType = 1;
					friend.player = result.getFriends().get(i);
					invitees.add(friend);
				}
				// ids(false) gives the adapter the id of every listed friend.
				mAdapter = new ParticipantSelectionAdapter(VClientParticipantSelectionActivity.this, invitees, minPlayers, maxPlayers, allowAutomatch, ids(false));
				GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_id_invitation_list_grid);
				grid.setAdapter(mAdapter);
				grid.setNumColumns(1);
			}
		});
	}

	/** A chosen player or auto-match slot: one more opponent, and a chip that takes it back. */
	public void addItemtoLayout(int position)
	{
		// position indexes invitees as onConnected built it, with auto-match at 0.
		final Invitee invitee = invitees.get(position);
		playerCount++;
		if (invitee.itemType == 0)
		{
			automatchCount++;
		}
		final View chip = getLayoutInflater().inflate(R.layout.n_vg_view_participant_selection, selectedLayout, false);
		// Friend chips are tagged with the player id so removeItemfromlayout can find them.
		// Auto-match chips carry no id and are removed only through their own delete button.
		chip.setTag(invitee.itemType == 0 ? "" : invitee.player.getPlayerId());
		((TextView) chip.findViewById(R.id.n_vg_txt_par_selection_name)).setText(invitee.player.getDisplayName());
		if (invitee.itemType == 1)
		{
			VGameUtils.loadImages(invitee.player.getIconImageUrl(), (ImageView) chip.findViewById(R.id.n_vg_img_par_selection_upic), getApplicationContext());
		}
		chip.findViewById(R.id.n_vg_img_par_selection_delete).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Undoes what addItemtoLayout did. It also clears the row's selection and lowers
				// the adapter's counter, because here the chip, not the list, starts the removal.
				selectedLayout.removeView(chip);
				playerCount--;
				if (invitee.itemType == 0)
				{
					automatchCount--;
				}
				invitee.selectionStatus = false;
				mAdapter.decrementCounter(invitee.itemType);
				showSelected();
			}
		});
		selectedLayout.addView(chip);
		showSelected();
	}

	/** A player deselected in the list (the adapter lowers playerCount itself). */
	public void removeItemfromlayout(String playerId)
	{
		for (int i = 0; i < selectedLayout.getChildCount(); i++)
		{
			// Removes only the first chip with that id. The break also stops the loop before the
			// removal shifts the indexes.
			if (playerId.equals(selectedLayout.getChildAt(i).getTag()))
			{
				selectedLayout.removeViewAt(i);
				break;
			}
		}
		showSelected();
	}

	public void viewPlayerProfile(Player player)
	{
		Intent in = new Intent(getApplicationContext(), VClientUserProfileScreenActivity.class);
		in.putExtra("playerdata", player);
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(in);
	}

	private void showSelected()
	{
		// The placeholder is visible exactly when no chip is left.
		noItemSelected.setVisibility(selectedLayout.getChildCount() > 0 ? View.GONE : View.VISIBLE);
	}

	/** The ids of the chosen players, or of all the listed friends. */
	private ArrayList<String> ids(boolean chosenOnly)
	{
		ArrayList<String> ids = new ArrayList<String>();
		for (Invitee invitee : invitees)
		{
			// With chosenOnly false every friend is returned. Auto-match rows never contribute an
			// id.
			if (invitee.itemType == 1 && (invitee.selectionStatus || !chosenOnly))
			{
				ids.add(invitee.player.getPlayerId());
			}
		}
		return ids;
	}

	private void play()
	{
		// With min_players 2 and one friend chosen, the toast is shown and the screen stays open.
		if (playerCount < minPlayers)
		{
			Toast.makeText(getApplicationContext(), "Minimum players should be " + minPlayers, Toast.LENGTH_LONG).show();
			return;
		}
		Intent data = new Intent();
		data.putStringArrayListExtra("players", ids(true));
		// Both extras carry the same count, so the match asks for exactly as many auto-matched
		// players as were picked.
		data.putExtra("min_automatch_players", automatchCount);
		data.putExtra("max_automatch_players", automatchCount);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
	}
}
