/*
 * The grid never sees the caller's adapter directly. setAdapter installs HeaderAdapter instead,
 * and that wrapper puts one full row of cells per header in front of the caller's items. It
 * forwards every other position to the caller's adapter with the header cells subtracted. The
 * observer passes the caller's changes on through the wrapper. Adding or removing a header also
 * notifies the wrapper, so the grid re-counts its positions.
 */
package com.google.android.gms.games.ui.activities;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above its items. Each header takes a whole row, and headers can be
 * added or removed before or after setAdapter. Header positions come first and are not clickable.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	/** One frame per header, holding the header at the grid's full width. */
	private final ArrayList<FrameLayout> headers = new ArrayList<FrameLayout>();
	/**
	 * Maps every position after the header cells onto the caller's adapter.
	 */
	private final HeaderAdapter wrapper = new HeaderAdapter();
	private ListAdapter adapter;
	/**
	 * Registered on the caller's adapter, so that adapter's changes reach the grid through the
	 * wrapper.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			wrapper.notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			wrapper.notifyDataSetInvalidated();
		}
	};

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View header) {
		FrameLayout frame = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// As wide as the grid's content, whatever the column width.
				int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
						- GridViewWithHeaderAndFooter.this.getPaddingLeft()
						- GridViewWithHeaderAndFooter.this.getPaddingRight();
				// Until the grid has a measured width, as on the first pass, the frame keeps the
				// spec it was given.
				super.onMeasure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
						: widthMeasureSpec, heightMeasureSpec);
			}
		};
		frame.addView(header);
		headers.add(frame);
		// Re-counts the header cells. Before setAdapter the wrapper has no observers, so this has
		// no visible effect.
		wrapper.notifyDataSetChanged();
	}

	/**
	 * Adds header like addHeaderView. emptyFrame is the header's blank top part, sized by its layout
	 * to the view drawn over the grid's top, and is left as it is.
	 */
	public void addHeaderViewwithempty(View header, FrameLayout emptyFrame) {
		addHeaderView(header);
	}

	public void removeHeaderView(View header) {
		ViewGroup frame = (ViewGroup) header.getParent();
		// A header's parent is its frame. A view never added here has another parent or none, so
		// remove returns false and nothing changes.
		if (headers.remove(frame)) {
			frame.removeView(header);
			wrapper.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Moves the observer from the old adapter to the new one, so only the current adapter
		// drives updates.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// The wrapper is installed only together with an adapter, so its methods read adapter
		// without a null check.
		super.setAdapter(adapter == null ? null : wrapper);
	}

	private int columns() {
		// Kept at 1 or more, so the header arithmetic never divides by zero or by a negative
		// count.
		return Math.max(1, getNumColumns());
	}

	/**
	 * Each header fills one row: the header's frame in the first cell, then blank cells of the same
	 * height. The adapter's items follow.
	 */
	private class HeaderAdapter extends BaseAdapter {

		private int headerCells() {
			// With 2 headers and 3 columns, the first 6 positions are header cells.
			return headers.size() * columns();
		}

		@Override
		public int getCount() {
			return headerCells() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : adapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the grid ask isEnabled for each position, and that check is
			// how header cells stay unclickable.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCells() && adapter.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// Header cells are never handed back as convertView.
			return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE
					: adapter.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= headerCells()) {
				return adapter.getView(position - headerCells(), convertView, parent);
			}
			// With 3 columns, position 3 is header 3 / 3 = 1 at cell 0 and returns the frame
			// itself. Position 4 is cell 4 % 3 = 1 and gets a blank.
			final FrameLayout frame = headers.get(position / columns());
			if (position % columns() == 0) {
				return frame;
			}
			View blank = new View(getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// The blank takes its height from the header's frame, so the row is as tall as
					// the header.
					setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), frame.getMeasuredHeight());
				}
			};
			blank.setVisibility(INVISIBLE);
			return blank;
		}
	}
}
