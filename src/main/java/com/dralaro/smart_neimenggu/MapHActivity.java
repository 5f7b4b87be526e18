/*
 * Shows a Baidu map with one marker for each unit whose id arrives in the "ids" intent extra,
 * loading each unit's details through UnitDetailAPI. A Handler counts the replies, and once it has
 * one per id it fills the gallery adapter and calls putOverlay to place and frame the markers.
 * Tapping a marker opens the bottom detail panel and scrolls the gallery to that unit. Gallery
 * selection then calls redioB, which swaps marker icons between the normal and highlighted
 * descriptor lists by a shared "bg_index". Location broadcasts refresh the own-location dot and
 * mLatLng, and the receiver is registered in init and unregistered in onDestroy.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.dralaro.apis.UnitDetailAPI;
import com.dralaro.services.ILocationUpdate;
import com.dralaro.services.LocationUpdateReceiver;
import com.dralaro.style.StyleAnimActivity;
import com.dralaro.utils.BaiDuLatLng;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.OtherMap;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.Values;
import com.dralaro.views.MaxGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapHActivity extends StyleAnimActivity implements ILocationUpdate {
	MapView mMapView = null;
	BaiduMap mBaiduMap;
	
	private Context mContext;
	//标题
	private TextView tv_map_title;
	private ImageButton ib_map_back;

	/**
	 * These TextViews act as buttons: onClick sends fangda to ZoomChange(true), suoxiao to
	 * ZoomChange(false) and dingwei to DingWei.
	 */
	private TextView fangda,suoxiao,dingwei;
	
	
	private LocationUpdateReceiver loctionUpdateReceiver ;  //定位广播监听
	/**
	 * The user's position, set in init and again on every locationUpdate; DingWei moves the camera
	 * to it.
	 */
	private LatLng mLatLng;
	private LatLng statusLatLng;
	
	
	/**
	 * Normal marker icons, indexed by a marker's "bg_index"; bdLists_b holds the highlighted icon
	 * at the same index.
	 */
	private List<BitmapDescriptor> bdLists;
	private List<BitmapDescriptor> bdLists_b;
	
	private LinearLayout ll_bottom;
	private View mDetail;
	/**
	 * When true, the detail panel is collapsed. closeDetail collapses it and openDetail shows it.
	 */
	private boolean menuTag=true;//true收起

	/**
	 * Filled by the detail callbacks in the order they answer, so gallery positions and marker
	 * indices follow reply order, not the order of ids.
	 */
	private List<UnitDetailInfo> Infos;
	private MapAdapter mAdapter;
	private MaxGallery gy_data;

	/**
	 * One detail request is sent per entry, and the Handler waits for ids.length replies.
	 */
	private int[] ids;
	private Handler handler;
	
	/**
	 * The marker currently shown highlighted, or null when none is.
	 */
	private Marker nowMarker;
	/**
	 * Read from the tapped marker's extras; putOverlay stores 1 for every marker, so gallery
	 * selection only highlights after a marker tap has set it.
	 */
	private int type;
	
	/**
	 * Markers keyed by "1" plus their index in Infos, e.g. the third unit is "12", the same key
	 * onItemSelected builds from type and position.
	 */
	private HashMap<String, Marker> markers;
	//zoom
	private float zoomLevel;
	private RelativeLayout rl_map;
	@Override
	public int layoutResID() {
		return R.layout.activity_map_l;
	}

	@Override
	public void findView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		rl_map=(RelativeLayout) findViewById(R.id.rl_map);
		ib_map_back=(ImageButton) findViewById(R.id.ib_map_back);
		ib_map_back.setOnClickListener(this);
		tv_map_title=(TextView) findViewById(R.id.tv_map_title);
		fangda=(TextView) findViewById(R.id.fangda);
		suoxiao=(TextView) findViewById(R.id.suoxiao);
		dingwei=(TextView) findViewById(R.id.dingwei);
		fangda.setOnClickListener(this);
		suoxiao.setOnClickListener(this);
		dingwei.setOnClickListener(this);
		ll_bottom=(LinearLayout) findViewById(R.id.ll_bm);
		// The detail panel is inflated once and kept, so openDetail can reattach the same view and
		// its gallery.
		mDetail = inflater.inflate(R.layout.layout_main_detail, null);
		gy_data = (MaxGallery) mDetail.findViewById(R.id.gy_main_detail);
		ll_bottom.addView(mDetail);
	}
	/**
	 * List order defines bg_index: entries 0 to 5 are the per-type icons putOverlay picks from.
	 */
	private void setBD_a(){
		bdLists = new ArrayList<BitmapDescriptor>();
		bdLists.add(BitmapDescriptorFactory
				.fromResource(R.mipmap.biao_aa_01));
		bdLists.add(BitmapDescriptorFactory
				.fromResource(R.mipmap.biao_aa_02));
		bdLists.add(BitmapDescriptorFactory
				.fromResource(R.mipmap.biao_aa_03));
		bdLists.add(BitmapDescriptorFactory
				.fromResource(R.mipmap.biao_aa_04));
		bdLists.add(BitmapDescriptorFactory
				.fromResource(R.mipmap.biao_aa_05));
		bdLists.add(BitmapDescriptorFactory
				.fromResource(R.mipmap.biao_aa_06));
		bdLists.add(BitmapDescriptorFactory
				.fromResource(R.mipmap.icon_mark_pt));
	}
	/**
	 * Must stay the same length and order as bdLists, because redioB indexes both lists with the
	 * same bg_index.
	 */
	private void setBD_b(){
		//高亮显示
				bdLists_b = new ArrayList<BitmapDescriptor>();

				bdLists_b.add(BitmapDescriptorFactory
						.fromResource(R.mipmap.biao_b_01));
				bdLists_b.add(BitmapDescriptorFactory
						.fromResource(R.mipmap.biao_b_02));
				bdLists_b.add(BitmapDescriptorFactory
						.fromResource(R.mipmap.biao_b_03));
				bdLists_b.add(BitmapDescriptorFactory
						.fromResource(R.mipmap.biao_b_04));
				bdLists_b.add(BitmapDescriptorFactory
						.fromResource(R.mipmap.biao_b_05));
				bdLists_b.add(BitmapDescriptorFactory
						.fromResource(R.mipmap.biao_b_06));
				bdLists_b.add(BitmapDescriptorFactory
						.fromResource(R.mipmap.sendtocar_balloon));
	}
	@Override
	public void init() {
		mContext=this;
		ids=getIntent().getIntArrayExtra("ids");
		tv_map_title.setText("地图");
		register(); //位置改变广播
		setBD_a();
		setBD_b();
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();	
		// With a stored latitude the map opens on that point at zoom 16; with 0 the SDK's default
		// view stays.
		if(Values.DS_LAT != 0){
			
			statusLatLng = new LatLng(Values.DS_LAT, Values.DS_LNG);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
					new LatLng(Values.DS_LAT, Values.DS_LNG), 16);
			mBaiduMap.setMapStatus(u);
		}
		
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, false, BitmapDescriptorFactory
						.fromResource(R.mipmap.me01_map)));
		// The dot uses a fixed heading of 100 and the LocationInfo position at the moment the
		// screen opens; later fixes arrive through locationUpdate.
		MyLocationData locData = new MyLocationData.Builder().direction(100)
		.latitude( LocationInfo.getInstance().getLat()).longitude(LocationInfo.getInstance().getLng())
		.build();
		mBaiduMap.setMyLocationData(locData);	
		mLatLng = new LatLng(locData.latitude, locData.longitude);
		
		//初始化数据
		Infos = new ArrayList<UnitDetailInfo>();
		// The adapter shares the Infos list, but the gallery only receives it in onMarker.
		mAdapter = new MapAdapter(mContext, Infos);
		//Gallery切换载入数据
		gy_data.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Example: type 1 and position 3 give "13", the key putOverlay stored for the
				// fourth unit; redioB restores nowMarker's normal icon and highlights this one.
				String key=""+type+arg2;
				if(type==1){
					redioB(markers.get(key),nowMarker);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker arg0) {
				Mlog.d("该点以显示");

				onMarker(arg0);
				// Returning true consumes the tap so the SDK does nothing further with it.
				return true;
			}
		});
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			
			@Override
			public void onMapClick(LatLng arg0) {
				// A tap on empty map while the panel is open closes it and drops the highlight.
				if(!menuTag){
					closeDetail();
					redioB(null, nowMarker);
				}
			}
		});
		// num counts every reply, failed or not, so markers appear only after all ids.length
		// requests have answered. Example: three ids with two failures give a third message with
		// one unit in Infos, and putOverlay centres on it.
		handler=new Handler(){
			private int num;
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				num++;
				if(num==ids.length){
					mAdapter.setInfo(Infos);
					mAdapter.notifyDataSetChanged();
					putOverlay();
				}
			}
		};
		for(int id:ids){
			new UnitDetailAPI(id, ConfigFiles.getConfigFiles().getDS(), new UnitDetailAPI.UnitDetailCallback() {
				@Override
				public void onUnitDetail(boolean isOk, UnitDetailInfo unitDetailInfo) {
					if(isOk&&unitDetailInfo!=null){
						Infos.add(unitDetailInfo);
					}
					// Sent even when the request failed, so the count can still reach ids.length.
					handler.sendEmptyMessage(1);
				}
			}).request();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.ib_map_back:
			finish();
			// Plays the reverse slide animation for leaving this screen.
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
		}
		
	}

	/**
	 * Removing the panel and setting menuTag keep the two in step; onMarker and the map click
	 * check menuTag to decide what to do.
	 */
	private void closeDetail(){
		ll_bottom.removeAllViews();
		menuTag = true;
	}
	private void openDetail(){
		ll_bottom.removeAllViews();
		ll_bottom.addView(mDetail);
		menuTag = false;
	}

	private void register(){
		loctionUpdateReceiver = new LocationUpdateReceiver(MapHActivity.this);
		// Only broadcasts whose action ends with this app key reach the receiver.
		IntentFilter locUpdateFilter = new IntentFilter("com.hollysmary.locupdate.map." + ConfigFiles.getConfigFiles().getAPPKEY());
		registerReceiver(loctionUpdateReceiver, locUpdateFilter);
	}
	private void unRegister(){
		// Guards against a receiver that was never created.
		if(loctionUpdateReceiver!= null){
			unregisterReceiver(loctionUpdateReceiver);
		}
	}
	@Override
	public void locationUpdate() {
		MyLocationData locData = new MyLocationData.Builder().direction(100)
		.latitude( LocationInfo.getInstance().getLat()).longitude(LocationInfo.getInstance().getLng())
		.build();
		mBaiduMap.setMyLocationData(locData);	
		mLatLng = new LatLng(locData.latitude, locData.longitude);
	}
	@Override
	public void onResume() {
		
		// MapView must get the lifecycle calls of its activity.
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
		// Unregisters the receiver registered in init.
		unRegister();
	}
	
	
	/**
	 * Supplies one gallery row per unit in mInfos; getItem and getItemId return fixed values, so
	 * rows are only addressed by position.
	 */
	public class MapAdapter extends BaseAdapter{
		
		private List<UnitDetailInfo> mInfos;
		private LayoutInflater inflater;
		private OtherMap otherMap;
		
		public MapAdapter(Context context,List<UnitDetailInfo> mInfos){
			inflater=LayoutInflater.from(context);
			this.mInfos=mInfos;
			otherMap=new OtherMap(context);
		}
		
		/**
		 * Only swaps the list reference; the caller must call notifyDataSetChanged afterwards.
		 */
		public void setInfo(List<UnitDetailInfo> mInfos){
			this.mInfos=mInfos;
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
			// A new row is inflated on every call; convertView is overwritten.
			convertView=inflater.inflate(R.layout.item_map, null);
			TextView tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_dianzan=(TextView) convertView.findViewById(R.id.tv_dianzan);
			LinearLayout ll_detail=(LinearLayout) convertView.findViewById(R.id.ll_detail);
			LinearLayout ll_daohang=(LinearLayout) convertView.findViewById(R.id.ll_daohang);
			
			tv_name.setText(mInfos.get(position).getUnit_name());
			
			tv_dianzan.setText(mInfos.get(position).getSaygood()+"");
			
			ll_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Units of type 1 open UnitJqActivity, all others UnitDetailActivity, each
					// with the unit id as "unitId"; tapping the name does the same.
					if(mInfos.get(position).getUnit_type()==1){
						Intent intent=new Intent();
						intent.setClass(mContext, UnitJqActivity.class);
						intent.putExtra("unitId", mInfos.get(position).getUnit_id());
						startActivity(intent);
					}else{
						Intent intent=new Intent();
						intent.setClass(mContext, UnitDetailActivity.class);
						intent.putExtra("unitId", mInfos.get(position).getUnit_id());
						startActivity(intent);
					}
				}
			});
			tv_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(mInfos.get(position).getUnit_type()==1){
						Intent intent=new Intent();
						intent.setClass(mContext, UnitJqActivity.class);
						intent.putExtra("unitId", mInfos.get(position).getUnit_id());
						startActivity(intent);
					}else{
						Intent intent=new Intent();
						intent.setClass(mContext, UnitDetailActivity.class);
						intent.putExtra("unitId", mInfos.get(position).getUnit_id());
						startActivity(intent);
					}
				}
			});
			ll_daohang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The dialog lets the user pick a map app and reports the choice as a tag.
					otherMap.selectDialog(new OtherMap.MapIf() {
						@Override
						public void selectMap(int tag) {
							final String unitName=mInfos.get(position).getUnit_name();
							double mlat = 0.0;
							double mlng = 0.0;
							// 2: Baidu map
							if(tag==OtherMap.TAG_B){
								mlat=mInfos.get(position).getLatitude();
								mlng=mInfos.get(position).getLongitude();
								otherMap.startBaiduMap(mlat, mlng, unitName);
							}
							// 1: Gaode map, needs converted coordinates
							if(tag==OtherMap.TAG_G){
								// bToG returns latitude and longitude as strings, which are parsed
								// back to doubles before launching.
								String []latlans=new BaiDuLatLng().bToG(mInfos.get(position).getLatitude(),
										mInfos.get(position).getLongitude());
								mlat=Double.parseDouble(latlans[0]);
								mlng=Double.parseDouble(latlans[1]);
								
								otherMap.startGaoDeMap(mlat, mlng, unitName);
							}
						}
					});
				}
			});
			return convertView;
		}
		
	}

	//全都放入图层
	private LatLngBounds.Builder builder;

	/**
	 * The "id" extra is the unit's index in Infos. setSelection then fires onItemSelected, which
	 * highlights the marker; e.g. tapping the marker with id 2 selects row 2 and key "12".
	 */
	private void onMarker(Marker marker) {
		type=marker.getExtraInfo().getInt("type");
		int id=marker.getExtraInfo().getInt("id");
		if(menuTag){
			openDetail();
		}
		if(type==1){
			// The adapter is set again on each tap, so the gallery reflects the latest Infos.
			gy_data.setAdapter(mAdapter);
			gy_data.setSelection(id);
		}
	}
	//高亮显示
	private void redioB(Marker newMarker,Marker oldMarker){
		if(oldMarker!=null){
			Bundle oldBundle=oldMarker.getExtraInfo();
			// Restores the previous marker's normal icon using its stored bg_index.
			oldMarker.setIcon(bdLists.get(oldBundle.getInt("bg_index")));
		}
		if(newMarker!=null){
			Bundle newBundle=newMarker.getExtraInfo();
			newMarker.setIcon(bdLists_b.get(newBundle.getInt("bg_index")));
			nowMarker=newMarker;
			//zoom地图
			zoomLevel=mBaiduMap.getMapStatus().zoom;
			if(zoomLevel<16){
				zoomLevel=16;
			}
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
					newMarker.getPosition(), zoomLevel);
			mBaiduMap.animateMapStatus(u);
		}else{
			// Passing null only clears the highlight without moving the camera.
			nowMarker=null;
		}

		
	}
	private void putOverlay(){
		// Both the marker map and the bounds builder are recreated on each call.
		markers=new HashMap<String, Marker>();
		builder = new LatLngBounds.Builder();
		for (int i = 0; i < Infos.size(); i++) {
			UnitDetailInfo unitInfo=Infos.get(i);
			try {
				double mlat = 0;
				double mlng = 0;
				mlat = unitInfo.getLatitude();
				mlng = unitInfo.getLongitude();
				LatLng llA = new LatLng(mlat, mlng);
				builder.include(llA);
				// Types 1 to 6 use icon index type minus 1, and any other type falls back to index
				// 5; e.g. type 4 gives bg_index 3.
				String type= unitInfo.getUnit_type()+"";
				BitmapDescriptor bitmapDescriptor;
				Bundle bundle = new Bundle();
				bundle.putInt("id", i);
				// "id" is the list index used for gallery selection, and "type" is always 1.
				bundle.putInt("type", 1);
				if (type.equals("1")) {
					bitmapDescriptor = bdLists.get(0);
					bundle.putInt("bg_index", 0);
					
				} else if (type.equals("2")) {
					bitmapDescriptor = bdLists.get(1);
					bundle.putInt("bg_index", 1);
				} else if (type.equals("3")) {
					bitmapDescriptor = bdLists.get(2);
					bundle.putInt("bg_index", 2);
				} else if (type.equals("4")) {
					bitmapDescriptor = bdLists.get(3);
					bundle.putInt("bg_index", 3);
				} else if (type.equals("5")) {
					bitmapDescriptor = bdLists.get(4);
					bundle.putInt("bg_index", 4);
				} else if (type.equals("6")) {
					bitmapDescriptor = bdLists.get(5);
					bundle.putInt("bg_index", 5);
				} else {
					bitmapDescriptor = bdLists.get(5);
					bundle.putInt("bg_index", 5);
				}
				OverlayOptions ooA = new MarkerOptions().position(llA)
						.icon(bitmapDescriptor).draggable(true).extraInfo(bundle);
				// addOverlay returns an Overlay, which is a Marker here because MarkerOptions were
				// passed.
				Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
				String key="1"+i;
				markers.put(key, marker);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With more than one unit the view is fitted to all of them. A single unit is centred at
		// zoom 16 instead, because its bounds would have no extent. With none the view stays.
		if(Infos.size()>1){
			//显示新的中心点
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLngBounds(builder.build());
			mBaiduMap.animateMapStatus(u);
		}else if(Infos.size()==1){
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(builder.build().getCenter(), 16);
			mBaiduMap.setMapStatus(u);
		}
		
	}
	
	
	private void ZoomChange(boolean zoomIn){
		// The zoom steps by one level only while the current level is inside the map's minimum and
		// maximum.
		zoomLevel=mBaiduMap.getMapStatus().zoom;
		Mlog.d("zoom:"+zoomLevel);
		if(zoomIn){
			if(zoomLevel<mBaiduMap.getMaxZoomLevel())
			zoomLevel++;
		}else{
			if(zoomLevel>mBaiduMap.getMinZoomLevel())
			zoomLevel--;
		}
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(u);
	}
	
	private void DingWei(){
		// With no highlighted marker the camera centres on the user at zoom 16 or more; otherwise
		// it fits a box holding both the highlighted unit and the user.
		if(nowMarker==null){
			zoomLevel=mBaiduMap.getMapStatus().zoom;
			if(zoomLevel<16){
				zoomLevel=16;
			}
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
					mLatLng, zoomLevel);
			mBaiduMap.animateMapStatus(u);
		}else{	
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(nowMarker.getPosition());
			builder.include(mLatLng);
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLngBounds(builder.build());
			mBaiduMap.animateMapStatus(u);
		}
	}
	
}
