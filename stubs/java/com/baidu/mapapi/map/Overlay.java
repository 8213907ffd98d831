// Stand-in for the Baidu Map SDK's Overlay: something added to a BaiduMap; it keeps the z-index the app sets.
package com.baidu.mapapi.map;

public abstract class Overlay {
	private int zIndex;

	public int getZIndex() {
		return zIndex;
	}

	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}
}
