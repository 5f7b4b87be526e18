/*
 * Shows a list of images full screen in a ViewPager, one page per ImageInfo. It starts at a
 * clamped index and keeps a page counter and a caption in step with the selected page. Each page
 * is a new zoomable view that Glide fills from a local file or a network address, and the view is
 * removed from the pager when the page is dropped. A missing or empty list closes the screen at
 * once.
 */
package com.dralaro.smart_neimenggu;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.PicDictToll;
import com.dralaro.values.ImageInfo;
import com.dralaro.views.imageview.GestureImageView;

import java.io.File;
import java.util.List;

/**
 * 大图浏览: 左右滑动, 可缩放.
 * Extras: "infos" List<ImageInfo> (thumb_url 图片, file_name 说明), "index" 起始位置,
 * "isLoction" true 时 thumb_url 是本地文件路径, 否则是网络地址.
 * 点图片或返回键关闭.
 */
public class BigPicActivity extends StyleSlidingBackAnimActivity {
	private ViewPager vp_big_pic;
	private TextView tv_page;
	private TextView tv_name;
	private List<ImageInfo> infos;
	private boolean isLoction;

	@Override
	public int layoutResID() {
		return R.layout.activity_big_pic;
	}

	@Override
	public void findView() {
		vp_big_pic = (ViewPager) findViewById(R.id.vp_big_pic);
		tv_page = (TextView) findViewById(R.id.tv_page);
		tv_name = (TextView) findViewById(R.id.tv_name);
		findViewById(R.id.ib_back).setOnClickListener(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void init() {
		infos = (List<ImageInfo>) getIntent().getSerializableExtra("infos");
		isLoction = getIntent().getBooleanExtra("isLoction", false);
		if (infos == null || infos.isEmpty()) {
			finish();
			return;
		}
		int index = getIntent().getIntExtra("index", 0);
		// The index is clamped to the list: index 7 with 5 images becomes 4, and -2 becomes 0.
		index = Math.max(0, Math.min(index, infos.size() - 1));
		vp_big_pic.setAdapter(new BigPicAdapter());
		vp_big_pic.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		vp_big_pic.setCurrentItem(index, false);
		// Called directly because for index 0 the pager is already on that page and reports no
		// change.
		showPage(index);
	}

	/** 页码和说明 */
	private void showPage(int position) {
		// The counter is 1-based: position 0 of 5 reads 1/5.
		tv_page.setText((position + 1) + "/" + infos.size());
		String name = infos.get(position).getFile_name();
		tv_name.setText(name);
		tv_name.setVisibility(name == null || name.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Every view registered with this listener closes the screen, both the back button and
		// each page image.
		finish();
	}

	private class BigPicAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object of each page is its own view, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GestureImageView imageView = new GestureImageView(BigPicActivity.this);
			String url = infos.get(position).getThumb_url();
			if (url == null) {
				// An image with no address shows the no-photo picture without calling Glide.
				imageView.setImageResource(R.mipmap.no_photo);
			} else if (isLoction) {
				Glide.with(BigPicActivity.this).load(new File(url)).asBitmap()
						.placeholder(R.mipmap.morentu_pic).error(R.mipmap.no_photo).into(imageView);
			} else {
				// Network addresses are first rewritten by PicDictToll.getUrl before loading.
				Glide.with(BigPicActivity.this).load(PicDictToll.getUrl(url, 640)).asBitmap()
						.placeholder(R.mipmap.morentu_pic).error(R.mipmap.no_photo).into(imageView);
			}
			// Tapping a picture closes the viewer through onClick.
			imageView.setOnClickListener(BigPicActivity.this);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
