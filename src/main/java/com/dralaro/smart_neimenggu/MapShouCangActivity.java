/*
 * Places each record from the "info" intent extra as a marker on a Baidu map and shows a swipeable
 * gallery of cards for those records in a bottom panel. init draws the markers through putOverlay
 * and files them in markers under the key "1" plus the list index. Tapping a marker opens the
 * panel and selects that record's card, and the gallery's selection listener then rebuilds the
 * same key to highlight and center that marker through redioB. Tapping empty map closes the panel
 * and clears the highlight. A broadcast receiver registered in init calls locationUpdate, which
 * keeps mLatLng current for DingWei; init relies on the views found in findView.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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
import com.dralaro.values.ShouCangBean;
import com.dralaro.values.Values;
import com.dralaro.views.MaxGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapShouCangActivity extends StyleAnimActivity implements ILocationUpdate
{
	/**
	 * The map's onResume, onPause and onDestroy are forwarded from this activity's matching
	 * lifecycle methods.
	 */
	MapView mMapView = null;
	BaiduMap mBaiduMap;
	private LatLng mLatLng;

	private LinearLayout ll_bottom;
	private MaxGallery gy_data;

	private Marker nowMarker;
	/**
	 * Only type 1 markers are stored, so each key is "1" followed by the list index; for example,
	 * index 12 gives "112". A bean that failed in putOverlay has no entry.
	 */
	private HashMap<String, Marker> markers;


	private List<ShouCangBean> Infos;
	/**
	 * bdLists holds the normal marker icon and bdLists_b the highlighted one, both looked up by
	 * the marker's "bg_index" extra, which putOverlay always sets to 0.
	 */
	private List<BitmapDescriptor> bdLists, bdLists_b;
	private LocationUpdateReceiver locationUpdateReceiver;

	private View mDetail;
	private MapAdapter mAdapter;
	private TextView tv_map_title;
	/**
	 * Type of the last tapped marker; the gallery listener uses it to rebuild a markers key.
	 */
	private int type;
	/**
	 * Shared scratch value for redioB, ZoomChange and DingWei, each of which rereads the current
	 * zoom before using it.
	 */
	private float zoomLevel;
	/**
	 * True while the detail panel is not shown. openDetail() shows the panel and clears it;
	 * closeDetail() empties ll_bottom and sets it.
	 */
	private boolean menuTag = true;

	@Override
	public int layoutResID()
	{
		return R.layout.activity_map_l;
	}

	private void setBD_a()
	{
		bdLists = new ArrayList<BitmapDescriptor>();
		bdLists.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_aa_07));
	}

	private void setBD_b()
	{
		bdLists_b = new ArrayList<BitmapDescriptor>();
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_b_07));

	}

	@Override
	public void findView()
	{
		tv_map_title = (TextView) findViewById(R.id.tv_map_title);
		findViewById(R.id.ib_map_back).setOnClickListener(this);

		findViewById(R.id.fangda).setOnClickListener(this);
		findViewById(R.id.suoxiao).setOnClickListener(this);
		findViewById(R.id.dingwei).setOnClickListener(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bm);
		// The card panel is inflated once and kept, so openDetail can add this same view back
		// after closeDetail has removed it.
		mDetail = inflater.inflate(R.layout.layout_main_detail, null);
		gy_data = (MaxGallery) mDetail.findViewById(R.id.gy_main_detail);
		ll_bottom.addView(mDetail);
	}

	@Override
	public void init()
	{
		tv_map_title.setText(getIntent().getStringExtra("title"));
		register(this);
		setBD_a();
		setBD_b();
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// A latitude of exactly 0.0 is treated as unset, and the map then keeps its default
		// center.
		if (Values.DS_LAT != 0.0)
		{
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Values.DS_LAT, Values.DS_LNG), 10);
			mBaiduMap.setMapStatus(u);
		}

		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, false, BitmapDescriptorFactory
				.fromResource(R.mipmap.me01_map)));
		// The heading is fixed at 100; only the position comes from LocationInfo. locationUpdate
		// builds the same data.
		MyLocationData locData = new MyLocationData.Builder()
				.direction(100)
				.latitude(LocationInfo.getInstance().getLat())
				.longitude(LocationInfo.getInstance().getLng()).build();
		mBaiduMap.setMyLocationData(locData);
		mLatLng = new LatLng(locData.latitude, locData.longitude);
		// The marker overlay and the adapter share this list, so a marker's "id" extra equals its
		// card's gallery position.
		Infos = (List<ShouCangBean>) getIntent().getSerializableExtra("info");
		mAdapter = new MapAdapter(mContext, Infos);
		putOverlay();

		gy_data.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long rowId)
			{
				// For example, type 1 and position 3 give the key "13", which is the marker for
				// Infos index 3.
				String key = "" + type + position;
				if (type == 1)
					redioB(markers.get(key), nowMarker);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
		{

			@Override
			public boolean onMarkerClick(Marker marker)
			{
				Mlog.d("该点以显示");
				onMarker(marker);
				// Returning true consumes the tap, so the map does no default handling for it.
				return true;
			}
		});

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener()
		{

			@Override
			public boolean onMapPoiClick(MapPoi poi)
			{
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng)
			{
				// Acts only while the panel is open; redioB with a null new marker restores the
				// old icon and clears nowMarker.
				if (!menuTag)
				{
					closeDetail();
					redioB(null, nowMarker);
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ib_map_back:
			finish();
			overridePendingTransition(R.anim.activity_enter_left,
					R.anim.activity_exit_right);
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

	private void closeDetail()
	{
		ll_bottom.removeAllViews();
		menuTag = true;
	}

	/**
	 * Clearing ll_bottom first keeps mDetail from being added twice.
	 */
	private void openDetail()
	{
		ll_bottom.removeAllViews();
		ll_bottom.addView(mDetail);
		menuTag = false;
	}

	private void register(ILocationUpdate locationUpdate)
	{
		locationUpdateReceiver = new LocationUpdateReceiver(locationUpdate);
		// The action name ends with the app key from ConfigFiles, so only location broadcasts
		// carrying this key reach the receiver.
		IntentFilter locUpdateFilter = new IntentFilter(
				"com.hollysmary.locupdate.map."
						+ ConfigFiles.getConfigFiles().getAPPKEY());
		registerReceiver(locationUpdateReceiver, locUpdateFilter);
	}

	private void unRegister()
	{
		// Guards the case where register never ran, for example if init was not reached.
		if (locationUpdateReceiver != null)
		{
			unregisterReceiver(locationUpdateReceiver);
		}
	}

	@Override
	public void locationUpdate()
	{
		MyLocationData locData = new MyLocationData.Builder()
				.direction(100)
				.latitude(
						LocationInfo.getInstance().getLat())
				.longitude(
						LocationInfo.getInstance().getLng()).build();
		mBaiduMap.setMyLocationData(locData);
		mLatLng = new LatLng(locData.latitude, locData.longitude);
	}

	@Override
	public void onResume()
	{
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause()
	{
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		mMapView.onDestroy();
		super.onDestroy();
		unRegister();
	}

	private void onMarker(Marker marker)
	{
		// putOverlay sets these extras: "type" is always 1 and "id" is the bean's index in Infos.
		type = marker.getExtraInfo().getInt("type");

		int id = marker.getExtraInfo().getInt("id");
		// The panel is opened only when it is closed, so a second marker tap just changes the
		// selection.
		if (menuTag)
			openDetail();

		if (type == 1)
		{
			// Selecting the item with the marker's list index shows that record's card.
			gy_data.setAdapter(mAdapter);
			gy_data.setSelection(id);
		}
	}

	/**
	 * Restores oldMarker to the normal icon, then gives newMarker the highlighted icon, makes it
	 * current and centers on it. The zoom is raised to at least 16: a zoom of 12 becomes 16, and
	 * 18 stays 18.
	 */
	private void redioB(Marker newMarker, Marker oldMarker)
	{
		if (oldMarker != null)
		{
			Bundle oldBundle = oldMarker.getExtraInfo();
			oldMarker.setIcon(bdLists.get(oldBundle.getInt("bg_index")));
		}

		if (newMarker != null)
		{
			Bundle newBundle = newMarker.getExtraInfo();
			newMarker.setIcon(bdLists_b.get(newBundle.getInt("bg_index")));
			nowMarker = newMarker;
			zoomLevel = mBaiduMap.getMapStatus().zoom;
			if (zoomLevel < 16)
				zoomLevel = 16f;
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(newMarker.getPosition(), zoomLevel);
			mBaiduMap.animateMapStatus(u);
		} else
		{
			nowMarker = null;
		}
	}

	private void putOverlay()
	{
		markers = new HashMap<String, Marker>();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// Each bean is wrapped in its own try, so an exception skips only that bean; its index is
		// then missing from markers and from the bounds.
		for (int i = 0; i < Infos.size(); i++)
		{
			ShouCangBean bean = Infos.get(i);
			try
			{
				LatLng llA = new LatLng(bean.getLatitude(), bean.getLongitude());
				builder.include(llA);
				Bundle bundle = new Bundle();
				bundle.putInt("id", i);
				bundle.putInt("type", 1);
				BitmapDescriptor bitmapDescriptor = bdLists.get(0);
				bundle.putInt("bg_index", 0);
				OverlayOptions ooA = new MarkerOptions().position(llA)
						.icon(bitmapDescriptor).draggable(true).extraInfo(bundle);
				Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
				String key = "" + 1 + i;
				markers.put(key, marker);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// After a 300 ms delay, animates the camera to fit every included marker position.
		new CCM_Delay(300, new CCM_Delay.DelayIF()
		{
			@Override
			public void operate()
			{
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());
				mBaiduMap.animateMapStatus(u);
			}
		});
	}

	/**
	 * The limit is checked before stepping, so a level within 1.0 of the limit still moves a full
	 * 1.0; for example, with a maximum of 21, a level of 20.5 requests 21.5.
	 */
	private void ZoomChange(boolean zoomIn)
	{
		zoomLevel = mBaiduMap.getMapStatus().zoom;
		Mlog.d("zoom:" + zoomLevel);

		if (zoomIn)
		{
			if (zoomLevel < mBaiduMap.getMaxZoomLevel())
			{
				zoomLevel += 1.0f;
			}
		} else
		{
			if (zoomLevel > mBaiduMap.getMinZoomLevel())
			{
				zoomLevel -= 1.0f;
			}
		}
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(u);
	}

	private void DingWei()
	{

		// With no highlighted marker, centers on the user at zoom 16 or higher. Otherwise it fits
		// a box that holds both the marker and the user.
		if (nowMarker == null)
		{
			zoomLevel = mBaiduMap.getMapStatus().zoom;
			if (zoomLevel < 16)
				zoomLevel = 16f;
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mLatLng, zoomLevel);
			mBaiduMap.animateMapStatus(u);
		} else
		{
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(nowMarker.getPosition());
			builder.include(mLatLng);
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLngBounds(builder.build());
			mBaiduMap.animateMapStatus(u);
		}
	}

	/**
	 * Builds one card per record for the gallery. getItem and getItemId return null and 0, so
	 * callers must use the position to index mInfos.
	 */
	private class MapAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private List<ShouCangBean> mInfos;
		private OtherMap otherMap;

		public MapAdapter(Context context, List<ShouCangBean> mInfos)
		{
			inflater = LayoutInflater.from(context);
			this.mInfos = mInfos;
			otherMap = new OtherMap(context);
		}

		/**
		 * Replaces the list without notifying the gallery; a later getCount reads the new size.
		 */
		public void setInfo(List<ShouCangBean> mInfos)
		{
			this.mInfos = mInfos;
		}

		@Override
		public int getCount()
		{
			return mInfos.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			// A fresh view is inflated on every call, and convertView is not reused.
			View view = inflater.inflate(R.layout.item_map, null);

			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_dianzan = (TextView) view.findViewById(R.id.tv_dianzan);
			LinearLayout ll_detail = (LinearLayout) view.findViewById(R.id.ll_detail);
			LinearLayout ll_daohang = (LinearLayout) view.findViewById(R.id.ll_daohang);

			tv_name.setText(mInfos.get(position).getUnit_name());
			tv_dianzan.setText(Utils.dianZan(mInfos.get(position).getSaygood()));

			ll_detail.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// A unit_type of 1 opens UnitJqActivity, 2 opens UnitDetailActivity, and any
					// other value opens PostDetailActivity with type 4 and the record's name,
					// brief and thumbnail.
					if (mInfos.get(position).getUnit_type() == 1)
					{
						Intent intent = new Intent();
						intent.setClass(mContext, UnitJqActivity.class);
						intent.putExtra("unitId", mInfos.get(position).getId());
						intent.putExtra("appkey", mInfos.get(position).getAppkey());
						startActivity(intent);
					} else if (mInfos.get(position).getUnit_type() == 2)
					{
						Intent intent = new Intent();
						intent.setClass(mContext, UnitDetailActivity.class);
						intent.putExtra("unitId", mInfos.get(position).getId());
						intent.putExtra("appkey", mInfos.get(position).getAppkey());
						startActivity(intent);
					} else
					{
						Intent intent = new Intent();
						intent.setClass(mContext, PostDetailActivity.class);
						intent.putExtra("type", 4);
						intent.putExtra("appkey", mInfos.get(position).getAppkey());
						intent.putExtra("rid", mInfos.get(position).getId());
						intent.putExtra("titleStr", mInfos.get(position).getUnit_name());
						intent.putExtra("contentStr", mInfos.get(position).getBrief());
						intent.putExtra("picUrl", mInfos.get(position).getThumb_url());

						startActivity(intent);
					}
				}
			});
			// Tapping the name routes exactly as tapping the detail area does.
			tv_name.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mInfos.get(position).getUnit_type() == 1)
					{
						Intent intent = new Intent();
						intent.setClass(mContext, UnitJqActivity.class);
						intent.putExtra("unitId", mInfos.get(position).getId());
						intent.putExtra("appkey", mInfos.get(position).getAppkey());
						startActivity(intent);
					} else if (mInfos.get(position).getUnit_type() == 2)
					{
						Intent intent = new Intent();
						intent.setClass(mContext, UnitDetailActivity.class);
						intent.putExtra("unitId", mInfos.get(position).getId());
						intent.putExtra("appkey", mInfos.get(position).getAppkey());
						startActivity(intent);
					} else
					{
						Intent intent = new Intent();
						intent.setClass(mContext, PostDetailActivity.class);
						intent.putExtra("type", 4);
						intent.putExtra("appkey", mInfos.get(position).getAppkey());
						intent.putExtra("rid", mInfos.get(position).getId());
						intent.putExtra("titleStr", mInfos.get(position).getUnit_name());
						intent.putExtra("contentStr", mInfos.get(position).getBrief());
						intent.putExtra("picUrl", mInfos.get(position).getThumb_url());

						startActivity(intent);
					}
				}
			});
			ll_daohang.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// selectDialog reports the chosen map app through the tag; the checks below
					// start only the app whose tag matches.
					otherMap.selectDialog(new OtherMap.MapIf()
					{
						@Override
						public void selectMap(int tag)
						{
							String unitName = mInfos.get(position).getUnit_name();
							// 2: Baidu map
							if (tag == OtherMap.TAG_B)
							{
								otherMap.startBaiduMap(mInfos.get(position).getLatitude(), mInfos.get(position).getLongitude(), unitName);
							}
							// 1: Gaode map
							if (tag == OtherMap.TAG_G)
							{
								// 百度转高德经纬度
								String[] latlans = new BaiDuLatLng().bToG(
										mInfos.get(position).getLatitude(),
										mInfos.get(position).getLongitude());
								// bToG returns the latitude at index 0 and the longitude at index
								// 1 as strings, which are parsed here.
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
