/*
 * Shows the home map for one offline site, or a download button when the site's data is not
 * installed. init passes the site's image folder, map folder and data.db to checkData. If it
 * accepts them, init builds a tiled map with spot markers from the database, asks
 * DldataDownloadAPI for the server descriptor and starts the offline location service. The
 * descriptor returns through getInfo, which compares it with the saved copy in the background and
 * then either offers an update dialog or starts the download service at once. Receivers registered
 * by openService pass location and spot-selection broadcasts to a Handler that moves the location
 * marker or highlights a spot; closeService removes them.
 */
package com.dralaro.layoutViews;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralaro.apis.DldataDownloadAPI;
import com.dralaro.audio.CaiPlayerService;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.newmaps.beans.MapBean;
import com.dralaro.newmaps.beans.ViewPointBean;
import com.dralaro.newmaps.db.DBHelper;
import com.dralaro.newmaps.db.MapDao;
import com.dralaro.newmaps.db.MapInfoDao;
import com.dralaro.newmaps.db.ViewPointDao;
import com.dralaro.newmaps.tileview.BitmapProviderSdCard;
import com.dralaro.newmaps.tileview.Cai_TileView;
import com.dralaro.services.lixiandata.LiXianDataDownloadReceiver;
import com.dralaro.services.lixianloction.MyLoctionService;
import com.dralaro.smart_neimenggu.MapJQNewActivity;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.utils.CAI_CheckData;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.Utils;
import com.dralaro.values.AppInfo;
import com.dralaro.values.AudioBean;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.DataDownloadUrl;
import com.dralaro.values.DldataBean;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.Values;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述:地图主页 数据下载成功后显示地图
 */
public class HomeMapView implements View.OnClickListener, DldataDownloadAPI.DldataIF, MyInterface.LiXianDataDownloadIF {
	private Context mContext;
	private View view;
	private LayoutInflater inflater;

	/**
	 * Result of checkData for the site's folders and database. It decides whether the map is
	 * built, whether getInfo asks before downloading, and whether download broadcasts are acted
	 * on.
	 */
	private boolean checkDataFlag;
	private CAI_CheckData checkData;

	private LiXianDataDownloadReceiver liXianDataDownloadReceiver;
	private LiXianLoctionReceiver liXianLoctionReceiver;
	private ImageButton ib_yin;
	private ImageButton ib_map;
	private ImageView iv_dif_map;

	private Cai_TileView map_tile; // 地图
	private String site;// 站点
	/**
	 * Used as the map index for both mapInfoDao.getId and viewPointDao.getData; nothing here
	 * changes it.
	 */
	private int def_z = 0; // 默认显示的是第一张地图
	private List<ViewPointBean> viewPointBeanList; // 景点列表
	/**
	 * Holds one marker per entry of viewPointBeanList in the same order, so a broadcast index
	 * selects both a spot and its marker.
	 */
	private List<ImageView> markerList;
	private ImageView loctionMarker;// 位置标志
	/**
	 * Marker last highlighted by checkIcon; it gets its normal icon back when another spot is
	 * picked.
	 */
	private ImageView markerFlag;
	private TextView tv_jingqu_name;
	private AppInfo appInfo;
	private DldataDownloadAPI dldataDownloadAPI;

