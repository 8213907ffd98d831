/*
 * Image-loading callback that fades the ImageView given at construction from transparent to opaque
 * over 300 ms once a load completes; the cancelled, failed and started events do nothing.
 */
package com.beltetec.command;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoadListener implements ImageLoadingListener{

	private ImageView image;
	public ImageLoadListener(ImageView image) {
		this.image = image;
	}
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		
		// Animates the stored image, not the view argument, so the listener must be built with the
		// same ImageView that the load targets.
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(300);
		image.startAnimation(animation);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

}
