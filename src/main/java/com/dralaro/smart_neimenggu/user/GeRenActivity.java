/*
 * Shows the logged-in user's avatar, nickname and gender from the cached UserInfo, and replaces
 * the avatar through a pick, crop, compress and upload chain. Tapping the avatar row starts
 * AddPicActivity with request 1. Its result path becomes a content or file Uri, which goes to the
 * system crop action with request 3. The cropped thumbnail is written to disk and handed to
 * UploadPic, which compresses it off the main thread, uploads it, fetches the profile again for
 * the avatar URL, stores that in the "user" cache and sends the success broadcast. The nickname,
 * gender and password rows open separate screens that share the same cache.
 */
package com.dralaro.smart_neimenggu.user;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.apis.UserIconUploadAPI;
import com.dralaro.apis.UserInfoAPI;
import com.dralaro.dialog.LoadingProgressDialog;
import com.dralaro.services.IRegistSuccess;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_neimenggu.AddPicActivity;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.CCM_Bitmap;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.Utils;
import com.dralaro.utils.loctionpic.ImageItem;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.views.glide.GrildeCircleTransform;

import java.io.File;
import java.util.List;

/**
 * Profile screen. Listens for the "com.dralaro.success." + APPKEY broadcast and redraws through
 * userInfoChange whenever any screen sends it, including this one after an avatar upload.
 */
public class GeRenActivity extends StyleSlidingBackAnimActivity implements IRegistSuccess {

	private ImageView iv_touxiang;
	private TextView tv_nickname, tv_xingbie;
	private RegistSuccessReceiver mReceiver;
	/**
	 * Filled by isLogin on each initView. UploadPic reads its token and writes the new avatar into
	 * it, so it must be loaded before an upload starts.
	 */
	private UserInfo userInfo;
	private Context mContext;
	/**
	 * Created anew for each cropped image in setPicToView and cancelled from UploadPic, so it
	 * refers only to the latest upload's dialog.
	 */
	private LoadingProgressDialog lpd;

