/*
 * Shows a list of game achievements as rows in an Android list. The constructor copies every
 * non-hidden achievement from the buffer into an in-memory list. That list then backs getCount,
 * getItem and getView, while the stored activity supplies the layout inflater and the context for
 * image loading. Each row in getView takes one of three looks: a circular percentage ring for an
 * incremental achievement that is unlocked or revealed, a full-colour image for an unlocked one,
 * or a greyed image for a revealed one. getUnlockedAchievements counts unlocked entries in the
 * same list.
 */
package com.google.android.gms.games.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.games.R;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.ui.activities.CircularProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class AchievementsListAdapter extends BaseAdapter {

    /**
     * Filled once in the constructor in the buffer's iteration order; the positions passed to
     * getItem and getView index straight into it.
     */
    private ArrayList<Achievement> mListAchievements = new ArrayList<Achievement>();

    /**
     * Set by the constructor after the list is built, and used by getView for the inflater and for
     * the application context handed to VGameUtils.loadImages.
     */
    private Activity activity = null;

    public AchievementsListAdapter(Activity activity, AchievementBuffer achBuffer) {
        this.mListAchievements.clear();

        Iterator<Achievement> itr = achBuffer.iterator();
        while (itr.hasNext()) {
            // Each achievement is read inside its own try, so an exception on one entry prints a
            // trace and skips only that entry while the loop goes on to the rest.
            try {
                Achievement ach = itr.next();
                // State 2: hidden achievements are not listed
                if (ach.getState() != 2) {
                    this.mListAchievements.add(ach);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.activity = activity;
    }

    /**
     * Caches the child views of one inflated row; getView stores it as the row's tag so that a
     * recycled row reuses these lookups instead of calling findViewById again.
     */
    public static class ViewHolder {
        public TextView  txtViewTitle;
        public TextView  txtViewDesc;
        public TextView  txtViewXP;
        public TextView  txtViewDate;
        public ImageView imgViewFlag;
        public CircularProgressBar imgViewProg;
        public LinearLayout mTotalAchevLayout = null;

        public TextView mTotalAchev = null;

        public TextView mCompletedAchevPercent = null;
        public ProgressBar mCompletedAchevProgress = null;
        public TextView  progressCount = null;
        public RelativeLayout progressLayout = null;
    };

    public int getCount() {
        return mListAchievements.size();
    }

    public Achievement getItem(int position) {
        return mListAchievements.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an id only identifies an achievement while the list
        // is unchanged.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflator     = this.activity.getLayoutInflater();
        ViewHolder     view         = null;
        Achievement currentach = mListAchievements.get(position);

        System.out.println("aaaaaaa revealed image url1111:::"+currentach.getRevealedImageUrl()+
                ":::"+currentach.getRevealedImageUrl());

        // If convertView is null, then inflate your views
        if(convertView == null)
        {
            // Create the ViewHolder
            view = new ViewHolder();

            // Inflate the layout with the custom attribute
            convertView = inflator.inflate(R.layout.n_vg_layout_achievement_item, null);

            // Set the values and add them to the ViewHolder instances.
            view.imgViewFlag   = (ImageView)convertView.findViewById(R.id.n_vg_id_achment_item_img);
            view.txtViewTitle  = (TextView)convertView.findViewById(R.id.n_vg_id_achment_item_txtvw_title);
            view.txtViewDesc   = (TextView)convertView.findViewById(R.id.n_vg_id_achment_item_txtvw_desc);
            view.txtViewXP     = (TextView)convertView.findViewById(R.id.n_vg_id_achment_item_txtvw_xp);
            view.txtViewDate   = (TextView)convertView.findViewById(R.id.n_vg_id_achment_item_txtvw_date);
            view.imgViewProg   = (CircularProgressBar)convertView.
                                              findViewById(R.id.n_vg_id_achment_item_img_progress);
            view.progressCount = (TextView)convertView.findViewById(R.id.progress);
            view.progressLayout = (RelativeLayout)convertView.findViewById(R.id.progressLayout);
            // The tag ties the holder to the row view; the else branch below depends on every
            // recycled row having been built in this branch.
            convertView.setTag(view);
        } else {
            // The convertView is not null,
            // so we can just reuse the previous ViewHolder
            view = (ViewHolder) convertView.getTag();
        }

        // Set the values in the view elements.
        view.txtViewTitle.setText(currentach.getName());
        view.txtViewDesc.setText(currentach.getDescription());
        // Appends a label and two trailing spaces to the XP number, e.g. 50 becomes "50 XP  ".
        view.txtViewXP.setText(currentach.getXpValue() + " XP  ");
        // Type 1: incremental achievement; states 0 unlocked, 1 revealed
        if (currentach.getType() == 1) {
            if (currentach.getState() == 1 ||
                    currentach.getState() == 0) {
                int progress = 0;
                try {
                    int currSteps = currentach.getCurrentSteps();
                    int totSteps  = currentach.getTotalSteps();
                    // Integer division truncates: 3 of 8 steps gives 300 / 8 = 37. If total steps
                    // is 0 the division throws, the catch prints a trace, and progress stays 0.
                    progress      = (currSteps * 100) / totSteps;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                view.txtViewDate.setText(getDateCurrentTimeZone(
                                                    currentach.getLastUpdatedTimestamp()));
                // The ring replaces the flag image here; all four visibilities are set on every
                // bind because a recycled row may come from a branch that showed the flag instead.
                view.imgViewFlag.setVisibility(View.GONE);
                view.imgViewProg.setVisibility(View.VISIBLE);
                view.progressCount.setVisibility(View.VISIBLE);
                view.progressLayout.setVisibility(View.VISIBLE);
                view.imgViewProg.setProgressColor(Color.parseColor("#06afcf"));
                view.imgViewProg.setProgressWidth(7);
                view.progressCount.setText(progress + "%");
                view.imgViewProg.setProgress(progress);
                // Any positive progress draws the ring text and the percentage label in the ring's
                // colour; exactly 0% switches both to a second colour.
                if (progress > 0) {
                    view.imgViewProg.setTextColor(Color.parseColor("#06afcf"));
                    view.progressCount.setTextColor(Color.parseColor("#06afcf"));
                } else {
                    view.imgViewProg.setTextColor(Color.parseColor("#C0C0C0"));
                    view.progressCount.setTextColor(Color.parseColor("#C0C0C0"));
                }
                view.imgViewProg.useRoundedCorners(false);
            }
            else {
                view.imgViewFlag.setVisibility(View.VISIBLE);
                view.imgViewProg.setVisibility(View.GONE);
                view.progressCount.setVisibility(View.GONE);
                view.progressLayout.setVisibility(View.GONE);
                // Not unlocked or revealed, so the flag image is shown instead of the ring and
                // loaded from the revealed image URL.
                VGameUtils.loadImages(currentach.getRevealedImageUrl(),
                        view.imgViewFlag, this.activity.getApplicationContext());

                // Grey out the image
                try {
                    ColorMatrix matrix = new ColorMatrix();
                    // Saturation 0 makes the filter greyscale, and the filter stays on the
                    // ImageView until replaced. This is why the unlocked branch sets saturation 1
                    // explicitly.
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    view.imgViewFlag.setColorFilter(filter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (currentach.getType() == 0)  {
            // Type 0: standard achievement
            view.imgViewFlag.setVisibility(View.VISIBLE);
            // Standard achievements never show the ring, so it is hidden in case this row last
            // showed an incremental one.
            view.imgViewProg.setVisibility(View.GONE);
            view.progressCount.setVisibility(View.GONE);
            view.progressLayout.setVisibility(View.GONE);
            // Only an unlocked one has a date; a recycled row must not keep another row's.
            view.txtViewDate.setText("");
            if (currentach.getState() == 0) {
                view.txtViewDate.setText(getDateCurrentTimeZone(
                        currentach.getLastUpdatedTimestamp()));
                VGameUtils.loadImages(currentach.getUnlockedImageUrl(), view.imgViewFlag,
                                 this.activity.getApplicationContext());

                // Show the image in full colour
                try {
                    ColorMatrix matrix = new ColorMatrix();
                    // Saturation 1 gives the identity colour matrix, which clears a greyscale
                    // filter left by an earlier row that reused this view.
                    matrix.setSaturation(1);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    view.imgViewFlag.setColorFilter(filter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentach.getState() == 1) {
                VGameUtils.loadImages(currentach.getRevealedImageUrl(),
                              view.imgViewFlag, this.activity.getApplicationContext());

                // Grey out the image
                try {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    view.imgViewFlag.setColorFilter(filter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentach.getState() != 2) {
                VGameUtils.loadImages(currentach.getRevealedImageUrl(),
                              view.imgViewFlag, this.activity.getApplicationContext());

                // Grey out the image
                try {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    view.imgViewFlag.setColorFilter(filter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return convertView;
    }

    //Returns date/time in "dd MMM yyyy" current timezone format
    public String getDateCurrentTimeZone(long timestamp) {
        String newDate = "";
        try {
            // No locale or time zone is passed to SimpleDateFormat or Calendar, so the device
            // defaults decide the month name and the day.
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            newDate = formatter.format(calendar.getTime());
        }
        catch (Exception e) {
            // On any formatting exception the empty string set above is returned, so the date
            // field shows nothing.
            e.printStackTrace();
        }
        return newDate;
    }

    /**
     * Counts entries in state 0 among types 0 and 1 only. For example, two unlocked standard, one
     * unlocked incremental and one revealed achievement give 3. An exception partway through stops
     * the loop and returns the count reached so far.
     */
    public int getUnlockedAchievements() {
        int unlocked = 0;
        try {
            for (int i = 0; i < mListAchievements.size(); i++) {
                Achievement currentach = mListAchievements.get(i);
                if (currentach.getType() == 0 ||
                        currentach.getType() == 1)
                {
                    if (currentach.getState() == 0) {
                        unlocked++;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return unlocked;
    }
}
