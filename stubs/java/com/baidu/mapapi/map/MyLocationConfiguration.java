// Stand-in for the Baidu Map SDK's MyLocationConfiguration: the look of the location mark. The stand-in draws no
// mark, so nothing is kept.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
	}
}
