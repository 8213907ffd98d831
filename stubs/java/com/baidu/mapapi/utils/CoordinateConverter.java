// Stand-in for the Baidu Map SDK's CoordinateConverter: convert() returns the point it was given. There is no datum
// shift here: a GCJ-02 (COMMON) point is taken as the same Baidu point.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
	public enum CoordType {
		COMMON
	}

	private LatLng coord;

	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng coord) {
		this.coord = coord;
		return this;
	}

	public LatLng convert() {
		return coord;
	}
}
