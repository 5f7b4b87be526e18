/*
 * Full-screen pager of pictures passed in the "infos" extra, opening at the "index" extra and
 * showing a (page/total) label that onPageSelected keeps current. ImageAdapter builds one page per
 * PicInfo, loads its picture with Glide and scales it to the screen. It routes each image's taps
 * back to onClick, where they toggle the title bar.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.PicDictToll;
import com.dralaro.values.PicInfo;
import com.dralaro.views.imageview.GestureImageView;

import java.util.List;

public class PicDetail2Activity extends StyleSlidingBackAnimActivity {

	private ViewPager vp_pic;
	/**
	 * The activity itself, set in init before the adapter is built, since ImageAdapter's
	 * constructor and getBitMap use it.
	 */
	private Context context;
	private List<PicInfo> infos;
	/**
	 * Zero-based page position; the label shows it plus one.
	 */
	private int index;
	private TextView tv_page;
	private RelativeLayout rl_title;
	private LinearLayout ll_bm;
	private boolean titleShown = true;
	@Override
	public int layoutResID() {
		return R.layout.activity_pic_detail;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		ll_bm = (LinearLayout) findViewById(R.id.ll_bm);
		// The bottom bar is only ever hidden on this screen.
		ll_bm.setVisibility(View.GONE);
		tv_page = (TextView) findViewById(R.id.tv_page);
		vp_pic = (ViewPager) findViewById(R.id.vp_pic_detail);
	}

	@Override
	public void init() {
		context = this;
		infos = (List<PicInfo>) getIntent().getSerializableExtra("infos");
		index = getIntent().getIntExtra("index", 0);
		// For example, index 2 with five pictures shows "(3/5)"; infos must be non-null here.
		tv_page.setText("("+(index + 1) + "/" + infos.size() + ")");
		// Set before the adapter is attached, so later page changes keep index and the label
		// current.
		vp_pic.setOnPageChangeListener(new MyOnPageChangeListener());
		ImageAdapter adapter = new ImageAdapter();
		vp_pic.setAdapter(adapter);
		vp_pic.setCurrentItem(index);
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_save:
			
			break;
		case R.id.image:
			// While titleShown is true the title is visible. Each tap hides or shows the title and then
			// flips titleShown.
			if (titleShown) {
				gongTitle();
			}else {
				visibileTitle();
			}	
			titleShown = !titleShown;
			break;	
		}
		
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			index = position;
			tv_page.setText("("+(index + 1) + "/" + infos.size() + ")");
		}
	}
	
	private class ImageAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		ImageAdapter() {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added; the object is that same layout.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return infos.size();
		}
		// Scales the bitmap to fit the screen, keeping its aspect ratio
		private Bitmap getBitMap(Bitmap bitmap){
			WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			// Worked example: a 2000x1000 bitmap on a 1000x2000 screen gives w=2.0 and h=0.5, so
			// the width branch scales it to 1000x500. The larger ratio decides which side matches
			// the screen.
			float w=1f*bitmap.getWidth()/wm.getDefaultDisplay().getWidth();
			float h=1f*bitmap.getHeight()/wm.getDefaultDisplay().getHeight();
			if (w>h) {
				return Bitmap.createScaledBitmap(bitmap, wm.getDefaultDisplay().getWidth(), (int)(bitmap.getHeight()/w), false);
			}else {
				return Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()/h), wm.getDefaultDisplay().getHeight(), false);
			}
		}
		

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			final GestureImageView imageView = (GestureImageView) imageLayout.findViewById(R.id.image);
			
			// A null path shows no_photo directly, with no Glide request.
			if(infos.get(position).getPicPath()!=null){
					// The URL comes from PicDictToll.getUrl with 640. A SimpleTarget does not draw
					// into a view itself, so its callbacks put the placeholder, error drawable and
					// result on the image.
					Glide.with(PicDetail2Activity.this)
					.load(PicDictToll.getUrl(infos.get(position).getPicPath(), 640)).asBitmap()
					.placeholder(R.mipmap.morentu_pic).error(R.mipmap.no_photo).into(new SimpleTarget<Bitmap>() {
						@Override
						public void onLoadStarted(Drawable placeholder) {
							imageView.setImageDrawable(placeholder);
						}

						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							imageView.setImageDrawable(errorDrawable);
						}

						@Override
						public void onResourceReady(Bitmap resource,
								GlideAnimation<? super Bitmap> glideAnimation) {
							// Scaled through getBitMap before display.
							imageView.setImageBitmap(getBitMap(resource));
						}
					});
			}else {
				imageView.setImageResource(R.mipmap.no_photo);
			}

			// Taps reach onClick under R.id.image, which toggles the title.
			imageView.setOnClickListener(PicDetail2Activity.this);

			// The layout is both added and returned, so isViewFromObject can match it by equality.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so pages are rebuilt from infos.
			return null;
		}
	}
	private void gongTitle() {
		rl_title.setVisibility(View.GONE);
	}
	private void visibileTitle() {
		rl_title.setVisibility(View.VISIBLE);

	}
}
