/*
 * Shows a swipeable full-screen viewer for a list of pictures passed in the intent, with a title
 * bar and a bottom bar describing the current picture. init reads the extras and fills both bars
 * for the starting index. The page listener then keeps the shared field index in step with the
 * pager and refills the same views on every swipe. ImageAdapter loads each page from a local path
 * or a 640-size network URL through Glide and fits the bitmap to the screen. The save, like,
 * comment and delete actions all act on infos.get(index); like and delete send a picUpload
 * broadcast carrying type and zujiFlag false.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dralaro.apis.DianZanAPI;
import com.dralaro.apis.PicDeleteAPI;
import com.dralaro.services.IRegistSuccess;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_neimenggu.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.Cai_Null;
import com.dralaro.utils.PicDictToll;
import com.dralaro.utils.Utils;
import com.dralaro.values.AssetsPicInfo;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.views.glide.GrildeCircleTransform;
import com.dralaro.views.imageview.GestureImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to RegistSuccessReceiver in register; userInfoChange is its IRegistSuccess
 * callback and reloads the cached user.
 */
public class PicDetailActivity extends StyleSlidingBackAnimActivity implements
		IRegistSuccess {

	private ViewPager vp_pic;
	/**
	 * Pictures from the "infos" extra, indexed by index. dianZan writes the new like state and
	 * count back into these objects, so swiping away and back still shows the picture as liked.
	 */
	private List<AssetsPicInfo> infos;
	/**
	 * Position of the picture on screen. It is set from the intent and then by onPageSelected, and
	 * every click action reads it.
	 */
	private int index;
	private ImageAdapter adapter;
	private ImageButton ib_back;
	private TextView tv_page;
	private TextView tv_name;
	private TextView tv_shijian;
	private TextView tv_didian;
	private TextView tv_zanNum;
	private ImageView iv_zan;
	private ImageView iv_icon;
	private TextView tv_author;
	private LinearLayout ll_zan;
	/**
	 * User read from ACache by isLogin and userInfoChange; null while no cached user exists.
	 */
	private UserInfo userInfo;
	private TextView tv_del;
	/**
	 * Int extra that defaults to 4; it is only echoed back in the picUpload broadcasts.
	 */
	private int type;
	private Context context;
	private boolean titleShown = true;
	private RelativeLayout rl_title;
	private LinearLayout ll_bm;

	private RegistSuccessReceiver mReceiver;

	@Override
	public int layoutResID() {
		return R.layout.activity_pic_detail;
	}

	@Override
	public void findView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		ll_bm = (LinearLayout) findViewById(R.id.ll_bm);
		tv_page = (TextView) findViewById(R.id.tv_page);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_shijian = (TextView) findViewById(R.id.tv_shijian);

		tv_del = (TextView) findViewById(R.id.tv_del);
		tv_del.setOnClickListener(this);

		tv_didian = (TextView) findViewById(R.id.tv_didian);
		ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
		ll_zan.setOnClickListener(this);
		iv_zan = (ImageView) findViewById(R.id.iv_zan);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_zanNum = (TextView) findViewById(R.id.tv_zanNum);
		findViewById(R.id.ll_pinglun).setOnClickListener(this);
	}

	@Override
	public void init() {
		context = this;
		// Called for its side effect of loading userInfo from the cache; the returned flag is
		// ignored here.
		this.isLogin();
		register();

		type = this.getIntent().getIntExtra("type", 4);
		infos = (List<AssetsPicInfo>) this.getIntent().getSerializableExtra(
				"infos");
		index = this.getIntent().getIntExtra("index", 0);

		// The label is one-based, so index 2 in a list of 5 shows "(3/5)".
		tv_page.setText("(" + (index + 1) + "/" + infos.size() + ")");

		tv_name.setText(Cai_Null.setText(infos.get(index).getTitle()));
		tv_shijian.setText(Cai_Null.setText(infos.get(index).getCreatedAt()));
		// dizi yields null when there is no street, and Cai_Null.setText turns that into the
		// displayed text.
		tv_didian.setText(Cai_Null.setText(dizi(infos.get(index).getFileInfo())));

		// The avatar is loaded only when both user and avatar are present; otherwise the layout's
		// own image stays.
		if (infos.get(index).getUser() != null
				&& infos.get(index).getUser().getAvatar() != null) {
			Glide.with(this)
					.load(infos.get(index).getUser().getAvatar())
					.transform(new GrildeCircleTransform(this))
					.placeholder(R.mipmap.morentu_pic_touxiang)
					.error(R.mipmap.morentu_pic_touxiang).crossFade()
					.into(iv_icon);
		}
		tv_author.setText(Cai_Null.setText(infos.get(index).getUser() == null ? null
				: infos.get(index).getUser().getNickname()));

		tv_zanNum.setText(infos.get(index).getSaygood() + "");

		vp_pic = (ViewPager) findViewById(R.id.vp_pic_detail);
		vp_pic.setOnPageChangeListener(new MyOnPageChangeListener());
		adapter = new ImageAdapter();

		vp_pic.setAdapter(adapter);
		// Jumps to the starting picture; the bars above were already filled for this same index.
		vp_pic.setCurrentItem(index);

		// Decided once from the starting picture: local pictures (isType true) hide the save
		// button. Swiping does not change this.
		if (!infos.get(index).isType()) {
			findViewById(R.id.tv_save).setOnClickListener(this);
		} else {
			findViewById(R.id.tv_save).setVisibility(View.GONE);
		}
		// Delete is offered only when getMine() is 1; onPageSelected repeats this check for each
		// page.
		if (infos.get(index).getMine() == 1) {
			tv_del.setVisibility(View.VISIBLE);
		} else {
			tv_del.setVisibility(View.GONE);
		}

		// A liked picture makes ll_zan unclickable, so the same picture cannot be liked twice from
		// this screen.
		if (infos.get(index).getLiked() == 1) {
			iv_zan.setImageResource(R.mipmap.pic_zan2);
			ll_zan.setClickable(false);
		} else {
			iv_zan.setImageResource(R.mipmap.pic_zan);
			ll_zan.setClickable(true);
		}

	}

	/**
	 * Parses fileInfo as JSON and returns address.street, so {"address":{"street":"X"}} gives "X".
	 * Null or empty input gives null. A missing key or bad JSON throws JSONException, which is
	 * caught, and null is returned.
	 */
	private String dizi(String fileInfo) {
		String s = null;
		if (fileInfo != null && !fileInfo.equals("")) {
			try {
				JSONObject jo = new JSONObject(fileInfo);
				JSONObject jo2 = jo.getJSONObject("address");
				s = jo2.getString("street");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_save:
			// 图片保存
			savePic(index);
			break;
		case R.id.ll_zan:// 点赞
			// When no user is cached, the login screen opens with animType 4 and nothing is liked.
			if (!isLogin()) {
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("animType", 4);
				startActivity(intent);
			} else
				dianZan(userInfo);
			break;
		case R.id.ll_pinglun:
			// The comment screen gets the kind "image" and the id of the current picture.
			Intent intent = new Intent(context, CommentMoreActivity.class);
			intent.putExtra("type", "image");
			intent.putExtra("rid", infos.get(index).getId());
			startActivity(intent);
			break;
		case R.id.tv_del:
			// Deletes with the user's token. Only result 0 is handled: toast, broadcast, then
			// finish. Other results leave the screen unchanged.
			new PicDeleteAPI(userInfo.getToken(), infos.get(index).getId(),
					new PicDeleteAPI.PicDeleteIF() {

						@Override
						public void isDone(int result) {
							if (result == 0) {
								Utils.showToast(context, "美图删除成功");

								Intent intent = new Intent("com.dralaro.guangbo.action.picUpload");
								intent.putExtra("type", type);
								intent.putExtra("zujiFlag", false);
								sendBroadcast(intent);

								finish();
							}
						}

					}).request();
			break;
		// Tapping the picture toggles the title and bottom bars. titleShown is true while they are shown.
		case R.id.image:
			if (titleShown) {
				gongTitle();
			} else {
				visibileTitle();
			}
			titleShown = !titleShown;
			break;
		}
	}

	/**
	 * Sends a like for the current picture with a null second argument and kind "3". On success it
	 * marks the picture liked in infos, disables the button and stores the server's count. Here
	 * the count is formatted by Utils.dianZan, while init and onPageSelected print the raw number.
	 */
	private void dianZan(UserInfo userInfo) {
		new DianZanAPI(infos.get(index).getId(), null, "3", userInfo.getToken(),
				new DianZanAPI.DianzaiIF() {

					@Override
					public void isDone(boolean isSuccess, String msg,
							int curSaygood) {
						if (isSuccess) {
							Utils.showToast(context, "点赞成功");
							infos.get(index).setLiked(1);
							iv_zan.setImageResource(R.mipmap.pic_zan2);
							ll_zan.setClickable(false);

							infos.get(index)
									.setSaygood(curSaygood);
							tv_zanNum.setText(Utils.dianZan(curSaygood));

							Intent intent = new Intent("com.dralaro.guangbo.action.picUpload");
							intent.putExtra("type", type);
							intent.putExtra("zujiFlag", false);
							sendBroadcast(intent);
						} else {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}).request();
	}

	private void savePic(final int index) {
		if (infos.get(index).getUrl() != null) {
			// The file name is the last path segment, so "a/b/c.jpg" gives "c.jpg".
			String[] strings = infos.get(index).getUrl().split("/");
			final String picName = strings[strings.length - 1];
			final String picPath = Values.SDCARD_FILE("pic");
			// Downloads the 640-size variant into picPath/picName. It then inserts the file into
			// MediaStore by concatenating picPath and picName directly, so this works only if
			// picPath ends with a separator.
			OkHttpUtils.get()
					.url(PicDictToll.getUrl(infos.get(index).getUrl(), 640))
					.build().execute(new FileCallBack(picPath, picName) {

						@Override
						public void onResponse(File response, int id) {
							try {
								MediaStore.Images.Media.insertImage(
										context.getContentResolver(), picPath
												+ picName, picName, null);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
								return;
							}
							context.sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
											.parse("file://" + picPath
													+ picName)));

							Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			// With no URL, no request is made and only the failure toast appears.
			Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		// This method will be invoked when a new page becomes selected.
		@Override
		public void onPageSelected(int position) {
			// Updates the shared index first, because every text and button below, and every later
			// click, reads it.
			index = position;

			tv_page.setText("(" + (index + 1) + "/" + infos.size() + ")");
			tv_name.setText(Cai_Null.setText(infos.get(index).getTitle()));
			tv_shijian.setText(Cai_Null.setText(infos.get(index).getCreatedAt()));
			tv_didian.setText(Cai_Null
					.setText(dizi(infos.get(index).getFileInfo())));

			if (infos.get(index).getUser() != null
					&& infos.get(index).getUser().getAvatar() != null) {
				Glide.with(PicDetailActivity.this)
						.load(infos.get(index).getUser().getAvatar())
						.transform(new GrildeCircleTransform(
								PicDetailActivity.this))
						.placeholder(R.mipmap.morentu_pic_touxiang)
						.error(R.mipmap.morentu_pic_touxiang).crossFade()
						.into(iv_icon);
			} else {
				// Reset explicitly so the previous picture's avatar does not remain when this
				// picture has none.
				iv_icon.setImageResource(R.mipmap.morentu_pic_touxiang);
			}
			tv_author.setText(Cai_Null.setText(infos.get(index).getUser() == null ? null
					: infos.get(index).getUser().getNickname()));

			tv_zanNum.setText(infos.get(index).getSaygood() + "");

			if (infos.get(index).getMine() == 1) {
				tv_del.setVisibility(View.VISIBLE);
			} else {
				tv_del.setVisibility(View.GONE);
			}

			if (infos.get(index).getLiked() == 1) {
				iv_zan.setImageResource(R.mipmap.pic_zan2);
				ll_zan.setClickable(false);
			} else {
				iv_zan.setImageResource(R.mipmap.pic_zan);
				ll_zan.setClickable(true);
			}

		}

		// This method will be invoked when the current page is scrolled.
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// Called when the scroll state changes.
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	/**
	 * Hides both the title bar and the bottom bar.
	 */
	private void gongTitle() {
		rl_title.setVisibility(View.GONE);
		ll_bm.setVisibility(View.GONE);
	}

	/**
	 * Shows both bars again.
	 */
	private void visibileTitle() {
		rl_title.setVisibility(View.VISIBLE);
		ll_bm.setVisibility(View.VISIBLE);
	}

	private class ImageAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		ImageAdapter() {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Removes the page view returned by instantiateItem; isViewFromObject matches that
			// view by equality.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		/**
		 * Scales the bitmap so it fits the screen while keeping its aspect ratio. The larger of
		 * the two size-to-screen ratios sets the scale. For example, 1280x720 on a 1080x1920
		 * screen gives rateW≈1.185 and rateH=0.375, so the result is 1080x607. Small bitmaps are
		 * enlarged the same way.
		 */
		private Bitmap getBitMap(Bitmap bitmap) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			float width = (float) bitmap.getWidth();
			float height = (float) bitmap.getHeight();
			float rateW = width / wm.getDefaultDisplay().getWidth();
			float rateH = height / wm.getDefaultDisplay().getHeight();
			if (rateW > rateH)
				return Bitmap.createScaledBitmap(bitmap, wm
						.getDefaultDisplay().getWidth(), (int) (height / rateW),
						false);
			return Bitmap.createScaledBitmap(bitmap,
					(int) (width / rateH), wm.getDefaultDisplay().getHeight(),
					false);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
			assert imageLayout != null;
			final GestureImageView imageView = (GestureImageView) imageLayout
					.findViewById(R.id.image);

			if (infos.get(position).isType()) {// 本地文件
				if (infos.get(position).getFileExt() != null) {
					String path = infos.get(position).getFileExt();
					Glide.with(PicDetailActivity.this).load(new File(path))
							.asBitmap().placeholder(R.mipmap.morentu_pic)
							.error(R.mipmap.no_photo)
							.into(new SimpleTarget<Bitmap>() {
								@Override
								public void onResourceReady(Bitmap resource,
										GlideAnimation<? super Bitmap> glideAnimation) {
									imageView.setImageBitmap(getBitMap(resource));
								}
							});
				} else {
					imageView.setImageResource(R.mipmap.no_photo);

				}
			} else {// 网络文件 url
				if (infos.get(position).getUrl() != null) {
					Glide.with(PicDetailActivity.this)
							.load(PicDictToll.getUrl(
									infos.get(position).getUrl(), 640))
							.asBitmap().placeholder(R.mipmap.morentu_pic)
							.error(R.mipmap.no_photo)
							.into(new SimpleTarget<Bitmap>() {
								@Override
								public void onResourceReady(Bitmap resource,
										GlideAnimation<? super Bitmap> glideAnimation) {
									imageView.setImageBitmap(getBitMap(resource));
								}
							});
				} else {
					imageView.setImageResource(R.mipmap.no_photo);

				}
			}

			// Routes taps on the picture to the R.id.image case of onClick, which toggles the
			// bars.
			imageView.setOnClickListener(PicDetailActivity.this);
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches its key because instantiateItem returns the inflated layout itself as
			// the key.
			return view.equals(object);
		}

		/**
		 * No state is kept: restoreState ignores its input and saveState returns null.
		 */
		@Override
		public void restoreState(Parcelable state,
				ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * Loads userInfo from ACache on first use and caches it in the field. It returns true once a
	 * user is held and false while the cache has none.
	 */
	public boolean isLogin() {
		if (userInfo == null) {
			Object userInfoObj = ACache.get(this, "user")
					.getAsObject("userInfo");
			if (userInfoObj != null) {
				userInfo = (UserInfo) userInfoObj;
				return true;
			} else
				return false;
		} else
			return true;
	}

	private void register() {
		// Broadcast
		mReceiver = new RegistSuccessReceiver(this);
		// The action includes the configured APPKEY, so only broadcasts built with the same key
		// reach this receiver.
		IntentFilter fliter = new IntentFilter("com.dralaro.success."
				+ ConfigFiles.getConfigFiles().getAPPKEY());
		registerReceiver(mReceiver, fliter);
	}

	private void unRegister() {
		// mReceiver is set in init through register; the check avoids unregistering when init
		// never ran.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegister();
	}

	@Override
	public void userInfoChange() {
		// Reloads the user from the cache. This can set userInfo back to null if the cache no
		// longer holds a user.
		userInfo = (UserInfo) ACache.get(this, "user")
				.getAsObject("userInfo");
	}

}
