/*
 * Shows units of one category as markers on a Baidu map, with a swipeable card gallery at the
 * bottom that stays in step with the selected marker. init reads the category from the intent,
 * wires the map listeners and requests units; each UnitTypeAPI result arrives in OnNext, which
 * rebuilds the markers in putOverlay, and at zoom 15 or closer a pan or zoom past a distance
 * threshold requests again around the new centre. A marker tap points the gallery at that marker's
 * index, and the gallery's selection listener highlights the marker and recentres the map. The
 * action field tells the camera-finish listener whether a camera move should trigger a reload. The
 * bottom menu switches category or, for a logged-in user, replaces the units with favourites from
 * ShouCangListAPI.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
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
import com.dralaro.apis.ShouCangListAPI;
import com.dralaro.apis.UnitTypeAPI;
import com.dralaro.services.ILocationUpdate;
import com.dralaro.services.IRegistSuccess;
import com.dralaro.services.LocationUpdateReceiver;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_neimenggu.user.LoginActivity;
import com.dralaro.style.StyleAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.BaiDuLatLng;
import com.dralaro.utils.CCM_SharePreference;
import com.dralaro.utils.LatLngToM;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.OtherMap;
import com.dralaro.utils.Utils;
import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.ShouCangBean;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.views.MaxGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the location, network-result, registration and favourites callbacks; each of them
 * works on the shared map state held in the fields below.
 */
public class MapMActivity extends StyleAnimActivity implements ILocationUpdate, OnNetRequestListener, IRegistSuccess, ShouCangListAPI.ShouCangListIF {

    /**
     * Intent extra keys read in init: MENU carries a serializable List<MenuInfo> for the bottom
     * bar, TYPEID the category id sent to UnitTypeAPI (0 when absent), and TITLE the header text.
     */
    public static final String MENU = "menu";
    public static final String TYPEID = "typeId";
    public static final String TITLE = "title";
    /**
     * MapView 是地图主控件
     */
    MapView mMapView = null;
    BaiduMap mBaiduMap;

    // 覆盖物
    private HashMap<String, Marker> markers = new HashMap<String, Marker>();
    /**
     * Favourite markers from shouCangPutOverlay, keyed "3" plus list index; unit markers in
     * markers use "1" plus index the same way, and the gallery listener rebuilds either key from
     * type and position.
     */
    private HashMap<String, Marker> shouCangMarkers;
    /**
     * Normal marker icons; the index is the bg_index stored in each marker's extras, 0 to 6.
     */
    private List<BitmapDescriptor> bdLists;
    /**
     * Highlighted icons in the same order as bdLists, so redioB can swap a marker between the two
     * lists with one shared bg_index.
     */
    private List<BitmapDescriptor> bdLists_b;
    /**
     * Latest user position, refreshed by locationUpdate and used by DingWei.
     */
    private LatLng mLatLng;
    /**
     * Units currently on the map; the marker extra "id" and gallery positions are indexes into
     * this list.
     */
    private List<UnitDetailInfo> Infos;
    private Context mContext;
    private ImageView iv_menu1 , iv_menu2 , iv_menu3 , iv_menu4 , iv_menu5 , iv_menu7;
    private MapAdapter mAdapter;
    private ShouCangAdapter shouCangAdapter;
    private TextView tv_map_title;
    private LatLngBounds.Builder builder;
    /**
     * Category id for UnitTypeAPI requests; set from the intent and replaced by a menu button's
     * MenuInfo id.
     */
    private int id = 0;
    private String title;
    private ImageView iv_tishi;

    /**
     * When true, the next putOverlay moves the camera to fit the results. It starts true and is
     * set again by each menu switch, then cleared after the first fit, so reloads caused by
     * panning leave the camera where the user put it.
     */
    private boolean isTag = true;
    /**
     * Tells onMapStatusChangeFinish why the camera moved: action_tuodong lets a finished move
     * reload data, while action_detail and action_onclick mark moves caused by selecting a marker,
     * which are consumed once and reset to action_tuodong without a reload.
     */
    private int action = 1;
    private final int action_tuodong = 1;
    private final int action_room = 2;
    private final int action_detail = 3;
    private final int action_onclick = 4;
    /**
     * Type of the last tapped marker, 1 for units and 3 for favourites; picks which adapter and
     * which marker map the gallery uses.
     */
    private int type;
    private MaxGallery gy_data;
    private View mDetail;
    private LinearLayout ll_bottom;
    /**
     * True while the detail gallery is out of ll_bottom; openDetail and closeDetail keep it in
     * step.
     */
    private boolean menuTag = true;
    private MapAdapter otherAdapter;
    /**
     * Map centre at the last distance-based reload; onMapStatusChangeFinish measures movement from
     * here.
     */
    private LatLng statusLatLng;
    /**
     * Zoom seen at the last camera-finish event, also overwritten by redioB, ZoomChange and
     * DingWei with the zoom they animate to.
     */
    private float zoomLevel;
    /**
     * Highlighted marker, or null; redioB restores its normal icon before highlighting another.
     */
    private Marker nowMarker;
    private LocationUpdateReceiver locationUpdateReceiver;
    private RegistSuccessReceiver mReceiver;
    private List<ShouCangBean> shouCangBeanList;
    private UserInfo userInfo;
    private List<MenuInfo> menuInfos;

