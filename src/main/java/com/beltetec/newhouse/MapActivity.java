/*
 * Shows one property on a Baidu map, at coordinates from the "mapX" and "mapY" extras. It adds a
 * marker there, centers the view on it, sets a fixed zoom and opens an info window titled from the
 * "title" extra. BDMapLocation runs alongside and is started, stopped and released from the
 * activity's lifecycle callbacks, while MapView gets its own resume, pause and destroy calls. The
 * street-view area opens PanoramaActivity with the same title and coordinates.
 */
package com.beltetec.newhouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.beltetec.R;
import com.beltetec.util.BDMapLocation;
import com.beltetec.util.BDMapUtils;

/** 地图界面 */
public class MapActivity extends Activity implements View.OnClickListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView title;
	private BDMapLocation location;
	private RelativeLayout rl_street;
	private ImageView back;
	private Context context;
	private Intent value;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		initWidgets();

		back.setOnClickListener(this);
		rl_street.setOnClickListener(this);
		value = getIntent();
		title.setText(value.getStringExtra("title"));
		// location must be created here because onResume, onStop and onDestroy all use it.
		location = new BDMapLocation(context, mMapView, mBaiduMap);
		location.startLocation();
		// LatLng takes latitude first, so mapY is the latitude and mapX the longitude; a missing
		// extra becomes 0.
		LatLng point = new LatLng(getIntent().getDoubleExtra("mapY", 0),
				getIntent().getDoubleExtra("mapX", 0));
		System.out.println("X = " + getIntent().getDoubleExtra("mapX", 0));
		System.out.println("Y = " + getIntent().getDoubleExtra("mapY", 0));
		BDMapUtils.addMarker(mBaiduMap, R.drawable.loc, point);
		BDMapUtils.setCenterPoint(point, mBaiduMap);
		BDMapUtils.setScaling(mBaiduMap, "12.5");
		BDMapUtils.hideZoom(mMapView);
		BDMapUtils.showInfoWindow(context, value.getStringExtra("title"),
				point, mBaiduMap);
	}

	private void initWidgets() {
		context = this;
		mMapView = (MapView) findViewById(R.id.map_map);
		mBaiduMap = mMapView.getMap();
		title = (TextView) findViewById(R.id.map_title);
		rl_street = (RelativeLayout) findViewById(R.id.map_street);
		back = (ImageView) findViewById(R.id.back);
	}

	@Override
	public void onResume() {
		// MapView needs these lifecycle calls passed on to it.
		mMapView.onResume();
		location.onStart();
		super.onResume();
	}

	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		location.onStop();
	}

	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		// Cleared after destroy; nothing later in this class reads it.
		mMapView = null;
		location.stopClient();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default,
				R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default,
					R.anim.exit_from_left_to_right);
			break;
		case R.id.map_street:
			Intent intent = new Intent(this, PanoramaActivity.class);
			// Passes the shown title and the original extras on, so PanoramaActivity gets the same
			// coordinates this screen centered on.
			intent.putExtra("title", title.getText().toString());
			intent.putExtra("mapX", getIntent().getDoubleExtra("mapX", 0));
			intent.putExtra("mapY", getIntent().getDoubleExtra("mapY", 0));
			startActivity(intent);
			overridePendingTransition(R.anim.enter_from_right_to_defaut,
					R.anim.enter_from_right_to_left);
			break;
		}
	}
}
