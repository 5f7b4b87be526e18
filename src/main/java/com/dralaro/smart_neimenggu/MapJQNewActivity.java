/*
 * Displays an offline tile map of a scenic site with viewpoint markers, plus a bottom panel that
 * swaps between a viewpoint gallery and a route picker, while coordinating background music, short
 * clips and a narration service. During init the site key is read, receivers are registered, the
 * player service is started, and the map is built from database sizes and tile paths. Points are
 * then loaded either all at once or from a route's unit list. viewPointBeanList and markerList are
 * kept in the same order, and the gallery adapter reads the list, so one position indexes all
 * three. Broadcasts from the narration and location services pause or resume music, move the
 * location marker or open a point's detail. typeTag records which panel is open so that dragging
 * the map can close it.
 */
package com.dralaro.smart_neimenggu;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.audio.BfMediaPlayer;
import com.dralaro.audio.BgMediaPlayer;
import com.dralaro.audio.CaiPlayerService;
import com.dralaro.audio.Cai_SeekBarChangeEvent;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.newmaps.adapter.JqMapRouteView;
import com.dralaro.newmaps.adapter.MarkerDetailAdapter;
import com.dralaro.newmaps.beans.MapBean;
import com.dralaro.newmaps.beans.RouteBean;
import com.dralaro.newmaps.beans.ViewPointBean;
import com.dralaro.newmaps.db.DBHelper;
import com.dralaro.newmaps.db.MapDao;
import com.dralaro.newmaps.db.MapInfoDao;
import com.dralaro.newmaps.db.ViewPointDao;
import com.dralaro.newmaps.tileview.BitmapProviderSdCard;
import com.dralaro.newmaps.tileview.Cai_TileView;
import com.dralaro.services.lixianloction.MyLoctionService;
import com.dralaro.style.StyleAnimActivity;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.Utils;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.Values;
import com.dralaro.views.MaxGallery;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.qozix.tileview.markers.MarkerLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Selecting a gallery item is what starts narration for that viewpoint and centres the map on it.
 */
public class MapJQNewActivity extends StyleAnimActivity implements AdapterView.OnItemSelectedListener {

	private Context mContext;

	// 地图
	private Cai_TileView map_tile;

	/**
	 * Passed to mapInfoDao.getId and viewPointDao.getData to choose the map record and the set of
	 * viewpoints; it stays 0 in this class.
	 */
	private int def_z = 0;
	/**
	 * Offline site key, used for the database instance, the tile path prefix, both audio players
	 * and the extras sent to the location service.
	 */
	private String site;
	private BgMediaPlayer bgMediaPlayer;

	private TextView tv_map_title;

	/**
	 * 0 while all points are shown; otherwise the id of the chosen route, which is sent to the
	 * player service, the detail screen and the location service.
	 */
	public int routeId = 0;

	private LinearLayout ll_bottom;

	// 景区译宝
	private MaxGallery gy_main_detail;// 紧邻ListView显示图片加语音
	/**
	 * Route type from the picker, with type 0 stored as 2; closeRoute reads it to decide which
	 * clip to play.
	 */
	private int mode;
	private String title;
	/**
	 * Holds one marker per entry of viewPointBeanList at the same position, so a gallery position
	 * picks the matching marker.
	 */
	private List<ImageView> markerList;// markers
	private MarkerDetailAdapter detailAdapter;
	private SeekBar seekBar;
	private ImageButton ib_player;
	/**
	 * Set true by the MUSIC_CURRENT and MUSIC_START broadcasts and false by MUSIC_STOP; it decides
	 * whether closing a panel or tapping play sends a pause (MSG 2).
	 */
	private boolean isPlayer;
	private List<ViewPointBean> viewPointBeanList;
	private ImageView markerFlag;// 标识当前是哪个observationPoint被点击
	// anim
	private Animation anim_shang, anim_xiaoshi, anim_xia;
	/**
	 * Rotation for the music icon; it is only loaded when background music has data, otherwise it
	 * stays null.
	 */
	private Animation animation;

	/**
	 * The two views that take turns inside ll_bottom; both are built once in init and reused.
	 */
	private View mDetail, mRoute;
	private PlayerReceiver playerReceiver;

	@Override
	public int layoutResID() {
		return R.layout.activity_map_jq_new;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_map_back).setOnClickListener(this);
		findViewById(R.id.ib_map_luxian).setOnClickListener(this);
		findViewById(R.id.fangda).setOnClickListener(this);
		findViewById(R.id.suoxiao).setOnClickListener(this);
		findViewById(R.id.dingwei).setOnClickListener(this);

