/*
 * Static helpers that act on a BaiduMap or MapView the caller passes in. They zoom or recenter the
 * map with an animation, convert coordinates into Baidu's system, add image markers, hide the zoom
 * buttons and show a text bubble. No state is kept between calls.
 */
package com.beltetec.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.lbsapi.tools.Point;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.beltetec.R;

public class BDMapUtils {

	/**
	 * zoom must parse as a float, so "15" zooms to level 15. A non-numeric string throws
	 * NumberFormatException, and null throws NullPointerException.
	 */
	public static void setScaling(BaiduMap mBaiduMap, String zoom) {
		float level = Float.parseFloat(zoom);
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(level);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * Builds a MapStatus with only a target and animates the camera toward cenpt.
	 */
	public static void setCenterPoint(LatLng cenpt, BaiduMap mBaiduMap) {
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).build();

		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);

		mBaiduMap.animateMapStatus(mMapStatusUpdate);
	}

	/**
	 * 腾讯经纬度转换为百度经纬度
	 * 
	 * @param source
	 * @return
	 */
	public static LatLng toBDCoordinate(LatLng source) {

		// Converts from the SDK's COMMON coordinate type into Baidu coordinates; the result is a
		// new LatLng.
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.COMMON);
		// source待转换坐标
		converter.coord(source);
		LatLng desLatLng = converter.convert();
		return desLatLng;
	}

	public static Point tenxunToBDCoordinate(Double straightLat,
			Double straightLng) {
		// Point takes longitude first, so the arguments are swapped here. For example, (39.9,
		// 116.4) becomes Point(116.4, 39.9) before the GCJ-02 conversion.
		Point decoderPoint = new Point(straightLng, straightLat);
		Point encoderPoint = com.baidu.lbsapi.tools.CoordinateConverter
				.converter(com.baidu.lbsapi.tools.CoordinateConverter.COOR_TYPE.COOR_TYPE_GCJ02, decoderPoint);
		return encoderPoint;
	}

	/**
	 * 添加标志
	 * 
	 * @param baiduMap
	 * @param resouce
	 * @param point
	 */
	public static void addMarker(BaiduMap baiduMap, int resouce, LatLng point) {
		// resouce is a drawable resource id; each call adds one more overlay, and earlier markers
		// stay.
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(resouce);
		OverlayOptions option = new MarkerOptions().position(point).icon(
				bitmap);
		baiduMap.addOverlay(option);

	}
	
	public static void hideZoom(MapView mapView) {
		mapView.showZoomControls(false);
	}
	
	public static void showInfoWindow(Context context, String text,LatLng latLng, BaiduMap baiduMap) {
		// The bubble is a plain TextView: 15sp white centred text on the red_kuang background.
		TextView textView = new TextView(context);
		textView.setBackgroundResource(R.drawable.red_kuang);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		textView.setTextColor(context.getResources().getColor(R.color.white));
		textView.setGravity(Gravity.CENTER);
		// The negative y offset of 45dp, converted to pixels by SystemUtil.dip2px, lifts the
		// bubble above latLng so it does not cover the point.
		InfoWindow infoWindow = new InfoWindow(textView, latLng, -SystemUtil.dip2px(context, 45));
		baiduMap.showInfoWindow(infoWindow);

	}
}
