/*
 * Broadcast receiver that ignores the intent and calls onShouCang on the callback passed to the
 * constructor, which must not be null.
 */
package com.dralaro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShouCangReceiver extends BroadcastReceiver{
	private ShouCangIF shouCangIF;
	public ShouCangReceiver(ShouCangIF shouCangIF) {
		this.shouCangIF = shouCangIF;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		shouCangIF.onShouCang();
	}
	public interface ShouCangIF{
		void onShouCang();
	}
}
