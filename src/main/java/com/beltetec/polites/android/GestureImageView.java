/*
 * The scale detector sees every touch event first. Its onScale clamps the running scale, applies
 * it to the view, and resets translation once the scale is back at 1 or below. onTouchEvent then
 * pans by translation using raw screen positions, and stops the parent intercepting while zoomed
 * or when a second finger lands. It always returns true, so the view receives every gesture it
 * starts.
 */
package com.beltetec.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers, between minScale and maxScale, and while zoomed in
 * pans with one finger. Not zoomed in, a one-finger swipe is left to the parent (the pager).
 */
public class GestureImageView extends ImageView {

	private float minScale = 1f;
	private float maxScale = 5f;
	private float scale = 1f;
	private float lastX;
	private float lastY;
	private ScaleGestureDetector scaleDetector;

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The product is clamped: at scale 4, a factor of 1.5 gives 6, which is held to
				// maxScale 5.
				scale = Math.max(minScale, Math.min(maxScale, scale * detector.getScaleFactor()));
				setScaleX(scale);
				setScaleY(scale);
				if (scale <= 1f) {
					setTranslationX(0);
					setTranslationY(0);
				}
				return true;
			}
		});
	}

	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used because translating the view would move
			// view-relative ones under the finger.
			lastX = event.getRawX();
			lastY = event.getRawY();
			if (scale > 1f) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (scale > 1f && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				setTranslationX(getTranslationX() + event.getRawX() - lastX);
				setTranslationY(getTranslationY() + event.getRawY() - lastY);
			}
			// Updated on every move, even while scaling, so the next pan step measures only new
			// motion.
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		default:
			break;
		}
		return true;
	}
}
