package com.beltetec.customeview;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * A horizontal strip of titles that scrolls the selected one to its centre (checkAutoAdjust),
 * at pxPerMillsec pixels per millisecond, and reports clicks on its items to the
 * AutoAdjustItemClickListener.
 */
public class AutoAdjustRecylerView extends RecyclerView {

	private float mPxPerMillsec = 1f;
	private AutoAdjustItemClickListener mItemClickListener;

	public AutoAdjustRecylerView(Context context) {
		super(context);
	}

	public AutoAdjustRecylerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoAdjustRecylerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPxPerMillsec(float pxPerMillsec) {
		mPxPerMillsec = pxPerMillsec;
	}

	public void setItemClickListener(AutoAdjustItemClickListener itemClickListener) {
		mItemClickListener = itemClickListener;
	}

	/**
	 * Smoothly scrolls the item at position to the middle of the strip (as far as the ends of the
	 * list allow).
	 */
	public void checkAutoAdjust(int position) {
		if (getLayoutManager() == null || position < 0) {
			return;
		}
		LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
			@Override
			public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
				return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
			}

			@Override
			protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
				return 1f / mPxPerMillsec;
			}
		};
		scroller.setTargetPosition(position);
		getLayoutManager().startSmoothScroll(scroller);
	}

	/**
	 * A row of the strip: its views are looked up in initView (called from the constructor), and
	 * a click on the row goes to the strip's AutoAdjustItemClickListener with the row's position.
	 */
	public abstract class AbstractAutoAdjustViewHolder extends RecyclerView.ViewHolder {

		public AbstractAutoAdjustViewHolder(View view) {
			super(view);
			initView(view);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItemClickListener != null) {
						mItemClickListener.onItemClick(v, getAdapterPosition());
					}
				}
			});
		}

		protected abstract void initView(View mParentView);
	}
}
