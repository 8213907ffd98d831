/*
 * Pairs a Baidu map LatLng with an int area id. The LatLng object is stored by reference and stays
 * null until set.
 */
package com.beltetec.newhouse;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图上区域的中心点和区域ID
 */
public class LatlngItem {

	private LatLng latLng;
	private int areaId;

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
}
