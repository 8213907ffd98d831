package com.beltetec.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

/**
 * The drawable an Html.ImageGetter returns at once for an image that is still loading: it draws
 * nothing until the loader sets bitmap (and the bounds), then draws that bitmap.
 */
public class URLDrawable extends BitmapDrawable {

	public Bitmap bitmap;

	@Override
	public void draw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, getPaint());
		}
	}
}
