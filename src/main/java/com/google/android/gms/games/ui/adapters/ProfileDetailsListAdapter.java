/*
 * Builds a profile page as five fixed list rows from one ProfileDetails: an empty top row, a
 * "Recently played" header, a games block, an "XP history" header and an achievements block.
 * processData lays out those rows once, from the constructor, each with a type from 0 to 3 that
 * getView switches on. A block row stacks one inflated view per game or achievement into a
 * vertical layout, so each block is a single list row however many entries it holds.
 */
package com.google.android.gms.games.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.R;
import com.google.android.gms.games.achievement.Achievement;

import java.util.ArrayList;
import java.util.Iterator;

public class ProfileDetailsListAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Row descriptors in display order, one per list row.
	 */
	private ArrayList<ProfileViewType> plist = new ArrayList<ProfileViewType>();
	 
	 private ProfileDetails profileData;
	public ProfileDetailsListAdapter(Activity act,ProfileDetails profileData) {
		activity = act;
		this.profileData = profileData;
		processData(this.profileData);
	}

	private void processData(ProfileDetails data) {
		try {
			// Cleared first so a second call rebuilds the five rows rather than adding five more.
			plist.clear();
			ProfileViewType item;

			item = new ProfileViewType();
			item.ITEM_TYPE = 0;
			item.headerText = "";
			item.data = data;
			plist.add(item);
			
			
			item = new ProfileViewType();
			// Header rows carry no data; getView reads only headerText for type 1.
			item.ITEM_TYPE = 1;
			item.headerText = "Recently played";
			item.data = null;
			plist.add(item);
			
			
			item = new ProfileViewType();
			item.ITEM_TYPE = 2;
			item.headerText = "";
			item.data = data;
			plist.add(item);
			
			item = new ProfileViewType();
			item.ITEM_TYPE = 1;
			item.headerText = "XP history";
			item.data = null;
			plist.add(item);
			
			
			item = new ProfileViewType();
			item.ITEM_TYPE = 3;
			item.headerText = "";
			item.data = data;
			plist.add(item);
			
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}

	@Override
	public int getCount() {
		return plist.size();
	}

	@Override
	public Object getItem(int position) {
		return plist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Gives -1 only for an empty list; after construction the rows at positions 0 to 4 have
		// types 0, 1, 2, 1 and 3.
		return ( plist.size() > 0 ) ? plist.get(position).ITEM_TYPE : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflator = activity.getLayoutInflater();
		int itemViewType = getItemViewType(position);

		ProfileViewType item = plist.get(position);
		// A new holder is made on every call, and convertView is not reused: each branch makes its
		// view afresh. Type 0 shows nothing, in an empty view of its own.
		ViewHolder view = new ViewHolder();

		if (itemViewType == 0) {
			convertView = new View(activity);
		} else if (itemViewType == 1) {

			convertView = inflator.inflate(
					R.layout.n_vg_layout_inbox_header, null);
			view.txtHeader = (TextView) convertView
					.findViewById(R.id.n_vg_inbox_invitation_txt);

			view.txtHeader.setText(item.headerText);

		} else if (itemViewType == 2) {

			// The games go one under another in one layout, which stays empty with no games.
			LinearLayout rows = new LinearLayout(activity);
			rows.setOrientation(LinearLayout.VERTICAL);
			if (item.data.recentlyPlayedGames != null
					&& item.data.recentlyPlayedGames.getCount() > 0) {

				Game game;
				Iterator<Game> itr = item.data.recentlyPlayedGames.iterator();
				
				// Each pass inflates a fresh view for one game and adds it to the layout.
				while (itr.hasNext()) {
					
					game = itr.next();
					
					convertView = inflator.inflate(
							R.layout.n_vg_view_profile_gameitem, null);
					// The child is added before its fields are filled, and the one holder is
					// rewritten on each pass, so after the loop it points only at the last game's
					// views.
					rows.addView(convertView);
					
					view.game_land_img = (ImageView) convertView
							.findViewById(R.id.n_vg_profile_item_game_land_img);
					view.img_icon = (ImageView) convertView
							.findViewById(R.id.n_vg_profile_item_game_img);
					view.txtName = (TextView) convertView
							.findViewById(R.id.n_vg_profile_item_game_name);
					view.txtDeveloperName = (TextView) convertView
							.findViewById(R.id.n_vg_profile_item_game_developer);

					view.txtName.setText(game.getDisplayName());
					view.txtDeveloperName.setText(game.getDeveloperName());

					// Each image loads in its own try, so a failing banner still lets the icon
					// load.
					try {
						VGameUtils.loadImages(game.getHiResImageUrl(),
								view.game_land_img,
								activity.getApplicationContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						VGameUtils.loadImages(game.getIconImageUrl(),
								view.img_icon, activity.getApplicationContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			// convertView ends as the whole stack, not the last game view it held in the loop.
			convertView = rows;

		} else if(itemViewType == 3){
			
			// The achievements go one under another in the same way.
			LinearLayout rows = new LinearLayout(activity);
			rows.setOrientation(LinearLayout.VERTICAL);
			if (item.data.xpdetails != null && item.data.xpdetails.getCount() > 0) {
				
				Achievement ach;
				Iterator<Achievement> itr = item.data.xpdetails.iterator();
			
				
				while (itr.hasNext()) {
					
					ach = itr.next();
				
					convertView = inflator.inflate(R.layout.n_vg_layout_achievement_item, null);
					rows.addView(convertView);
					
					view.img_icon = (ImageView) convertView.findViewById(R.id.n_vg_id_achment_item_img);
					
					view.txtName = (TextView) convertView.findViewById(R.id.n_vg_id_achment_item_txtvw_title);
					view.txtDeveloperName = (TextView) convertView.findViewById(R.id.n_vg_id_achment_item_txtvw_desc);
					view.txtxpValues = (TextView) convertView.findViewById( R.id.n_vg_id_achment_item_txtvw_xp);
					view.txtDate = (TextView) convertView.findViewById(R.id.n_vg_id_achment_item_txtvw_date);
	
					view.txtName.setText(ach.getName());
					view.txtDeveloperName.setText(ach.getDescription());
					// The XP value and the timestamp show as raw numbers through string
					// concatenation; the timestamp is not formatted as a date.
					view.txtxpValues.setText(ach.getXpValue()+"");
					view.txtDate.setText(ach.getLastUpdatedTimestamp()+"");
				
					try{
						VGameUtils.loadImages(ach.getRevealedImageUrl(), view.img_icon, activity.getApplicationContext());
					}catch (Exception e){
						e.printStackTrace();
					}
					
				}

			}
			convertView = rows;
			
		}

		return convertView;
	}

	/**
	 * Used within one getView call only: games fill game_land_img, img_icon, txtName and
	 * txtDeveloperName; achievements reuse img_icon, txtName and txtDeveloperName (for the
	 * description) and add txtxpValues and txtDate; headers fill txtHeader.
	 */
	public static  class ViewHolder {

		public ImageView game_land_img,img_icon;
		public TextView txtName, txtDeveloperName, txtHeader,txtxpValues,txtDate;

	}
}
