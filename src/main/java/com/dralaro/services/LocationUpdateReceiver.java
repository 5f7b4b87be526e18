package com.dralaro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards every broadcast to the callback and ignores the intent. The callback must not be null.
 * The new location is read from LocationInfo.
 */
public class LocationUpdateReceiver extends BroadcastReceiver{
	private ILocationUpdate locationUpdate;
	public LocationUpdateReceiver(ILocationUpdate locationUpdate) {
		this.locationUpdate = locationUpdate;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		locationUpdate.locationUpdate();
	}
}
