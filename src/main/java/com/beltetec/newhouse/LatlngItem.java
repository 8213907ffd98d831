package com.beltetec.newhouse;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图上区域的中心点和区域ID
 */
public class LatlngItem {

	private LatLng latLng;
	private int index;

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
