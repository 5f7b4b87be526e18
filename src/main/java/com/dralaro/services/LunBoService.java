/*
 * Runs two self-repeating timers on handlers created in onCreate. Every 5 seconds it broadcasts an
 * action ending in the configured app key, and every 30 minutes it broadcasts com.dralaro.appNear.
 * onDestroy clears isServiceRun, and each tick checks that flag before sending or rescheduling, so
 * both loops end at their next pending tick.
 */
package com.dralaro.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.dralaro.utils.Mlog;
import com.dralaro.values.ConfigFiles;

public class LunBoService extends Service {
    private int jiangeShiJian = 5000;
    private boolean isServiceRun;

    private int appNearTime = 1800000;// 0.5小时

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isServiceRun = true;
        xunHuan();

        appNear();
    }

    /**
     * 轮播的简单实现
     */
    private void xunHuan() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isServiceRun) {
                    // Here the next tick is queued before the broadcast, while appNear sends first
                    // and then reschedules; both queue the next tick only while the flag holds.
                    xunHuan();
                    Intent sucIntent = new Intent("com.dralaro.lunbo." + ConfigFiles.getConfigFiles().getAPPKEY());
                    sendBroadcast(sucIntent);
                }
            }
        }, jiangeShiJian);
    }
    public void appNear() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isServiceRun) {
                    Mlog.d("appNear..........");
                    Intent sucIntent = new Intent("com.dralaro.appNear");
                    sendBroadcast(sucIntent);
                    appNear();
                }
            }
        }, appNearTime);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        isServiceRun = false;
        super.onDestroy();
    }
}
