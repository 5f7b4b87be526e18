/*
 * Shows the units passed in the Intent as markers on a Baidu map, together with the user's
 * position, which is read from LocationInfo and refreshed whenever the registered broadcast
 * receiver calls locationUpdate. init builds the two icon lists, places one marker per unit and
 * wires the listeners. Tapping a marker opens the bottom gallery panel and selects the matching
 * item, and the gallery's selection listener then swaps marker icons and centres the map through
 * redioB. Tapping empty map closes the panel and clears the selection. The handlers share
 * nowMarker, menuTag, zoomLevel and mLatLng, and the icon lists must be filled before putOverlay
 * runs, because markers index into them.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.model.LatLngBounds.Builder;
import com.dralaro.services.ILocationUpdate;
import com.dralaro.services.LocationUpdateReceiver;
import com.dralaro.style.StyleAnimActivity;
import com.dralaro.utils.BaiDuLatLng;
import com.dralaro.utils.CCM_Delay;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.OtherMap;
import com.dralaro.utils.Utils;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.Values;
import com.dralaro.views.MaxGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 此界面有类型为一的对象（即单位或景区）
 * 
 *
 */
public class MapLActivity extends StyleAnimActivity implements ILocationUpdate {

	MapView mMapView = null;
	BaiduMap mBaiduMap;
	
	// gy
	private TextView tv_map_title;
	private LinearLayout ll_bottom;
	private MaxGallery gy_data;
	private MapAdapter mAdapter;
	private View mDetail;
	
	/**
	 * Scratch value, not a saved setting: redioB, ZoomChange and DingWei each reload it from the
	 * current map status before using it.
	 */
	private float zoomLevel;
	/**
	 * True means the panel counts as closed. It starts true even though findView has already added
	 * mDetail, so the first marker tap calls openDetail, which re-adds the same view after
	 * clearing the container.
	 */
	private boolean menuTag = true;
	private Marker nowMarker;	//选中的覆盖物
	
	private List<UnitDetailInfo> Infos;		//数据列表
	/**
	 * Keys are "1" followed by the list index, e.g. index 12 gives "112", the same form the
	 * gallery listener rebuilds from its position.
	 */
	private HashMap<String,Marker> markers;	//覆盖物列表
	private LatLng mLatLng;				//我的位置
	private int type;				//选则的数据类型
	/**
	 * Normal icons; bdLists_b holds the highlighted icon for the same index, so a marker's stored
	 * bg_index picks either one.
	 */
	private List<BitmapDescriptor> bdLists ;
	private List<BitmapDescriptor> bdLists_b ;
	
