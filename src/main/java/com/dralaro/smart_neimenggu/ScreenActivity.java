/*
 * Splash screen that fills a config singleton from resources, asks in turn for storage and then
 * coarse location permission, and after a one-second delay decides where to go. Holding storage
 * permission leads to creating the app's directory tree. Each path through myPermission or
 * onRequestPermissionsResult ends by starting a thread that sleeps one second and then messages
 * handler, unless a permission dialog is still open. The handler shows NoNetDialog when there is
 * no network. Otherwise it requests posts through PostTagAPI and opens MainActivity, passing the
 * list along when it is non-empty.
 */
package com.dralaro.smart_neimenggu;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralaro.apis.PostTagAPI;
import com.dralaro.dialog.NoNetDialog;
import com.dralaro.utils.NetworkDetector;
import com.dralaro.utils.Utils;
import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.PostInfo;
import com.dralaro.values.Values;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class ScreenActivity extends Activity {
	Context context;
	/**
	 * Created on the main thread in onCreate, so handleMessage runs there even though the delayed
	 * message comes from a background thread.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setBackgroundResource(R.mipmap.screen);
		setContentView(imageView);
		context = this;

		values();

		// Must be assigned before myPermission runs, because the threads it starts post to this
		// handler.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (!NetworkDetector.detect(ScreenActivity.this)) {
					new NoNetDialog(context);
				} else {
					new PostTagAPI(1, 338, 1, 1, new OnNetRequestListener() {
						@Override
						public void onSuccess() {
						}

						@SuppressWarnings("unchecked")
						@Override
						public void OnNext(int taskTag, Object data, int total) {
							List<PostInfo> guangGao = (List<PostInfo>) data;
							// A non-empty list makes MainActivity receive hasGuangGao true and the
							// list as data. An empty or null list, or a failure, opens
							// MainActivity without them. Calling finish keeps the splash out of
							// the back stack.
							if (guangGao != null && guangGao.size() > 0) {
								Intent intent = new Intent(
										getApplicationContext(),
										MainActivity.class);
								intent.putExtra("hasGuangGao", true);
								// The cast lets the List go through putExtra. It throws
								// ClassCastException if the list's runtime class isn't
								// Serializable.
								intent.putExtra("data",
										(Serializable) guangGao);
								startActivity(intent);
								finish();
							} else {
								Intent intent = new Intent(
										getApplicationContext(),
										MainActivity.class);
								startActivity(intent);
								finish();
							}
						}

						@Override
						public void onFailed(String msg) {
							Intent intent = new Intent(getApplicationContext(),
									MainActivity.class);
							startActivity(intent);
							finish();
						}
					}).request();
				}
				// Returning false lets the Handler's own handleMessage run as well, which does
				// nothing here.
				return false;
			}
		});

		myPermission();
	}

	/**
	 * Copies appKey, appId, app_name and appType from resources into the ConfigFiles singleton.
	 * The same key, id and name fill three separate groups of settings.
	 */
	private void values() {
		ConfigFiles configFiles = ConfigFiles.getConfigFiles();

		configFiles.setAPPID(getResources().getInteger(R.integer.appId));
		configFiles.setAPPKEY(getResources().getString(R.string.appKey));
		configFiles.setAPPNAME(getResources().getString(R.string.app_name));

		configFiles.setDS(getResources().getString(R.string.appKey));
		configFiles.setDS_ID(getResources().getInteger(R.integer.appId));
		configFiles.setDSName(getResources().getString(R.string.app_name));

		configFiles.setLixianAppkey(getResources().getString(R.string.appKey));
		configFiles.setLixianName(getResources().getString(R.string.app_name));
		// With appKey "x" this gives "/data/data/com.dralaro.smart_x/databases".
		configFiles.setLixianDbPath("/data/data/com.dralaro.smart_"
				+ getResources().getString(R.string.appKey) + "/databases");
		configFiles.setRangeFlag(getResources().getInteger(R.integer.appType));
		try {
			// With appKey "x", package p, versionCode 5 and SDK 23, the user agent becomes "x p 5
			// android 23".
			configFiles
					.setUSER_AGENT(getResources().getString(R.string.appKey)
							+ " " + context.getPackageName() + " "
							+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode
							+ " android " + android.os.Build.VERSION.SDK_INT);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, USER_AGENT is left unset and startup goes on.
			e.printStackTrace();
		}
	}

	/**
	 * Request codes that tell onRequestPermissionsResult which permission dialog has answered.
	 */
	private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
	private final int MY_PERMISSIONS_REQUEST_LOCATION = 2;

	@TargetApi(Build.VERSION_CODES.M)
	private void myPermission() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat
					.requestPermissions(
							this,
							new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
							MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
		} else {
			// Directories are created only once read-storage permission is known to be granted.
			CreateDir();
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
								MY_PERMISSIONS_REQUEST_LOCATION);
			} else {
				new Thread() {
					public void run() {
						try {
							sleep(1000);
							handler.sendEmptyMessage(1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// An empty grantResults, as when the dialog is cancelled, is treated as a denial.
		case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				CreateDir();
			} else {
				Utils.showToast(context, "请在权限管理中设置存储权限，不然会影响正常使用");
			}
			// The location step follows whatever the storage answer was, so the chain always goes
			// on to the delayed message.
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
								MY_PERMISSIONS_REQUEST_LOCATION);
			} else {
				new Thread() {
					public void run() {
						try {
							sleep(1000);
							handler.sendEmptyMessage(1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
			break;
		case MY_PERMISSIONS_REQUEST_LOCATION:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			} else {
				Utils.showToast(context, "请在权限管理中设置定位权限，不然会影响正常使用");
			}
			// The delayed message is sent whether location was granted or not.
			new Thread() {
				public void run() {
					try {
						sleep(1000);
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
			break;
		}
	}

	private void CreateDir() {
		CreateDir(Values.SDCARD_DIR);
		CreateDir(Values.SDCARD_FILE(".JqData"));
		CreateDir(Values.SDCARD_FILE(".JqData/menu"));
		CreateDir(Values.SDCARD_FILE("pic"));
		CreateDir(Values.SDCARD_FILE(".diskCache"));
		CreateDir(Values.SDCARD_FILE("pic/wode"));
		CreateDir(Values.SDCARD_FILE(".data"));
	}

	/**
	 * mkdirs also creates missing parent directories and its result is ignored, so a directory
	 * that already exists or can't be made is passed over silently.
	 */
	private File CreateDir(String fileStr) {
		File dir = new File(fileStr);
		dir.mkdirs();
		return dir;
	}
}
