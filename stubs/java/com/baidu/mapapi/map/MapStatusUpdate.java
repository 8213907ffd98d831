// Stand-in for the Baidu Map SDK's MapStatusUpdate: a new centre and zoom; a null centre or a NaN zoom keeps the
// map's own.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng target;
	final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
