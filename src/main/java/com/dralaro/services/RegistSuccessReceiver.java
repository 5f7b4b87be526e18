/*
 * Forwards each received broadcast to IRegistSuccess.userInfoChange(), ignoring the intent and its
 * extras.
 */
package com.dralaro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RegistSuccessReceiver extends BroadcastReceiver{
	private IRegistSuccess registSuccess;
	public RegistSuccessReceiver(IRegistSuccess registSuccess) {
		this.registSuccess = registSuccess;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// The callback must be non-null, or this throws NullPointerException.
		registSuccess.userInfoChange();
	}
}
