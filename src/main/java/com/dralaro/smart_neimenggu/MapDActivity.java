/*
 * Shows one unit on a Baidu map. The UnitDetailInfo passed as extra "info" gives the title and a
 * marker, and the map animates to that point. Without the extra the screen closes at once. The
 * MapView follows the activity's lifecycle through the three overrides at the end.
 */
package com.dralaro.smart_neimenggu;

import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.values.UnitDetailInfo;

/**
 * Map of one unit: the unit (extra "info", UnitDetailInfo) as a marker at the centre of the map,
 * its name as the title.
 */
public class MapDActivity extends StyleSlidingBackAnimActivity {
	private TextView tv_map_title;
	private MapView mMapView;

	@Override
	public int layoutResID() {
		return R.layout.activity_map_d;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_map_back).setOnClickListener(this);
		tv_map_title = (TextView) findViewById(R.id.tv_map_title);
		mMapView = (MapView) findViewById(R.id.bmapView);
	}

	@Override
	public void init() {
		UnitDetailInfo info = (UnitDetailInfo) getIntent().getSerializableExtra("info");
		// init() runs from onCreate, so finishing here ends the screen before anything is shown;
		// the return keeps the null info from being read.
		if (info == null) {
			finish();
			return;
		}
		tv_map_title.setText(info.getUnit_name());
		mMapView.showZoomControls(false);
		BaiduMap mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		LatLng latLng = new LatLng(info.getLatitude(), info.getLongitude());
		mBaiduMap.addOverlay(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.small_02)));
		// Centres the map on the marker's point at zoom level 16, animated rather than jumped.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 16.0f));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_map_back) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The MapView is destroyed before the activity's own teardown.
		mMapView.onDestroy();
		super.onDestroy();
	}
}
