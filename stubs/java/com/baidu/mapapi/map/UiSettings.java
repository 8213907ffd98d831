// Stand-in for the Baidu Map SDK's UiSettings: the stand-in map takes no gestures, so these switches do nothing.
package com.baidu.mapapi.map;

public class UiSettings {
	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
