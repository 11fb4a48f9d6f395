/*
 * Shows players as grid cards, each with a rounded avatar, a display name and an add or remove
 * toggle. The toggle icon depends on whether the player's id is in a private copy of friend ids
 * taken at construction. The player list itself is the caller's object, and updateList clears and
 * refills it in place. Card size comes from the screen size read in the constructor, or from
 * setGridDimension if it is called before rows are bound. Clicks on the card and on the toggle are
 * passed to the host activity, which is cast to one of two activity types.
 */
package com.google.android.gms.games.ui.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.R;
import com.google.android.gms.games.ui.VImageViewRounded;
import com.google.android.gms.games.ui.activities.VClientSearchActivity;
import com.google.android.gms.games.ui.activities.VClientUserFriendsManagerActivity;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {
	Activity activity = null;
	ArrayList<Player> mList = new ArrayList<Player>();
	/**
	 * Player ids that get the remove icon. They are copied in the constructor, so later changes to
	 * the caller's list do not reach this adapter.
	 */
	ArrayList<String> friendsList= new ArrayList<String>();
	int mScreenheight = 0;
	int mScreenWidth = 0;
	/**
	 * Picks the card width in getView: 3 uses a third of mScreenWidth, 4 uses a third of
	 * mScreenheight, and any other value uses a fixed 80dp.
	 */
	int numberofcolumns = 3;

	public SearchAdapter(Activity act, ArrayList<Player> list,ArrayList<String> frnds) {
		friendsList.clear();
		this.activity = act;
		// Keeps the caller's list object, not a copy, so updateList and the caller share the same
		// entries.
		this.mList = list;
		// Must run after activity is assigned, since it reads the display through activity. If it
		// fails, both sizes stay 0.
		getDeviceResolution();
		friendsList.addAll(frnds);
	}

	private void getDeviceResolution() {
		try {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		this.mScreenheight = displaymetrics.heightPixels;
		this.mScreenWidth = displaymetrics.widthPixels;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Overrides the measured width and the column count for later binds. It does not call
	 * notifyDataSetChanged, so rows already drawn keep their old size.
	 */
	public void setGridDimension(int width,
			int columncount) {
		this.numberofcolumns = columncount;
		this.mScreenWidth = width;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflator = activity.getLayoutInflater();
		final Player currentPlayer = mList.get(position);
		ViewHolder view;
		// Only a newly inflated row looks up its children and sets the avatar border and shadow.
		// The holder is stored as the view's tag so recycled rows skip this work.
		if (convertView == null) {
			view = new ViewHolder();
			convertView = inflator.inflate(
					R.layout.n_vg_view_profile_displaytype1, null);
			view.txtb1 = (ImageView) convertView
					.findViewById(R.id.vg_id_button1);
			view.image = (VImageViewRounded) convertView
					.findViewById(R.id.vg_id_image);
			view.txtname = (TextView) convertView
					.findViewById(R.id.vg_id_txt_name);
			view.txtsubname = (TextView) convertView
					.findViewById(R.id.vg_id_txt_subname);
			view.txtl1 = (TextView) convertView
					.findViewById(R.id.vg_id_l1);
			view.txtl3 = (TextView) convertView
					.findViewById(R.id.vg_id_l3);
			view.txtl4 = (TextView) convertView
					.findViewById(R.id.vg_id_l4);
			view.mainlayout = (LinearLayout) convertView
					.findViewById(R.id.mainlayout);
			view.image.setBorderColor(android.graphics.Color.WHITE);
			view.image.setBorderWidth(15);
			view.image.setShadowRadius(5);
			view.image.setShadowColor(android.graphics.Color.BLACK);
			convertView.setTag(view);
		} else {
			view = (ViewHolder) convertView.getTag();
		}
		
		 // The toggle shows add or remove, also while the player has no friend yet.
		 if(friendsList!=null)  
		 {
			// Matching is by String equality on player ids. For example, an id present in
			// friendsList gets the remove icon.
			if(friendsList.contains(currentPlayer.getPlayerId()))
			{
				view.txtb1.setImageResource(R.drawable.vg_remove_frnd_1);
			}
			else
			{
				view.txtb1.setImageResource(R.drawable.vg_add_frnd_1);
			}
		 }
		 else
		 {
			view.txtb1.setVisibility(View.INVISIBLE);
		 }
		// Tags are reset on every bind, so a click on a recycled row reads the player now shown,
		// not the first player bound to it.
		view.mainlayout.setTag(currentPlayer);
		view.mainlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Player player = (Player) v.getTag();
				// A click already arrives on the UI thread, so runOnUiThread runs this dispatch at
				// once rather than queueing it.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(player!=null)
						{
							// The friends screen uses this adapter too.
							if (activity instanceof VClientUserFriendsManagerActivity)
								((VClientUserFriendsManagerActivity) activity).handleCardClickEvents("",player);
							else
							((VClientSearchActivity) activity)
							.handleCardClickEvents("",player);
						}
					}
				});

			}
		});

		view.txtb1.setTag(currentPlayer);
		view.txtb1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Player player = (Player) v.getTag();
				String value = player.getPlayerId();
				try {
					// Any host that is not the friends manager is cast to VClientSearchActivity.
					// If that cast fails, the catch below prints the exception.
					if (activity instanceof VClientUserFriendsManagerActivity)
						((VClientUserFriendsManagerActivity) activity).handleItemClickEvents("",value,v);
					else
					((VClientSearchActivity) activity)
								.handleItemClickEvents("",value,v);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		LinearLayout.LayoutParams params = null;
		view.txtname.setText(currentPlayer.getDisplayName());
		
		
			// The subtitle is hidden on every bind.
			view.txtsubname.setVisibility(View.GONE);
		
		try {
			int width=0;
			// Example: with 3 columns on a 1080px-wide screen, each card and its square image are
			// 360px. At density 2.0 the fallback is round(80 * 2) = 160px.
			if (numberofcolumns != 0) {
			
				if (numberofcolumns==3) {
					width=mScreenWidth / 3;
				}
				else if (numberofcolumns==4) {
					width=mScreenheight / 3;
				}
				else {	width = px(80.0f);}
			} else { width = px(80.0f); }
			 params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			 view.mainlayout.setLayoutParams(params);

			// The avatar is a width by width square, centred in its frame.
			FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
							width, width);
			imageParams.gravity = Gravity.CENTER;
			view.image.setLayoutParams(imageParams);
			// user_default_icon is handed to the loader along with the player's icon URL.
			VGameUtils.loadImages(currentPlayer.getIconImageUrl(), view.image, activity.getApplicationContext(),R.drawable.user_default_icon);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Converts dp to pixels using the display density, rounded to the nearest integer. For
	 * example, 80dp at density 1.5 gives 120px.
	 */
	private int px(float dips) {
		float scale = activity.getResources().getDisplayMetrics().density;
		return Math.round(dips * scale);
	}


	/**
	 * Clears first, then copies in the new players and redraws. A failing input, such as a null
	 * list, is swallowed after the clear and leaves the adapter empty.
	 */
	public void updateList(ArrayList<Player> list) {
		try {
			mList.clear();
			mList.addAll(list);
			notifyDataSetChanged();
		} catch (Exception e) {
		}

	}

	/**
	 * Holds one row's child views so getView looks them up once per inflated layout.
	 */
	public static class ViewHolder {
		ImageView txtb1 = null;
		VImageViewRounded image = null;
		TextView txtname = null;
		TextView txtsubname = null;
		TextView txtl1 = null;
		TextView txtl3 = null;
		TextView txtl4 = null;
		LinearLayout mainlayout=null;

	}
	
}
