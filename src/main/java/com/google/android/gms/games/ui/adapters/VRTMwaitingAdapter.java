/*
 * Shows the participants of a multiplayer room as rows with a name and a status label. The
 * constructor and refreshList both copy the given participants into the adapter's own list.
 * Changes to the caller's list therefore appear only after refreshList is called again. getView
 * turns each participant's numeric status into fixed English text.
 */
package com.google.android.gms.games.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.games.R;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class VRTMwaitingAdapter extends BaseAdapter {

	private ArrayList<Participant> mListParticipants = new ArrayList<Participant>();
	
	private Activity activity;

	public VRTMwaitingAdapter(Activity act,
			ArrayList<Participant> plist) {
		// A null plist throws here, whereas refreshList accepts null.
		mListParticipants.addAll(plist);
		this.activity = act;
		
	}

	@Override
	public int getCount() {
		return mListParticipants.size();
	}

	@Override
	public Object getItem(int position) {
		return mListParticipants.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, whatever its position.
		return 0;
	}
	
	/**
	 * Clears first, so a null or empty list leaves the adapter empty. notifyDataSetChanged then
	 * redraws the rows.
	 */
	public void refreshList(ArrayList<Participant> plist)
	{
		try
		{
			
			mListParticipants.clear();
			if(plist!=null && plist.size()>0)
			{
				mListParticipants.addAll(plist);
			}
			notifyDataSetChanged();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflator = activity.getLayoutInflater();
		final Participant participant = mListParticipants.get(position);
		ViewHolder viewHolder = null;
		// Only a new row is inflated and has its views looked up; the holder tag lets recycled
		// rows skip that step.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflator.inflate(R.layout.n_vg_view_waitingroom_item,
					null);
			
			viewHolder.imgViewIcon=(ImageView)convertView.findViewById(R.id.n_vg_id_participant_image);
			viewHolder.txtViewTitle=(TextView)convertView.findViewById(R.id.n_vg_id_participant_name);
			viewHolder.txtViewStatus=(TextView)convertView.findViewById(R.id.n_vg_id_participant_status);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.txtViewTitle.setText(participant.getDisplayName());
		// Each status code from 0 to 6 gets its own label, and getStatus is called again for each
		// comparison.
		if(participant.getStatus()==0)
		{
			viewHolder.txtViewStatus.setText("Not invited");
		}
		else if(participant.getStatus()==1)
		{
			viewHolder.txtViewStatus.setText("Invited");
		}
		else if(participant.getStatus()==2)
		{
			viewHolder.txtViewStatus.setText("Joined");
		}
		else if(participant.getStatus()==3)
		{
			viewHolder.txtViewStatus.setText("Declined");
		}
		else if(participant.getStatus()==4)
		{
			viewHolder.txtViewStatus.setText("Left");
		}
		else if(participant.getStatus()==5)
		{
			viewHolder.txtViewStatus.setText("Finished");
		}
		else if(participant.getStatus()==6)
		{
			viewHolder.txtViewStatus.setText("Unresponsive");
		}
		
		
		return convertView;
	}

	public static class ViewHolder {
		public ImageView imgViewIcon;
		public TextView txtViewTitle;
		public TextView txtViewStatus;
	}
	
}
