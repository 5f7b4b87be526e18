/*
 * Broadcast receiver that ignores the intent's contents and calls ChuanYue on the callback given
 * at construction, which must not be null.
 */
package com.dralaro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ChuanYueReceiver extends BroadcastReceiver{
	private ChuanYueIF chuanYueIF;
	public ChuanYueReceiver(ChuanYueIF chuanYueIF) {
		this.chuanYueIF = chuanYueIF;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		chuanYueIF.ChuanYue();
	}
	public interface ChuanYueIF{
		void ChuanYue();
	}
}
