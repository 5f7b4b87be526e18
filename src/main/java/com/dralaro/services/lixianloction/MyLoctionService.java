/*
 * Tracks the device position against a site's stored map and viewpoint polygons, and sends
 * broadcasts while running. A start intent loads the viewpoint polygons, either all viewpoints for
 * a zoom value or the viewpoints named by a route, plus the map boundary points from the site's
 * database, then sets isRun; a stop intent clears it. While running, each location-update
 * broadcast makes MyLoctionReceiver post a sequence number to the handler. The handler reads the
 * current position from LocationInfo, sends a position update when the point is inside the map's
 * bounding box, and sends a checkIcon broadcast the first time since start that the point falls in
 * a given viewpoint polygon. The handler uses spots, maps and viewPointBeanList, which only the
 * start action creates.
 */
package com.dralaro.services.lixianloction;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.dralaro.newmaps.beans.MapBean;
import com.dralaro.newmaps.beans.ViewPointBean;
import com.dralaro.newmaps.db.DBHelper;
import com.dralaro.newmaps.db.MapDao;
import com.dralaro.newmaps.db.RouteDao;
import com.dralaro.newmaps.db.ViewPointDao;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.Utils;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MyLnglat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyLoctionService extends Service {

    /**
     * Map boundary points from MapDao; isOnMap only uses their bounding box, not their outline.
     */
    private List<MyLnglat> maps;
    /**
     * Viewpoints whose polylines are filled from their coordinate strings in onStartCommand;
     * PolygId returns indexes into this list.
     */
    private List<ViewPointBean> viewPointBeanList;
    private MyLoctionReceiver myLoctionReceiver;
    /**
     * Holds indexes into viewPointBeanList and is recreated on each start, so each polygon
     * triggers checkIcon at most once per start.
     */
    private List<Integer> spots;//存储已访问过的点

    /**
     * Set by the start action and cleared by the stop action; the receiver ignores broadcasts
     * while it is false.
     */
    private boolean isRun;
    /**
     * Built with the looper of the thread that constructs the service, and msg.what carries the
     * receiver's sequence number 0..63.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            double lat = LocationInfo.getInstance().getGlat();
            double lng = LocationInfo.getInstance().getGlng();
            //设置点
            MyLnglat lnglat = new MyLnglat(lng, lat);
            // Only a rectangle test against the map points, so a position just outside an
            // irregular map outline can still count as on the map.
            if (isOnMap(lnglat)) {
                updateloction(msg.what);
            }
            Mlog.d(lnglat.toString());
            // Returns the first viewpoint whose polygon contains the point or has it on an edge,
            // or -1.
            int index = PolygId(lnglat);
            Mlog.d("index = " + index);
            // The contains check keeps a viewpoint that has already been reached from being
            // broadcast again while the user stays inside it.
            if (index != -1 && !spots.contains(index)) {
                spots.add(index);
                checkIcon(index);
            }

            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        myLoctionReceiver = new MyLoctionReceiver();
        // The action is suffixed with the app key so only this app's location broadcasts match;
        // onDestroy unregisters it.
        IntentFilter locUpdateFilter = new IntentFilter("com.hollysmary.locupdate.map." + ConfigFiles.getConfigFiles().getAPPKEY());
        registerReceiver(myLoctionReceiver, locUpdateFilter);
    }

    /**
     * Scroll flag sent with each position update; it is 2 when the map should move and 1
     * otherwise.
     */
    private int isScoll = 1;

    /**
     * 更新
     */
    private void updateloction(int num) {
        // Resetting first means the value depends only on num: sequence 0, 4, 8, … 60 give 2, and
        // every other number gives 1.
        if (isScoll == 2) {
            isScoll = 1;
        }
        if (num % 4 == 0) {  //地图位置移动
            isScoll = 2;
        }
        Intent updateLoc = new Intent("com.hollysmary.locupdate.my." + ConfigFiles.getConfigFiles().getAPPKEY());
        updateLoc.putExtra("isScoll", isScoll);
        sendBroadcast(updateLoc);
    }

    /**
     * 检查图标
     */
    private void checkIcon(int index) {
        // Checks isRun again, so a stop that arrives before queued messages run suppresses their
        // icon broadcasts.
        if (isRun) {
            Intent CheckIcon = new Intent("com.hollysmary.checkIcon.my." + ConfigFiles.getConfigFiles().getAPPKEY());
            CheckIcon.putExtra("index", index);
            sendBroadcast(CheckIcon);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives an empty action, which matches neither branch and changes nothing.
        String action = intent != null ? intent.getAction() : "";
        if (action.equals(LiXianMsg.ACTION_START)) {
            Mlog.d("onStartCommand   Start");
            // A routeId of 0 means no route, so all viewpoints for the def_z value are loaded
            // instead.
            int routeId = intent.getIntExtra("routeId", 0);
            String site = intent.getStringExtra("site");
            if (routeId == 0) {
                int def_z = intent.getIntExtra("def_z", 0);
                ViewPointDao viewPointDao = new ViewPointDao(DBHelper.getInstance(site));
                viewPointBeanList = viewPointDao.getData(1, def_z);
            } else {
                //获取路线JSON 解析 获取
                String route_data = new RouteDao(DBHelper.getInstance(site)).getRouteData(routeId).getRoute_data();
                // Starts empty so that a missing or unparsable route JSON produces an empty
                // viewpoint list.
                String[] markers = {};
                try {
                    JSONObject object = new JSONObject(route_data);
                    // units is a comma-separated list of viewpoint ids, e.g. "12,15,9" leads to
                    // three getFirstData lookups in that order.
                    route_data = object.getString("units");
                    markers = route_data.split(",");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                viewPointBeanList = new ArrayList<>();
                for (int i = 0; i < markers.length; i++) {
                    ViewPointBean viewPointBean = new ViewPointDao(DBHelper.getInstance(site)).getFirstData(Integer.parseInt(markers[i]));
                    if (viewPointBean != null && viewPointBean.getMapCoordinate() != null) {
                        // The index is the position in the route's units list and counts skipped
                        // entries, so the stored indexes can have gaps.
                        viewPointBean.setIndex(i);
                        viewPointBeanList.add(viewPointBean);
                    }
                }
            }

            //设置viewPointBeanList
            if (viewPointBeanList != null) {
                for (ViewPointBean bean : viewPointBeanList) {
                    // Coordinates are space-separated points, each written as two comma-separated
                    // values, e.g. "111.6,40.8 111.7,40.8" gives a two-point polyline; empty
                    // pieces from repeated spaces are skipped.
                    String[] coordinates = bean.getCoordinates().split(" ");
                    List<MyLnglat> polyline = new ArrayList<>();
                    for (String str : coordinates) {
                        if (!Utils.isEmpty(str)) {
                            String[] strs = str.split(",");
                            polyline.add(new MyLnglat(strs[0], strs[1]));
                        }
                    }
                    bean.setPolyline(polyline);
                }
            }

            // Recreated on each start, so visited viewpoints and map bounds from a previous site
            // or route are discarded.
            spots = new ArrayList<>();
            maps = new ArrayList<>();
            //从数据库查询到地图边线
            MapDao mapDao = new MapDao(DBHelper.getInstance(site));
            // Every map row is used as a boundary point.
            List<MapBean> mapList = mapDao.getAllData();
            for (MapBean mapBean : mapList) {
                maps.add(new MyLnglat(mapBean.getLongitude(), mapBean.getLatitude()));
            }

            isRun = true;
        } else if (action.equals(LiXianMsg.ACTION_STOP)) {
            Mlog.d("onStartCommand   Stop");
            isRun = false;
        }
        // Service's default return is START_STICKY, so after a kill the service can be restarted
        // with a null intent and then waits for a new start action.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate.
        unregisterReceiver(myLoctionReceiver);
        Mlog.d("onDestroy");
        super.onDestroy();
    }

    private class MyLoctionReceiver extends BroadcastReceiver {
        /**
         * Wraps from 63 back to 0, which keeps the num % 4 test in updateloction on a steady
         * four-message cycle.
         */
        private int sequence = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts received while stopped neither post a message nor advance the sequence.
            if (isRun) {
                handler.sendEmptyMessage(sequence);
                //消息序号在0~63之间循环
                if (sequence < 63) {
                    sequence++;
                } else {
                    sequence = 0;
                }
            }
        }
    }


    /**
     * 查找包含该点的多边形
     *
     * @param myLnglat 要判断的点
     * @return viewPointBeanList中的下标，未找到返回-1
     */
    public int PolygId(MyLnglat myLnglat) {
        // Overlapping polygons resolve to the lowest list index.
        for (int i = 0; i < viewPointBeanList.size(); i++) {
            // A boundary result (0) counts as contained, because only -1 means outside.
            if (PolygonIsContainPoint(myLnglat, viewPointBeanList.get(i).getPolyline()) != -1) {
                return i;
            }
        }
        return -1;
    }

    public boolean isOnMap(MyLnglat myLnglat) {
        if (BoundsIsContainPoint(myLnglat, maps) == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断点是否在多边形内部
     *
     * @param point    测试点坐标
     * @param polyline 当前多边形
     * @return 内部:1  边界:0  外部:-1
     */
    private int PolygonIsContainPoint(MyLnglat point, List<MyLnglat> polyline) {
        // Uses ray casting along the latitude axis after a bounding-box check; a null or empty
        // polyline leaves all bounds at 0 and runs no edges, so the result stays -1.
        int result = -1;

        double maxx = 0;
        double minx = 0;
        double maxy = 0;
        double miny = 0;

        int count = 0;

        int pointcount = 0;

        if (polyline != null && polyline.size() > 0) {
            pointcount = polyline.size();

            maxx = minx = polyline.get(0).getLng();
            maxy = miny = polyline.get(0).getLat();
            for (int i = 0; i < pointcount; i++) {
                maxx = maxx < polyline.get(i).getLng() ? polyline.get(i).getLng() : maxx;
                minx = minx > polyline.get(i).getLng() ? polyline.get(i).getLng() : minx;
                maxy = maxy < polyline.get(i).getLat() ? polyline.get(i).getLat() : maxy;
                miny = miny > polyline.get(i).getLat() ? polyline.get(i).getLat() : miny;
            }
        }

        if (point != null) {
            if ((point.getLng() >= minx && point.getLng() <= maxx) && (point.getLat() >= miny && point.getLat() <= maxy)) {
                double[] p1 = new double[2];
                double[] p2 = new double[2];

                // j trails i and starts at the last vertex, so every edge, including the closing
                // edge from the last vertex back to the first, is visited once.
                for (int i = 0, j = pointcount - 1; i < pointcount; j = i++) {
                    p1[0] = polyline.get(i).getLng();
                    p1[1] = polyline.get(i).getLat();
                    p2[0] = polyline.get(j).getLng();
                    p2[1] = polyline.get(j).getLat();

                    // The half-open test counts a vertex that lies exactly at the point's
                    // longitude for only one of its two edges, and it guarantees p2[0] != p1[0]
                    // before the division.
                    if (((p1[0] < point.getLng() && p2[0] >= point.getLng()) || (p2[0] < point.getLng() && p1[0] >= point.getLng()))) {
                        // Latitude of the edge at the point's longitude; for edge (0,0)-(2,2) and
                        // point longitude 1 this gives 1.
                        double crossLat = p1[1] + (point.getLng() - p1[0]) / (p2[0] - p1[0]) * (p2[1] - p1[1]);
                        // Counts edge crossings below the point; for the square 0..2 and point
                        // (1,1) only the bottom edge, at latitude 0, is below, so count is 1 and
                        // the point is inside.
                        if (crossLat < point.getLat()) {
                            count++;
                        } else if (crossLat == point.getLat()) {
                            // An exact hit on an edge ends the scan and marks the point as on the
                            // boundary.
                            count = -1;
                            break;
                        }
                    }
                }

                if (count == -1) {
                    result = 0;
                } else if ((count % 2) == 0) {
                    result = -1;
                } else {
                    result = 1;
                }
            }
        }
        return result;
    }

    /**
     * 判断点是否在多边形的外接矩形内
     *
     * @param point    测试点坐标
     * @param polyline 当前多边形
     * @return 内部:1  外部:-1
     */
    private int BoundsIsContainPoint(MyLnglat point, List<MyLnglat> polyline) {

        // The bounds stay 0 for a null or empty list, so only a point at exactly (0,0) passes the
        // check; the bounds themselves are inclusive.
        double maxx = 0, minx = 0, maxy = 0, miny = 0;

        if (polyline != null && polyline.size() > 0) {
            int pointcount = polyline.size();

            maxx = minx = polyline.get(0).getLng();
            maxy = miny = polyline.get(0).getLat();
            for (int i = 0; i < pointcount; i++) {
                maxx = maxx < polyline.get(i).getLng() ? polyline.get(i).getLng() : maxx;
                minx = minx > polyline.get(i).getLng() ? polyline.get(i).getLng() : minx;
                maxy = maxy < polyline.get(i).getLat() ? polyline.get(i).getLat() : maxy;
                miny = miny > polyline.get(i).getLat() ? polyline.get(i).getLat() : miny;
            }
        }
        // A null point is always reported as outside.
        return point != null ? ((point.getLng() < minx || point.getLng() > maxx) || (point.getLat() < miny || point.getLat() > maxy) ? -1 : 1) : -1;
    }


}