		tv_map_title = (TextView) findViewById(R.id.tv_map_title);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		ll_yinyue = (LinearLayout) findViewById(R.id.ll_yinyue);
		iv_yinyu = (ImageView) findViewById(R.id.iv_yinyu);
		//map
		map_tile = (Cai_TileView) findViewById(R.id.map);
	}

	/**
	 * True while background music is paused for narration or a clip; it stops the icon rotation
	 * from looping again when the animation ends.
	 */
	private boolean isPauseBgA;
	private LinearLayout ll_yinyue;
	private ImageView iv_yinyu;

	/**
	 * Order matters here: site must be set before the map and the players are built, and
	 * initTileView fills viewPointBeanList (through addPoint) before the adapter is created from
	 * it.
	 */
	@Override
	public void init() {
		mContext = this;

		title = getIntent().getStringExtra("title");
		tv_map_title.setText(title);

		site = ConfigFiles.getConfigFiles().getLixianAppkey();

		// Starts the player service and listens for its broadcasts before any narration can be
		// requested.
		register();

		initAnim();
		initTileView();
		
		// initAudio must run first because yinYueRoute and openBgYinYue use bgMediaPlayer.
		boolean hasMusic = initAudio();
		yinYueRoute(hasMusic);
		openBgYinYue();

		LayoutInflater mInflate = LayoutInflater.from(this);
		JqMapRouteView jqMapRouteView = new JqMapRouteView(this, routeIF);
		mRoute = jqMapRouteView.getView();
		mDetail = mInflate.inflate(R.layout.layout_main_detail, null);
		gy_main_detail = (MaxGallery) mDetail.findViewById(R.id.gy_main_detail);
		// The adapter receives the list that exists now; addPoint later swaps in a new list, so
		// callers pass it again through setViewPointBeanList.
		detailAdapter = new MarkerDetailAdapter(mContext, viewPointBeanList, onClickMarker);
		gy_main_detail.setAdapter(detailAdapter);
		gy_main_detail.setOnItemSelectedListener(this);

	}
	
	
	/**
	 * Builds the tile map. The map size is the database maximum X and Y for the map id, and there
	 * are three zoom levels, each with a file pattern whose two %d placeholders the tile view
	 * fills for each tile.
	 */
	private void initTileView() {
		DBHelper dbHelper=DBHelper.getInstance(site);
		MapInfoDao mapInfoDao=new MapInfoDao(dbHelper);
		MapDao mapDao=new MapDao(dbHelper);
		int id=mapInfoDao.getId(def_z);
		//设置地图大小
		map_tile.setSize(mapDao.getMax_X(id), mapDao.getMax_Y(id));
		map_tile.setBitmapProvider(new BitmapProviderSdCard());
		map_tile.setBackgroundColor(android.graphics.Color.argb(255, 231, 231, 231));
		//设置不同缩放级别的地图
		map_tile.addDetailLevel(0.25f, Values.SDCARD_FILE(".JqData") + site + "/map/"
				 + site + "_25_%d_%d.png");
		map_tile.addDetailLevel(0.5f, Values.SDCARD_FILE(".JqData") + site + "/map/"
				 + site + "_50_%d_%d.png");
		map_tile.addDetailLevel(1.0f, Values.SDCARD_FILE(".JqData") + site + "/map/"
				 + site + "_100_%d_%d.png");
		//设置marker锚点
		map_tile.setMarkerAnchorPoints(-0.5f, 0.0f);
		
		//显示景点
		MapBean mapBean_NW=mapDao.getNORTH_WEST(id);// 定义边界
		MapBean mapBean_SE=mapDao.getSOUTH_EAST(id);
		// Once the bounds are defined, later addMarker, moveMarker and slideToAndCenter calls take
		// longitude and latitude instead of pixels. That is why addPoint runs after this line.
		map_tile.defineBounds(mapBean_NW.getLongitude(), mapBean_NW.getLatitude(), 
				mapBean_SE.getLongitude(),mapBean_SE.getLatitude());
		
		addPoint();
		
		// The upper limit of 2 matches the check in the zoom-in button.
		map_tile.setScaleLimits(0, 2);
		//设置加载屏幕边界数   
		map_tile.setViewportPadding(256);
		map_tile.setShouldRenderWhilePanning(true);
		
		//设置拖拽地图事件
		map_tile.setTileViewListener(new Cai_TileView.TileViewListener() {
			
			
			@Override
			public void onTileViewListener() {
				// Dragging the map closes whichever panel is open. An open detail is closed only
				// while a marker is highlighted: that marker gets back its start, end or normal
				// icon and markerFlag is cleared.
				if (typeTag == 1) {
					if (markerFlag != null) {
						ViewPointBean viewPointBean = (ViewPointBean) markerFlag.getTag();
						switch (viewPointBean.getMode()) {
						case 0:
							markerFlag.setImageResource(R.mipmap.jingqu_lan);
							break;
						case 1:
							markerFlag.setImageResource(R.mipmap.qidian);
							break;
						case 2:
							markerFlag.setImageResource(R.mipmap.zhongdian);
							break;

						default:
							break;
						}

						markerFlag = null;
						closeDetail();
					}
				} else if (typeTag == 2) {
					closeRoute();
				}
			}
		});
	}

	
	/**
	 * The marker tag holds its ViewPointBean, whose index is its gallery position. Markers without
	 * a tag, such as the location marker, do nothing when tapped.
	 */
	private MarkerLayout.MarkerTapListener markerTapListener =new MarkerLayout.MarkerTapListener() {
		
		@Override
		public void onMarkerTap(View view, int x, int y) {
			
			if (view.getTag()!=null) {
				ViewPointBean bean = (ViewPointBean) view.getTag();
				openDetail(bean.getIndex());
			}
		}
	};

	private boolean onOffYinyue = true;
	/**
	 * Handles the route picker. Type 0 is treated as 2; types 1 and 3 reload every point with
	 * routeId 0, and type 2 loads only that route's units. Example: a route of type 0 gets mode 2,
	 * its id and name, and its markers from route_data.
	 */
	JqMapRouteView.RouteIF routeIF = new JqMapRouteView.RouteIF() {

		@Override
		public void select(int index, List<RouteBean> data) {
			RouteBean route = data.get(index);
			mode = route.getType();
			if (mode == 0) {
				mode = 2;
			}

			switch (mode) {
			case 1:
				routeId = 0;
				tv_map_title.setText(title);

				// addPoint replaces viewPointBeanList with a new list, so the adapter has to be
				// handed the new list before it is notified.
				addPoint();
				detailAdapter.setViewPointBeanList(viewPointBeanList);
				detailAdapter.notifyDataSetChanged();

				break;
			case 2:
				routeId = route.getId();
				tv_map_title.setText(route.getRoute_name());

				route(route.getRoute_data());

				break;
			case 3:
				routeId = 0;

				addPoint();

				detailAdapter.setViewPointBeanList(viewPointBeanList);
				detailAdapter.notifyDataSetChanged();

				break;
			default:
				break;
			}
		}

		@Override
		public void onclick() {
			closeRoute();
		}

	};
	
	/**
	 * Zoom steps double or halve the scale. For example, 0.5 goes to 1 and then 2, and at 2 a
	 * toast is shown. Zooming out goes 0.5 to 0.25, and at 0.25 the check 0.25 > 0.25 fails and a
	 * toast is shown.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fangda:
			//判断是否是最大级别
			if (map_tile.getScale() < 2) {
				map_tile.smoothScaleFromCenter(map_tile.getScale()*2);
			}else {
				Utils.showToast(mContext, "已经是最大级别");
			}
			break;
		case R.id.suoxiao:
			//判断是否是最小级别
			if (map_tile.getScale()>0.25) {
				map_tile.smoothScaleFromCenter(map_tile.getScale()/2);
			}else {
				Utils.showToast(mContext, "已经是最小级别");
			}
			break;
		case R.id.ib_map_back:
			finish();
			break;
		case R.id.dingwei:
			// Argument 2 also zooms in and centres on the user, not just moves the marker.
			locationUpdate(2);
			break;
		case R.id.ib_map_luxian:	
			// Location tracking is stopped while the route picker is open; closeRoute starts it
			// again with the new routeId.
			Intent myLoction = new Intent(mContext, MyLoctionService.class);
			myLoction.setAction("com.dralaro.action.lixain_stop");
			startService(myLoction);
			openRoute();
			break;
		// Switching music off pauses it at once. Switching it on restarts playback and rotation
		// only when no narration is playing, and playback itself resumes only if no clip is
		// playing either.
		case R.id.ll_yinyue:
			if (onOffYinyue) {
				onOffYinyue = false;
				animation.reset();
				iv_yinyu.setImageResource(R.mipmap.yinyue_icon);
				bgMediaPlayer.pause();
			} else {
				onOffYinyue = true;
				iv_yinyu.setImageResource(R.mipmap.yinyue_icon2);
				if (!isPlayer) {
					iv_yinyu.startAnimation(animation);
					if (!bfMediaPlayer.isPlayer()) {
						bgMediaPlayer.restart();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private int typeTag = 0;// 0:第一次进入，1：打开详情，2：打开路线
	/**
	 * Messages from LiXianLoctionReceiver: what 1 carries the scroll flag for locationUpdate, and
	 * what 2 carries a gallery index for checkIcon.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int arg1 = msg.arg1;
			switch (msg.what) {
			case 1:
				locationUpdate(arg1);
				break;
			case 2:
				checkIcon(arg1);
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Points the shared seekBar and ib_player at the controls of the selected page, found by tag,
	 * so later seek and play taps act on the visible item. Nothing happens when the view is null.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
		if (view == null) {

		} else {
			seekBar = (SeekBar) view.findViewWithTag("skb");
			ib_player = (ImageButton) view.findViewWithTag("ib_player");
			if (ib_player != null) {
				ib_player.setImageResource(R.mipmap.zhantingjian);
			}
			if (seekBar != null) {
				seekBar.setOnSeekBarChangeListener(new Cai_SeekBarChangeEvent(mContext));
			}

			// 播放景点讲解
			Intent intent = new Intent(mContext, CaiPlayerService.class);
			intent.setAction("com.dralaro.AudioBean.MUSIC_SERVICE");
			intent.setPackage(getPackageName());
			// MSG 1 asks the service to narrate the point with this id within the current route.
			intent.putExtra("MSG", 1);
			intent.putExtra("id", viewPointBeanList.get(position).getId());
			intent.putExtra("routeId", routeId);
			startService(intent);

			// Highlights the new marker first, then resets the previous one to the icon for its
			// mode.
			markerList.get(position).setImageResource(R.mipmap.jingqu_huang);
			if (markerFlag != null) {
				ViewPointBean viewPointBean = (ViewPointBean) markerFlag.getTag();
				switch (viewPointBean.getMode()) {
				case 0:
					markerFlag.setImageResource(R.mipmap.jingqu_lan);
					break;
				case 1:
					markerFlag.setImageResource(R.mipmap.qidian);
					break;
				case 2:
					markerFlag.setImageResource(R.mipmap.zhongdian);
					break;

				default:
					break;
				}
			}
			// 标识当前是哪个景点
			markerFlag = markerList.get(position);
			// The centring is posted to run later on the view's message queue rather than at once.
			// The coordinate string is "x,y", taken in the same longitude-then-latitude order that
			// defineBounds used.
			map_tile.post(new Runnable() {
				
				@Override
				public void run() {
					map_tile.setScale(2);
					String mapCoordinate = viewPointBeanList.get(position).getMapCoordinate();
					String [] latLng=mapCoordinate.split(",");
					map_tile.slideToAndCenter(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
				}
			});
			
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	// 译宝相关
	private BfMediaPlayer bfMediaPlayer;

	/**
	 * The clip player's stop callback resumes background music and rotation if music is switched
	 * on. The return value reports whether the site has background music data.
	 */
	private boolean initAudio() {
		bgMediaPlayer = new BgMediaPlayer(mContext, site);
		bfMediaPlayer = new BfMediaPlayer(mContext, site, new BfMediaPlayer.BfMediaPlayerIF() {

			@Override
			public void isStop() {
				if (onOffYinyue) {
					isPauseBgA = false;
					iv_yinyu.startAnimation(animation);
					bgMediaPlayer.restart();
				}
			}
		});
		return bgMediaPlayer.isHasData();
	}

	/**
	 * With music, the icon is made clickable and the rotation is made linear; it restarts itself
	 * at each end while music is on and not paused, so it loops. Without music, there is no click
	 * listener and the icon shows as off.
	 */
	private void yinYueRoute(boolean hasMusic) {
		if (hasMusic) {
			onOffYinyue = true;
			ll_yinyue.setOnClickListener(this);
			animation = AnimationUtils.loadAnimation(mContext, R.anim.route);
			LinearInterpolator lir = new LinearInterpolator();
			animation.setInterpolator(lir);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (onOffYinyue && !isPauseBgA) {
						iv_yinyu.startAnimation(MapJQNewActivity.this.animation);
					}
				}
			});
		} else {
			onOffYinyue = false;
			iv_yinyu.setImageResource(R.mipmap.yinyue_icon);
		}
	}

	/**
	 * Starts background music at track 0 and sets the icon spinning, only when music is switched
	 * on.
	 */
	private void openBgYinYue() {
		if (onOffYinyue) {
			bgMediaPlayer.startPlayer(0);
			iv_yinyu.startAnimation(animation);
		}
	}

	/**
	 * Shows the markers of one route. route_data is JSON whose "units" is a comma-separated list
	 * of viewpoint ids. For example, "5,8,12" gives three database lookups. Ids with no record or
	 * no coordinate are skipped, and the rest keep their order.
	 */
	private void route(String route_data) {
		if (viewPointBeanList != null) {
			viewPointBeanList.clear();
		}
		if (markerList != null) {
			for (ImageView m : markerList) {
				map_tile.removeMarker(m);
			}
			markerList.clear();
		}

		String str=null;

		String[] markers = null;
		try {
			JSONObject jsonObject = new JSONObject(route_data);
			str = jsonObject.getString("units");

			markers = str.split(",");
		} catch (Exception e) {
			e.printStackTrace();
		}


		for (int i = 0; i < markers.length; i++) {
			ViewPointDao viewPointDao = new ViewPointDao(DBHelper.getInstance(site));
			ViewPointBean viewPointBean = viewPointDao.getFirstData(Integer.parseInt(markers[i]));
			if (viewPointBean != null&&viewPointBean.getMapCoordinate()!=null) {
				// Using the current list size as the index keeps gallery positions without gaps
				// when units are skipped.
				viewPointBean.setIndex(viewPointBeanList.size());
				viewPointBeanList.add(viewPointBean);
				String lglatString = viewPointBean.getMapCoordinate();
				String[] lglat = lglatString.split(",");
				double[] point = new double[2];
				point[0] = Double.parseDouble(lglat[0]);
				point[1] = Double.parseDouble(lglat[1]);
				viewPointBean.setPoint(point);
				final ImageView marker = new ImageView(MapJQNewActivity.this);
				// Start and end are decided by position in the units list, so if the first or last
				// unit is skipped, no marker gets that icon.
				if (i == 0) {
					marker.setImageResource(R.mipmap.qidian);
					viewPointBean.setMode(1);
				} else if (i == markers.length - 1) {
					marker.setImageResource(R.mipmap.zhongdian);
					viewPointBean.setMode(2);
				} else {
					marker.setImageResource(R.mipmap.jingqu_lan);
				}
				marker.setTag(viewPointBean);
				
				map_tile.setMarkerTapListener(markerTapListener);
				
				map_tile.addMarker(marker, point[0], point[1], null, null);
				markerList.add(marker);
			}
			
		}
		// 将marker居中显示
		map_tile.scrollToCenterWithMarkers(viewPointBeanList);

		detailAdapter.setViewPointBeanList(viewPointBeanList);
		detailAdapter.notifyDataSetChanged();
	}
	
	/** 壹村译宝马克点 */
	private void addPoint() {
		if (viewPointBeanList != null) {
			viewPointBeanList.clear();
		}
		if (markerList != null) {
			for (ImageView m : markerList) {
				map_tile.removeMarker(m);
			}
			markerList.clear();
		}

		ViewPointDao viewPointDao = new ViewPointDao(DBHelper.getInstance(site));
		// A new list object is assigned here, unlike route, which refills the existing list.
		viewPointBeanList = viewPointDao.getData(1, def_z);

		markerList = new ArrayList<ImageView>();

		for (int i = 0; i < viewPointBeanList.size(); i++) {
			ViewPointBean viewPointBean = viewPointBeanList.get(i);
			viewPointBean.setIndex(i);

			String[] lglat = viewPointBean.getMapCoordinate().split(",");
			double[] point = new double[2];
			point[0] = Double.parseDouble(lglat[0]);
			point[1] = Double.parseDouble(lglat[1]);
			viewPointBean.setPoint(point);
			final ImageView marker = new ImageView(this);
			marker.setTag(viewPointBean);
			marker.setImageResource(R.mipmap.jingqu_lan);
			map_tile.setMarkerTapListener(markerTapListener);
			map_tile.addMarker(marker, point[0], point[1], null, null);

			markerList.add(marker);
		}

		// 将marker居中显示
		map_tile.scrollToCenterWithMarkers(viewPointBeanList);
	}

	private void initAnim() {
		anim_shang = AnimationUtils.loadAnimation(mContext, R.anim.translate_shang);
		anim_xiaoshi = AnimationUtils.loadAnimation(mContext, R.anim.cai_xiaoshi);
		anim_xia = AnimationUtils.loadAnimation(mContext, R.anim.translate_xia);
	}

	/**
	 * Slides the panel out. When that animation ends, the panel holds the detail view, the gallery
	 * is set to number (which fires onItemSelected, so narration starts and the map centres), and
	 * the panel slides back in. typeTag changes at once, before the animation finishes.
	 */
	private void openDetail(final int number) {

		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ll_bottom.removeAllViews();
				ll_bottom.addView(mDetail);
				gy_main_detail.setSelection(number);
				ll_bottom.startAnimation(anim_shang);
			}
		};
		// anim_xia is shared, so each call replaces the previous listener.
		anim_xia.setAnimationListener(animationListener);
		ll_bottom.startAnimation(anim_xia);

		typeTag = 1;
	}

	/**
	 * Swaps in the route picker without an exit animation and pauses narration if it is playing.
	 */
	private void openRoute() {
		ll_bottom.removeAllViews();
		ll_bottom.addView(mRoute);
		ll_bottom.startAnimation(anim_shang);

		if (isPlayer) {
			Intent intent = new Intent(mContext, CaiPlayerService.class);
			intent.setAction("com.dralaro.AudioBean.MUSIC_SERVICE");
			intent.setPackage(getPackageName());
			intent.putExtra("MSG", 2);
			startService(intent);
		}

		typeTag = 2;
	}

	/**
	 * Pauses narration if it is playing and empties the panel; a highlighted marker is reset by
	 * the caller, not here.
	 */
	private void closeDetail() {
		if (isPlayer) {
			Intent intent = new Intent(mContext, CaiPlayerService.class);
			intent.setAction("com.dralaro.AudioBean.MUSIC_SERVICE");
			intent.setPackage(getPackageName());
			intent.putExtra("MSG", 2);
			startService(intent);
		}
		ll_bottom.removeAllViews();
		ll_bottom.startAnimation(anim_shang);
		typeTag = 0;
	}

	private void closeRoute() {
		anim_xiaoshi.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// After the picker fades out, background music pauses and a welcome clip plays for
			// mode 1 or 2. Mode 3, or no route chosen, plays no clip and the music goes on.
			@Override
			public void onAnimationEnd(Animation animation) {
				ll_bottom.removeAllViews();
				ll_bottom.startAnimation(anim_shang);
				if (onOffYinyue && (mode == 1 || mode == 2)) {
					isPauseBgA = true;
					bgMediaPlayer.pause();
				}

				if (mode == 1) {
					bfMediaPlayer.startPlayer(20003);
				}
				if (mode == 2) {
					bfMediaPlayer.startPlayer(20002);
				}

			}
		});

		ll_bottom.startAnimation(anim_xiaoshi);
		// typeTag is cleared at once, and location tracking restarts with the site and the routeId
		// chosen in the picker.
		typeTag = 0;
		Intent myLoction = new Intent(mContext, MyLoctionService.class);
		myLoction.setAction("com.dralaro.action.lixain_start");
		myLoction.putExtra("site", site);
		myLoction.putExtra("routeId", routeId);
		startService(myLoction);
	}

	/**
	 * Callbacks from the gallery items. The seek steps read the seekBar set by the last
	 * onItemSelected.
	 */
	MyInterface.OnClickMarker onClickMarker = new MyInterface.OnClickMarker() {

		@Override
		public void ocPlayer(View v) {
			// While narration plays, a tap sends MSG 2 to pause; otherwise it sends MSG 4 to
			// resume.
			if (isPlayer) {
				((ImageButton)v).setImageResource(R.mipmap.bofangjian);
				Intent intent = new Intent(mContext, CaiPlayerService.class);
				intent.setAction("com.dralaro.AudioBean.MUSIC_SERVICE");
				intent.setPackage(getPackageName());
				intent.putExtra("MSG", 2);
				startService(intent);
			} else {
				((ImageButton)v).setImageResource(R.mipmap.zhantingjian);
				Intent intent = new Intent(mContext, CaiPlayerService.class);
				intent.setAction("com.dralaro.AudioBean.MUSIC_SERVICE");
				intent.setPackage(getPackageName());
				intent.putExtra("MSG", 4);
				startService(intent);

			}
		}

		@Override
		public void ocKuaiTui() {
			// Steps back 10 units only when progress is above 10. For example, 25 becomes 15,
			// while 8 is left alone. The broadcast carries the new value and the max so other seek
			// bars stay in step.
			int pro = seekBar.getProgress();
			int max = seekBar.getMax();
			if (pro > 10) {
				pro = pro - 10;
				// 顶部SeekBar的同步
				Intent intent = new Intent();
				intent.setAction("com.dralaro.action.MUSIC_SEEKBAR");
				intent.putExtra("progress", pro);
				intent.putExtra("seekBarMax", max);
				sendBroadcast(intent);
			}

		}

		@Override
		public void ocKuaiJing() {
			// Steps forward 10 units only when progress is below max - 12. With max 100, 87
			// becomes 97, while 88 is left alone.
			int pro = seekBar.getProgress();
			int max = seekBar.getMax();
			if (pro < max - 12) {
				pro = pro + 10;

				// 顶部SeekBar的同步
				Intent intent = new Intent();
				intent.setAction("com.dralaro.action.MUSIC_SEEKBAR");
				intent.putExtra("progress", pro);
				intent.putExtra("seekBarMax", max);
				sendBroadcast(intent);
			}
		}

		@Override
		public void ocDetail(int index) {
			// Opens the detail screen for the viewpoint at this gallery index, with entry type 3
			// and the current routeId.
			Intent intent = new Intent(mContext, JQDetailActivity.class);
			intent.putExtra("enterType", 3);
			intent.putExtra("routeId", routeId);
			intent.putExtra("tagId", viewPointBeanList.get(index).getId());

			startActivityForResult(intent, 1);
		}

		@Override
		public void ocPic(int id) {
			Intent intent = new Intent(mContext, PicListActivity.class);
			intent.putExtra("unitId", id);
			intent.putExtra("attachType", 6);
			startActivity(intent);
		}

		@Override
		public void ocQuanjing(String name) {
			// Only four fixed viewpoint names open a panorama page; any other name shows the
			// not-open message.
			if (name.equals("十七孔桥")) {
				Intent intent = new Intent(mContext, QuanJingWebActivity.class);
				intent.putExtra("url","http://720yun.com/t/d8e22mzdxyf?pano_id=438933");
				startActivity(intent);
			}else if (name.equals("佛香阁")) {
				Intent intent = new Intent(mContext, QuanJingWebActivity.class);
				intent.putExtra("url","http://720yun.com/t/d8e22mzdxyf?pano_id=438952");
				startActivity(intent);
			}else if (name.equals("石舫")) {
				Intent intent = new Intent(mContext, QuanJingWebActivity.class);
				intent.putExtra("url","http://720yun.com/t/d8e22mzdxyf?pano_id=439036");
				startActivity(intent);			
			}else if (name.equals("南湖岛")) {
				Intent intent = new Intent(mContext, QuanJingWebActivity.class);
				intent.putExtra("url","http://720yun.com/t/d8e22mzdxyf?pano_id=439009");
				startActivity(intent);			
			}
			else{
				Toast.makeText(mContext, R.string.str_no_open, Toast.LENGTH_SHORT).show();
			}
		}

	};

	// 检测点击是哪个点,播放该点讲解词
	private void checkIcon(int index) {
		Mlog.d("checkIcon");
		// -1 is the default when the broadcast has no index extra.
		if (index != -1) {
			openDetail(index);
		}
	}

	/**
	 * Created on the first location update and moved on later ones.
	 */
	private ImageView loctionMarker;

	// 定位点移动
	private void locationUpdate(final int isScoll) {
		// Places or moves the "me" marker at the current longitude and latitude from LocationInfo.
		// A flag of 2 also zooms to 2 and centres on it; the broadcast default of 1 only moves it.
		if (loctionMarker == null) {
			loctionMarker = new ImageView(this);
			loctionMarker.setImageResource(R.mipmap.me01);
			map_tile.addMarker(loctionMarker, LocationInfo.getInstance().getGlng(),
					LocationInfo.getInstance().getGlat(), null, null);
		} else {
			map_tile.moveMarker(loctionMarker, LocationInfo.getInstance().getGlng(),
					LocationInfo.getInstance().getGlat());
		}

		if (isScoll == 2) {
			map_tile.post(new Runnable() {
				
				@Override
				public void run() {
					map_tile.setScale(2);
					map_tile.slideToAndCenter(LocationInfo.getInstance().getGlng(),
							LocationInfo.getInstance().getGlat());
				}
			});
			
		}
	}

	private LiXianLoctionReceiver liXianLoctionReceiver;

	private class LiXianLoctionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Message msg = new Message();
			// Both action names end with the app key, so only broadcasts built with this key
			// match. Work is handed to handler as message 1 or 2.
			if (action.equals("com.hollysmary.locupdate.my." + ConfigFiles.getConfigFiles().getAPPKEY())) {
				msg.what = 1;
				msg.arg1 = intent.getIntExtra("isScoll", 1);
				handler.sendMessage(msg);
			} else if (action
					.equals("com.hollysmary.checkIcon.my." + ConfigFiles.getConfigFiles().getAPPKEY())) {
				Mlog.d("marker背景");
				msg.what = 2;
				msg.arg1 = intent.getIntExtra("index", -1);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Listens for narration progress, start and stop; starts the player service with no MSG extra;
	 * and listens for location and marker broadcasts.
	 */
	private void register() {
		playerReceiver = new PlayerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dralaro.action.MUSIC_CURRENT");
		filter.addAction("com.dralaro.action.MUSIC_START");
		filter.addAction("com.dralaro.action.MUSIC_STOP");
		registerReceiver(playerReceiver, filter);

		Intent intent = new Intent(mContext, CaiPlayerService.class);
		intent.setAction("com.dralaro.AudioBean.MUSIC_SERVICE");
		intent.setPackage(getPackageName());
		startService(intent);

		liXianLoctionReceiver = new LiXianLoctionReceiver();
		IntentFilter lixianFilter = new IntentFilter();
		lixianFilter
				.addAction("com.hollysmary.locupdate.my." + ConfigFiles.getConfigFiles().getAPPKEY());
		lixianFilter.addAction("com.hollysmary.checkIcon.my." + ConfigFiles.getConfigFiles().getAPPKEY());
		registerReceiver(liXianLoctionReceiver, lixianFilter);
	}

	/**
	 * Undoes register: both receivers are unregistered and the player service is stopped.
	 */
	private void unRegister() {
		if (playerReceiver != null) {
			unregisterReceiver(playerReceiver);
		}
		Intent intent = new Intent(mContext, CaiPlayerService.class);
		stopService(intent);
		if (liXianLoctionReceiver != null) {
			unregisterReceiver(liXianLoctionReceiver);
		}
	}

	public class PlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// MUSIC_CURRENT moves the seek bar to the service's current time.
			if (action.equals("com.dralaro.action.MUSIC_CURRENT")) {
				isPlayer = true;
				if (seekBar != null) {
					seekBar.setProgress(intent.getIntExtra("currentTime", 0));
				}
			} else if (action.equals("com.dralaro.action.MUSIC_START")) {
				// MUSIC_START pauses background music if it is on, stops any welcome clip so only
				// one sound plays, and shows the pause icon.
				isPlayer = true;
				if (onOffYinyue) {
					isPauseBgA = true;
					bgMediaPlayer.pause();
				}
				// 移除所有的欢迎词和推荐词
				if (bfMediaPlayer.isPlayer()) {
					bfMediaPlayer.stop();
				}
				if (ib_player != null) {
					ib_player.setImageResource(R.mipmap.zanting);
				}

			} else if (action.equals("com.dralaro.action.MUSIC_STOP")) {
				// MUSIC_STOP resumes background music and rotation if music is on, and shows the
				// play icon.
				isPlayer = false;

				if (onOffYinyue) {
					isPauseBgA = false;
					iv_yinyu.startAnimation(animation);
					bgMediaPlayer.restart();
				}
				if (ib_player != null) {
					ib_player.setImageResource(R.mipmap.bofang);
				}

			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		map_tile.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		map_tile.resume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// map_tile is destroyed and set to null, then receivers, the service, both players and the
		// database helper are released.
		map_tile.destroy();
		map_tile = null;
		unRegister();
		bfMediaPlayer.exit();
		bgMediaPlayer.exit();
		OpenHelperManager.releaseHelper();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The background sound plays only when no process of this app is in the foreground, so
		// moving to another screen of the app plays nothing.
		if (!isAppOnForeground()) {
			Mlog.d("进人后台");
			MediaPlayer.create(this, R.raw.houtai).start();
		} else {
			Mlog.d("前台退出");
		}
	}

	/**
	 * @return 本应用是否在前台运行
	 */
	@SuppressWarnings("deprecation")
	public boolean isAppOnForeground() {
		boolean result = false;

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return result;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				result = true;
				break;
			}
		}
		return result;
	}

}
