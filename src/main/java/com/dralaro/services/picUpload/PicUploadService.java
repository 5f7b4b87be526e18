/*
 * Uploads a list of pictures through a TaskPool, shows progress in a notification, and can
 * afterwards send a ZuJiUploadAPI request built from the returned upload keys. onStartCommand
 * reads the extras and the cached UserInfo, and picUpload posts an indeterminate notification. It
 * then queues a PicUploadAPI task for each picture whose isAdd is false and starts the pool with
 * one shared listener. Each OnNext advances the notification, collects upload keys and hands the
 * listener back to taskPool.execute. On onSuccess or onFailed the notification shows the result,
 * the success path broadcasts ACTION_GB_PICUPLOAD, and the service is stopped.
 */
package com.dralaro.services.picUpload;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;

import com.dralaro.apis.PicUploadAPI;
import com.dralaro.apis.ZuJiUploadAPI;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.utils.ACache;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.utils.taskpool.TaskPool;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.PicInfo;
import com.dralaro.values.UserInfo;

import java.util.List;

public class PicUploadService extends Service {
    /**
     * Incremented on every start and used as the notification id, so uploads running at the same
     * time get separate notifications. Kept when the service is recreated, as an upload of the
     * stopped service may still be running.
     */
    private static int count;
    /**
     * Set in onCreate, before any onStartCommand call uses it.
     */
    private NotificationManager mNotificationManager;

