package com.dralaro.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.dralaro.values.Values;

/**
 * 欢迎词: plays one brief clip of the site, .JqData/<site>/briefAudioes/<id>.mp3, and calls
 * isStop() when it is over (at once when it cannot be played). stop() ends it without isStop().
 */
public class BfMediaPlayer {
	private String dir;
	private BfMediaPlayerIF bfMediaPlayerIF;
	private MediaPlayer player;

	public BfMediaPlayer(Context context, String site, BfMediaPlayerIF bfMediaPlayerIF) {
		dir = Values.SDCARD_FILE(".JqData") + site + "/briefAudioes/";
		this.bfMediaPlayerIF = bfMediaPlayerIF;
	}

	public void startPlayer(int audioId) {
		exit();
		player = new MediaPlayer();
		try {
			player.setDataSource(dir + audioId + ".mp3");
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			exit();
			bfMediaPlayerIF.isStop();
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				exit();
				bfMediaPlayerIF.isStop();
			}
		});
		player.start();
	}

	public boolean isPlayer() {
		return player != null && player.isPlaying();
	}

	public void stop() {
		exit();
	}

	public void exit() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public interface BfMediaPlayerIF {
		void isStop();
	}
}
