/*
 * Shows a swipeable picture strip for a list of units, with one indicator dot per picture and a
 * likes, name and address line that follow the selected page. The constructor inflates the views,
 * and setTiTuUnitInfo then fills the pager, dots, click handling and text. A broadcast receiver
 * moves the pager forward one page each time a broadcast with action "com.dralaro.lunbo." plus the
 * configured app key arrives. register and unRegister add and remove that receiver on the stored
 * Context and must be paired.
 */
package com.dralaro.layoutViews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.adapters.DetailVPAdapter;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.smart_neimenggu.UnitDetailActivity;
import com.dralaro.smart_neimenggu.UnitJqActivity;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.Utils;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.ImageInfo;
import com.dralaro.values.UnitDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class FuJinTiTuLayout {
	private Context mContext;
	private View view;
	private LayoutInflater inflater;

	private ImageView iv_def;
	private ViewPager vp_pic;
	private LinearLayout ll_point;
	private TextView tv_dianzan, tv_name, tv_addr;
	/**
	 * One dot per unit, rebuilt on each setTiTuUnitInfo call; the page listener walks this array
	 * to move the highlighted dot.
	 */
	private ImageView[] iv;

	/**
	 * Null while not registered, which lets register and unRegister be called repeatedly without
	 * registering twice or unregistering an absent receiver.
	 */
	private FujingLunBoBR fujingLunBoBR;

	/**
	 * Views are inflated here, so getView returns a usable view right after construction, before
	 * any data is set.
	 */
	public FuJinTiTuLayout(Context mContext, LayoutInflater inflater) {
		this.mContext = mContext;
		this.inflater = inflater;
		setView();
	}

	private void setView() {
		view = inflater.inflate(R.layout.layout_fujin_titu_model, null);

		vp_pic = (ViewPager) view.findViewById(R.id.vp_pic);
		iv_def = (ImageView) view.findViewById(R.id.iv_def);
		ll_point = (LinearLayout) view.findViewById(R.id.ll_point);
		tv_dianzan = (TextView) view.findViewById(R.id.tv_dianzan);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_addr = (TextView) view.findViewById(R.id.tv_addr);
	}

	public void setTiTuUnitInfo(final List<UnitDetailInfo> unitDetailInfos) {
		// With null or empty input only the default image is shown; the earlier dots, adapter and
		// text are left as they were.
		if (unitDetailInfos == null || unitDetailInfos.size() == 0) {
			iv_def.setVisibility(View.VISIBLE);
			return;
		} else {
			iv_def.setVisibility(View.GONE);
		}
		// Dots get a right margin of 8 except the last one, and the first starts highlighted: with
		// 3 units, dots 0 and 1 get the margin and dot 2 gets none. With a single unit that dot
		// takes the first branch and keeps the margin.
		iv = new ImageView[unitDetailInfos.size()];
		ll_point.removeAllViews();
		for (int i = 0; i < unitDetailInfos.size(); i++) {
			iv[i] = new ImageView(mContext);
			if (i == 0) {
				iv[i].setBackgroundResource(R.mipmap.pic_point_on);
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.rightMargin = 8;
				iv[i].setLayoutParams(layout);
			} else {
				iv[i].setBackgroundResource(R.mipmap.pic_point_off);
				if (i != unitDetailInfos.size() - 1) {
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layout.rightMargin = 8;
					iv[i].setLayoutParams(layout);
				}
			}
			ll_point.addView(iv[i]);
		}
		// The pager adapter only gets thumbnail URLs; the full unit list stays captured by the
		// callbacks below for clicks and text.
		List<ImageInfo> imageInfos = new ArrayList<>();
		for (UnitDetailInfo unitDetailInfo : unitDetailInfos) {
			ImageInfo imageInfo = new ImageInfo();
			imageInfo.setThumb_url(unitDetailInfo.getThumb_url());
			imageInfos.add(imageInfo);
		}
		vp_pic.setAdapter(new DetailVPAdapter(mContext, false, imageInfos,
				new DetailVPAdapter.DetailVPIF() {

					@Override
					public void position(int position) {
						// A unit with type 1 opens UnitJqActivity, any other type opens
						// UnitDetailActivity; both get the unit id under "unitId".
						Intent intent = new Intent();
						UnitDetailInfo unitDetailInfo = unitDetailInfos
								.get(position);
						Mlog.d("position =  " + position);
						if (unitDetailInfo.getUnit_type() == 1) {
							intent.setClass(mContext, UnitJqActivity.class);
							intent.putExtra("unitId",
									unitDetailInfo.getUnit_id());
							mContext.startActivity(intent);
						} else {
							intent.setClass(mContext, UnitDetailActivity.class);
							intent.putExtra("unitId",
									unitDetailInfo.getUnit_id());
							mContext.startActivity(intent);
						}
					}
				}));
		// Earlier listeners are cleared first so repeated calls don't stack listeners that still
		// hold an older unit list.
		vp_pic.clearOnPageChangeListeners();
		vp_pic.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (iv != null) {
					for (int i = 0; i < iv.length; i++) {
						// The modulo maps the pager position onto the list: with 3 units, position
						// 4 selects index 1.
						if (i == position % unitDetailInfos.size()) {
							iv[i].setBackgroundResource(R.mipmap.pic_point_on);
						} else {
							iv[i].setBackgroundResource(R.mipmap.pic_point_off);
						}
					}
					tv_dianzan.setText(Utils.dianZan(unitDetailInfos
							.get(position % unitDetailInfos.size()).getSaygood()));
					tv_name.setText(unitDetailInfos.get(position
							% unitDetailInfos.size()).getUnit_name());
					tv_addr.setText(unitDetailInfos.get(position
							% unitDetailInfos.size()).getAddress());
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// The page listener only reacts to page changes, so the first unit's text is filled in
		// here directly.
		tv_dianzan.setText(Utils.dianZan(unitDetailInfos.get(0).getSaygood()));
		tv_name.setText(unitDetailInfos.get(0).getUnit_name());
		tv_addr.setText(unitDetailInfos.get(0).getAddress());
	}

	public View getView() {
		return view;
	}

	private class FujingLunBoBR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (vp_pic != null) {
				// Only advances when the adapter has pages; each broadcast moves from the current
				// item to the next one.
				if (vp_pic.getAdapter() != null
						&& vp_pic.getAdapter().getCount() > 0) {
					int cur = vp_pic.getCurrentItem();
					vp_pic.setCurrentItem(++cur);
				}
			}
		}

	}

	/**
	 * Registers at most once per register and unRegister cycle.
	 */
	public void register() {
		if (fujingLunBoBR == null) {
			fujingLunBoBR = new FujingLunBoBR();
			IntentFilter filter = new IntentFilter("com.dralaro.lunbo."
					+ ConfigFiles.getConfigFiles().getAPPKEY());
			mContext.registerReceiver(fujingLunBoBR, filter);
		}
	}

	public void unRegister() {
		// Clearing the field after unregistering allows a later register call to attach a fresh
		// receiver.
		if (fujingLunBoBR != null) {
			mContext.unregisterReceiver(fujingLunBoBR);
			fujingLunBoBR = null;
		}
	}
}
