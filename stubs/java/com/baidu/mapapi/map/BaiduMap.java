// Stand-in for the Baidu Map SDK's BaiduMap: a renderer, not rebuilt; nothing is drawn. It keeps the overlays, the
// info window, the map status and the location data the app sets, and calls the app's listeners: status changes
// whenever animateMapStatus moves the map (at once, in steps of a tenth of a zoom level, so a zoom is seen passing
// each level), map clicks through performMapClick (a click on the MapView calls it) and marker clicks through
// performMarkerClick (for tests: nothing here taps a marker).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Overlay> overlays = new ArrayList<>();
	private final List<OnMarkerClickListener> markerClickListeners = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private OnMapClickListener mapClickListener;
	private OnMapStatusChangeListener mapStatusChangeListener;
	// A new map shows Beijing at zoom 12.
	private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
	private InfoWindow infoWindow;

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.getOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<>();
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		return markers;
	}

	// Takes away the overlays and the info window; the location data stays.
	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		MapStatus from = mapStatus;
		LatLng target = update.target != null ? update.target : from.target;
		float zoom = Float.isNaN(update.zoom) ? from.zoom : update.zoom;
		int steps = Math.max(1, (int) Math.ceil(Math.abs(zoom - from.zoom) * 10));
		if (mapStatusChangeListener != null) {
			mapStatusChangeListener.onMapStatusChangeStart(from);
		}
		for (int i = 1; i <= steps; i++) {
			mapStatus = new MapStatus(target, i == steps ? zoom : from.zoom + (zoom - from.zoom) * i / steps);
			if (mapStatusChangeListener != null) {
				mapStatusChangeListener.onMapStatusChange(mapStatus);
			}
		}
		if (mapStatusChangeListener != null) {
			mapStatusChangeListener.onMapStatusChangeFinish(mapStatus);
		}
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	// No location mark is drawn, so these keep nothing.
	public void setMyLocationData(MyLocationData data) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMapType(int type) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mapStatusChangeListener = listener;
	}

	// Marker click listeners add up; removeMarkerClickListener takes one away.
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		if (!markerClickListeners.contains(listener)) {
			markerClickListeners.add(listener);
		}
	}

	public void removeMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListeners.remove(listener);
	}

	public void performMapClick(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	public boolean performMarkerClick(Marker marker) {
		boolean handled = false;
		for (OnMarkerClickListener listener : new ArrayList<>(markerClickListeners)) {
			handled |= listener.onMarkerClick(marker);
		}
		return handled;
	}
}
