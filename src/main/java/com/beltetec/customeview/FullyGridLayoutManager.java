package com.beltetec.customeview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A GridLayoutManager for a RecyclerView inside a scroll view: the RecyclerView takes the height
 * of all its rows and does not scroll by itself, so the scroll view scrolls the whole grid.
 * (Its auto-measure lays out every row when the scroll view leaves the height unbounded.)
 */
public class FullyGridLayoutManager extends GridLayoutManager {

	public FullyGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}
}
