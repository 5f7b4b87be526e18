/*
 * Forwards each received broadcast to the IExitLogin callback, ignoring the intent and its extras.
 */
package com.dralaro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExitLoginReceiver extends BroadcastReceiver{
	private IExitLogin exitLogin;
	public ExitLoginReceiver(IExitLogin exitLogin) {
		this.exitLogin = exitLogin;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// The callback must be non-null, or this throws NullPointerException.
		exitLogin.exitlogin();
	}
	public interface IExitLogin{
		void exitlogin();
	}
}
