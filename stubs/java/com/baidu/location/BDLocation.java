// Stand-in for the Baidu Location SDK's BDLocation: one fix from the stand-in LocationClient. Radius and direction
// are always 0.
package com.baidu.location;

public class BDLocation {
	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String city;

	BDLocation(int locType, double latitude, double longitude, String city) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public float getRadius() {
		return 0f;
	}

	public float getDirection() {
		return 0f;
	}
}
