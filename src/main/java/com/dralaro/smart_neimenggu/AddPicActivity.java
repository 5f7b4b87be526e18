/*
 * Lets the user add one picture, either with the camera or from the gallery, and returns it with
 * result code 1 or 2 instead of RESULT_OK. The camera path checks the CAMERA permission, asks for
 * it and retries once it is granted. It then writes into a new timestamped file under pic/wode,
 * whose path is remembered in cameraPath. The album path reads the picked item's file path from
 * the media store. The screen finishes only on success; a cancel or a failure keeps it open.
 */
package com.dralaro.smart_neimenggu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.Utils;
import com.dralaro.utils.loctionpic.ImageItem;
import com.dralaro.values.Values;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 添加图片: take a photo or pick pictures from the album.
 * Results: 1 = camera, "picPath" the photo's file path (String);
 * 2 = album, "picPath" an ArrayList of ImageItem (imagePath = file path of the picture).
 */
public class AddPicActivity extends StyleSlidingBackAnimActivity {

	/**
	 * This must match the FileProvider authority declared for the app, or getUriForFile throws.
	 */
	private static final String AUTHORITY = "com.dralaro.smart_neimenggu.fileprovider";
	private static final int REQ_CAMERA = 1;
	private static final int REQ_ALBUM = 2;
	private static final int REQ_PERMISSION_CAMERA = 3;

	/** File the camera writes to */
	private String cameraPath;

	@Override
	public int layoutResID() {
		return R.layout.activity_add_pic;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.bn_camera).setOnClickListener(this);
		findViewById(R.id.bn_album).setOnClickListener(this);
	}

	@Override
	public void init() {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ib_back) {
			finish();
		} else if (id == R.id.bn_camera) {
			openCamera();
		} else if (id == R.id.bn_album) {
			openAlbum();
		}
	}

	private void openCamera() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.CAMERA }, REQ_PERMISSION_CAMERA);
			// Returns now; onRequestPermissionsResult calls openCamera again once the permission
			// is granted.
			return;
		}
		File dir = new File(Values.SDCARD_FILE("pic/wode"));
		dir.mkdirs();
		// The millisecond timestamp gives each shot its own file name.
		File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(this, AUTHORITY, file);
		} else {
			uri = Uri.fromFile(file);
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// These flags let the camera app write to, and read, the content Uri.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (intent.resolveActivity(getPackageManager()) == null) {
			Utils.showToast(this, "没有可用的相机");
			return;
		}
		// The path is stored before starting because the camera's result intent carries no path;
		// onActivityResult reads it back from here.
		cameraPath = file.getAbsolutePath();
		startActivityForResult(intent, REQ_CAMERA);
	}

	private void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		if (intent.resolveActivity(getPackageManager()) == null) {
			Utils.showToast(this, "没有可用的相册");
			return;
		}
		startActivityForResult(intent, REQ_ALBUM);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQ_PERMISSION_CAMERA) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				Utils.showToast(this, "请在权限管理中允许使用相机");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CAMERA) {
			File file = cameraPath == null ? null : new File(cameraPath);
			// A file only counts as a photo when the camera reported success and wrote bytes. An
			// empty file left behind is deleted, whatever the result code.
			if (resultCode == RESULT_OK && file != null && file.length() > 0) {
				Intent result = new Intent();
				result.putExtra("picPath", cameraPath);
				// Codes 1 and 2 tell the caller which type the picPath extra holds.
				setResult(1, result);
				finish();
			} else if (file != null && file.length() == 0) {
				file.delete();
			}
		} else if (requestCode == REQ_ALBUM && resultCode == RESULT_OK && data != null) {
			String path = filePath(data.getData());
			if (path == null) {
				Utils.showToast(this, "图片读取失败");
				return;
			}
			ArrayList<ImageItem> items = new ArrayList<ImageItem>();
			items.add(new ImageItem(path));
			Intent result = new Intent();
			// The cast picks the Serializable overload of putExtra, so every item in the list must
			// be serializable too.
			result.putExtra("picPath", (Serializable) items);
			setResult(2, result);
			finish();
		}
	}

	/**
	 * The picked picture's file path, from the media store. Null when it cannot be read.
	 */
	private String filePath(Uri uri) {
		if (uri == null) {
			return null;
		}
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		// An empty cursor gives null; the DATA column holds the file path.
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return path;
	}
}
