/*
 * Shows a Baidu map that switches between two marker layers by zoom: house-count bubbles per area
 * for one city, and name markers for the houses of one area. The status listener watches the zoom,
 * and crossing the band around 14 clears the overlays and raises both reload flags. When the
 * gesture ends, the fragment either loads the houses of the area nearest the map center or reloads
 * the area bubbles, depending on the final zoom. Each load swaps in its own marker click listener,
 * and each marker's z-index doubles as its key: the area id for bubbles, the list position for
 * houses.
 */
package com.beltetec.newhouse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.util.BDMapLocation;
import com.beltetec.util.BDMapUtils;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends Fragment {

    /**
     * Holds the instance handed out by getInstance; nothing here resets it, so the same fragment
     * object is reused after its views are destroyed.
     */
    private static MapFragment fragment;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private BDMapLocation location;
    /**
     * Area centers recorded by AreaMarker and searched for the area nearest the map center;
     * entries are only ever appended, never removed.
     */
    private List<LatlngItem> list = new ArrayList<>();
    /**
     * Zoom seen by the last status callback; onMapStatusChange compares against it so that a
     * callback with an unchanged zoom, such as during a pan, does not clear the map.
     */
    private float zoomlevel;
    /**
     * reloadHouses and reloadAreas are both set when the zoom passes through the 13.8 to 14.2 band. Each is
     * consumed by the matching reload in onMapStatusChangeFinish; an area marker click clears reloadHouses.
     */
    private boolean reloadHouses=false;
    private boolean reloadAreas = false;
    /**
     * Scratch list rebuilt at the end of every gesture, pairing each area id with its distance
     * from the new map center.
     */
    private List<MinItem> minList=new ArrayList<>();
    /**
     * Houses from the latest house load, in reply order; a house marker's z-index is its index in
     * this list.
     */
    private List<HouseListItem> houseList = new ArrayList<>();
    /**
     * Only one of the two click listeners is registered at a time; each load removes the other one
     * and sets its own.
     */
    private  MarkerClick mMarkerClick = new MarkerClick();
    private HouseDetailMarkerClick mHouseDetailMarkerClick = new HouseDetailMarkerClick();

    /**
     * Returns the same instance on every call, creating it on the first.
     */
    public static MapFragment getInstance(){
        if (fragment == null){
            fragment = new MapFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The map can only be fetched after initWidgets has found the MapView, so this order must
        // hold.
        View v = inflater.inflate(R.layout.fragment_map, null);
        initWidgets(v);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        BDMapUtils.setScaling(mBaiduMap, "10.5");
        location = new BDMapLocation(getActivity(), mMapView, mBaiduMap);
        location.startLocation();
        BDMapUtils.hideZoom(mMapView);
        // Area bubbles are requested at startup, so they appear before any zoom change.
        AreaMarker();
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            // Runs once a gesture or animation ends; it finds the area nearest the new center
            // first, then consumes only the flag that matches the final zoom.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                System.out.println("zoom = "+ mapStatus.zoom);
                int areaId = -1;
                // Distances are recomputed for every area each time, so the old pairs are dropped
                // first.
                minList.clear();
                for (int i =0 ; i < list.size();i++){
                    MinItem mMinItem = new MinItem();
                    double distance = DistanceUtil.getDistance(mapStatus.target, list.get(i).getLatLng());
                    mMinItem.setDistance(distance);
                    mMinItem.setAreaId(list.get(i).getAreaId());
                    minList.add(mMinItem);
                }
                double[] minDis = new double[minList.size()];
                for (int m = 0; m<minDis.length;m++){
                    minDis[m] = minList.get(m).getDistance();
                }
                // Sorting a copy puts the smallest distance at index 0, and the next loop finds
                // which area owns it; for example, distances 1200, 300 and 800 sort to 300, 800,
                // 1200, and the second area's id is taken.
                Arrays.sort(minDis);
                // The loop has no break, so if two areas lie at exactly the same smallest
                // distance, the later one in list wins.
                for (int n = 0;n < minList.size();n++){
                    if(minDis[0] == minList.get(n).getDistance()){
                        areaId =  minList.get(n).getAreaId();
                    }
                }
                float zoom = mapStatus.zoom;
                // Example: zooming from 13 to 15 passes 14 and sets both flags; ending at 15 loads
                // the nearest area's houses and clears only reloadHouses, leaving reloadAreas set
                // for a later zoom-out.
                if (zoom > 14){
                     if (reloadHouses){
                         houseMarker(areaId);
                         reloadHouses = false;
                     }
                } else {
                    if (reloadAreas){
                        AreaMarker();
                        reloadAreas = false;
                    }
                }

                // Keeps zoomlevel in step with where the gesture stopped, so the next
                // onMapStatusChange compares against the final zoom.
                zoomlevel = mapStatus.zoom;
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                // The band is a narrow window around 14, and the zoomlevel check skips callbacks
                // whose zoom has not moved: 13.9 after 13.7 clears, while 13.9 again during a pan
                // does not. Clearing here removes the old layer at once; the new layer waits for
                // the gesture to end.
                if (mapStatus.zoom>13.8&&mapStatus.zoom < 14.2 &&zoomlevel != mapStatus.zoom){
                    mBaiduMap.clear();
                    reloadHouses=true;
                    reloadAreas = true;
                }
                zoomlevel= mapStatus.zoom;
            }
        });
        return v;
    }

    private void initWidgets(View v){
        mMapView = (MapView)v.findViewById(R.id.house_map);
    }

    /**
     * Fetches the houses of one area and draws one name marker per house; the request carries the
     * uppercased MD5 sign and the area id as a string.
     */
    private void houseMarker(int areaId){
        RequestParams params = new RequestParams();
        params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
        params.put("areaId",areaId+"");
        Loopj.get(ServerUrl.GET_HOUSE_MAP_NAME, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String responseString) {
                // A reply that arrives after the fragment has left its activity has no views to fill.
                if (getActivity() == null) {
                    return;
                }
                System.out.println("path = " + this.getRequestURI());
                try {
                    JSONObject object = new JSONObject(responseString);
                    boolean success = object.getBoolean("success");
                    // If success is false, the server's message and msgId are shown in a toast and
                    // no overlays are touched.
                    if (success){
                        JSONArray array = object.getJSONArray("houseList");
                        // marker z-index is the position in houseList, so start a fresh list and
                        // take away the markers of an earlier load
                        houseList.clear();
                        mBaiduMap.clear();
                        for (int j = 0; j< array.length(); j++){
                            JSONObject jsonObject = array.getJSONObject(j);
                            HouseListItem mHouseListItem = new HouseListItem();
                            mHouseListItem.setX(jsonObject.getDouble("mapX"));
                            mHouseListItem.setY(jsonObject.getDouble("mapY"));
                            mHouseListItem.setHouseName(jsonObject.getString("SUBJECT"));
                            mHouseListItem.setImageUrl(jsonObject.getString("thumb"));
                            mHouseListItem.setHouseId(jsonObject.getString("id"));
                            houseList.add(mHouseListItem);


                            TextView view = new TextView(getActivity());
                            view.setBackgroundResource(R.drawable.red_kuang);
                            view.setTextSize(14);
                            view.setEms(7);
                            view.setText(jsonObject.getString("SUBJECT"));
                            view.setGravity(Gravity.CENTER);
                            view.setTextColor(getResources().getColor(R.color.white));
                            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
                            // The server's mapY is used as latitude and mapX as longitude, and the
                            // point goes through toBDCoordinate twice before the marker is placed.
                            LatLng latlng = new LatLng(jsonObject.getDouble("mapY"),jsonObject.getDouble("mapX"));
                            LatLng latlng1 = BDMapUtils.toBDCoordinate(latlng);
                            LatLng latLng = BDMapUtils.toBDCoordinate(latlng1);
                            OverlayOptions options = new MarkerOptions().position(latLng).icon(descriptor);
                            // z-index j ties this marker to houseList.get(j), which
                            // HouseDetailMarkerClick reads back.
                            mBaiduMap.addOverlay(options).setZIndex(j);
                        }
                        // From here on, a marker click opens house details instead of zooming into
                        // an area.
                        mBaiduMap.removeMarkerClickListener(mMarkerClick);
                        mBaiduMap.setOnMarkerClickListener(mHouseDetailMarkerClick);
                    } else {
                        Toast.makeText(getActivity(),object.getString("message")+":"+object.getString("msgId"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException exception) {
                    // A malformed reply or missing field stops the loop where it failed: markers
                    // added so far stay, houseList stays partly filled, and the listener swap
                    // above is skipped.
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches house counts per area for city id 205 and draws one bubble per area. It does not
     * clear the map itself; on the zoom path, the band crossing in onMapStatusChange has already
     * cleared it.
     */
    private void AreaMarker(){
        RequestParams params = new RequestParams();
        params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
        params.put("cityId", "205");
        Loopj.get(ServerUrl.GET_HOUSE_MAP_NUM, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String responseString) {
                // A reply that arrives after the fragment has left its activity has no views to fill.
                if (getActivity() == null) {
                    return;
                }
                System.out.println("path = " + this.getRequestURI());
                try {
                    JSONObject object = new JSONObject(responseString);
                    boolean success = object.getBoolean("success");
                    if (success){
                        JSONArray jsonArray = object.getJSONArray("houseCount");
                        for (int m = 0;m < jsonArray.length();m++){
                            JSONObject jsonObject = jsonArray.getJSONObject(m);

                            TextView view = new TextView(getActivity());
                            view.setBackgroundResource(R.drawable.marker_shape);
                            view.setTextSize(14);
                            view.setText(jsonObject.getString("houseCount"));
                            // 204 out of 255 leaves the bubble background about 80% opaque.
                            view.getBackground().setAlpha(204);
                            view.setGravity(Gravity.CENTER);
                            view.setTextColor(getResources().getColor(R.color.white));
                            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
                            LatLng latlng = new LatLng(jsonObject.getDouble("mapY"),jsonObject.getDouble("mapX"));
                            LatLng latlng1 = BDMapUtils.toBDCoordinate(latlng);
                            LatLng latLng = BDMapUtils.toBDCoordinate(latlng1);
                            // The stored center is the point after one conversion, while the
                            // marker sits at the twice-converted point, so nearest-area distances
                            // are measured to the once-converted position.
                            LatlngItem mLatlngItem = new LatlngItem();
                            mLatlngItem.setLatLng(latlng1);
                            mLatlngItem.setAreaId(jsonObject.getInt("areaId"));
                            list.add(mLatlngItem);
                            OverlayOptions options = new MarkerOptions().position(latLng).icon(descriptor);
                            // The area id doubles as the z-index, and MarkerClick reads it back as
                            // the id passed to houseMarker.
                            mBaiduMap.addOverlay(options).setZIndex(jsonObject.getInt("areaId"));
                        }
                        mBaiduMap.removeMarkerClickListener(mHouseDetailMarkerClick);
                        mBaiduMap.setOnMarkerClickListener(mMarkerClick);
                    } else {
                        Toast.makeText(getActivity(),object.getString("message")+":"+object.getString("msgId"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Centers the map on the clicked bubble, then after 500 ms sets the scale to "15", clears the
     * overlays and loads that area's houses, using the marker's z-index as the area id; marker is
     * final so the delayed Runnable can read it.
     */
    private class MarkerClick implements BaiduMap.OnMarkerClickListener{

        @Override
        public boolean onMarkerClick(final Marker marker) {
            MapStatus mMapStatus = new MapStatus.Builder().target(marker.getPosition()).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.animateMapStatus(mMapStatusUpdate);
            // A Handler made this way posts to the looper of the thread running the click
            // callback, so the delayed work runs there.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This click loads the area's houses itself, so a crossing flag left from an
                    // earlier zoom must not load the nearest area's houses as well.
                    reloadHouses = false;
                    BDMapUtils.setScaling(mBaiduMap, "15");
                    mBaiduMap.clear();
                    houseMarker(marker.getZIndex());
                }
            }, 500);
            return false;
        }
    }

    /**
     * Maps the clicked marker back to its house through the z-index set in houseMarker, then opens
     * HouseDetailActivity with the house's name, id, raw mapX and mapY, and image URL, using a
     * slide-in transition.
     */
    private class HouseDetailMarkerClick implements BaiduMap.OnMarkerClickListener{

        @Override
        public boolean onMarkerClick(Marker marker) {
            HouseListItem mHouseListItem = houseList.get(marker.getZIndex());
            Intent intent = new Intent(getActivity(),HouseDetailActivity.class);
            intent.putExtra("title",mHouseListItem.getHouseName());
            intent.putExtra("id",mHouseListItem.getHouseId());
            intent.putExtra("mapX",mHouseListItem.getX());
            intent.putExtra("mapY",mHouseListItem.getY());
            intent.putExtra("imageUrl",mHouseListItem.getImageUrl());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
            return false;
        }
    }



    @Override
    public void onResume() {
        // The map view and location are resumed before the superclass call.
        mMapView.onResume();
        location.onStart();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Location is started in onResume but stopped here in onStop, so it keeps running while
        // the fragment is paused but still visible.
        location.onStop();
    }

    @Override
    public void onDestroy() {
        // The MapView is destroyed and dropped before the location client stops; onResume and
        // onPause dereference it, so they need a fresh onCreateView after this.
        mMapView.onDestroy();
        mMapView = null;
        location.stopClient();
        super.onDestroy();
    }

}
