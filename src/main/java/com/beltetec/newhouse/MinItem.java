/*
 * Pairs a distance with an int area id. Both start at 0, so an unset distance reads as zero.
 */
package com.beltetec.newhouse;

/**
 * 地图中心到区域中心的距离和区域ID
 */
public class MinItem {

	private double distance;
	private int areaId;

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
}
