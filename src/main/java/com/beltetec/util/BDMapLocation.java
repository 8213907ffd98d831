/*
 * Shows the device's position and heading on a Baidu map. startLocation starts a location client
 * that reports about once a second, then an orientation listener. Both callbacks push
 * MyLocationData and a marker configuration to the map. A location fix stores latitude, longitude
 * and accuracy in shared fields. An orientation change redraws the marker from those stored fields
 * with the sensor heading. startLocation, or both init methods, must run before onStart, onStop or
 * stopClient, because those use fields that stay null until then.
 */
package com.beltetec.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.beltetec.R;

public class BDMapLocation {
	/**
	 * Cleared by the first accepted fix, so only that fix moves the camera.
	 */
	private boolean isFirstLoc = true;
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListenner();
	private MyOrientationListener myOrientationListener;
	private Context context;
	private MapView mMapView;
	// UI相关
	private BaiduMap mBaiduMap;
	private MyLocationConfiguration.LocationMode mCurrentMode = com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL;
	/**
	 * Last fix in bd09ll degrees, shared with the orientation callback and the getters; both read
	 * 0.0 until a fix arrives.
	 */
	private double lau;
	private double lon;
	/**
	 * Radius of the last fix, reused as accuracy when only the heading changes.
	 */
	private float mCurrentAccracy;
	private int mXDirection;

	public BDMapLocation(Context context, MapView mMapView, BaiduMap mBaiduMap) {
		this.context = context;
		this.mMapView = mMapView;
		this.mBaiduMap = mBaiduMap;
	}

	/**
	 * 开始监听
	 */
	public void startLocation() {
		initLocation(); // 初始化定位
		initOritationListener(); // 初始化方向传感器
	}

	/**
	 * 初始化定位
	 */
	public void initLocation() {
		// 定位初始化
		mBaiduMap.setMyLocationEnabled(true);
		// A new client is created and started on each call, so calling this twice leaves the
		// earlier client running.
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(myListener);
		// 设置定位选项
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 高精度定位模式
		option.setCoorType("bd09ll"); // 百度经纬度坐标系
		// The scan span is in milliseconds, so 1000 asks for a fix about every second.
		int span = 1000;
		option.setScanSpan(span); // 定位时间间隔
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setNeedDeviceDirect(true); // 设置是否需要返回设备方向
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 初始化方向传感器
	 */
	public void initOritationListener() {
		myOrientationListener = new MyOrientationListener(
				context.getApplicationContext());
		myOrientationListener
				.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
					@Override
					public void onOrientationChanged(float x) {
						// The cast truncates the heading, so 123.7 degrees becomes 123.
						mXDirection = (int) x;

						// 构造定位数据
						MyLocationData locData = new MyLocationData.Builder()
								.accuracy(mCurrentAccracy).direction(mXDirection)
								.latitude(lau).longitude(lon).build();
						// 设置定位数据
						mBaiduMap.setMyLocationData(locData);
						// 设置自定义图标
						BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
								.fromResource(R.drawable.fangxiang);

						// The configuration is rebuilt on every heading change, keeping the custom
						// marker and mCurrentMode in effect.
						MyLocationConfiguration config = new MyLocationConfiguration(
								mCurrentMode, true, mCurrentMarker);

						mBaiduMap.setMyLocationConfigeration(config);

					}
				});
	}
	
	/**
	 * Needs initOritationListener first; otherwise myOrientationListener is still null.
	 */
	public void onStart(){
		myOrientationListener.start(); 
	}
	
	public void onStop(){
		myOrientationListener.stop();
	}
	
	/**
	 * 停止定位
	 */
	public void stopClient(){
		// Stops only the location client; the orientation listener keeps updating the marker until
		// onStop.
		mLocationClient.stop();		
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Stored before drawing, so a later heading change redraws the marker at this fix.
			lau = location.getLatitude();
			lon = location.getLongitude();
			mCurrentAccracy = location.getRadius();
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(location.getDirection()).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
			// 设置自定义图标
			BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
					.fromResource(R.drawable.fangxiang);

			MyLocationConfiguration config = new MyLocationConfiguration(
					mCurrentMode, true, mCurrentMarker);

			mBaiduMap.setMyLocationConfigeration(config);
			// 第一次定位时，将地图位置移动到当前位置
			if (isFirstLoc) {
				// Cleared before animating, so later fixes move only the marker and leave the
				// camera where the user put it.
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location
						.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	/**
	 * Returns 0.0 until the first fix has been received.
	 */
	public double getLongitude(){
		return lon;
	}
	
	public double getLatitude(){
		return lau;
	}

}
