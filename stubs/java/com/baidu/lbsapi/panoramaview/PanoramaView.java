// Stand-in for the Baidu Panorama SDK's PanoramaView: a plain FrameLayout; no panorama is drawn. It keeps the
// point setPanorama was given.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {
	public enum ImageDefinition {
		ImageDefinitionHigh
	}

	private double longitude;
	private double latitude;

	public PanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPanorama(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setPanoramaImageLevel(ImageDefinition level) {
	}

	public void setShowTopoLink(boolean show) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}
}