    //初始化
    private void initService() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    }

    //返回intentPI
    public PendingIntent getDefalutIntent(int flags) {
        // Tapping the notification fires an empty intent with request code 1.
        return PendingIntent.getActivity(this, 1, new Intent(), flags);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //定义NotificationManager
        initService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Incremented before use, so the first upload gets notification id 1.
        count++;
        //获取传递过来的参数
        int id = intent.getIntExtra(PicUploadConfig.INTENT_ID, -1);
        int type = intent.getIntExtra(PicUploadConfig.INTENT_TYPE, -1);
        String content = intent.getStringExtra(PicUploadConfig.INTENT_CONTENT);
        // zujiFlag defaults to true, so a caller that omits it gets the ZuJiUploadAPI request.
        boolean zuJiFlag = intent.getBooleanExtra(PicUploadConfig.INTENT_ZUJIFLAG, true);
        List<PicInfo> picInfos = (List<PicInfo>) intent.getSerializableExtra(PicUploadConfig.INTENT_PIC_LIST);
        // User cached under the "user" key; its token, nickname and token2 are passed to the
        // upload requests.
        UserInfo userInfo = (UserInfo) ACache.get(this, "user").getAsObject("userInfo");

        //进行上传
        picUpload(count, id, type, content, zuJiFlag, picInfos, userInfo);
        // Not restarted by the system after being killed, as it would be without the intent.
        return START_NOT_STICKY;
    }

    /**
     * 图片上传
     */
    private void picUpload(int bid, int id, int type, String content, boolean zujiFlag, List<PicInfo> picInfos, UserInfo userInfo) {
        //启动nofiction
        final int builderId = bid;
        // The one builder is captured by the listener and reused for every update, so all updates
        // replace the same notification.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        //设置消息显示时间
        builder.setWhen(System.currentTimeMillis());
        //设置点击时执行的intent
        builder.setContentIntent(getDefalutIntent(0));
        //设置优先级
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        //当设置为true的时候为持续显示，无法划掉
        builder.setOngoing(false);
        //设置小图片
        builder.setSmallIcon(R.mipmap.ic_launcher);
        //设置标题
        builder.setContentTitle("正在上传美图...");
        // Progress:  max, progress, indeterminate
        builder.setProgress(0, 0, true);
        // The bar stays indeterminate until the task total is known.
        mNotificationManager.notify(builderId, builder.build());


        //完成后所需要的参数
        final TaskPool taskPool = new TaskPool();
        // One-element arrays let the anonymous listener change these values; taskNum is filled
        // after the tasks are queued and before execution starts.
        final int[] taskNum = new int[1];
        final int[] index = {0};
        //初始化uploadKey
        final String[] images = {""};


        final OnNetRequestListener onNetRequestListener = new OnNetRequestListener() {
            @Override
            public void OnNext(int taskTag, Object data, final int total) {
                // Counted for every tag, including the -1 and -2 messages, so with 3 tasks the
                // second callback shows "已完成:2/3".
                index[0]++;

                builder.setProgress(taskNum[0], index[0], false);
                builder.setContentText("已完成:" + index[0] + "/" + taskNum[0]);
                mNotificationManager.notify(builderId, builder.build());

                switch (taskTag) {
                    // Tag -2 carries a string resource id, and tag -1 carries message text.
                    case -2:
                        //data为字符串资源id
                        Mlog.d(getResources().getString((Integer) data));
                        break;

                    case -1:
                        //data为消息文本
                        Mlog.d((String) data);

                        break;

                    case 0:
                        //返回的uploadKey，多个以逗号拼接

                        Mlog.d("uploadKey =======   " + data.toString());
                        // Keys are joined in arrival order, e.g. "a" and then "a,b".
                        if (images[0].length() == 0) {
                            images[0] = (String) data;
                        } else {
                            images[0] += "," + data;
                        }

                        break;
                }
                // Passing the same listener again lets the pool continue with its remaining tasks.
                taskPool.execute(this);
            }

            @Override
            public void onFailed(String msg) {
                // A max of 0 with determinate mode removes the progress bar from the notification.
                builder.setProgress(0, 0, false);
                builder.setContentTitle("美图上传失败");
                mNotificationManager.notify(builderId, builder.build());
                stopService(new Intent(PicUploadService.this, PicUploadService.class));

            }

            @Override
            public void onSuccess() {
                if (zujiFlag) {
                    // Sends the joined upload keys together with the current LocationInfo address
                    // and coordinates.
                    new ZuJiUploadAPI(userInfo.getToken2(), 0, content, images[0], LocationInfo.getInstance().getAddr(), LocationInfo.getInstance().getLat(),
                            LocationInfo.getInstance().getLng(), null, new ZuJiUploadAPI.OnZujiUploadListener() {
                        @Override
                        public void zujiUpload(int code) {
                            // A code of 1 means the ZuJiUploadAPI request succeeded; any other
                            // code takes the failure branch.
                            if (code == 1) {
                                builder.setProgress(0, 0, false);
                                builder.setContentTitle("美图上传完成");
                                builder.setContentText("足迹生成成功");
                                mNotificationManager.notify(builderId, builder.build());

                                Intent intent = new Intent(PicUploadConfig.ACTION_GB_PICUPLOAD);
                                intent.putExtra(PicUploadConfig.INTENT_TYPE, type);
                                intent.putExtra(PicUploadConfig.INTENT_ZUJIFLAG, zujiFlag);
                                sendBroadcast(intent);
                            } else {
                                builder.setProgress(0, 0, false);
                                builder.setContentTitle("美图上传完成");
                                builder.setContentText("足迹生成失败");
                                mNotificationManager.notify(builderId, builder.build());

                                Intent intent = new Intent(PicUploadConfig.ACTION_GB_PICUPLOAD);
                                intent.putExtra(PicUploadConfig.INTENT_TYPE, type);
                                // Sent as false here so receivers know the ZuJiUploadAPI step did
                                // not succeed.
                                intent.putExtra(PicUploadConfig.INTENT_ZUJIFLAG, false);
                                sendBroadcast(intent);
                            }

                            stopService(new Intent(PicUploadService.this, PicUploadService.class));
                        }
                    }).request();
                } else {
                    builder.setProgress(0, 0, false);
                    builder.setContentTitle("美图上传完成");
                    builder.setContentText("");
                    mNotificationManager.notify(builderId, builder.build());

                    Intent intent = new Intent(PicUploadConfig.ACTION_GB_PICUPLOAD);
                    intent.putExtra(PicUploadConfig.INTENT_TYPE, type);
                    intent.putExtra(PicUploadConfig.INTENT_ZUJIFLAG, zujiFlag);
                    sendBroadcast(intent);
                    stopService(new Intent(PicUploadService.this, PicUploadService.class));
                }

            }
        };

        // Pictures whose isAdd is true are skipped, so the task total can be less than the list
        // size.
        for (PicInfo picInfo : picInfos) {
            if (!picInfo.isAdd())
                taskPool.addTask(new PicUploadAPI(type, id, picInfo.getPicName(), picInfo.getPicPath(), content, userInfo.getNickname(), userInfo.getToken(), onNetRequestListener));

        }
        // Read after all tasks are queued, so the progress maximum equals the number of uploads.
        taskNum[0] = taskPool.getTotal();
        builder.setContentText("已完成:" + index[0] + "/" + taskNum[0]);
        mNotificationManager.notify(builderId, builder.build());

        // Starts the first task; later tasks are started from OnNext.
        taskPool.execute(onNetRequestListener);

    }


}