	@Override
	public int layoutResID() {
		return R.layout.activity_geren;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.rl_touxiang).setOnClickListener(this);
		findViewById(R.id.rl_nickname).setOnClickListener(this);
		findViewById(R.id.rl_xingbie).setOnClickListener(this);
		findViewById(R.id.rl_password).setOnClickListener(this);
		iv_touxiang = (ImageView) findViewById(R.id.iv_touxiang);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_xingbie = (TextView) findViewById(R.id.tv_xingbie);
	}

	@Override
	public void init() {
		mContext = this;
		// Registering before the first draw lets edits broadcast by the screens opened from here
		// reach this activity; onDestroy undoes it through unRegister.
		register();
		initView();
	}

	private void initView() {
		// When no UserInfo is cached nothing is drawn, and the views keep their layout defaults.
		if (isLogin()) {
			String picPath = userInfo.getAvatar();
			Mlog.d("头像链接 = " + picPath);
			// A null or empty avatar skips Glide and leaves the ImageView as laid out. A URL that
			// fails to load falls back to the same mipmap used as the placeholder.
			if (picPath != null && !picPath.equals("")) {
				Glide.with(this).load(picPath)
						.transform(new GrildeCircleTransform(this))
						.placeholder(R.mipmap.morentu_touxiang2)
						.error(R.mipmap.morentu_touxiang2).into(iv_touxiang);
			}
			tv_nickname.setText(userInfo.getNickname());
			// Gender codes other than 0, 1 and 2 leave tv_xingbie's text unchanged.
			switch (userInfo.getGender()) {
			case 0:
				tv_xingbie.setText("未知");
				break;

			case 1:
				tv_xingbie.setText("男");
				break;

			case 2:
				tv_xingbie.setText("女");
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;

		case R.id.rl_touxiang:
			intent = new Intent(this, AddPicActivity.class);
			intent.putExtra("num", 1);
			// Request code 1 routes AddPicActivity's answer to the first case of onActivityResult.
			startActivityForResult(intent, 1);
			break;

		case R.id.rl_nickname:
			startActivity(new Intent(this, UserNickActivity.class));
			break;

		case R.id.rl_xingbie:
			startActivity(new Intent(this, UserGenderActivity.class));
			break;

		case R.id.rl_password:
			startActivity(new Intent(this, UserPasswordActivity.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri mUri;
		String picPath;
		// Request 1 comes from the avatar row and request 3 from startPhotoZoom; other codes are
		// ignored.
		switch (requestCode) {
		case 1:
			// Result code 1 carries a camera path as a String extra. Result code 2 carries a
			// serialized list of ImageItem under the same key, and only its first entry is used.
			if (resultCode == 1) {
				// 拍摄
				picPath = data.getStringExtra("picPath");
				// From API 24 a file Uri handed to another app is rejected, so the path is wrapped
				// through the FileProvider whose authority must equal the one declared for the
				// provider.
				if (Build.VERSION.SDK_INT >= 24) {
					mUri = FileProvider.getUriForFile(this,
							"com.dralaro.smart_neimenggu.fileprovider",
							new File(picPath));
				} else {
					mUri = Uri.fromFile(new File(picPath));
				}
				startPhotoZoom(mUri);
			} else if (resultCode == 2) {
				// 相册
				List<ImageItem> imageInfoList = (List<ImageItem>) data
						.getSerializableExtra("picPath");
				picPath = imageInfoList.get(0).imagePath;
				if (Build.VERSION.SDK_INT >= 24) {
					mUri = FileProvider.getUriForFile(this,
							"com.dralaro.smart_neimenggu.fileprovider",
							new File(picPath));
				} else {
					mUri = Uri.fromFile(new File(picPath));
				}
				startPhotoZoom(mUri);
			}
			break;

		case 3:
			// A null data Intent skips the upload entirely.
			if (data != null) {
				setPicToView(data);
			}
			break;

		}

	}

	public void startPhotoZoom(Uri uri) {
		// Asks whatever handles the crop action for a square 150x150 crop. Because return-data is
		// true, the bitmap comes back in the result extras under "data", which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The read grant lets the cropping app open a FileProvider Uri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		// Without extras no dialog is shown and nothing is uploaded.
		if (extras != null) {
			lpd = new LoadingProgressDialog();
			lpd.setMessage("数据上传中，请稍等...");
			// The dialog is closed in the upload callback, or when compression fails.
			lpd.create(this, 0);
			lpd.show();
			Bitmap photo = extras.getParcelable("data");// 读取多媒体的缩略图
			// The cropped bitmap is first saved as wodeIcon.jpg under pic/wode. UploadPic then
			// writes a compressed copy with the same name under pic and uploads that copy.
			String picPath = Values.SDCARD_FILE("pic/wode") + "wodeIcon.jpg";
			CCM_Bitmap.getBitmapToFile(photo, picPath);
			new UploadPic(picPath).execute();
		}
	}

	/**
	 * Compression runs in doInBackground, while both network calls start from onPostExecute on the
	 * main thread. picPath is switched to the compressed copy between the two.
	 */
	private class UploadPic extends AsyncTask<Void, Void, Boolean> {
		private String picPath, picName;

		public UploadPic(String picPath) {
			super();
			this.picPath = picPath;
			// picName is the last path segment; for example, a path ending in
			// /pic/wode/wodeIcon.jpg gives wodeIcon.jpg. It names both the compressed file and the
			// uploaded file.
			String[] tmpStrs = picPath.split("/");
			picName = tmpStrs[tmpStrs.length - 1];
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// 图片压缩，压缩到600x600 以内
				CCM_Bitmap.getBitmapToFile(
						CCM_Bitmap.ratio(picPath, 600f, 600f),
						Values.SDCARD_FILE("pic") + picName);

				// picPath moves to the compressed file only after the write succeeds, so an
				// exception leaves it on the crop file and returns false.
				picPath = Values.SDCARD_FILE("pic") + picName;

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// The profile request starts inside the upload callback, so the avatar URL is read
				// only after the upload has reported back.
				new UserIconUploadAPI(mContext, "1001", userInfo.getToken(),
						picName, picPath, new UserIconUploadAPI.PicUploadIF() {

							@Override
							public void isOk(boolean isOk) {
								lpd.cancel();
								new UserInfoAPI(userInfo.getToken(),
										new UserInfoAPI.UserInfoIF() {

											@Override
											public void isDone(String iconUrl) {
												// A null URL leaves both the cache and the screen
												// unchanged.
												if (iconUrl != null) {
													userInfo.setAvatar(iconUrl);
													// The cache is written before the broadcast because
													// the receiver's userInfoChange reloads UserInfo
													// through isLogin.
													ACache aCache = ACache
															.get(getApplicationContext(),
																	"user");
													aCache.put("userInfo",
															userInfo);
													String fliter = "com.dralaro.success."
															+ ConfigFiles
																	.getConfigFiles()
																	.getAPPKEY();
													Mlog.d("fliter = " + fliter);
													Intent sucIntent = new Intent(
															"com.dralaro.success."
																	+ ConfigFiles
																			.getConfigFiles()
																			.getAPPKEY());
													sendBroadcast(sucIntent);
												}
											}
										}).request();
							}
						}).request();
			} else {
				lpd.cancel();
				Utils.showToast(mContext, "图片压缩失败");
			}
		}
	}

	/**
	 * Reads the cache on every call, so changes saved by the other profile screens are shown.
	 */
	public boolean isLogin() {
		boolean isLogin = true;

		// The "user" cache name is the same one LoginActivity and UserGenderActivity use, so all
		// three share one stored UserInfo.
		ACache cache = ACache.get(getApplicationContext(), "user");

		Object object = cache.getAsObject("userInfo");
		if (object != null) {
			// On a cache miss userInfo keeps whatever value it held before.
			userInfo = (UserInfo) object;
		} else {
			isLogin = false;
		}

		return isLogin;
	}

	private void register() {
		mReceiver = new RegistSuccessReceiver(this);// 创建BroadcastReceiver实例
		String fliterStr = "com.dralaro.success."
				+ ConfigFiles.getConfigFiles().getAPPKEY();

		Mlog.d("接收 fliterStr = " + fliterStr);

		// The action must equal the string every sender builds, "com.dralaro.success." plus the
		// APPKEY, or no broadcast arrives.
		IntentFilter fliter = new IntentFilter(
				"com.dralaro.success."
						+ ConfigFiles.getConfigFiles().getAPPKEY());

		registerReceiver(mReceiver, fliter);// 注册广播
	}

	/** 取消注册 **/
	private void unRegister() {
		// The null check covers a destroy that comes before init registered the receiver.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void userInfoChange() {
		initView();
	}

	@Override
	protected void onDestroy() {
		unRegister();
		super.onDestroy();
	}
}
