package com.dralaro.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.utils.PicDictToll;
import com.dralaro.values.ImageInfo;

import java.io.File;
import java.util.List;

/**
 * Picture carousel that loops: with two or more pictures it has (almost) endless pages, page p
 * showing picture p % size. A tap reports the real index (0..size-1) to DetailVPIF.
 * isLocal: thumb_url is a file path on the SD card; otherwise a network address.
 */
public class DetailVPAdapter extends PagerAdapter {

	public interface DetailVPIF {
		void position(int position);
	}

	private Context mContext;
	private boolean isLocal;
	private List<ImageInfo> imageInfos;
	private DetailVPIF detailVPIF;

	public DetailVPAdapter(Context mContext, boolean isLocal, List<ImageInfo> imageInfos, DetailVPIF detailVPIF) {
		this.mContext = mContext;
		this.isLocal = isLocal;
		this.imageInfos = imageInfos;
		this.detailVPIF = detailVPIF;
	}

	@Override
	public int getCount() {
		int size = imageInfos.size();
		return size > 1 ? Integer.MAX_VALUE : size;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final int index = position % imageInfos.size();
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String url = imageInfos.get(index).getThumb_url();
		if (isLocal) {
			Glide.with(mContext).load(new File(url)).placeholder(R.mipmap.morentu380).error(R.mipmap.morentu380).into(imageView);
		} else {
			Glide.with(mContext).load(PicDictToll.getUrl(url, 720)).placeholder(R.mipmap.morentu380).error(R.mipmap.morentu380).into(imageView);
		}
		if (detailVPIF != null) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					detailVPIF.position(index);
				}
			});
		}
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
