/*
 * Lists saved-game snapshots as rows with a cover image, title, description, last-modified
 * timestamp and played time. The constructor copies every metadata entry from the buffer into its
 * own list, so the row count is fixed once the adapter is built. The screen width read at
 * construction sizes the cover area for covers with no ratio or a ratio below 1. Each row keeps
 * its layout's original cover parameters so that later binds can restore them.
 */
package com.google.android.gms.games.ui.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.games.R;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;

import java.util.ArrayList;
import java.util.Iterator;

public class SnapshotsListAdapter extends BaseAdapter {

	private ArrayList<SnapshotMetadata> mListSnapshots = new ArrayList<SnapshotMetadata>();
	private SnapshotMetadataBuffer snapshotsBuffer = null;
	private Activity activity;
	private int screenHeight;
	private int screenWidth;

	public SnapshotsListAdapter(Activity act,
			SnapshotMetadataBuffer snapshotMetadataBuffer) {
		// Walks the whole buffer once. A null buffer throws here, before activity is assigned.
		Iterator<SnapshotMetadata> itr = snapshotMetadataBuffer.iterator();
		while (itr.hasNext()) {
			mListSnapshots.add(itr.next());
		}
		this.activity = act;

		try {
			// Runs after activity is set, because it reads the display through it. On failure
			// screenWidth stays 0, which makes the square cover area 0 by 0.
			findDeviceResolution();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		return mListSnapshots.size();
	}

	@Override
	public Object getItem(int position) {
		return mListSnapshots.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Each row's id is its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflator = activity.getLayoutInflater();
		final SnapshotMetadata snapMetadata = mListSnapshots.get(position);
		ViewHolder viewHolder = null;
		// A new row is inflated and its views are looked up once, then cached as the tag; recycled
		// rows reuse the cached holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflator.inflate(R.layout.n_vg_view_snapshots_item,
					null);
			viewHolder.imgSnapshot = (ImageView) convertView
					.findViewById(R.id.snapshot_image);
			viewHolder.txtViewTitle = (TextView) convertView
					.findViewById(R.id.snapshot_name);
			viewHolder.txtViewSubTitle = (TextView) convertView
					.findViewById(R.id.snapshot_sub_name);
			viewHolder.txtTimestamp = (TextView) convertView
					.findViewById(R.id.snapshot_timestamp);
			viewHolder.txtTimeinHours = (TextView) convertView
					.findViewById(R.id.snapshot_timeHours);
			viewHolder.imgViewLayout = (RelativeLayout) convertView
					.findViewById(R.id.snapshot_image_layout);
			// Saved before any bind replaces it, so these are the inflated layout's own
			// parameters.
			viewHolder.imgLayoutParams = viewHolder.imgViewLayout.getLayoutParams();
			viewHolder.imgDelete=(ImageView)convertView.findViewById(R.id.snapshot_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A ratio of 0 (no cover ratio) or a portrait ratio below 1 gets a square of half the
		// screen width, for example 540 x 540 at 1080px. A ratio of 1 or more gets the layout's
		// own size back, which a recycled row may have lost.
		float ratio = snapMetadata.getCoverImageAspectRatio();
		RelativeLayout.LayoutParams parms = null;
		// Both sides are half the screen width.
		parms = new RelativeLayout.LayoutParams(screenWidth / 2,
				screenWidth / 2);
		// A NaN ratio fails all three tests, so the cover area keeps whatever parameters the row
		// last had.
		if (ratio == 0) {
			viewHolder.imgViewLayout.setLayoutParams(parms);

		} else if (ratio >= 1) {
			// square and wide covers keep the layout's own size
			viewHolder.imgViewLayout.setLayoutParams(viewHolder.imgLayoutParams);
		} else if (ratio < 1) {
			viewHolder.imgViewLayout.setLayoutParams(parms);

		}
		// Unlike the search grid, this call passes no placeholder resource.
		VGameUtils.loadImages(snapMetadata.getCoverImageUrl(),
				viewHolder.imgSnapshot, activity.getApplicationContext());
		viewHolder.txtViewTitle.setText(snapMetadata.getTitle());
		viewHolder.txtViewSubTitle.setText(snapMetadata.getDescription());
		// Both values are shown as raw numbers through string concatenation, with no date or
		// duration formatting.
		viewHolder.txtTimestamp.setText(""
				+ snapMetadata.getLastModifiedTimestamp());
		viewHolder.txtTimeinHours.setText("" + snapMetadata.getPlayedTime());
		return convertView;
	}

	public static class ViewHolder {
		public ImageView imgSnapshot;
		public TextView txtViewTitle;
		public TextView txtViewSubTitle;
		public RelativeLayout imgViewLayout;
		/**
		 * The cover area's original layout parameters, captured at inflation and reapplied for
		 * covers with a ratio of 1 or more.
		 */
		public ViewGroup.LayoutParams imgLayoutParams;
		public TextView txtTimestamp;
		public TextView txtTimeinHours;
		public ImageView imgDelete;
	}

	/**
	 * Takes the pixel width and height from the application context's display metrics. Any
	 * exception is printed and leaves both fields at 0.
	 */
	private void findDeviceResolution() {
		try {
			DisplayMetrics displaymetrics = activity.getApplicationContext()
					.getResources().getDisplayMetrics();
			this.screenHeight = displaymetrics.heightPixels;
			this.screenWidth = displaymetrics.widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
