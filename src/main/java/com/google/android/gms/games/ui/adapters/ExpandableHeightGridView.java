/*
 * Only onMeasure changes. With expanded set, the parent's height spec is replaced, so the grid
 * reports the height of all its rows and the enclosing scroll container does the scrolling.
 */
package com.google.android.gms.games.ui.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, once setExpanded(true) is called, measures to the full height of all its rows
 * instead of scrolling itself, so it can sit inside a ScrollView.
 */
public class ExpandableHeightGridView extends GridView {
	private boolean expanded = false;

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		// requestLayout makes the new mode take effect on the next measure pass.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// The largest AT_MOST height a spec can carry: GridView then adds up every row.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			// When not expanded, the grid measures like a plain GridView.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