	/**
	 * Bound to the looper of the thread that built this object, so receiver broadcasts change the
	 * map there. what 1 moves the location marker and what 2 highlights the spot at arg1.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				locationUpdate();
				break;
			case 2:
				checkIcon(msg.arg1);
				break;

			}
			return false;
		}
	});

	public HomeMapView(Context mContext, AppInfo appInfo, LayoutInflater inflater) {
		this.mContext = mContext;
		this.inflater = inflater;
		checkData=new CAI_CheckData();

		// Inflation must come first, because init changes iv_dif_map and may build the map inside
		// the inflated layout.
		initView();
		init(appInfo);
	}

	private void initView() {
		// Inflated without a parent; the caller attaches it through getView.
		view = inflater.inflate(R.layout.view_home_map, null);
		ib_yin = (ImageButton) view.findViewById(R.id.ib_yin);
		ib_map = (ImageButton) view.findViewById(R.id.ib_map);

		iv_dif_map = (ImageView) view.findViewById(R.id.iv_dif_map);
		iv_dif_map.setOnClickListener(this);
		ib_map.setOnClickListener(this);
		ib_yin.setOnClickListener(this);
	}

	private void init(AppInfo appInfo) {
		this.appInfo=appInfo;
		site = ConfigFiles.getConfigFiles().getLixianAppkey();
		//判断是不是要显示道览图
		List<String> data=new ArrayList<String>();
		// The image folder, map folder and database path under the site's directory are all handed
		// to checkData together.
		data.add(Values.SDCARD_FILE(".JqData") + site + "/image");
		data.add(Values.SDCARD_FILE(".JqData") + site + "/map");
		String dataSQL = Values.SDCARD_FILE(".JqData") + site + "/data.db";
		checkDataFlag = checkData.checkData(data, dataSQL);
		// A new API object is made on every init. Its reply arrives through getInfo.
		dldataDownloadAPI = new DldataDownloadAPI(site, this);

		if (checkDataFlag) {
			iv_dif_map.setVisibility(View.GONE);
			initTiledScrollView();
			// The descriptor is requested even when data exists, so getInfo can detect a newer
			// version and offer an update.
			dldataDownloadAPI.request();
			//开启离线定位服务
			Intent myLoction=new Intent(mContext,MyLoctionService.class);
			myLoction.setAction("com.dralaro.action.lixain_start");
			myLoction.putExtra("site", site);
			myLoction.putExtra("routeId", 0);
			mContext.startService(myLoction);
		} else {
			iv_dif_map.setVisibility(View.VISIBLE);
			iv_dif_map.setImageResource(R.mipmap.daolan);
			// Re-enabled here because onClick disables it while a download is running.
			iv_dif_map.setEnabled(true);
		}
	}

	public View getView() {
		return view;
	}

	/**
	 * Re-runs all of init, including the data check and a fresh descriptor request.
	 */
	public void notifyDataSetChanged(AppInfo appInfo) {
		init(appInfo);
	}

	/**
	 * 关闭服务
	 */
	public void closeService() {
		// 需要注销的地方
		unRegister();
		Intent intent = new Intent(mContext, CaiPlayerService.class);
		mContext.stopService(intent);
	}
	
	/**
	 * 恢复服务
	 */
	public void openService(){
		// Receivers exist only between openService and closeService; location and marker
		// broadcasts are missed outside that window.
		register();
		Intent intent = new Intent(mContext, CaiPlayerService.class);
		intent.setAction("com.dralaro.AudioBean.MUSIC_SERVICE");
		intent.setPackage(mContext.getPackageName());
		mContext.startService(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The button stays disabled with the progress image until a download broadcast for this
		// site arrives. The request ends in getInfo, which starts the download without a dialog
		// while checkDataFlag is false.
		case R.id.iv_dif_map:// 下载数据
			dldataDownloadAPI.request();
			Utils.showToast(mContext, "开始下载离线数据");
			iv_dif_map.setImageResource(R.mipmap.daolan_3);
			iv_dif_map.setEnabled(false);
			break;
		case R.id.ib_map:
			Intent intent = new Intent(mContext, MapJQNewActivity.class);
			intent.putExtra("title", ConfigFiles.getConfigFiles().getLixianName());
			mContext.startActivity(intent);
			break;
		}
	}

	@Override
	public void getInfo(final DldataBean result) {
		// hasNew reads a file from storage, so it runs off the main thread. The dialog and the
		// service start happen back on the main thread in onPostExecute.
		new AsyncTask<Void, Void, DataDownloadUrl>() {
			@Override
			protected DataDownloadUrl doInBackground(Void... params) {
				return hasNew(result, site);
			}

			@Override
			protected void onPostExecute(DataDownloadUrl downloadUrl) {
				super.onPostExecute(downloadUrl);
				if (checkDataFlag) {
					// With data installed, the user is asked only when hasNew found something new.
					// Without data the download starts directly, because hasNew marks a first
					// download as having data.
					if (downloadUrl.isHasData()) {
						updateDialog(downloadUrl, result);
					}
				} else {
					downloadData(downloadUrl, result);
				}
			}
		}.execute();
	}
	private String getPath(String site) {
		return Values.SDCARD_FILE(".JqData") + site + "/";
	}

