// Stand-in for the Baidu Panorama SDK's CoordinateConverter: converter returns the point it was given. There is no
// datum shift here: a GCJ-02 point is taken as the same Baidu point.
package com.baidu.lbsapi.tools;

public class CoordinateConverter {
	public enum COOR_TYPE {
		COOR_TYPE_GCJ02
	}

	public static Point converter(COOR_TYPE type, Point point) {
		return point;
	}
}
