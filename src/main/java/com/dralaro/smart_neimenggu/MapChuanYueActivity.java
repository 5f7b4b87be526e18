/*
 * Shows on a Baidu map each stored place whose range flag equals the requested type, and switches
 * to the place whose marker is tapped. init() walks the AppInfoDao list once. Each match gets a
 * marker carrying its index into appInfos, is appended to appInfos, and widens a bounds builder,
 * so the map can then fit all markers. A marker tap looks up its place by that index and hands it
 * to chuanYue(), which writes ConfigFiles, broadcasts and closes.
 */
package com.dralaro.smart_neimenggu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.dralaro.db.AppInfoDao;
import com.dralaro.style.StyleAnimActivity;
import com.dralaro.values.AppInfo;
import com.dralaro.values.ConfigFiles;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of the stored places (AppInfoDao) of the int extra "type": 2 scenic areas, 1 cities (a
 * place's rangeFlag is its type). Tapping a marker switches to that place as the A-Z list does.
 */
public class MapChuanYueActivity extends StyleAnimActivity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private List<AppInfo> appInfos = new ArrayList<AppInfo>();

	@Override
	public int layoutResID() {
		return R.layout.activity_map_chuanyue;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_map_back).setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.bmapView);
	}

	@Override
	public void init() {
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// Without the extra, type defaults to 2, so scenic areas are shown.
		int type = getIntent().getIntExtra("type", 2);
		List<AppInfo> all = new AppInfoDao(getApplicationContext()).getData();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (AppInfo appInfo : all) {
			if (appInfo.getRangeFlag() != type) {
				continue;
			}
			LatLng latLng = new LatLng(appInfo.getLatitude(), appInfo.getLongitude());
			// the marker carries its place's position in appInfos
			Bundle bundle = new Bundle();
			// appInfos.size() is read before the add below, so it is exactly the index this place
			// gets: the first match gets 0, the second 1.
			bundle.putInt("index", appInfos.size());
			mBaiduMap.addOverlay(new MarkerOptions().position(latLng)
					.icon(BitmapDescriptorFactory.fromResource(R.mipmap.biao_aa_01)).extraInfo(bundle));
			appInfos.add(appInfo);
			builder.include(latLng);
		}
		// Bounds are applied only when at least one place matched; with none, the map keeps its
		// default view.
		if (!appInfos.isEmpty()) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
		}
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning true marks the tap as handled, so the map adds no default action of
				// its own.
				chuanYue(appInfos.get(marker.getExtraInfo().getInt("index")));
				return true;
			}
		});
	}

	/** The same settings and broadcast as a tap in the A-Z list (JQListAdapter), then back. */
	private void chuanYue(AppInfo appInfo) {
		ConfigFiles.getConfigFiles().setDS(appInfo.getAppKey());
		ConfigFiles.getConfigFiles().setDS_ID(appInfo.getId());
		ConfigFiles.getConfigFiles().setDSName(appInfo.getTitle());
		ConfigFiles.getConfigFiles().setRangeFlag(appInfo.getRangeFlag());
		ConfigFiles.getConfigFiles().setRelativeId(appInfo.getRelativeId());

		ConfigFiles.getConfigFiles().setLixianAppkey(appInfo.getAppKey());
		ConfigFiles.getConfigFiles().setLixianName(appInfo.getTitle());
		sendBroadcast(new Intent("com.hollysmary.app.change.my." + ConfigFiles.getConfigFiles().getAPPKEY()));
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_map_back) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		// The Baidu MapView must be told of the activity's resume, pause and destroy so it can
		// start, halt and free its map rendering.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
