// Stand-in for the Baidu Location SDK's BDLocation: one fix from the stand-in LocationClient. Radius and direction
// are always 0.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return 0f;
	}

	public float getDirection() {
		return 0f;
	}
}
