/*
 * Turns download result broadcasts into calls on the callback given at construction. The app key
 * from the DOWNLOAD_APPKEY extra goes to the success or failure method.
 */
package com.dralaro.services.lixiandata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralaro.interfaces.MyInterface;

public class LiXianDataDownloadReceiver extends BroadcastReceiver {
    private MyInterface.LiXianDataDownloadIF downloadIF;

    public LiXianDataDownloadReceiver(MyInterface.LiXianDataDownloadIF downloadIF) {
        this.downloadIF = downloadIF;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing status reads as -1 and, like any code other than 1 or 2, is ignored without
        // calling the callback.
        int status = intent.getIntExtra(LiXianConfig.DOWNLOAD_STATUS, -1);
        String appkey = intent.getStringExtra(LiXianConfig.DOWNLOAD_APPKEY);
        switch (status) {
            case LiXianConfig.DOWNLOAD_SUCCESS:
                downloadIF.onDataDownloadSuccess(appkey);
                break;
            case LiXianConfig.DOWNLOAD_FAILED:
                downloadIF.onDataDownloadFailed(appkey);
                break;
        }
    }


}
