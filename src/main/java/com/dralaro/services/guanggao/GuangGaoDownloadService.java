/*
 * Downloads an advertisement post's title image, passed as a PostInfo extra, at most once per post
 * id. onStartCommand checks the id against the last id stored in the "guanggao" cache and against
 * postInfoMap, which holds downloads in flight. A new id is added to the map and fetched into the
 * pic folder as id.jpg. On success the id and post go into the cache, the entry leaves the map,
 * and the service stops once the map is empty.
 */
package com.dralaro.services.guanggao;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dralaro.utils.ACache;
import com.dralaro.utils.Mlog;
import com.dralaro.values.PostInfo;
import com.dralaro.values.Values;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class GuangGaoDownloadService extends Service {
	private ACache cache;
	private Map<Integer, PostInfo> postInfoMap;
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		cache = ACache.get(this,"guanggao");
		postInfoMap = new HashMap<Integer, PostInfo>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Mlog.d("广告下载服务开始了");
		if (intent != null && intent.getSerializableExtra("data") != null) {
			PostInfo postInfo = (PostInfo) intent.getSerializableExtra("data");
			Object obj = cache.getAsObject("guanggaoID");
			// With nothing cached, ggId stays 0, so a post whose id is 0 is treated as already
			// downloaded.
			int ggId = 0;
			if (obj != null) {
				ggId = (int) obj;
			}
			if(postInfo.getId() != ggId && !postInfoMap.containsKey(postInfo.getId())){
				postInfoMap.put(postInfo.getId(),postInfo);
				download(postInfo);
			}else{
				this.stopService(new Intent(this, GuangGaoDownloadService.class));
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Mlog.d("广告下载服务结束了");
	}

	private void download(final PostInfo postInfo) {
		String savePath = Values.SDCARD_FILE("pic");
		String saveFile = postInfo.getId()+".jpg";
		OkHttpUtils.get().url(postInfo.getTitleImage().getUrl()).build().execute(new FileCallBack(savePath,saveFile) {
			@Override
			public void onError(Call call, Exception e, int id) {

			}

			@Override
			public void onResponse(File response, int id) {
				// The guanggaoID written here is what onStartCommand compares against, so the same
				// post is not fetched again.
				cache.put("guanggaoID",postInfo.getId());
				cache.put("guanggaoData",postInfo);
				postInfoMap.remove(postInfo.getId());
				if(postInfoMap.isEmpty()){
					Mlog.d("广告下载服务停止了");
					stopService(new Intent(GuangGaoDownloadService.this, GuangGaoDownloadService.class));
				}
			}
		});
	}
}
