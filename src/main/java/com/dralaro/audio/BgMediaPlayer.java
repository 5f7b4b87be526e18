/*
 * Loops a site's background audio files in name order, using one MediaPlayer at a time. The file
 * list is read once, in the constructor. startPlayer releases any current player and plays the
 * file at index; on completion it starts the next index modulo the file count, so the first file
 * plays again after the last. pause and restart act only on the current player, and exit ends the
 * loop.
 */
package com.dralaro.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.dralaro.values.Values;

import java.io.File;
import java.util.Arrays;

/**
 * 背景音乐: the site's files in .JqData/<site>/backgroundAudioes/, one after another, the first
 * again after the last.
 */
public class BgMediaPlayer {
	private File[] files;
	private MediaPlayer player;
	private int index;

	public BgMediaPlayer(Context context, String site) {
		// listFiles gives null when the folder is missing or cannot be read. isHasData reports
		// that case, and it must be true before startPlayer, which indexes files directly.
		files = new File(Values.SDCARD_FILE(".JqData") + site + "/backgroundAudioes").listFiles();
		if (files != null) {
			// Sorting makes the play order follow the file names instead of the file system's
			// order.
			Arrays.sort(files);
		}
	}

	public boolean isHasData() {
		return files != null && files.length > 0;
	}

	public void startPlayer(int index) {
		exit();
		this.index = index;
		player = new MediaPlayer();
		try {
			player.setDataSource(files[index].getPath());
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			// A file that cannot be prepared stops the loop. No completion listener has been set
			// yet, so no later file plays.
			exit();
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Example: with three files, when index 2 completes, (2+1)%3 = 0 plays next.
				startPlayer((BgMediaPlayer.this.index + 1) % files.length);
			}
		});
		player.start();
	}

	public void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	/** Goes on where pause() stopped. */
	public void restart() {
		if (player != null && !player.isPlaying()) {
			player.start();
		}
	}

	public void exit() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
