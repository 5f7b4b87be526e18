/*
 * Broadcast receiver that ignores the intent and calls isUpdata on the constructor's callback for
 * every delivery; that callback must be non-null.
 */
package com.dralaro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DataUpdataReceiver extends BroadcastReceiver{
	private UpdataIF updataIF;
	public DataUpdataReceiver(UpdataIF updataIF) {
		this.updataIF = updataIF;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		updataIF.isUpdata();
	}

	public interface UpdataIF{
		void isUpdata();
	}
}
