/*
 * Feeds a grid of profile cards, one per Widget, to the hosting VClientUserProfileScreenActivity.
 * getView fills the text lines, a rounded image and an optional add or remove friend button, then
 * sizes the card from the stored screen size and column count. Taps on the card and on the button
 * pass the card's type and value to the activity; the button also passes the action type from the
 * item's "b2" JSON. The screen size is measured in the constructor, and setGridDimension replaces
 * it for later getView calls.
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
import com.google.android.gms.games.R;
import com.google.android.gms.games.ui.VImageViewRounded;
import com.google.android.gms.games.ui.activities.CardMetadata;
import com.google.android.gms.games.ui.activities.ItemMetaData;
import com.google.android.gms.games.ui.activities.VClientUserProfileScreenActivity;
import com.google.android.gms.games.ui.activities.Widget;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProfileView_Players_Adapter extends BaseAdapter {
	Activity activity = null;
	/**
	 * Stored as given, not copied, so the grid shows the caller's list.
	 */
	ArrayList<Widget> mList = new ArrayList<Widget>();
	/**
	 * Player ids counted as friends, copied by addAll, so later changes to the caller's list do
	 * not show here.
	 */
	ArrayList<String> friendsList = new ArrayList<String>();

	int mScreenheight = 0;
	int mScreenWidth = 0;
	/**
	 * With the default of 3 columns each card is a third of the screen width.
	 */
	int numberofcolumns = 3;

	public ProfileView_Players_Adapter(Activity act, ArrayList<Widget> list,
			ArrayList<String> frnds) {
		this.activity = act;
		// Needs activity already set, since the measurement goes through its window manager.
		getDeviceResolution();
		friendsList.clear();
		mList = list;
		friendsList.addAll(frnds);
	}

	public void setGridDimension(int width, int height, int columncount) {
		this.numberofcolumns = columncount;
		this.mScreenWidth = width;
		this.mScreenheight = height;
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

		LayoutInflater inflator = activity.getLayoutInflater();
		Widget widget = mList.get(position);

		ViewHolder view;
		if (convertView == null) {
			view = new ViewHolder();
			convertView = inflator.inflate(
					R.layout.n_vg_view_profile_displaytype1, null);

			view.buttonImage = (ImageView) convertView
					.findViewById(R.id.vg_id_button1);

			view.image = (VImageViewRounded) convertView
					.findViewById(R.id.vg_id_image);
			
		 
			// Border and shadow are set once per inflated view, because they do not depend on the
			// widget bound later.
			view.image.setBorderColor(android.graphics.Color.WHITE);
			view.image.setBorderWidth(10);
			view.image.setShadowRadius(5f);
			view.image.setShadowColor(android.graphics.Color.BLACK);
		 
			view.txtname = (TextView) convertView
					.findViewById(R.id.vg_id_txt_name);

			view.txtsubname = (TextView) convertView
					.findViewById(R.id.vg_id_txt_subname);

			view.txtl1 = (TextView) convertView.findViewById(R.id.vg_id_l1);
			view.txtl3 = (TextView) convertView.findViewById(R.id.vg_id_l3);
			view.txtl4 = (TextView) convertView.findViewById(R.id.vg_id_l4);
			view.mainlayout = (LinearLayout) convertView.findViewById(R.id.mainlayout);

			convertView.setTag(view);

		} else {
			view = (ViewHolder) convertView.getTag();
		}

		{

			// The widget is carried in the tag and read at click time, so a recycled card reports
			// the widget it is now bound to.
			view.mainlayout.setTag(widget);
			view.mainlayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					 
					
					Widget itemCard = (Widget)v.getTag();
							
					 final  CardMetadata cardMeta = itemCard.cardMeta;

					activity.runOnUiThread(new Runnable() {

						public void run() {
							// Cards without card metadata ignore taps.
							if (cardMeta != null) {

								((VClientUserProfileScreenActivity) activity)
										.handleCardClickEvents(cardMeta.type,
												cardMeta.value);
							}

						}
					});

				}
			});
					

			// The button icon is set only when widget.b2 is empty. It then comes from the JSON in
			// itemData "b2": a "friend" type on a "player" card shows remove if the player id is
			// in friendsList, and add otherwise. A recycled view may come with its button hidden.
			view.buttonImage.setVisibility(View.VISIBLE);
			if (widget.b2.equals("")) {
				
				String str = widget.itemMeta == null ? null : widget.itemMeta.itemData.get("b2");
					 
				if (str != null && !str.equalsIgnoreCase("")) {
					JSONObject obj;
					try {
						obj = new JSONObject(str);

						String type = obj.optString("type", "");
						if (type.equalsIgnoreCase("friend")) {
							// Only "player" cards get an icon here, chosen by whether
							// cardMeta.value is in friendsList: a listed id shows the remove icon,
							// any other id the add icon.
							if (widget.cardMeta.type.equalsIgnoreCase("player")) {
								String playerid = widget.cardMeta.value;
								if (friendsList.contains(playerid)) {
									view.buttonImage.setImageResource(R.drawable.vg_remove_frnd_1);
								} else {
									view.buttonImage.setImageResource(R.drawable.vg_add_frnd_1);
								}
							}

						}
					} catch (Exception e) {
						// A parse failure, or a card without metadata, is printed and leaves the
						// button visible with its current icon.
						e.printStackTrace();
					}
				}else{
					// No item metadata, or a missing or empty "b2", hides the button.
					view.buttonImage.setVisibility(View.GONE);
				}
			}
			
			view.buttonImage.setTag(widget);
			view.buttonImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Widget wid = (Widget) v.getTag();
					// Without card metadata there is no one for the button to act on.
					final String value = wid.cardMeta == null ? null : wid.cardMeta.value;
					ItemMetaData itemMeta = wid.itemMeta;
					// The action type is read again from "b2" at click time; a missing or non-JSON
					// value is printed and the tap does nothing.
					if (itemMeta != null && value != null) {
						String str;
						try {

							str = itemMeta.itemData.get("b2");

							JSONObject obj = new JSONObject(str);

							String type = obj.getString("type");
							((VClientUserProfileScreenActivity) (activity))
									.handleItemClickEvents(type, value, v);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

			});

			view.txtname.setText(widget.t1);
			view.txtsubname.setText(widget.t2);

			view.txtl1.setText(widget.l1);
			view.txtl3.setText(widget.l3);
			view.txtl4.setText(widget.l4);

		}

		// Three columns take a third of the width, four columns a third of the height, and any
		// other count 80 dp. On a 1080 by 1920 screen that is 360 for three columns and 640 for
		// four.
		int itemWidth = 0;

		if (numberofcolumns != 0) {
			if (numberofcolumns == 3) {
				itemWidth = mScreenWidth / 3;
			} else if (numberofcolumns == 4) {
				itemWidth = mScreenheight / 3;
			} else {
				itemWidth = dipToPixels(80);
			}
		} else {
			itemWidth = dipToPixels(80);
		}

		LinearLayout.LayoutParams ppp = new LinearLayout.LayoutParams(
				itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

		view.mainlayout.setLayoutParams(ppp);

		// The image is a square as wide as the card, centred in its frame.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				itemWidth, itemWidth);
		param.gravity = Gravity.CENTER;

		view.image.setLayoutParams(param);

		// An empty i1 shows the default icon directly; otherwise the URL goes to the loader
		// together with the default icon.
		if (!widget.i1.equalsIgnoreCase(""))
			VGameUtils.loadImages(widget.i1, view.image,
					activity.getApplicationContext(), R.drawable.user_default_icon);
		else
			view.image.setImageResource(R.drawable.user_default_icon);

		return convertView;
	}

	public static class ViewHolder {

		ImageView buttonImage = null;
		VImageViewRounded image = null;
		TextView txtname = null, txtsubname = null, txtl1 = null,
				 txtl3 = null, txtl4 = null;
		LinearLayout mainlayout = null;
	}

	/**
	 * Stores the default display's size in pixels; if the lookup fails, both values stay 0.
	 */
	private void getDeviceResolution() {
		DisplayMetrics displayMetrics;
		try {
			displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			mScreenheight = displayMetrics.heightPixels;
			mScreenWidth = displayMetrics.widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rounds dips times the screen density, so 80 dp at density 2.0 gives 160 pixels.
	 */
	private int dipToPixels(float dips) {
		final float DP = activity.getResources().getDisplayMetrics().density;

		return Math.round(dips * DP);
	}
}
