/*
 * Builds the home screen: a location address line refreshed through ILocationUpdate, a rotating
 * headline, a horizontal category strip, three horizontal post lists and an optional embedded map.
 * The constructor inflates and wires every view and adapter, and the set methods fill them with
 * data afterwards. The headline rotates on broadcasts with action "com.dralaro.lunbo." plus the
 * configured app key, handled by a receiver that register and unRegister add and remove. Each post
 * list's "more" header and its end-of-scroll callback both call moreData with the same type
 * number, which opens PostListActivity. unRegister(true) also closes the map's service and drops
 * it.
 */
package com.dralaro.layoutViews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralaro.adapters.PostRecyclerAdapter;
import com.dralaro.services.ILocationUpdate;
import com.dralaro.smart_neimenggu.KuaiBaoZiXunActivity;
import com.dralaro.smart_neimenggu.PostListActivity;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.smart_neimenggu.UnitTypeActivity;
import com.dralaro.values.AppInfo;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.LunBoGuangGaoInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.PostInfo;
import com.dralaro.views.Cai_RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HomeLayout implements ILocationUpdate, View.OnClickListener {
	private Context mContext;
	private LayoutInflater inflater;
	private Fragment fragment;
	private View view;

	private TextView tv_dizhi;
	private RelativeLayout rl_kuaibao;
	private TextView tv_kuaibao;
	private FrameLayout fl_map;
	private LinearLayout ll_gonglue, ll_remen, ll_pinpai;

	/**
	 * Index of the next headline to show, kept between 0 and the list size minus 1 by the wrap in
	 * the receiver.
	 */
	private int index;// 轮播头条参数
	/**
	 * Null whenever the rotation receiver is not registered; register and unRegister test it to
	 * avoid double registration.
	 */
	private ZiXunLunBoBR ziXunLunBoBR;

	private RecyclerView rv_fenlei;
	private Cai_RecyclerView rv_gonglue, rv_pinpai, rv_remen;

	private HomeMapView homeMapView;

	private FenLeiAdapter fenLeiAdapter;
	private PostRecyclerAdapter gongLueAdapter, pinPaiAdapter, reMenAdapter;

	/**
	 * Kept by reference from setKuaiBao and read on every broadcast, so swapping the list changes
	 * what the running rotation shows.
	 */
	private List<LunBoGuangGaoInfo> lunBoGuangGaoInfos;
	private List<MenuInfo> menuInfos;
	/**
	 * These lists are handed to the adapters once and then only cleared and refilled, so the
	 * adapters always see the current contents.
	 */
	private List<PostInfo> gonglueInfos, remenInfos, pinpaiInfos;

	public HomeLayout(Context mContext, Fragment fragment,
			LayoutInflater inflater) {
		this.mContext = mContext;
		this.fragment = fragment;
		this.inflater = inflater;
		setView();
	}

	private void setView() {
		view = inflater.inflate(R.layout.layout_home_model, null);

		tv_dizhi = (TextView) view.findViewById(R.id.tv_dizhi);

		rl_kuaibao = (RelativeLayout) view.findViewById(R.id.rl_kuaibao);
		tv_kuaibao = (TextView) view.findViewById(R.id.tv_kuaibao);

		fl_map = (FrameLayout) view.findViewById(R.id.fl_map);
		rl_kuaibao.setOnClickListener(this);
		view.findViewById(R.id.rl_gonglue_more).setOnClickListener(this);
		view.findViewById(R.id.rl_remen_more).setOnClickListener(this);
		view.findViewById(R.id.rl_pinpai_more).setOnClickListener(this);

		ll_gonglue = (LinearLayout) view.findViewById(R.id.ll_gonglue);
		ll_remen = (LinearLayout) view.findViewById(R.id.ll_remen);
		ll_pinpai = (LinearLayout) view.findViewById(R.id.ll_pinpai);

		// Four separate managers are needed because a LayoutManager can be attached to only one
		// RecyclerView; one span laid out horizontally gives a single row that scrolls sideways.
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
				1, StaggeredGridLayoutManager.HORIZONTAL);
		StaggeredGridLayoutManager layoutManager2 = new StaggeredGridLayoutManager(
				1, StaggeredGridLayoutManager.HORIZONTAL);
		StaggeredGridLayoutManager layoutManager3 = new StaggeredGridLayoutManager(
				1, StaggeredGridLayoutManager.HORIZONTAL);
		StaggeredGridLayoutManager layoutManager4 = new StaggeredGridLayoutManager(
				1, StaggeredGridLayoutManager.HORIZONTAL);
		rv_fenlei = (RecyclerView) view.findViewById(R.id.rv_fenlei);
		rv_fenlei.setLayoutManager(layoutManager);

		rv_gonglue = (Cai_RecyclerView) view.findViewById(R.id.rv_gonglue);
		rv_gonglue.setLayoutManager(layoutManager2);

		rv_remen = (Cai_RecyclerView) view.findViewById(R.id.rv_remen);
		rv_remen.setLayoutManager(layoutManager3);

		rv_pinpai = (Cai_RecyclerView) view.findViewById(R.id.rv_pinpai);
		rv_pinpai.setLayoutManager(layoutManager4);

		menuInfos = new ArrayList<>();

		gonglueInfos = new ArrayList<>();
		remenInfos = new ArrayList<>();
		pinpaiInfos = new ArrayList<>();

		fenLeiAdapter = new FenLeiAdapter();
		rv_fenlei.setAdapter(fenLeiAdapter);

		gongLueAdapter = new PostRecyclerAdapter(mContext, gonglueInfos);
		rv_gonglue.setAdapter(gongLueAdapter);
		// Reaching the end of the list by scrolling opens the same full list as the section's
		// "more" header.
		rv_gonglue.setOnMore(new Cai_RecyclerView.OnMoreLeftScroll() {

			@Override
			public void onMore() {
				moreData(34);
			}
		});

		reMenAdapter = new PostRecyclerAdapter(mContext, remenInfos);
		rv_remen.setAdapter(reMenAdapter);
		rv_remen.setOnMore(new Cai_RecyclerView.OnMoreLeftScroll() {

			@Override
			public void onMore() {
				moreData(33);
			}
		});

		pinPaiAdapter = new PostRecyclerAdapter(mContext, pinpaiInfos);
		rv_pinpai.setAdapter(pinPaiAdapter);
		rv_pinpai.setOnMore(new Cai_RecyclerView.OnMoreLeftScroll() {

			@Override
			public void onMore() {
				moreData(67);
			}
		});
	}

	@Override
	public void locationUpdate() {
		if (tv_dizhi != null) {
			tv_dizhi.setText(LocationInfo.getInstance().getAddr());
		}
	}

	/**
	 * Binds the category strip from menuInfos; its item count follows that list, so setMenuInfos
	 * must notify after changing it.
	 */
	public class FenLeiAdapter extends
			RecyclerView.Adapter<FenLeiAdapter.MasonryView> {

		@Override
		public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_home_fenlei, parent, false);
			return new MasonryView(view);
		}

		@Override
		public void onBindViewHolder(MasonryView holder, final int position) {
			holder.tv_fenlei.setText(menuInfos.get(position).getTitle());
			holder.iv_fenlei.setImageResource(menuInfos.get(position)
					.getTitleIconRes());
			holder.ll_fenlei.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							UnitTypeActivity.class);
					// The extra is one-based: tapping the first category sends 1.
					intent.putExtra("position", position + 1);
					mContext.startActivity(intent);
				}
			});
		}

		@Override
		public int getItemCount() {
			return menuInfos.size();
		}

		public class MasonryView extends RecyclerView.ViewHolder implements
				View.OnClickListener {
			private RelativeLayout rl_gonglue;
			private LinearLayout ll_fenlei;
			private ImageView iv_fenlei;
			private TextView tv_fenlei;

			public MasonryView(View itemView) {
				super(itemView);
				ll_fenlei = (LinearLayout) itemView.findViewById(R.id.ll_fenlei);
				iv_fenlei = (ImageView) itemView.findViewById(R.id.iv_fenlei);
				tv_fenlei = (TextView) itemView.findViewById(R.id.tv_fenlei);
			}

			@Override
			public void onClick(View v) {

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_gonglue_more:
			moreData(34);
			break;
		case R.id.rl_kuaibao:
			mContext.startActivity(new Intent(mContext,
					KuaiBaoZiXunActivity.class));
			break;
		case R.id.rl_remen_more:
			moreData(33);
			break;
		case R.id.rl_pinpai_more:
			moreData(67);
			break;
		default:
			break;
		}
	}

	/**
	 * Each "more" header and end-of-scroll callback passes its own fixed type here; only the
	 * "type" extra differs between them.
	 */
	private void moreData(int type) {
		Intent intent = new Intent(mContext, PostListActivity.class);
		intent.putExtra("type", type);
		mContext.startActivity(intent);
	}

	/**
	 * The list reference is kept, and the receiver reads it later. With more than one headline,
	 * the rotation starts at index 1 because index 0 is already shown. With one or none, the
	 * rotation stops and the map is left running.
	 */
	public void setKuaiBao(List<LunBoGuangGaoInfo> lunBoGuangGaoInfos) {
		this.lunBoGuangGaoInfos = lunBoGuangGaoInfos;
		if (lunBoGuangGaoInfos == null || lunBoGuangGaoInfos.size() <= 0) {
			rl_kuaibao.setVisibility(View.GONE);
			unRegister(false);
			return;
		}
		rl_kuaibao.setVisibility(View.VISIBLE);
		tv_kuaibao.setText(lunBoGuangGaoInfos.get(0).getTitle());
		if (lunBoGuangGaoInfos.size() > 1) {
			index = 1;
			register();
		} else {
			unRegister(false);
		}

	}

	/**
	 * Each broadcast plays the exit animation, and only when it ends swaps in the next headline
	 * with the entry animation.
	 */
	private class ZiXunLunBoBR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (lunBoGuangGaoInfos.size() > 1) {
				final Animation outAnim = AnimationUtils.loadAnimation(
						mContext, R.anim.text_exit_shang);
				final Animation inAnim = AnimationUtils.loadAnimation(mContext,
						R.anim.text_enter_xia);
				tv_kuaibao.startAnimation(outAnim);
				outAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Checked again because setKuaiBao can replace the list between the start
						// and the end of the animation.
						if (lunBoGuangGaoInfos.size() > 1) {
							tv_kuaibao.setAnimation(inAnim);
							tv_kuaibao
									.setText(lunBoGuangGaoInfos.get(index)
											.getTitle());
							// With 3 headlines and index starting at 1, broadcasts show headlines
							// 1, 2, 0, 1 and so on.
							index++;
							if (index == lunBoGuangGaoInfos.size()) {
								index = 0;
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Registers at most once until unRegister clears the field.
	 */
	public void register() {
		if (ziXunLunBoBR == null) {
			ziXunLunBoBR = new ZiXunLunBoBR();
			IntentFilter filter = new IntentFilter("com.dralaro.lunbo."
					+ ConfigFiles.getConfigFiles().getAPPKEY());
			mContext.registerReceiver(ziXunLunBoBR, filter);
		}
	}

	/**
	 * Always stops the headline rotation; only when isDestroy is true does it also close the map's
	 * service and drop it, so setKuaiBao can stop rotation without touching the map.
	 */
	public void unRegister(boolean isDestroy) {
		if (ziXunLunBoBR != null) {
			mContext.unregisterReceiver(ziXunLunBoBR);
			ziXunLunBoBR = null;
		}
		if (isDestroy && homeMapView != null) {
			homeMapView.closeService();
			homeMapView = null;
		}

	}

	/**
	 * Copies into the adapter's own list instead of replacing the reference the adapter holds.
	 */
	public void setMenuInfos(List<MenuInfo> menuInfos) {
		this.menuInfos.clear();
		this.menuInfos.addAll(menuInfos);
		fenLeiAdapter.notifyDataSetChanged();
	}

	/**
	 * A blank PostInfo is appended after the copied posts, so 4 posts give 5 adapter items. Empty
	 * or null input only hides the section and leaves the old items in the list.
	 */
	public void setGongLueInfos(List<PostInfo> gonglueInfos) {
		if (gonglueInfos != null && gonglueInfos.size() > 0) {
			this.gonglueInfos.clear();
			this.gonglueInfos.addAll(gonglueInfos);
			this.gonglueInfos.add(new PostInfo());
			ll_gonglue.setVisibility(View.VISIBLE);
			gongLueAdapter.notifyDataSetChanged();
		} else {
			ll_gonglue.setVisibility(View.GONE);
		}

	}

	/**
	 * Same copy, trailing blank item and hide-on-empty pattern as setGongLueInfos.
	 */
	public void setReMenInfos(List<PostInfo> remenInfos) {
		if (remenInfos != null && remenInfos.size() > 0) {
			ll_remen.setVisibility(View.VISIBLE);
			this.remenInfos.clear();
			this.remenInfos.addAll(remenInfos);
			this.remenInfos.add(new PostInfo());
			reMenAdapter.notifyDataSetChanged();
		} else {
			ll_remen.setVisibility(View.GONE);
		}

	}

	/**
	 * Same copy, trailing blank item and hide-on-empty pattern as setGongLueInfos.
	 */
	public void setPinPaiInfos(List<PostInfo> pinpaiInfos) {
		if (pinpaiInfos != null && pinpaiInfos.size() > 0) {
			ll_pinpai.setVisibility(View.VISIBLE);
			this.pinpaiInfos.clear();
			this.pinpaiInfos.addAll(pinpaiInfos);
			this.pinpaiInfos.add(new PostInfo());
			pinPaiAdapter.notifyDataSetChanged();
		} else {
			ll_pinpai.setVisibility(View.GONE);
		}
	}

	/**
	 * A rangeFlag of 1 removes any existing map and closes its service. Any other value creates
	 * the map once, adding its view and opening its service, or refreshes the existing one with
	 * the new appInfo.
	 */
	public void setMapView(int rangeFlag, AppInfo appInfo) {
		if (rangeFlag == 1) {
			if (homeMapView != null) {
				fl_map.removeAllViews();
				homeMapView.closeService();
				homeMapView = null;
			}
		} else {
			if (homeMapView == null) {
				homeMapView = new HomeMapView(mContext, appInfo, inflater);
				fl_map.addView(homeMapView.getView());
				homeMapView.openService();
			} else {
				homeMapView.notifyDataSetChanged(appInfo);
			}
		}

	}

	/**
	 * Returns null until setMapView has created a map, and again after the map is removed or
	 * unRegister(true) runs.
	 */
	public HomeMapView getHomeMapView() {
		return homeMapView;
	}

	public View getView() {
		return view;
	}
}