	/**
	 * Compares the server descriptor with the copy saved at the site's dldata file. Example: the
	 * new version compares greater, and the new background audio ids are 3 and 5 while the saved
	 * copy has only 3. The result is three zip urls, bgUrls holding the audio with id 5, and
	 * hasData true. Any exception is printed, and the partly filled result is still returned.
	 */
	private DataDownloadUrl hasNew(DldataBean dldata, String site) {
		DataDownloadUrl downloadUrl = new DataDownloadUrl();
		List<String> zipUrls = new ArrayList<String>();
		List<AudioBean> bgUrls = new ArrayList<AudioBean>();
		List<AudioBean> bfUrls = new ArrayList<AudioBean>();
		downloadUrl.setZipUrl(zipUrls);
		downloadUrl.setBgA(bgUrls);
		downloadUrl.setBfA(bfUrls);
		try {
			String p = getPath(site) + "dldata";
			DldataBean dldataBean = (DldataBean) Utils.readFile2(p);
			if (dldataBean != null) {
				if (dldata.getVersion().compareTo(dldataBean.getVersion()) > 0) {
					// One url per host, all with the same data path.
					zipUrls.add(dldata.getHost1() + dldata.getDataUrl());
					zipUrls.add(dldata.getHost2() + dldata.getDataUrl());
					zipUrls.add(dldata.getHost3() + dldata.getDataUrl());
					downloadUrl.setHasData(true);
				}
				// 对比新旧语音列表，找出需要下载的语音
				List<AudioBean> bgAudios = dldata.getBackgroundAudioes();
				List<AudioBean> oldBgAudios = dldataBean.getBackgroundAudioes();
				boolean has;
				for (AudioBean a : bgAudios) {
					has = false;
					for (AudioBean b : oldBgAudios) {
						// An audio counts as present when any saved audio has the same id. A
						// changed audio that keeps its id is not queued.
						if (a.getId() == b.getId()) {
							has = true;
						}
					}
					if (!has) {
						bgUrls.add(a);
						downloadUrl.setHasData(true);
					}
				}

				List<AudioBean> bfAudios = dldata.getBriefAudioes();
				List<AudioBean> oldBfAudios = dldataBean.getBriefAudioes();
				for (AudioBean a : bfAudios) {
					has = false;
					for (AudioBean b : oldBfAudios) {
						if (a.getId() == b.getId()) {
							has = true;
						}
					}
					if (!has) {
						bfUrls.add(a);
						downloadUrl.setHasData(true);
					}
				}
			} else {// 第一次下载的
				zipUrls.add(dldata.getHost1() + dldata.getDataUrl());
				zipUrls.add(dldata.getHost2() + dldata.getDataUrl());
				zipUrls.add(dldata.getHost3() + dldata.getDataUrl());

				List<AudioBean> bgAudios = dldata.getBackgroundAudioes();
				if (bgAudios != null) {
					for (AudioBean a : bgAudios) {
						bgUrls.add(a);
					}

				}
				List<AudioBean> bfAudios = dldata.getBriefAudioes();
				if (bfAudios != null) {
					for (AudioBean a : bfAudios) {
						bfUrls.add(a);
					}

				}
				downloadUrl.setHasData(true);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return downloadUrl;
	}

	/**
	 * Starts the offline download service by action inside this app. It passes the site key,
	 * display name, whole descriptor, the url lists from hasNew and appInfo. The
	 * LiXianDataDownloadIF callbacks below handle the outcome for this site.
	 */
	private void downloadData(final DataDownloadUrl downloadUrl, final DldataBean result) {
		Intent download = new Intent();
		download.setAction("com.dralaro.fuwu.action.lixianDownload");
		download.setPackage(mContext.getPackageName());
		download.putExtra("appKey", site);
		download.putExtra("appName", ConfigFiles.getConfigFiles().getLixianName());
		download.putExtra("dldata", result);
		download.putExtra("downloadUrl", downloadUrl);
		download.putExtra("appInfo", appInfo);
		mContext.startService(download);
	}

	private void updateDialog(final DataDownloadUrl downloadUrl, final DldataBean result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.update_data_title);
		builder.setMessage(R.string.update_data_mes);

		// Cancel only closes the dialog; the installed data stays in use.
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("去下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				downloadData(downloadUrl, result);
			}
		});
		builder.create().show();
	}

	@Override
	public void onDataDownloadSuccess(String appkey) {
		// Reacts only to this site and only while its data was missing. Success rebuilds the view
		// through init, and failure puts back the download button and enables it again.
		if (site.equals(appkey)&&!checkDataFlag) {
			notifyDataSetChanged(appInfo);
		}
	}

	@Override
	public void onDataDownloadFailed(String appkey) {
		if (site.equals(appkey)&&!checkDataFlag) {
			iv_dif_map.setImageResource(R.mipmap.daolan);
			iv_dif_map.setEnabled(true);
		}
	}

	/**
	 * Reads the site's database and tile folders, so it runs only when checkDataFlag is true. On a
	 * repeat call it resets the detail levels and removes the old markers before adding new ones,
	 * so markers are not doubled.
	 */
	private void initTiledScrollView() {
		if (tv_jingqu_name == null) {
			tv_jingqu_name = (TextView) view.findViewById(R.id.tv_jingqu_name);
		}
		if (map_tile == null) {
			map_tile = (Cai_TileView) view.findViewById(R.id.map);
		} else {
			map_tile.getDetailLevelManager().resetDetailLevels();
			for (ImageView imageView : markerList) {
				map_tile.removeMarker(imageView);
			}
		}

		DBHelper dbHelper = DBHelper.getInstance(site);
		MapInfoDao mapInfoDao = new MapInfoDao(dbHelper);
		MapDao mapDao = new MapDao(dbHelper);
		ViewPointDao viewPointDao = new ViewPointDao(dbHelper);
		int mapId = mapInfoDao.getId(def_z);
		int mapMaxWidth = mapDao.getMax_X(mapId);
		int mapMaxHeight = mapDao.getMax_Y(mapId);
		map_tile.setSize(mapMaxWidth, mapMaxHeight);

		map_tile.setBitmapProvider(new BitmapProviderSdCard());
		map_tile.setBackgroundColor(0xFFE7E7E7);// 背景颜色
		// Three detail levels: 25, 50 and 100 percent. The tile view fills the two %d slots in
		// each path pattern, for example site/map/<site>_50_%d_%d.png at level 0.5.
		map_tile.addDetailLevel(0.25f, Values.SDCARD_FILE(".JqData") + site + "/map/" + site + "_25_%d_%d.png");
		map_tile.addDetailLevel(0.5f, Values.SDCARD_FILE(".JqData") + site + "/map/" + site + "_50_%d_%d.png");
		map_tile.addDetailLevel(1f, Values.SDCARD_FILE(".JqData") + site + "/map/" + site + "_100_%d_%d.png");
		map_tile.setMarkerAnchorPoints(-0.5f, 1f);

		MapBean northWest = mapDao.getNORTH_WEST(mapId);
		MapBean southEast = mapDao.getSOUTH_EAST(mapId);

		// After these bounds are set, markers and scroll targets are given as longitude then
		// latitude.
		map_tile.defineBounds(northWest.getLongitude(), northWest.getLatitude(), southEast.getLongitude(), southEast.getLatitude());
		viewPointBeanList = viewPointDao.getData(1, def_z);

		markerList = new ArrayList<ImageView>();
		double[] point;
		double x = 0;
		double y = 0;
		// Each spot's mapCoordinate is split at the comma into x and y. The bean's index is set to
		// its list position so it matches markerList.
		for (int i = 0; i < viewPointBeanList.size(); i++) {
			ViewPointBean bean = viewPointBeanList.get(i);
			bean.setIndex(i);
			String[] latlng = bean.getMapCoordinate().split(",");
			point = new double[2];
			point[0] = Double.parseDouble(latlng[0]);
			point[1] = Double.parseDouble(latlng[1]);

			ImageView marker = new ImageView(mContext);
			marker.setTag(bean);
			marker.setImageResource(R.mipmap.jingqu_lan);

			map_tile.addMarker(marker, point[0], point[1], null, null);

			markerList.add(marker);

			// The sums give the centre of all spots. For example, spots at (110.0, 40.0) and
			// (112.0, 42.0) average to (111.0, 41.0), and the map is framed there.
			x += point[0];
			y += point[1];
		}
		int size = viewPointBeanList.size();
		x /= size;
		y /= size;
		if (size > 0) {
			frameTo(x, y);
		}

		// Zoom starts at 0.25, the coarsest of the three detail levels.
		map_tile.setScaleLimits(0, 1);
		map_tile.setScale(0.25f);
		map_tile.setViewportPadding(256);
		map_tile.setShouldRenderWhilePanning(true);
	}

	/**
	 * 让地图中心显示在制定的坐标位置
	 */
	public void frameTo(final double x, final double y) {
		// Posted to the view's message queue, so the scroll runs after the current setup code has
		// returned.
		map_tile.post(new Runnable() {
			@Override
			public void run() {
				map_tile.scrollToAndCenter(x, y);
			}
		});
	}

	/**
	 * 检查Icon手否改变显示
	 */
	private void checkIcon(final int index) {
		// -1 is the default when the broadcast carries no index. Any index outside either list is
		// also ignored, so a stale index after a rebuild changes nothing.
		if (index == -1) {
			return;
		}
		if (index < 0 || markerList == null || viewPointBeanList == null
				|| index >= markerList.size() || index >= viewPointBeanList.size()) {
			return;
		}
		markerList.get(index).setImageResource(R.mipmap.jingqu_huang);
		// The previous highlight gets back the icon for its bean's mode 0, 1 or 2. Any other mode
		// leaves the highlight icon on it.
		if (markerFlag != null && markerFlag != markerList.get(index)) {
			ViewPointBean bean = (ViewPointBean) markerFlag.getTag();
			switch (bean.getMode()) {
			case 0:
				markerFlag.setImageResource(R.mipmap.jingqu_lan);
				break;
			case 1:
				markerFlag.setImageResource(R.mipmap.qidian);
				break;
			case 2:
				markerFlag.setImageResource(R.mipmap.zhongdian);
				break;
			}
		}
		markerFlag = markerList.get(index);

		// Zooms to scale 2 and slides the selected spot to the centre.
		map_tile.post(new Runnable() {
			@Override
			public void run() {
				map_tile.setScale(2.0f);
				String[] lngLat = viewPointBeanList.get(index).getMapCoordinate().split(",");
				map_tile.slideToAndCenter(Double.parseDouble(lngLat[0]), Double.parseDouble(lngLat[1]));
			}
		});
		
		// Sends the selected spot's id to CaiPlayerService with MSG 1 and routeId 0.
		Intent intent=new Intent(mContext,CaiPlayerService.class);
		intent.setAction("com.dralaro.AudioBean.MUSIC_SERVICE");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("MSG", 1);
		intent.putExtra("id", viewPointBeanList.get(index).getId());
		intent.putExtra("routeId", 0);
		mContext.startService(intent);
		
	}

	/**
	 * 位置更新
	 */
	private void locationUpdate() {
		// Needs map_tile, which exists only after the map was built. The marker is created on the
		// first update and moved on later ones, with longitude first to match defineBounds.
		if (loctionMarker == null) {
			loctionMarker = new ImageView(mContext);
			loctionMarker.setImageResource(R.mipmap.me01);
			map_tile.addMarker(loctionMarker, LocationInfo.getInstance().getGlng(), LocationInfo.getInstance().getGlat(), null, null);
		} else {
			map_tile.moveMarker(loctionMarker, LocationInfo.getInstance().getGlng(), LocationInfo.getInstance().getGlat());
		}
	}

	private void register() {
		// The download receiver is given this object, so its broadcasts reach the
		// LiXianDataDownloadIF methods above.
		liXianDataDownloadReceiver = new LiXianDataDownloadReceiver(HomeMapView.this);
		mContext.registerReceiver(liXianDataDownloadReceiver, new IntentFilter("com.dralaro.guangbo.action.lixian"));
		liXianLoctionReceiver = new LiXianLoctionReceiver();
		IntentFilter lixianFilter = new IntentFilter();
		// Both actions end with the app key, so only broadcasts for this app's key reach the
		// receiver.
		lixianFilter.addAction("com.hollysmary.locupdate.my." + ConfigFiles.getConfigFiles().getAPPKEY());
		lixianFilter.addAction("com.hollysmary.checkIcon.my." + ConfigFiles.getConfigFiles().getAPPKEY());
		mContext.registerReceiver(liXianLoctionReceiver, lixianFilter);
	}

	/**
	 * Besides removing receivers, this stops the location and player services. The null checks
	 * keep it from unregistering a receiver twice.
	 */
	private void unRegister() {
		// 销毁离线数据下载服务监听
		if (liXianDataDownloadReceiver != null) {
			mContext.unregisterReceiver(liXianDataDownloadReceiver);
			liXianDataDownloadReceiver = null;
		}
		// 关闭离线定位服务
		Intent myLoction = new Intent(mContext, MyLoctionService.class);
		mContext.stopService(myLoction);
		if (liXianLoctionReceiver != null) {
			mContext.unregisterReceiver(liXianLoctionReceiver);
			liXianLoctionReceiver = null;
		}
		// 关闭多媒体服务
		Intent intent = new Intent(mContext, CaiPlayerService.class);
		mContext.stopService(intent);
	}

	private class LiXianLoctionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.hollysmary.locupdate.my." + ConfigFiles.getConfigFiles().getAPPKEY())) {
				handler.sendEmptyMessage(1);
			} else if (action.equals("com.hollysmary.checkIcon.my." + ConfigFiles.getConfigFiles().getAPPKEY())) {
				Mlog.d("marker背景");
				// Views are not changed here; every map change goes through the handler.
				Message message = new Message();
				message.what = 2;
				// Defaults to -1 when the index extra is absent, and checkIcon then returns
				// without changes.
				message.arg1 = intent.getIntExtra("index", -1);
				handler.sendMessage(message);
			}
		}
	}

}
