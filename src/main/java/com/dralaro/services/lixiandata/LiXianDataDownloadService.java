/*
 * Downloads one site's offline guide data, meaning background and brief audio files plus a data
 * zip, with one notification per app key. onStartCommand passes the extras to download. download
 * stores a notification builder in builders, probes the zip URLs on a background thread, then
 * queues every file in a TaskPool. The shared callback updates progress, unpacks the zip when its
 * task ends, and broadcasts ACTION_GB_LIXIAN with the outcome. It saves dldata and appInfo on
 * success and drops the key. The service stops itself when builders becomes empty.
 */
package com.dralaro.services.lixiandata;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;

import com.dralaro.apis.FileDownloadTools;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.Utils;
import com.dralaro.utils.taskpool.TaskPool;
import com.dralaro.utils.zip.ZipTool;
import com.dralaro.values.AppInfo;
import com.dralaro.values.AudioBean;
import com.dralaro.values.DataDownloadUrl;
import com.dralaro.values.DldataBean;
import com.dralaro.values.Values;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

public class LiXianDataDownloadService extends Service {
    private NotificationManager mNotificationManager;
    /**
     * Keyed by app key; an entry means that key is downloading and holds its notification builder,
     * so download refuses a second start for the same key.
     */
    private HashMap<String, NotificationCompat.Builder> builders;