    @Override
    public int layoutResID() {
        return R.layout.activity_map_m;
    }


    /**
     * Loads the seven normal marker icons; list order defines the bg_index values putOverlay
     * stores, so reordering entries changes which icon each unit type gets.
     */
    private void setBD_a(){
        bdLists = new ArrayList<BitmapDescriptor>();
        bdLists.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_aa_01));
        bdLists.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_aa_02));
        bdLists.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_aa_03));
        bdLists.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_aa_04));
        bdLists.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_aa_05));
        bdLists.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_aa_06));
        bdLists.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_aa_07));
    }
    /**
     * Loads the highlighted counterparts; must keep the same length and order as setBD_a because
     * redioB indexes both lists with one bg_index.
     */
    private void setBD_b(){
        bdLists_b = new ArrayList<BitmapDescriptor>();


        bdLists_b.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_b_01));
        bdLists_b.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_b_02));
        bdLists_b.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_b_03));
        bdLists_b.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_b_04));
        bdLists_b.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_b_05));
        bdLists_b.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_b_06));
        bdLists_b.add(BitmapDescriptorFactory.fromResource(R.mipmap.biao_b_07));
    }


    @Override
    public void findView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        ImageButton ib_map_back = (ImageButton) findViewById(R.id.ib_map_back);
        ib_map_back.setOnClickListener(this);
        tv_map_title = (TextView) findViewById(R.id.tv_map_title);
        TextView fangda = (TextView) findViewById(R.id.fangda);
        TextView suoxiao = (TextView) findViewById(R.id.suoxiao);
        TextView dingwei = (TextView) findViewById(R.id.dingwei);
        fangda.setOnClickListener(this);
        suoxiao.setOnClickListener(this);
        dingwei.setOnClickListener(this);


        ll_bottom = (LinearLayout) findViewById(R.id.ll_bm);
        iv_menu1 = (ImageView) findViewById(R.id.iv_menu1);
        iv_menu2 = (ImageView) findViewById(R.id.iv_menu2);
        iv_menu3 = (ImageView) findViewById(R.id.iv_menu3);
        iv_menu4 = (ImageView) findViewById(R.id.iv_menu4);
        iv_menu5 = (ImageView) findViewById(R.id.iv_menu5);
        iv_menu7 = (ImageView) findViewById(R.id.iv_menu7);
        iv_menu1.setOnClickListener(this);
        iv_menu2.setOnClickListener(this);
        iv_menu3.setOnClickListener(this);
        iv_menu4.setOnClickListener(this);
        iv_menu5.setOnClickListener(this);
        iv_menu7.setOnClickListener(this);


        // Inflated with no parent so it can be attached to and detached from ll_bottom repeatedly.
        mDetail = inflater.inflate(R.layout.layout_main_detail, null);

        gy_data = ((MaxGallery) mDetail.findViewById(R.id.gy_main_detail));
        iv_tishi = (ImageView) findViewById(R.id.iv_tishi);
        CCM_SharePreference sp = new CCM_SharePreference(this, "sp_name");
        // The hint shows only on the first map visit: the flag is saved as soon as the hint is
        // shown, not when it is dismissed.
        if (sp.readBoolean("sp_no_frist_map", false)) {
            iv_tishi.setVisibility(View.GONE);
        } else {
            iv_tishi.setVisibility(View.VISIBLE);
            iv_tishi.setOnClickListener(this);
            sp.saveBoolean("sp_no_frist_map", true);
        }

    }

    @Override
    public void init() {
        mContext = this;
        title = getIntent().getStringExtra(TITLE);
        id = getIntent().getIntExtra(TYPEID, 0);
        tv_map_title.setText(title);

        // Unchecked cast; menuBar calls size() on the list, so the MENU extra must be present.
        menuInfos = (List<MenuInfo>) getIntent().getSerializableExtra(MENU);
        menuBar(menuInfos);

        register(this);

        setBD_a();
        setBD_b();
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        // A zero Values.DS_LAT is treated as no default centre; otherwise the camera starts there
        // at zoom 10 and that point also becomes the reference for move distance.
        if (Values.DS_LAT != 0) {
            statusLatLng = new LatLng(Values.DS_LAT, Values.DS_LNG);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Values.DS_LAT, Values.DS_LNG), 10);
            mBaiduMap.setMapStatus(u);
        }


        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL, false, BitmapDescriptorFactory
                .fromResource(R.mipmap.me01_map)));

        // Seeds the location dot from the LocationInfo singleton; later fixes come through
        // locationUpdate.
        MyLocationData locData = new MyLocationData.Builder()
                .direction(100)
                .latitude(LocationInfo.getInstance().getLat())
                .longitude(LocationInfo.getInstance().getLng())
                .build();
        mBaiduMap.setMyLocationData(locData);
        mLatLng = new LatLng(locData.latitude, locData.longitude);

        Infos = new ArrayList<UnitDetailInfo>();
        shouCangBeanList = new ArrayList<ShouCangBean>();
        // Both adapters start with empty lists; OnNext and shouCangList later hand them the loaded
        // lists through setInfo.
        mAdapter = new MapAdapter(mContext, Infos);
        shouCangAdapter = new ShouCangAdapter(mContext , shouCangBeanList);

        gy_data.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Marks the camera move that redioB is about to start as selection-driven, so the
                // finish listener skips the reload.
                action = action_detail;
                // Rebuilds the key used when the markers were added, e.g. type 1 and position 4
                // give "14"; any type other than 1 looks in shouCangMarkers.
                String key = "" + type + position;
                if(type == 1) {
                    redioB(markers.get(key), nowMarker);
                }else{
                    redioB(shouCangMarkers.get(key), nowMarker);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Mlog.d("该点以显示");
                // Set before onMarker so the camera move from the resulting selection is not
                // treated as a pan.
                action = action_onclick;
                onMarker(marker);
                // Returning true consumes the tap.
                return true;
            }
        });

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng latLng) {
                // A map tap acts only while the detail gallery is open: it closes the gallery and
                // restores the highlighted marker's normal icon.
                if (!menuTag) {
                    closeDetail();
                    redioB(null, nowMarker);
                }
            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Decides whether a finished camera move reloads units; selection-driven moves
                // only reset action.
                switch (action) {
                    case action_tuodong:
                    case action_room:
                        boolean zoomedIn;
                        boolean movedFar;
                        // Reloads happen only at zoom 15 or closer.
                        if (mapStatus.zoom >= 15) {
                            zoomedIn = true;
                        } else {
                            zoomedIn = false;
                        }
                        // The map has moved far enough when the distance from the centre of the
                        // last reload (statusLatLng) to the new centre exceeds the threshold for
                        // the current zoom. statusLatLng is set only when Values.DS_LAT is
                        // non-zero or after an earlier reload; until then any move counts.
                        if (statusLatLng == null || new LatLngToM().gps2m(statusLatLng.latitude, statusLatLng.longitude, mapStatus.target.latitude, mapStatus.target.longitude) > moveJuli((int) mapStatus.zoom)) {
                            movedFar = true;
                        } else {
                            movedFar = false;
                        }

                        // Compares with the zoom stored at the previous finish event or set by a
                        // zoom, locate or select action.
                        boolean zoomChanged = (mapStatus.zoom != zoomLevel);

                        // Example: at zoom 16 with statusLatLng set and unchanged zoom, a pan of
                        // 800 m exceeds moveJuli(16) = 700 m and reloads, while a pan of 500 m
                        // does not.
                        if (zoomedIn && (movedFar || zoomChanged)) {
                            // The value is half the north-south span of the visible area: the
                            // distance from the northeast corner to the point at the southwest
                            // latitude on the same longitude. A 1600 m span gives 800; a 600 m
                            // span gives 300, which is raised to the 500 floor.
                            int nearby = (int) new LatLngToM().gps2m(mapStatus.bound.northeast.latitude, mapStatus.bound.northeast.longitude, mapStatus.bound.southwest.latitude, mapStatus.bound.northeast.longitude) / 2;
                            if(nearby < 500)
                                nearby = 500;
                            new UnitTypeAPI(1, id, 1, 30, "distance", nearby, mapStatus.target.latitude, mapStatus.target.longitude, MapMActivity.this).request();
                            // Recorded only when a request is sent, so small moves add up until
                            // their total distance from this point passes the threshold.
                            statusLatLng = mapStatus.target;
                        }
                        break;

                    // Selection-driven move: consume the flag and skip reloading.
                    case action_detail:
                        action = action_tuodong;

                        break;
                    case action_onclick:
                        action = action_tuodong;

                        break;
                }

                // Stored for every action, including selection-driven ones, so the next
                // zoomChanged check compares with this zoom.
                zoomLevel = mapStatus.zoom;

            }
        });

        // 按距离获取数据
        new UnitTypeAPI(1, id, 1, 30, "distance", 0, this).request();
    }

    /**
     * Minimum move in metres before a reload, shrinking as the map zooms in: 1000 at 15, 700 at
     * 16, 300 at 17, 200 at 18, 150 at 19, and 100 for any other level; the caller truncates
     * fractional zooms first.
     */
    private int moveJuli(int zoom) {
        int juli;
        switch (zoom) {
            case 19:
                juli = 150;
                break;
            case 18:
                juli = 200;
                break;
            case 17:
                juli = 300;
                break;
            case 16:
                juli = 700;
                break;
            case 15:
                juli = 1000;
                break;
            default:
                juli = 100;
                break;
        }

        return juli;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void OnNext(int taskTag, Object data, int total) {
        switch (taskTag) {
            case 1:
                Infos = (List<UnitDetailInfo>) data;
                mAdapter.setInfo(Infos);
                mAdapter.notifyDataSetChanged();
                putOverlay();
                break;
        }
    }

    @Override
    public void onFailed(String msg) {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ib_map_back:
                finish();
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
            // Each category button takes the id of the MenuInfo at its position, closes the
            // gallery, empties Infos, removes all overlays and sets isTag so the new results are
            // framed. The request passes a nearby value of 0, as init does.
            case R.id.iv_menu1:
                id = menuInfos.get(0).getId();
                closeDetail();
                Infos.clear();
                mBaiduMap.clear();
                markers.clear();
                isTag = true;
                new UnitTypeAPI(1, id, 1, 30, "distance", 0, this).request();
                break;
            case R.id.iv_menu2:
                id = menuInfos.get(1).getId();
                closeDetail();
                Infos.clear();
                mBaiduMap.clear();
                markers.clear();
                isTag = true;
                new UnitTypeAPI(1, id, 1, 30, "distance", 0, this).request();
                break;
            case R.id.iv_menu3:
                id = menuInfos.get(2).getId();
                closeDetail();
                Infos.clear();
                mBaiduMap.clear();
                markers.clear();
                isTag = true;
                new UnitTypeAPI(1, id, 1, 30, "distance", 0, this).request();
                break;
            case R.id.iv_menu4:
                id = menuInfos.get(3).getId();
                closeDetail();
                Infos.clear();
                mBaiduMap.clear();
                markers.clear();
                isTag = true;
                new UnitTypeAPI(1, id, 1, 30, "distance", 0, this).request();
                break;
            case R.id.iv_menu5:
                id = menuInfos.get(4).getId();
                closeDetail();
                Infos.clear();
                mBaiduMap.clear();
                markers.clear();
                isTag = true;
                new UnitTypeAPI(1, id, 1, 30, "distance", 0, this).request();
                break;
            // Favourites need a cached login; the unit markers are removed first and
            // ShouCangListAPI answers through shouCangList. Without a login the user is sent to
            // LoginActivity and the map is left as it was.
            case R.id.iv_menu7:
                if(isLogin()) {
                    closeDetail();
                    Infos.clear();
                    mBaiduMap.clear();
                    markers.clear();
                    isTag = true;
                    new ShouCangListAPI(1, 100, userInfo.getToken2(), this).request();
                }else{
                    Utils.showToast(mContext , "请先登录，登录后才可以获取到收藏数据");
                    startActivity(new Intent(this , LoginActivity.class));
                }
                break;
            case R.id.iv_tishi:
                iv_tishi.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Detaches the gallery and marks it closed; restoring the highlighted marker is left to the
     * caller.
     */
    private void closeDetail() {
        ll_bottom.removeAllViews();
        menuTag = true;
    }

    /**
     * removeAllViews runs first so mDetail, which can have only one parent, is never added twice.
     */
    private void openDetail() {
        ll_bottom.removeAllViews();
        ll_bottom.addView(mDetail);
        menuTag = false;
    }

    /**
     * Shows one button with its icon per entry, up to five; a sixth entry gets no button, and an
     * empty list or more than six entries changes no button. onClick reads menuInfos by the same
     * positions, so button n maps to entry n-1.
     */
    private void menuBar(List<MenuInfo> menuInfos){
        switch (menuInfos.size()){
            case 1:
                iv_menu1.setVisibility(View.VISIBLE);
                iv_menu1.setImageResource(   iconR(menuInfos.get(0).getId()) );
                break;
            case 2:
                iv_menu1.setVisibility(View.VISIBLE);
                iv_menu2.setVisibility(View.VISIBLE);
                iv_menu1.setImageResource(   iconR(menuInfos.get(0).getId()) );
                iv_menu2.setImageResource(   iconR(menuInfos.get(1).getId()) );
                break;
            case 3:
                iv_menu1.setVisibility(View.VISIBLE);
                iv_menu2.setVisibility(View.VISIBLE);
                iv_menu3.setVisibility(View.VISIBLE);
                iv_menu1.setImageResource(   iconR(menuInfos.get(0).getId()) );
                iv_menu2.setImageResource(   iconR(menuInfos.get(1).getId()) );
                iv_menu3.setImageResource(   iconR(menuInfos.get(2).getId()) );
                break;
            case 4:
                iv_menu1.setVisibility(View.VISIBLE);
                iv_menu2.setVisibility(View.VISIBLE);
                iv_menu3.setVisibility(View.VISIBLE);
                iv_menu4.setVisibility(View.VISIBLE);
                iv_menu1.setImageResource(   iconR(menuInfos.get(0).getId()) );
                iv_menu2.setImageResource(   iconR(menuInfos.get(1).getId()) );
                iv_menu3.setImageResource(   iconR(menuInfos.get(2).getId()) );
                iv_menu4.setImageResource(   iconR(menuInfos.get(3).getId()) );
                break;
            case 5:
                iv_menu1.setVisibility(View.VISIBLE);
                iv_menu2.setVisibility(View.VISIBLE);
                iv_menu3.setVisibility(View.VISIBLE);
                iv_menu4.setVisibility(View.VISIBLE);
                iv_menu5.setVisibility(View.VISIBLE);
                iv_menu1.setImageResource(   iconR(menuInfos.get(0).getId()) );
                iv_menu2.setImageResource(   iconR(menuInfos.get(1).getId()) );
                iv_menu3.setImageResource(   iconR(menuInfos.get(2).getId()) );
                iv_menu4.setImageResource(   iconR(menuInfos.get(3).getId()) );
                iv_menu5.setImageResource(   iconR(menuInfos.get(4).getId()) );
                break;
            case 6:
                iv_menu1.setVisibility(View.VISIBLE);
                iv_menu2.setVisibility(View.VISIBLE);
                iv_menu3.setVisibility(View.VISIBLE);
                iv_menu4.setVisibility(View.VISIBLE);
                iv_menu5.setVisibility(View.VISIBLE);
                iv_menu1.setImageResource(   iconR(menuInfos.get(0).getId()) );
                iv_menu2.setImageResource(   iconR(menuInfos.get(1).getId()) );
                iv_menu3.setImageResource(   iconR(menuInfos.get(2).getId()) );
                iv_menu4.setImageResource(   iconR(menuInfos.get(3).getId()) );
                iv_menu5.setImageResource(   iconR(menuInfos.get(4).getId()) );
                break;
        }
    }

    /**
     * Maps a menu id to its bar icon; any id not listed falls back to menu_map01.
     */
    private int iconR(int id){
        int icon = R.mipmap.menu_map01;
        switch(id){
            case 33:
                icon = R.mipmap.menu_map06;
                break;
            case 1:
                icon = R.mipmap.menu_map01;
                break;
            case 2:
                icon = R.mipmap.menu_map03;
                break;
            case 3:
                icon = R.mipmap.menu_map02;
                break;
            case 5:
                icon = R.mipmap.menu_map04;
                break;
            case 4:
                icon = R.mipmap.menu_map05;
                break;
        }
        return icon;
    }

    /**
     * Registers two receivers whose action strings end with the APPKEY from ConfigFiles, so only
     * broadcasts carrying that suffix reach this activity; they stay registered until onDestroy
     * calls unRegister.
     */
    private void register(ILocationUpdate locationUpdate) {
        locationUpdateReceiver = new LocationUpdateReceiver(
                locationUpdate);
        IntentFilter locUpdateFilter = new IntentFilter(
                "com.hollysmary.locupdate.map."
                        + ConfigFiles.getConfigFiles().getAPPKEY());
        this.registerReceiver(locationUpdateReceiver, locUpdateFilter);
        mReceiver = new RegistSuccessReceiver(this);
        IntentFilter fliter = new IntentFilter(
                "com.dralaro.success." + ConfigFiles.getConfigFiles().getAPPKEY());
        this.registerReceiver(mReceiver, fliter);
    }

    /**
     * The null checks cover the case where register never ran.
     */
    private void unRegister() {
        if (locationUpdateReceiver != null)
            unregisterReceiver(locationUpdateReceiver);
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
    }

    @Override
    public void locationUpdate() {
        MyLocationData locData = new MyLocationData.Builder()
                .direction(100)
                .latitude(LocationInfo.getInstance().getLat())
                .longitude(LocationInfo.getInstance().getLng())
                .build();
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
     * Reads the index and type stored by putOverlay or shouCangPutOverlay, opens the gallery if
     * closed and points it at the matching adapter and position. The local id is the list index
     * and shadows the category id field; highlighting and recentring happen in the gallery's
     * onItemSelected.
     */
    private void onMarker(Marker marker) {
        type = marker.getExtraInfo().getInt("type");
        int id = marker.getExtraInfo().getInt("id");
        if (menuTag) {
            openDetail();
        }
        if(type == 1) {
            gy_data.setAdapter(mAdapter);
            gy_data.setSelection(id);
        }else{
            gy_data.setAdapter(shouCangAdapter);
            gy_data.setSelection(id);
        }
    }

    /**
     * Swaps icons by bg_index: the old marker gets its normal icon from bdLists and the new one
     * its highlighted icon from bdLists_b, e.g. bg_index 2 switches between biao_aa_03 and
     * biao_b_03. With a new marker the map animates to it at the current zoom but no farther out
     * than 16; passing null clears nowMarker.
     */
    private void redioB(Marker newMarker, Marker oldMarker) {

        if (oldMarker != null) {
            Bundle oldBundle = oldMarker.getExtraInfo();
            oldMarker.setIcon(bdLists.get(oldBundle.getInt("bg_index")));
        }

        if (newMarker != null) {
            Bundle newBundle = newMarker.getExtraInfo();
            newMarker.setIcon(bdLists_b.get(newBundle.getInt("bg_index")));
            nowMarker = newMarker;
            // zoomLevel takes the target zoom before the animation finishes.
            zoomLevel = mBaiduMap.getMapStatus().zoom;
            if (zoomLevel < 16) {
                zoomLevel = 16;
            }
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(newMarker.getPosition(), zoomLevel);
            mBaiduMap.animateMapStatus(u);

        } else {
            nowMarker = null;
        }


    }

    /**
     * 添加覆盖物
     */
    private void putOverlay() {

        // Removes the previous unit markers one by one rather than clearing the map, so other
        // overlays stay; then each unit in Infos gets a marker keyed "1" plus its index.
        if (markers == null) {
            markers = new HashMap<String, Marker>();
        } else {
            Iterator<String> iterator = markers.keySet().iterator();
            Marker marker;
            while (iterator.hasNext()) {
                marker = markers.get(iterator.next());
                marker.remove();
            }
            markers.clear();
        }

        // Collects every unit position so the camera can frame them all.
        builder = new LatLngBounds.Builder();

        for (int i = 0; i < Infos.size(); i++) {

            UnitDetailInfo info = Infos.get(i);

            // Per-unit try: a unit whose data throws is skipped without stopping the loop, and
            // keys still use i, so the remaining markers keep indexes matching adapter positions.
            try {
                LatLng latLng = new LatLng(info.getLatitude(), info.getLongitude());
                builder.include(latLng);
                int type = info.getUnit_type();

                BitmapDescriptor bitmapDescriptor;

                Bundle bundle = new Bundle();

                // Extras read back by onMarker and redioB: id is the position in Infos and the
                // gallery, type 1 marks a unit marker, bg_index the icon slot.
                bundle.putInt("id", i);
                bundle.putInt("type", 1);

                // Unit types 1 to 6 use icon slots 0 to 5; every other type uses slot 6.
                if (type == 1) {
                    bitmapDescriptor = bdLists.get(0);
                    bundle.putInt("bg_index", 0);
                } else if (type == 2) {
                    bitmapDescriptor = bdLists.get(1);
                    bundle.putInt("bg_index", 1);
                } else if (type == 3) {
                    bitmapDescriptor = bdLists.get(2);
                    bundle.putInt("bg_index", 2);
                } else if (type == 4) {
                    bitmapDescriptor = bdLists.get(3);
                    bundle.putInt("bg_index", 3);
                } else if (type == 5) {
                    bitmapDescriptor = bdLists.get(4);
                    bundle.putInt("bg_index", 4);
                } else if (type == 6) {
                    bitmapDescriptor = bdLists.get(5);
                    bundle.putInt("bg_index", 5);
                } else {
                    bitmapDescriptor = bdLists.get(6);
                    bundle.putInt("bg_index", 6);
                }

                OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
                        .icon(bitmapDescriptor).draggable(true).extraInfo(bundle);
                Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
                // e.g. i = 12 gives the key "112".
                String key = 1 + "" + i;
                markers.put(key, marker);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Frames the camera only for the first result after init or a menu switch. With no results
        // it falls back to Values.DS_LAT at zoom 10, also resetting the move reference; if that is
        // zero the camera stays put.
        if (isTag) {
            isTag = false;
            if (Infos != null && Infos.size() > 0) {
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());
                mBaiduMap.animateMapStatus(u);
            } else {
                if (Values.DS_LAT != 0) {
                    statusLatLng = new LatLng(Values.DS_LAT, Values.DS_LNG);
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Values.DS_LAT, Values.DS_LNG), 10);
                    mBaiduMap.animateMapStatus(u);
                }

            }

        }


    }

    /**
     * Steps the zoom by one level while the current level is inside the map's min and max, e.g.
     * 16.4 becomes 17.4. zoomLevel already holds the target when the animation finishes, so the
     * finish listener sees no zoom change and a reload then depends only on distance moved.
     */
    private void ZoomChange(boolean zoomIn) {
        zoomLevel = mBaiduMap.getMapStatus().zoom;
        Mlog.d("zoom:" + zoomLevel);
        if (zoomIn) {
            if (zoomLevel < mBaiduMap.getMaxZoomLevel()) {
                zoomLevel += 1;
            }
        } else {
            if (zoomLevel > mBaiduMap.getMinZoomLevel()) {
                zoomLevel -= 1;
            }
        }
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
        mBaiduMap.animateMapStatus(u);

    }

    /**
     * With nothing highlighted it centres on the user at zoom 16 or closer; with a highlighted
     * marker it frames both the marker and the user.
     */
    private void DingWei() {
        if (nowMarker == null) {
            zoomLevel = mBaiduMap.getMapStatus().zoom;
            if (zoomLevel < 16) {
                zoomLevel = 16;
            }
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mLatLng, zoomLevel);
            mBaiduMap.animateMapStatus(u);
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(nowMarker.getPosition());
            builder.include(mLatLng);

            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());
            mBaiduMap.animateMapStatus(u);
        }

    }

    /**
     * Loads UserInfo from the "user" ACache entry on the first call and keeps it; once set, later
     * calls return true without reading the cache again, so only userInfoChange refreshes it.
     */
    public boolean isLogin() {
        if (userInfo == null) {
            ACache acache = ACache.get(this, "user");
            Object obj = acache.getAsObject("userInfo");
            if (obj != null) {
                userInfo = (UserInfo) obj;
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public void shouCangList(List<ShouCangBean> result) {
        if(result != null && result.size() > 0){
            shouCangBeanList = result;
            shouCangAdapter.setInfo(shouCangBeanList);
            shouCangAdapter.notifyDataSetChanged();
            shouCangPutOverlay();
        }
    }

    @Override
    public void userInfoChange() {
        userInfo = (UserInfo) ACache.get(this, "user").getAsObject("userInfo");
    }

    private void shouCangPutOverlay() {

            // A fresh map on each call; overlays from an earlier call are removed by
            // mBaiduMap.clear() in the favourites button handler, not here.
            shouCangMarkers = new HashMap<String, Marker>();

        builder = new LatLngBounds.Builder();

        for (int i = 0; i < shouCangBeanList.size(); i++) {

            ShouCangBean bean = shouCangBeanList.get(i);

            try {
                LatLng latLng = new LatLng(bean.getLatitude(), bean.getLongitude());
                builder.include(latLng);

                BitmapDescriptor bitmapDescriptor;

                Bundle bundle = new Bundle();

                bundle.putInt("id", i);
                // Every favourite uses type 3 and icon slot 6, whatever its unit type; the key is
                // "3" plus the index, e.g. "35" for position 5.
                bundle.putInt("type", 3);
                bitmapDescriptor = bdLists.get(6);
                bundle.putInt("bg_index", 6);

                OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
                        .icon(bitmapDescriptor).draggable(true).extraInfo(bundle);
                Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
                String key = 3 + "" + i;
                shouCangMarkers.put(key, marker);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Always frames all favourites, unlike putOverlay, which consults isTag.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        mBaiduMap.animateMapStatus(u);


    }

    /**
     * Gallery cards for units; positions are indexes into the list and match the marker id extras.
     * getItem and getItemId carry no data, so callers work with positions only.
     */
    public class MapAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<UnitDetailInfo> mInfos;
        private OtherMap otherMap;

        public MapAdapter(Context context, List<UnitDetailInfo> mInfos) {
            inflater = LayoutInflater.from(context);
            this.mInfos = mInfos;
            otherMap = new OtherMap(context);
        }

        /**
         * Replaces the reference only; callers must call notifyDataSetChanged afterwards.
         */
        public void setInfo(List<UnitDetailInfo> mInfos) {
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

            // Inflates a new card on every call and ignores convertView.
            View view = inflater.inflate(R.layout.item_map, null);

            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_dianzan = (TextView) view.findViewById(R.id.tv_dianzan);

            LinearLayout ll_detail = (LinearLayout) view.findViewById(R.id.ll_detail);
            LinearLayout ll_daohang = (LinearLayout) view.findViewById(R.id.ll_daohang);


            tv_name.setText(mInfos.get(position).getUnit_name());
            tv_dianzan.setText(Utils.dianZan(mInfos.get(position).getSaygood()));

            ll_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unit type 1 opens UnitJqActivity and every other type UnitDetailActivity,
                    // both with the unit id.
                    if (mInfos.get(position).getUnit_type() == 1) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, UnitJqActivity.class);
                        intent.putExtra("unitId", mInfos.get(position).getUnit_id());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, UnitDetailActivity.class);
                        intent.putExtra("unitId", mInfos.get(position).getUnit_id());
                        startActivity(intent);
                    }
                }
            });

            // Same routing as ll_detail, so tapping the name also opens the unit.
            tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInfos.get(position).getUnit_type() == 1) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, UnitJqActivity.class);
                        intent.putExtra("unitId", mInfos.get(position).getUnit_id());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, UnitDetailActivity.class);
                        intent.putExtra("unitId", mInfos.get(position).getUnit_id());
                        startActivity(intent);
                    }
                }
            });

            ll_daohang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lets the user pick an external map app: the Baidu choice gets the stored
                    // coordinates unchanged, while the Gaode choice first converts them with
                    // BaiDuLatLng.bToG, whose result is parsed as latitude then longitude.
                    otherMap.selectDialog(new OtherMap.MapIf() {
                        @Override
                        public void selectMap(int tag) {
                            String unitName = mInfos.get(position).getUnit_name();
                            if (tag == otherMap.TAG_B) {
                                otherMap.startBaiduMap(mInfos.get(position).getLatitude(), mInfos.get(position).getLongitude(), unitName);
                            }
                            if (tag == otherMap.TAG_G) {
                                String[] latlans = new BaiDuLatLng().bToG(mInfos.get(position).getLatitude(), mInfos.get(position).getLongitude());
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

    /**
     * Gallery cards for favourites on the same card layout as MapAdapter, routing by the
     * favourite's own fields and passing its app key along.
     */
    public class ShouCangAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<ShouCangBean> mInfos;
        private OtherMap otherMap;

        public ShouCangAdapter(Context context, List<ShouCangBean> mInfos) {
            inflater = LayoutInflater.from(context);
            this.mInfos = mInfos;
            otherMap = new OtherMap(context);
        }

        public void setInfo(List<ShouCangBean> mInfos) {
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

            View view = inflater.inflate(R.layout.item_map, null);

            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_dianzan = (TextView) view.findViewById(R.id.tv_dianzan);

            LinearLayout ll_detail = (LinearLayout) view.findViewById(R.id.ll_detail);
            LinearLayout ll_daohang = (LinearLayout) view.findViewById(R.id.ll_daohang);


            tv_name.setText(mInfos.get(position).getUnit_name());
            tv_dianzan.setText(Utils.dianZan(mInfos.get(position).getSaygood()));

            ll_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Types 1 and 2 open the unit screens with the favourite's id and app key; any
                    // other type opens PostDetailActivity as type 4 with its title, brief and
                    // thumbnail.
                    if (mInfos.get(position).getUnit_type() == 1) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, UnitJqActivity.class);
                        intent.putExtra("unitId", mInfos.get(position).getId());
                        intent.putExtra("appkey", mInfos.get(position).getAppkey());
                        startActivity(intent);
                    } else if(mInfos.get(position).getUnit_type() == 2){
                        Intent intent = new Intent();
                        intent.setClass(mContext, UnitDetailActivity.class);
                        intent.putExtra("unitId", mInfos.get(position).getId());
                        intent.putExtra("appkey", mInfos.get(position).getAppkey());
                        startActivity(intent);
                    }else{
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

            // Same routing as ll_detail.
            tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInfos.get(position).getUnit_type() == 1) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, UnitJqActivity.class);
                        intent.putExtra("unitId", mInfos.get(position).getId());
                        intent.putExtra("appkey", mInfos.get(position).getAppkey());
                        startActivity(intent);
                    } else if(mInfos.get(position).getUnit_type() == 2){
                        Intent intent = new Intent();
                        intent.setClass(mContext, UnitDetailActivity.class);
                        intent.putExtra("unitId", mInfos.get(position).getId());
                        intent.putExtra("appkey", mInfos.get(position).getAppkey());
                        startActivity(intent);
                    }else{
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

            ll_daohang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same map choice as MapAdapter, using the favourite's coordinates.
                    otherMap.selectDialog(new OtherMap.MapIf() {
                        @Override
                        public void selectMap(int tag) {
                            String unitName = mInfos.get(position).getUnit_name();
                            if (tag == otherMap.TAG_B) {
                                otherMap.startBaiduMap(mInfos.get(position).getLatitude(), mInfos.get(position).getLongitude(), unitName);
                            }
                            if (tag == otherMap.TAG_G) {
                                String[] latlans = new BaiDuLatLng().bToG(mInfos.get(position).getLatitude(), mInfos.get(position).getLongitude());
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
