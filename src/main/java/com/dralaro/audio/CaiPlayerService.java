package com.dralaro.audio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.dralaro.newmaps.beans.AudioBean;
import com.dralaro.newmaps.beans.CrossAudioBean;
import com.dralaro.newmaps.db.AudioDao;
import com.dralaro.newmaps.db.CrossAudioDao;
import com.dralaro.newmaps.db.DBHelper;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.Values;

import java.util.ArrayList;
import java.util.List;

/**
 * 景点讲解. Started with the action "com.dralaro.AudioBean.MUSIC_SERVICE": MSG 1 plays view point
 * "id" (on route "routeId" that route's cross-audio for the point first), MSG 2 pauses, MSG 4 goes
 * on; no MSG only keeps the service running. The files are in the offline package's audio/ folder.
 * Broadcasts MUSIC_START when playing starts, MUSIC_STOP when paused or nothing is left, and every
 * second MUSIC_CURRENT with the position in hundredths (the SeekBars' max, 100). MUSIC_SEEKBAR
 * (progress of seekBarMax) seeks.
 */
public class CaiPlayerService extends Service {
	private MediaPlayer player;
	private List<String> files = new ArrayList<String>();
	private Handler handler = new Handler();
	private SeekBarReceiver seekBarReceiver;

	private Runnable current = new Runnable() {
		@Override
		public void run() {
			if (player != null && player.isPlaying()) {
				Intent intent = new Intent("com.dralaro.action.MUSIC_CURRENT");
				intent.putExtra("currentTime", player.getCurrentPosition() * 100 / player.getDuration());
				sendBroadcast(intent);
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		seekBarReceiver = new SeekBarReceiver();
		registerReceiver(seekBarReceiver, new IntentFilter("com.dralaro.action.MUSIC_SEEKBAR"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			switch (intent.getIntExtra("MSG", 0)) {
			case 1:
				play(intent.getIntExtra("id", 0), intent.getIntExtra("routeId", 0));
				break;
			case 2:
				if (player != null && player.isPlaying()) {
					player.pause();
					sendBroadcast(new Intent("com.dralaro.action.MUSIC_STOP"));
				}
				break;
			case 4:
				if (player != null && !player.isPlaying()) {
					start();
				}
				break;
			}
		}
		return START_NOT_STICKY;
	}

	private void play(int pointId, int routeId) {
		String site = ConfigFiles.getConfigFiles().getLixianAppkey();
		DBHelper dbHelper = DBHelper.getInstance(site);
		String dir = Values.SDCARD_FILE(".JqData") + site + "/audio/";
		files.clear();
		List<CrossAudioBean> crossAudios = new CrossAudioDao(dbHelper).getCrossAudios(pointId, routeId);
		if (crossAudios != null) {
			for (CrossAudioBean crossAudio : crossAudios) {
				files.add(dir + crossAudio.getFile_name());
			}
		}
		AudioBean audio = new AudioDao(dbHelper).getAudioBean(pointId);
		if (audio != null) {
			files.add(dir + audio.getFile_name());
		}
		next();
	}

	/** Plays the next file of the list; MUSIC_STOP when none is left. */
	private void next() {
		release();
		if (files.isEmpty()) {
			sendBroadcast(new Intent("com.dralaro.action.MUSIC_STOP"));
			return;
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(files.remove(0));
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			next();
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				next();
			}
		});
		start();
	}

	private void start() {
		player.start();
		sendBroadcast(new Intent("com.dralaro.action.MUSIC_START"));
		handler.removeCallbacks(current);
		handler.post(current);
	}

	private void release() {
		handler.removeCallbacks(current);
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onDestroy() {
		release();
		unregisterReceiver(seekBarReceiver);
		super.onDestroy();
	}

	private class SeekBarReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (player != null) {
				player.seekTo(player.getDuration() * intent.getIntExtra("progress", 0) / intent.getIntExtra("seekBarMax", 100));
			}
		}
	}
}
