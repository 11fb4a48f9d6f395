/*
 * Lists leaderboards as rows showing an icon and a display name. The constructor copies every
 * Leaderboard out of the given buffer into mListLeaderboards once. Nothing in the adapter changes
 * that list afterward, and getView binds one entry per row by position.
 */
package com.google.android.gms.games.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.games.R;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;

import java.util.ArrayList;
import java.util.Iterator;

public class LeaderboardsListAdapter extends BaseAdapter{

	public static class ViewHolder {
		public ImageView imgViewFlag;
		public TextView txtViewTitle;
	}
	
	private ArrayList<Leaderboard> mListLeaderboards = new ArrayList<Leaderboard>();
	private Activity activity;
	LeaderboardBuffer leaderboardsBuffer = null;
	
	public LeaderboardsListAdapter(Activity activity,LeaderboardBuffer leaderBuffer) {
		// leaderBuffer must be non-null, because iterator is called on it directly.
		Iterator<Leaderboard> itr = leaderBuffer.iterator();
		while(itr.hasNext())
		{
			mListLeaderboards.add(itr.next());
		}
		this.activity = activity;
		
	}

	@Override
	public int getCount() {
		return mListLeaderboards.size();
	}

	@Override
	public Object getItem(int position) {
		return mListLeaderboards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflator = activity.getLayoutInflater();
		Leaderboard currentleaderboards = mListLeaderboards.get(position);
		
		ViewHolder view;
		// Rows are recycled. A layout and holder are made only when convertView is null, and the
		// holder is stored as the view's tag so later calls skip the lookups.
		if (convertView == null) {
			view = new ViewHolder();
			convertView = inflator.inflate(
					R.layout.n_vg_layout_leaderboards_item, null);
			view.imgViewFlag = (ImageView) convertView
					.findViewById(R.id.n_vg_id_leaderboard_item_img);
			view.txtViewTitle = (TextView) convertView
					.findViewById(R.id.n_vg_id_leaderboard_item_txtvw_title);
			convertView.setTag(view);
		}
		else
		{
			view = (ViewHolder) convertView.getTag();
		}
		view.txtViewTitle.setText(currentleaderboards.getDisplayName());
		// If image loading fails, the exception is printed and the row keeps its title.
		try {
			VGameUtils.loadImages(currentleaderboards.getIconImageUrl(), view.imgViewFlag,activity.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	

}