	/**
	 * Seven entries; putOverlay only uses indices 0 to 5.
	 */
	private void setBD_a(){
		bdLists = new ArrayList<BitmapDescriptor>();
		bdLists.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_aa_01));
		bdLists.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_aa_02));
		bdLists.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_aa_03));
		bdLists.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_aa_04));
		bdLists.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_aa_05));
		bdLists.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_aa_06));
		bdLists.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark_pt));
	}
	private void setBD_b(){
		bdLists_b = new ArrayList<BitmapDescriptor>();
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_b_01));
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_b_02));
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_b_03));
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_b_04));
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_b_05));
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_b_06));
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.mipmap.sendtocar_balloon));
	}
	@Override
	public int layoutResID() {
		return R.layout.activity_map_l;
	}

	@Override
	public void findView() {
		tv_map_title = (TextView) findViewById(R.id.tv_map_title);
		findViewById(R.id.ib_map_back).setOnClickListener(this);
		findViewById(R.id.fangda).setOnClickListener(this);
		findViewById(R.id.suoxiao).setOnClickListener(this);
		findViewById(R.id.dingwei).setOnClickListener(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bm);
		// Inflated once with no parent and kept, so openDetail and closeDetail move this one view
		// in and out of ll_bottom instead of inflating it again.
		mDetail = inflater.inflate(R.layout.layout_main_detail, null);
		gy_data = (MaxGallery) mDetail.findViewById(R.id.gy_main_detail);
		ll_bottom.addView(mDetail);
	}

	@Override
	public void init() {
		tv_map_title.setText(getIntent().getStringExtra("title"));
		
		// Broadcasts for a receiver registered this way arrive on the main thread, so
		// locationUpdate cannot run until init has finished setting up mBaiduMap.
		register(this);
		// Must run before putOverlay, which reads bdLists while building markers.
		setBD_a();
		setBD_b();
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		
		// Recentres at zoom 10 only when Values.DS_LAT is nonzero; otherwise the map keeps its own
		// starting view until putOverlay fits the markers.
		if (Values.DS_LAT != 0) {
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Values.DS_LAT, Values.DS_LNG), 10);
			mBaiduMap.setMapStatus(u);
		}
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(LocationMode.NORMAL, false, BitmapDescriptorFactory
				.fromResource(R.mipmap.me01_map)));
		MyLocationData locData = new MyLocationData.Builder()
				.direction(100).latitude(LocationInfo.getInstance().getLat())
				.longitude(LocationInfo.getInstance().getLng()).build();
		mBaiduMap.setMyLocationData(locData);
		// Cached for DingWei, which centres on this point or fits it together with the selected
		// marker.
		mLatLng = new LatLng(locData.latitude, locData.longitude);
		
		// The extra must be present: putOverlay and MapAdapter.getCount both call size() on this
		// list.
		Infos = (List<UnitDetailInfo>) getIntent().getSerializableExtra("info");
		mAdapter = new MapAdapter(mContext,Infos);
		putOverlay();
		gy_data.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The gallery position equals the marker's "id", so type 1 and position 3 give key
				// "13", the key putOverlay stored. Before any marker tap, type is still 0 and
				// selection changes are ignored.
				String key = type+""+arg2;
				if(type == 1){
					redioB(markers.get(key),nowMarker);
				}
				return;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				return;
			}
		});
		
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker arg0) {
				Mlog.d("该点以显示");
				onMarker(arg0);
				// Returning true marks the tap as handled by this listener.
				return true;
			}
		});
		
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			@Override
			public void onMapClick(LatLng arg0) {
				// Acts only while the panel is open: it hides the panel and puts the selected
				// marker back to its normal icon.
				if(!menuTag){
					closeDetail();
					redioB(null,nowMarker);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_map_back:
			finish();
			overridePendingTransition(R.anim.activity_enter_left, R.anim.activity_exit_right);
			break;
		case R.id.fangda:
			ZoomChange(true);
			break;
		case R.id.suoxiao:
			ZoomChange(false);
			break;
		case R.id.dingwei:
			DingWei();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Empties the bottom panel and marks it hidden; openDetail is the reverse.
	 */
	private void closeDetail(){
		ll_bottom.removeAllViews();
		menuTag = true;
	}

	/**
	 * removeAllViews first detaches mDetail, because Android throws if a view that already has a
	 * parent is added again.
	 */
	private void openDetail(){
		ll_bottom.removeAllViews();
		ll_bottom.addView(mDetail);
		menuTag = false;
	}
	/**
	 * 注册定位更新广播接收者
	 * @param locationUpdate
	 */
	private LocationUpdateReceiver locationUpdateReceiver;
	private void register(ILocationUpdate locationUpdate){
		locationUpdateReceiver = new LocationUpdateReceiver(locationUpdate);
		// The action includes the configured app key, so only broadcasts sent with that same
		// suffix reach this receiver.
		IntentFilter locUpdateFilter = new IntentFilter("com.hollysmary.locupdate.map." + ConfigFiles.getConfigFiles().getAPPKEY());
		registerReceiver(locationUpdateReceiver, locUpdateFilter);
	}
	private void unRegister(){
		// Skips unregistering when register never ran, which would otherwise throw.
		if(locationUpdateReceiver != null){
			unregisterReceiver(locationUpdateReceiver);
		}
	}
	/**
	 * Repeats the location setup from init so the blue dot and mLatLng follow each broadcast; the
	 * direction is fixed at 100 in both places.
	 */
	@Override
	public void locationUpdate() {
		MyLocationData locData = new MyLocationData.Builder()
		.direction(100).latitude(LocationInfo.getInstance().getLat())
		.longitude(LocationInfo.getInstance().getLng()).build();
		mBaiduMap.setMyLocationData(locData);
		mLatLng = new LatLng(locData.latitude, locData.longitude);
	}
	
	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
		unRegister();
	}

	/**
	 * Reads the "type" and "id" extras that putOverlay stored. The icon swap and recentring happen
	 * later, in the gallery's onItemSelected, not here.
	 */
	private void onMarker(Marker marker){
		this.type = marker.getExtraInfo().getInt("type");
		int id = marker.getExtraInfo().getInt("id");
		if(menuTag){
			openDetail();
		}
		if(type == 1){
			// The adapter is set again on every tap before the item is selected by id.
			gy_data.setAdapter(mAdapter);
			gy_data.setSelection(id);
		}
	}
	/**
	 * Restores the previous marker to its normal icon, then highlights newMarker and centres on it.
	 * Passing null for newMarker only clears the selection.
	 */
	private void redioB(Marker newMarker,Marker oldMarker){
		if(oldMarker!=null){
			Bundle extraInfo = oldMarker.getExtraInfo();
			// Reverts to the normal icon in bdLists at the same bg_index that chose the highlight.
			oldMarker.setIcon(bdLists.get(extraInfo.getInt("bg_index")));
		}
		if(newMarker!=null){
			Bundle extraInfo = newMarker.getExtraInfo();
			newMarker.setIcon(bdLists_b.get(extraInfo.getInt("bg_index")));
			nowMarker =newMarker;
			// Keeps the current zoom but raises it to at least 16, e.g. 12.4 becomes 16 while 17
			// stays 17.
			zoomLevel = mBaiduMap.getMapStatus().zoom;
			if(zoomLevel<16){
				zoomLevel=16;
			}
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(newMarker.getPosition(),zoomLevel);
			mBaiduMap.animateMapStatus(u);
		}else{
			nowMarker = null;
		}
	}
	private void putOverlay(){
		// Starts a fresh key map, and the bounds builder collects every marker position so the
		// view can later be fitted around them all.
		markers = new HashMap<String, Marker>();
		final Builder builder = new LatLngBounds.Builder();
		for(int i = 0 ; i< Infos.size() ; i++){
			UnitDetailInfo info = Infos.get(i);
			// Each unit is wrapped on its own, so an exception only skips that marker. If it is
			// thrown after include, the point still counts toward the bounds.
			try{
				LatLng latLng = new LatLng(info.getLatitude(),info.getLongitude());
				builder.include(latLng);
				//覆盖物
				int type = info.getUnit_type();
				BitmapDescriptor bdA = null;
				Bundle extraInfo = new Bundle();
				// The index i becomes the marker "id", which onMarker passes to the gallery as the
				// item position.
				extraInfo.putInt("id", i);
				extraInfo.putInt("type", 1);
				if(type == 1){
					bdA = bdLists.get(0);
					extraInfo.putInt("bg_index", 0);
				}else if(type == 2){
					bdA = bdLists.get(1);
					extraInfo.putInt("bg_index", 1);
				}else if(type == 3){
					bdA = bdLists.get(2);
					extraInfo.putInt("bg_index", 2);
				}else if(type == 4){
					bdA = bdLists.get(3);
					extraInfo.putInt("bg_index", 3);
				}else if(type == 5){
					bdA = bdLists.get(4);
					extraInfo.putInt("bg_index", 4);
				}else if(type == 6){
					bdA = bdLists.get(5);
					extraInfo.putInt("bg_index", 5);
				}else{
					bdA = bdLists.get(5);
					extraInfo.putInt("bg_index", 5);
				}
				OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bdA).draggable(true).extraInfo(extraInfo);
				Marker overlay = (Marker)mBaiduMap.addOverlay(ooA);
				String key = "1"+i;
				markers.put(key, overlay);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The bounds are fitted from a CCM_Delay callback instead of straight away, and the
		// builder is final so the callback can capture it.
		new CCM_Delay(300, new CCM_Delay.DelayIF() {
			@Override
			public void operate() {
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());
				mBaiduMap.animateMapStatus(u);
			}
		});
	}
	/**
	 * 地图放大缩小
	 * @param isDa 放大或缩小
	 */
	private void ZoomChange(boolean isDa){
		// Starts from the live zoom, so gestures are respected: 12.5 becomes 13.5 when zooming in,
		// and it changes only while below the maximum or above the minimum.
		zoomLevel = mBaiduMap.getMapStatus().zoom;
		Mlog.d("zoom:"+zoomLevel);
		if(isDa){
			if(zoomLevel<mBaiduMap.getMaxZoomLevel()){
				zoomLevel++;
			}
		}else{
			if (zoomLevel>mBaiduMap.getMinZoomLevel()) {
				zoomLevel--;
			}
		}
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(u);
		
	}
	/**
	 * 定位
	 */
	private void DingWei(){
		// With no selected marker, centres on the user at zoom 16 or more; otherwise it fits the
		// view around both the marker and the user.
		if(nowMarker ==null){
			zoomLevel = mBaiduMap.getMapStatus().zoom;
			if(zoomLevel<16){
				zoomLevel=16;
			}
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mLatLng, zoomLevel);
			mBaiduMap.animateMapStatus(u);
		}else{
			Builder builder = new LatLngBounds.Builder();
			builder.include(nowMarker.getPosition());
			builder.include(mLatLng);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());
			mBaiduMap.animateMapStatus(u);
		}
		
	}

	/**
	 * Supplies the bottom gallery. Item positions match marker ids because both come from the same
	 * Infos list order.
	 */
	private class MapAdapter extends BaseAdapter{
		private List<UnitDetailInfo> mInfos;
		private LayoutInflater inflater;
		private OtherMap otherMap;

		public MapAdapter(Context mContext,List<UnitDetailInfo> mInfos) {
			inflater = LayoutInflater.from(mContext);
			this.mInfos = mInfos;
			otherMap = new OtherMap(mContext);
		}
		public void setInfo(List<UnitDetailInfo> mInfos){
			this.mInfos = mInfos;
		}
		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view =inflater.inflate(R.layout.item_map, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_dianzan = (TextView) view.findViewById(R.id.tv_dianzan);
			LinearLayout ll_detail = (LinearLayout) view.findViewById(R.id.ll_detail);
			LinearLayout ll_daohang = (LinearLayout) view.findViewById(R.id.ll_daohang);
			
			tv_name.setText(mInfos.get(position).getUnit_name());
			tv_dianzan.setText(Utils.dianZan(mInfos.get(position).getSaygood()));
			
			// The detail area and the name both open UnitJqActivity for unit type 1 and
			// UnitDetailActivity for any other type, passing the unit id as "unitId".
			ll_detail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mInfos.get(position).getUnit_type()==1){
						Intent intent = new Intent();
						intent.setClass(mContext, UnitJqActivity.class);
						intent.putExtra("unitId", mInfos.get(position).getUnit_id());
						startActivity(intent);
					}else{
						Intent intent =new Intent();
						intent.setClass(mContext, UnitDetailActivity.class);
						intent.putExtra("unitId", mInfos.get(position).getUnit_id());
						startActivity(intent);
					}
				}
			});
			
			tv_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mInfos.get(position).getUnit_type()==1){
						Intent intent = new Intent();
						intent.setClass(mContext, UnitJqActivity.class);
						intent.putExtra("unitId", mInfos.get(position).getUnit_id());
						startActivity(intent);
					}else{
						Intent intent =new Intent();
						intent.setClass(mContext, UnitDetailActivity.class);
						intent.putExtra("unitId", mInfos.get(position).getUnit_id());
						startActivity(intent);
					}
				}
			});
			
			ll_daohang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag returned by the chooser dialog picks the app. Baidu gets the stored
					// coordinates directly, while Gaode gets the pair returned by bToG, parsed as
					// latitude then longitude.
					otherMap.selectDialog(new OtherMap.MapIf() {
						@Override
						public void selectMap(int tag) {
							String unitName = mInfos.get(position).getUnit_name();
							
						// 2: 百度地图
						if(tag == OtherMap.TAG_B){
							otherMap.startBaiduMap(mInfos.get(position).getLatitude(), mInfos.get(position).getLongitude(), unitName);
						}
						// 1: 高德地图，需先转换坐标
						if(tag == OtherMap.TAG_G){
							BaiDuLatLng baiduM = new BaiDuLatLng();
							String[] latlans = baiduM.bToG(mInfos.get(position).getLatitude(), mInfos.get(position).getLongitude());
							
							double mlat = Double.parseDouble(latlans[0]);
							double mlng = Double.parseDouble(latlans[1]);
							otherMap.startGaoDeMap(mlat, mlng, unitName);
						}
						}
					});
				}
			});
			return view;
		}
	}
}
