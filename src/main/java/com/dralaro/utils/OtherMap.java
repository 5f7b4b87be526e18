/*
 * Opens a location in an installed Baidu Map or Amap app through their URI schemes. selectDialog
 * lets the user choose and passes TAG_B or TAG_G to the callback. The caller then starts the
 * matching map with coordinates already in that map's system. start() sends the VIEW intent and
 * shows a toast when no app handles it.
 */
package com.dralaro.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** 用手机上的百度地图或高德地图导航 */
public class OtherMap {
    /** 高德地图 */
    public static final int TAG_G = 1;
    /** 百度地图 */
    public static final int TAG_B = 2;

    private final Context context;

    public OtherMap(Context context) {
        this.context = context;
    }

    /** 弹出选择框, 选中后回调 selectMap(TAG_B / TAG_G) */
    public void selectDialog(final MapIf mapIf) {
        new AlertDialog.Builder(context)
                .setTitle("选择地图")
                .setItems(new String[]{"百度地图", "高德地图"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the Baidu entry and item 1 the Amap one, so the tag follows
                        // the list order.
                        mapIf.selectMap(which == 0 ? TAG_B : TAG_G);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** 百度地图, 坐标为百度坐标 (BD-09) */
    public void startBaiduMap(double lat, double lng, String name) {
        // Coordinates go in as plain decimal text, while the name is URI-encoded so spaces or '&'
        // cannot break the query.
        String uri = "baidumap://map/marker?location=" + lat + "," + lng
                + "&title=" + Uri.encode(name) + "&content=" + Uri.encode(name)
                + "&src=" + context.getPackageName();
        start(uri, "没有安装百度地图");
    }

    /** 高德地图, 坐标为高德坐标 (GCJ-02) */
    public void startGaoDeMap(double lat, double lng, String name) {
        String uri = "androidamap://viewMap?sourceApplication=" + context.getPackageName()
                + "&poiname=" + Uri.encode(name) + "&lat=" + lat + "&lon=" + lng + "&dev=0";
        start(uri, "没有安装高德地图");
    }

    private void start(String uri, String noApp) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or the
        // platform throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Utils.showToast(context, noApp);
        }
    }

    public interface MapIf {
        void selectMap(int tag);
    }
}
