/*
 * Shows a Baidu map of photo points grouped into clusters, read from the "data" intent extra as
 * either footprint beans or album beans depending on the boolean "isZuJi" extra. init sets up the
 * map, the user's location marker and the ClusterManager with its click handlers, then starts
 * AddMarkerTask. That task turns the beans into MyItem entries and returns bounds covering them,
 * and the camera then animates to fit those bounds. Tapping a cluster opens WangGePicActivity with
 * every photo in it, while tapping a single item opens BigPicActivity. A location broadcast keeps
 * mLatLng current so the locate button can recenter on the user.
 */
package com.dralaro.smart_neimenggu;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.clusterutil.clustering.view.CaiClusterRenderer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.dralaro.services.ILocationUpdate;
import com.dralaro.services.LocationUpdateReceiver;
import com.dralaro.style.StyleAnimActivity;
import com.dralaro.utils.CCM_Delay;
import com.dralaro.utils.Mlog;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.ImageInfo;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.Values;
import com.dralaro.values.XiangCeBean;
import com.dralaro.values.ZuJiDataBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MapZJActivity extends StyleAnimActivity implements ILocationUpdate{
	/**
	 * Holds this activity as its ILocationUpdate; created in register during init and unregistered
	 * in onDestroy.
	 */
	private LocationUpdateReceiver locationUpdateReceiver;
	
	MapView mMapView = null;
	BaiduMap mBaiduMap;
	/**
	 * Last known user position, set in init and in locationUpdate and read by the locate button.
	 */
	private LatLng mLatLng;
	/**
	 * Zoom being applied by ZoomChange, re-read from the map on every call.
	 */
	private float zoomLevel;
	
	private ClusterManager<MyItem> mClusterManager;
	
	/**
	 * Chooses the bean type that AddMarkerTask casts the "data" extra to.
	 */
	private boolean isZuJi;

	@Override
	public int layoutResID() {
		return R.layout.activity_map_zj;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_map_back).setOnClickListener(this);
		findViewById(R.id.fangda).setOnClickListener(this);
		findViewById(R.id.suoxiao).setOnClickListener(this);		
		findViewById(R.id.dingwei).setOnClickListener(this);
	}

	@Override
	public void init() {
		// Registered before the map exists; registered receivers are called on the main thread, so
		// locationUpdate cannot run before init has set mBaiduMap.
		register(this);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// A zero latitude is taken as no stored position and the map keeps its default center;
		// otherwise it opens at zoom 10 on Values.DS_LAT/DS_LNG.
		if (Values.DS_LAT != 0) {
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Values.DS_LAT, Values.DS_LNG), 10);
			mBaiduMap.setMapStatus(u);
		}

		if (Values.DS_LAT != 0) {
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Values.DS_LAT, Values.DS_LNG), 10);
			mBaiduMap.setMapStatus(u);
		}

		mBaiduMap.setMyLocationEnabled(true);
		// NORMAL mode draws the me01_map icon at the user position without the camera following
		// it.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, BitmapDescriptorFactory.fromResource(R.mipmap.me01_map)));
		// Direction is fixed at 100; the position comes from the LocationInfo singleton, the same
		// source locationUpdate uses.
		MyLocationData locData = new MyLocationData.Builder().direction(100).latitude(LocationInfo.getInstance().getLat()).longitude(LocationInfo.getInstance().getLng()).build();
		mBaiduMap.setMyLocationData(locData);
		mLatLng = new LatLng(locData.latitude, locData.longitude);
		
		//将所有要显示的点加入ia图中
		mClusterManager = new ClusterManager<MyItem>(this, mBaiduMap);
		mClusterManager.setRenderer(new CaiClusterRenderer<MyItem>(this, mBaiduMap, mClusterManager));
		
		// Read before AddMarkerTask starts, since doInBackground branches on it.
		isZuJi = getIntent().getBooleanExtra("isZuJi", false);
		
		// The cluster manager receives map status changes, so clusters regroup as the zoom
		// changes, and marker taps, which it routes to the two listeners below.
		mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
		mBaiduMap.setOnMarkerClickListener(mClusterManager);
		mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MapZJActivity.MyItem>() {
			@Override
			public boolean onClusterClick(Cluster<MyItem> cluster) {
				Intent intent = new Intent(mContext, WangGePicActivity.class);
				// Each cluster member becomes an ImageInfo with only the thumb URL set; a cluster
				// of 4 items sends a list of 4.
				List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
				Collection<MyItem> collection = cluster.getItems();
				for (MyItem myItem : collection) {
					ImageInfo imageInfo = new ImageInfo();
					imageInfo.setThumb_url(myItem.getPicUrl());
					imageInfos.add(imageInfo);
				}
				// The ArrayList goes into the intent as one Serializable extra under "infos".
				intent.putExtra("infos", (Serializable)imageInfos);
				
				startActivity(intent);
				return false;
			}
		});
		
		mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapZJActivity.MyItem>() {
			@Override
			public boolean onClusterItemClick(MyItem item) {
				// A single item sends a one-element list in the same "infos" form a cluster uses.
				Intent intent = new Intent(mContext, BigPicActivity.class);
				
				List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
				
				ImageInfo imageInfo = new ImageInfo();
				
				imageInfo.setThumb_url(item.getPicUrl());
				imageInfos.add(imageInfo);
				
				intent.putExtra("infos", (Serializable)imageInfos);
				startActivity(intent);
				return false;
			}
		});
		
		//设置所有maker到的话，缩放一下
		new AddMarkerTask().execute();
	}
	
	/**
	 * Reads and casts the "data" extra and builds cluster items off the main thread, returning a
	 * bounds builder that onPostExecute turns into a camera move.
	 */
	private class AddMarkerTask extends AsyncTask<Void, Void, LatLngBounds.Builder>{
		protected LatLngBounds.Builder doInBackground(Void... params) {
			LatLngBounds.Builder builder;
			if (isZuJi) {
				// Unchecked cast: the extra must be a List of ZuJiDataBean when isZuJi is true,
				// and a List of XiangCeBean otherwise.
				List<ZuJiDataBean> zuJiDataBeanList = (List<ZuJiDataBean>) getIntent().getSerializableExtra("data");		
				 builder = addMarkersZuji(zuJiDataBeanList);
			}else{
				List<XiangCeBean> xiangCeBeanList = (List<XiangCeBean>) getIntent().getSerializableExtra("data");	
				 builder = addMarkersXiangCe(xiangCeBeanList);
			}
			
			return builder;
		};
		
		protected void onPostExecute(final com.baidu.mapapi.model.LatLngBounds.Builder builder) {
			
			super.onPostExecute(builder);
			// The fit to bounds is deferred through CCM_Delay with 200 and then animated, so the
			// map pans and zooms to show every added point.
			new CCM_Delay(200, new CCM_Delay.DelayIF() {
				@Override
				public void operate() {
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());
					mBaiduMap.animateMapStatus(u);
				}
			});
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_map_back:
			finish();
			overridePendingTransition(R.anim.activity_yuandian, R.anim.activity_exit_right);
			break;
		case R.id.fangda://缩放
			ZoomChange(true);
			break;
		case R.id.suoxiao:
			ZoomChange(false);
			break;
		case R.id.dingwei://定位
			// Recenters on mLatLng, the latest position from init or locationUpdate; the current
			// zoom is kept.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLatLng);
			mBaiduMap.animateMapStatus(u);
			break;
		}
	}

	/***
	 * 注册更新地图位置广播
	 * param: ConfigFiles.getConfigFiles().getAPPKEY()
	 * 
	 */
	private void register(ILocationUpdate locationUpdate) {
		locationUpdateReceiver = new LocationUpdateReceiver(locationUpdate);
		// The action string ends with the app key, so only broadcasts sent for this key reach the
		// receiver.
		IntentFilter locUpdateFilter = new IntentFilter("com.hollysmary.locupdate.map." + ConfigFiles.getConfigFiles().getAPPKEY());
		this.registerReceiver(locationUpdateReceiver, locUpdateFilter);
	}
	
	/***
	 * 反注册更新地图位置广播
	 * 
	 */
	private void unRegister(){
		// The null check skips unregistering when no receiver was created.
		if(locationUpdateReceiver != null)
			this.unregisterReceiver(locationUpdateReceiver);
	}
	

	/***
	 * 更新地图位置广播接口
	 * 
	 */
	@Override
	public void locationUpdate() {
		// Uses the same fixed direction and LocationInfo source as init; updating mLatLng also
		// moves the target of the locate button.
		MyLocationData locData = new MyLocationData.Builder().direction(100).latitude(LocationInfo.getInstance().getLat()).longitude(LocationInfo.getInstance()
						.getLng()).build();
		mBaiduMap.setMyLocationData(locData);
		mLatLng = new LatLng(locData.latitude, locData.longitude);
	}
	
	@Override
	public void onPause() {
		// The MapView is forwarded the same lifecycle calls as its activity, as the Baidu map SDK
		// expects.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		unRegister();
		super.onDestroy();
	}
	
	private void ZoomChange(boolean zoomIn) {
		// Steps one level from the current map zoom, but only while strictly inside the min/max
		// range. For example, at 12.0 zoom-in animates to 13.0, while at the minimum zoom-out
		// leaves the level unchanged.
		zoomLevel = mBaiduMap.getMapStatus().zoom;
		Mlog.d("zoom:" + zoomLevel);
		if (zoomIn) {
			if (zoomLevel < mBaiduMap.getMaxZoomLevel()) {
				zoomLevel += 1f;
			}
		} else {
			if (zoomLevel > mBaiduMap.getMinZoomLevel()) {
				zoomLevel -= 1f;
			}
		}
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(u);
	}
	
	/**
	 * One photo on the map: a position plus the URL that is opened when it is tapped.
	 */
	public class MyItem implements ClusterItem{

		private final LatLng mPosition;
		private final String picUrl;

		public MyItem(LatLng latLng, String picUrl) {
			mPosition = latLng;
			this.picUrl = picUrl;	
		}

		@Override
		public LatLng getPosition() {
			return mPosition;
		}
		
		@Override
		public BitmapDescriptor getBitmapDescriptor() {
			// Every item gets the same icon, a fresh inflation of map_cluster_marker whose
			// ImageView is rendered to a bitmap, whatever its picUrl.
			View view = LayoutInflater.from(MapZJActivity.this).inflate(R.layout.map_cluster_marker, null);
			ImageView iv_marker = (ImageView) view.findViewById(R.id.iv_marker);
			return BitmapDescriptorFactory.fromView(iv_marker);
		}
		
		@Override
		public String getPicUrl() {
			return picUrl;
		}

	}
	
	/**
	 * Adds one cluster item for each comma-separated image of each footprint, all placed at that
	 * footprint's coordinates with FILE_HOST() prefixed to the name. For example, images
	 * "a.jpg,b.jpg" yield two items at the same point. Every point also widens the returned
	 * bounds.
	 */
	public  LatLngBounds.Builder addMarkersZuji(List<ZuJiDataBean> zuJiDataBeanList) {
		List<MyItem> items = new ArrayList<MyItem>();
		
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		
		for (ZuJiDataBean zuJiDataBean : zuJiDataBeanList) {
			String[] images = zuJiDataBean.getImages().split(",");
			for (String image : images) {
				LatLng latLng = new LatLng(zuJiDataBean.getLatitude(), zuJiDataBean.getLongitude());
				String picPath = Values.FILE_HOST() + image;
				
				Mlog.d("picPath = " + picPath);

				items.add(new MyItem(latLng, picPath));
				
				builder.include(latLng);
			}
		}
		
		mClusterManager.addItems(items);
		
		return builder;
	}
	
	/**
	 * Adds one item per album bean, using its thumb URL as is; each point widens the returned
	 * bounds.
	 */
	public  LatLngBounds.Builder addMarkersXiangCe(List<XiangCeBean> xiangCeBeanList) {
		List<MyItem> items = new ArrayList<MyItem>();
		
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		
		Mlog.d("相册 size = " + xiangCeBeanList.size());
		
		for (XiangCeBean xiangCeBean : xiangCeBeanList) {
			LatLng latLng = new LatLng(xiangCeBean.getLatitude(), xiangCeBean.getLongitude());
			String picPath = xiangCeBean.getThumb_url();
			
			items.add(new MyItem(latLng, picPath));
			
			builder.include(latLng);
		}
		
		mClusterManager.addItems(items);
		
		return builder;
	}

}
