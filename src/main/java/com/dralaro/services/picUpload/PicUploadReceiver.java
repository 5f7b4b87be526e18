package com.dralaro.services.picUpload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralaro.interfaces.MyInterface;

/**
 * Forwards ACTION_GB_PICUPLOAD with its "type" (missing: -1) and "zujiFlag" (missing: false)
 * extras to the callback. The callback must not be null.
 */
public class PicUploadReceiver extends BroadcastReceiver{
	private MyInterface.PicUploadIF picUploadIF;
	public PicUploadReceiver(MyInterface.PicUploadIF picUploadIF) {
		this.picUploadIF = picUploadIF;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		int type = intent.getIntExtra(PicUploadConfig.INTENT_TYPE, -1);
		boolean zujiFlag = intent.getBooleanExtra(PicUploadConfig.INTENT_ZUJIFLAG, false);
		picUploadIF.onPicUploadSuccess(type, zujiFlag);
	}
}
