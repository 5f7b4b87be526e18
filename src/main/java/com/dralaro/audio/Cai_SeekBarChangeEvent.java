package com.dralaro.audio;

import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

/**
 * A narration SeekBar let go by the user: broadcasts MUSIC_SEEKBAR with its progress and max, and
 * CaiPlayerService seeks there.
 */
public class Cai_SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
	private Context context;

	public Cai_SeekBarChangeEvent(Context context) {
		this.context = context;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Intent intent = new Intent("com.dralaro.action.MUSIC_SEEKBAR");
		intent.putExtra("progress", seekBar.getProgress());
		intent.putExtra("seekBarMax", seekBar.getMax());
		context.sendBroadcast(intent);
	}
}