    /**
     * onCreate calls this first, because every notify in download relies on the manager it sets.
     */
    private void initService() {
        mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Wraps an empty Intent with request code 1 as the notification's content intent; download
     * passes flags 0.
     */
    public PendingIntent getDefalutIntent(int flags){
        return PendingIntent.getActivity(this, 1, new Intent(), flags);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initService();
        builders = new HashMap<String, NotificationCompat.Builder>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service without a pending start
        // request, and nothing is downloaded then.
        if (intent != null) {
            String appKey = intent.getStringExtra("appKey");
            String appName = intent.getStringExtra("appName");
            DldataBean dldata = (DldataBean) intent.getSerializableExtra("dldata");
            DataDownloadUrl downloadUrl = (DataDownloadUrl) intent.getSerializableExtra("downloadUrl");
            AppInfo appInfo = (AppInfo) intent.getSerializableExtra("appInfo");
            // Only dldata gates the start; appInfo and downloadUrl are read later without checks,
            // so a caller that sends dldata must send both.
            if (dldata != null) {
                download(appInfo, appKey, appName, dldata.getSiteId(), downloadUrl, dldata);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Notifications are addressed by the pair appkey and siteId, so each key keeps one
     * notification that later steps overwrite in place.
     */
    private void download(final AppInfo appInfo, final String appkey, final String appName, final int siteId, final DataDownloadUrl downloadUrl, final DldataBean dldata) {
        if (builders.get(appkey) == null) {
            Mlog.d("下载。。。。。");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(LiXianDataDownloadService.this);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(getDefalutIntent(0));
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            builder.setOngoing(false);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(appName + ",等待下载");
            // Shows an indeterminate bar while the mirrors are probed and the file count is not
            // yet known.
            builder.setProgress(0, 0, true);
            builders.put(appkey, builder);
            mNotificationManager.notify(appkey, siteId, builder.build());
            new AsyncTask<Void, Void, Void>() {
                // index counts finished files and taskNum counts queued ones, shown as done/total
                // text. progressFlag is the percent the current file must exceed before the bar is
                // redrawn.
                int index = 0;
                int taskNum = 0;
                int progressFlag = 2;
                @Override
                protected Void doInBackground(Void... params) {
                    // keep only the first zip url that answers a HEAD request with 200
                    for (String url : downloadUrl.getZipUrl()) {
                        try {
                            // Each probe waits at most 2 seconds per phase, so unreachable mirrors
                            // are passed over quickly. If none answers 200, the list stays as it
                            // was and every URL is queued later.
                            Response response = OkHttpUtils.head().url(url).build().connTimeOut(2000).readTimeOut(2000).writeTimeOut(2000).execute();
                            if (response.code() == 200) {
                                downloadUrl.getZipUrl().clear();
                                downloadUrl.getZipUrl().add(url);
                                // The loop walks the same list it has just cleared and refilled,
                                // so it has to stop here.
                                break;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Runs on the main thread after the probe, so the URL list is final when the
                    // tasks are queued.
                    final String sitePath = getPath(appkey);
                    TaskPool taskPool = new TaskPool();
                    final FileDownloadTools.OnFileDownloadIF fileDownloadIF = new FileDownloadTools.OnFileDownloadIF() {
                        @Override
                        public void inProgress(float progress,long total,int id) {
                            int mProgress = (int) (progress * 100);
                            // Limits redraws to about every two percent. With progressFlag at 2,
                            // progress 0.031 gives 3, which redraws and raises the flag to 4. Then
                            // 0.04 gives 4 and is skipped, and 0.05 gives 5 and redraws again.
                            if (mProgress > progressFlag) {
                                progressFlag += 2;
                                builders.get(appkey).setContentTitle(appName + ",下载中");
                                builders.get(appkey).setProgress(100, mProgress, false);
                                mNotificationManager.notify(appkey, siteId, builders.get(appkey).build());
                            }
                        }

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void OnNext(int taskTag, Object data, int total) {
                        }

                        @Override
                        public void isOk(int taskTag, final String path, final String fileName) {
                            // Called once per finished file; the threshold goes back to 2 so the
                            // next file's bar redraws from its start.
                            index++;
                            progressFlag = 2;
                            builders.get(appkey).setContentText("已完成:" + index + "/" + taskNum);
                            mNotificationManager.notify(appkey, siteId, builders.get(appkey).build());
                            // Tag 2 marks the zip task queued below, and tag 1 marks the audio
                            // files. Only the zip is unpacked, and the unpack result decides which
                            // broadcast is sent.
                            if (taskTag == 2) {
                                builders.get(appkey).setContentTitle(appName + ",数据解压中");
                                builders.get(appkey).setProgress(0, 0, false);
                                builders.get(appkey).setContentText("解压中，请稍等...");
                                mNotificationManager.notify(appkey, siteId, builders.get(appkey).build());
                                new ZipTool(path, fileName, new ZipTool.ZipTollIF() {
                                    @Override
                                    public void isOk(boolean isOk) {
                                        if (isOk) {
                                            builders.get(appkey).setContentTitle(appName + ",数据下载完成");
                                            builders.get(appkey).setContentText("您可以使用" + appName + "的语音导览");
                                            mNotificationManager.notify(appkey, siteId, builders.get(appkey).build());
                                            Intent intent = new Intent(LiXianConfig.ACTION_GB_LIXIAN);
                                            intent.putExtra(LiXianConfig.DOWNLOAD_APPKEY, appkey);
                                            intent.putExtra(LiXianConfig.DOWNLOAD_STATUS, LiXianConfig.DOWNLOAD_SUCCESS);
                                            sendBroadcast(intent);
                                            Mlog.d("dldata = " + sitePath + "dldata");
                                            // On success, dldata is written inside the site folder
                                            // and appInfo is written under the menu folder named
                                            // by appName, before the key is released.
                                            Utils.saveFile(sitePath + "dldata", dldata);
                                            Mlog.d("appInfo = " + appInfo.toString());
                                            Utils.saveFile(Values.SDCARD_FILE(".JqData/menu") + appName, appInfo);
                                            builders.remove(appkey);
                                        } else {
                                            builders.get(appkey).setContentTitle(appName + ",数据下载失败");
                                            builders.get(appkey).setContentText("请重新下载");
                                            mNotificationManager.notify(appkey, siteId, builders.get(appkey).build());
                                            Intent intent = new Intent(LiXianConfig.ACTION_GB_LIXIAN);
                                            intent.putExtra(LiXianConfig.DOWNLOAD_APPKEY, appkey);
                                            intent.putExtra(LiXianConfig.DOWNLOAD_STATUS, LiXianConfig.DOWNLOAD_FAILED);
                                            sendBroadcast(intent);
                                            builders.remove(appkey);
                                        }
                                        // Stops the service after unpacking, whether it succeeded
                                        // or failed, unless another key is still downloading. The
                                        // builder has already been removed, so the key can be
                                        // downloaded again.
                                        if (builders.isEmpty()) {
                                            stopService(new Intent(LiXianDataDownloadService.this, LiXianDataDownloadService.class));
                                        }
                                    }
                                }).execute();
                            }
                            // Every finished file, the zip included while it unpacks, calls
                            // execute on the pool again with this same callback, the call that
                            // also starts the first task.
                            taskPool.execute(this);
                        }

                        @Override
                        public void onFailed(String msg) {
                            // Any failed file ends the whole download for this key and stops the
                            // service, unless another key is still downloading.
                            Utils.showToast(LiXianDataDownloadService.this,msg);
                            Intent intent = new Intent(LiXianConfig.ACTION_GB_LIXIAN);
                            intent.putExtra(LiXianConfig.DOWNLOAD_APPKEY, appkey);
                            intent.putExtra(LiXianConfig.DOWNLOAD_STATUS, LiXianConfig.DOWNLOAD_FAILED);
                            sendBroadcast(intent);
                            // setProgress(0, 0, false) removes the bar, and the toast above shows
                            // the message from the failing task.
                            builders.get(appkey).setContentTitle(appName + ",数据下载失败");
                            builders.get(appkey).setContentText("请重新下载");
                            builders.get(appkey).setProgress(0, 0, false);
                            mNotificationManager.notify(appkey, siteId, builders.get(appkey).build());
                            builders.remove(appkey);
                            if (builders.isEmpty()) {
                                stopService(new Intent(LiXianDataDownloadService.this, LiXianDataDownloadService.class));
                            }
                        }
                    };
                    // Queued in this order: background audio into backgroundAudioes and brief
                    // audio into briefAudioes, each named id.mp3, then the zip as appkey.zip in
                    // the site folder. For example, 3 background files, 2 brief files and one zip
                    // URL give taskNum 6 and the text 已完成:0/6.
                    for (AudioBean audioBean : downloadUrl.getBgA()) {
                        taskPool.addTask(new FileDownloadTools(1, audioBean.getUrl(), audioBean.getId() + ".mp3", sitePath + "backgroundAudioes", fileDownloadIF));
                    }
                    for (AudioBean audioBean : downloadUrl.getBfA()) {
                        taskPool.addTask(new FileDownloadTools(1, audioBean.getUrl(), audioBean.getId() + ".mp3", sitePath + "briefAudioes", fileDownloadIF));
                    }
                    for (String url : downloadUrl.getZipUrl()) {
                        taskPool.addTask(new FileDownloadTools(2, url, appkey + ".zip", sitePath, fileDownloadIF));
                    }
                    taskNum = taskPool.getTotal();
                    builders.get(appkey).setContentText("已完成:" + index + "/" + taskNum);
                    mNotificationManager.notify(appkey, siteId, builders.get(appkey).build());
                    taskPool.execute(fileDownloadIF);
                }
            }.execute();
        } else {
            Utils.showToast(this, appName + "的离线数据正在下载");
            Mlog.d("已经下载。。。。。");
        }
    }

    /**
     * Builds the per-site folder under .JqData. The trailing slash lets callers append folder and
     * file names directly; for example, site abc gives the .JqData path followed by abc/.
     */
    private String getPath(String site) {
        return Values.SDCARD_FILE(".JqData") + site + "/";
    }
}
