package com.dralaro.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralaro.adapters.DetailVPAdapter;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.values.ImageInfo;

import java.util.List;

/**
 * Drives a detail page's picture pager: the looping DetailVPAdapter in vp_pic, one dot per
 * picture in ll_point, iv_def shown while there is no picture, and (setZidong) a page turn every
 * few seconds. isLocal: the pictures are SD-card files.
 */
public class DetailPicViewPager implements ViewPager.OnPageChangeListener {
	private static final int JIANGE = 4000;

	private Context mContext;
	private ImageView iv_def;
	private LinearLayout ll_point;
	private ViewPager vp_pic;
	private List<ImageInfo> images;
	private DetailVPAdapter adapter;
	private boolean zidong;
	private Handler handler = new Handler();

	private Runnable next = new Runnable() {
		@Override
		public void run() {
			if (images.size() > 1) {
				vp_pic.setCurrentItem(vp_pic.getCurrentItem() + 1);
			}
			handler.postDelayed(this, JIANGE);
		}
	};

	public DetailPicViewPager(Context mContext, ImageView iv_def, LinearLayout ll_point, ViewPager vp_pic, List<ImageInfo> images) {
		this(mContext, false, iv_def, ll_point, vp_pic, images);
	}

	public DetailPicViewPager(Context mContext, boolean isLocal, ImageView iv_def, LinearLayout ll_point, ViewPager vp_pic, List<ImageInfo> images) {
		this.mContext = mContext;
		this.iv_def = iv_def;
		this.ll_point = ll_point;
		this.vp_pic = vp_pic;
		this.images = images;
		adapter = new DetailVPAdapter(mContext, isLocal, images, null);
		vp_pic.setAdapter(adapter);
		vp_pic.addOnPageChangeListener(this);
		notyfyDataChange();
	}

	/** Redraws the pages and dots after the picture list changed. */
	public void notyfyDataChange() {
		adapter.notifyDataSetChanged();
		iv_def.setVisibility(images.size() == 0 ? View.VISIBLE : View.GONE);
		ll_point.removeAllViews();
		for (int i = 0; i < images.size(); i++) {
			ImageView point = new ImageView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.rightMargin = 8;
			ll_point.addView(point, lp);
		}
		onPageSelected(vp_pic.getCurrentItem());
	}

	/** Turns the automatic page turning on or off. */
	public void setZidong(boolean zidong) {
		this.zidong = zidong;
		handler.removeCallbacks(next);
		if (zidong) {
			handler.postDelayed(next, JIANGE);
		}
	}

	public boolean isZidong() {
		return zidong;
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < ll_point.getChildCount(); i++) {
			ll_point.getChildAt(i).setBackgroundResource(
					i == position % images.size() ? R.mipmap.pic_point_on : R.mipmap.pic_point_off);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
