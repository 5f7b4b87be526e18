/*
 * Shows a pull-to-refresh, load-more list of posts for the category number passed in the "type"
 * extra, fetched page by page through PostListAPI on a TaskPool. init reads the type, sets the
 * title and queues the first request, and onRefresh and onLoadMore queue later ones through
 * getData. Each reply comes back to OnNext, which appends to mInfos (clearing it first after a
 * refresh), advances page, and turns off load-more once mInfos holds total items. The inner
 * adapter binds mInfos rows and opens PostDetailActivity when a row is tapped.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.apis.PostListAPI;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.LatLngToM;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.Utils;
import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.utils.taskpool.TaskPool;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.PostInfo;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PostListActivity extends StyleSlidingBackAnimActivity implements OnNetRequestListener {

	private PullLoadMoreRecyclerView rv_list;
	private ZiXunAdapter mAdapter;
	private List<PostInfo> mInfos;
	private TaskPool taskPool;
	private TextView tisi;
	private ProgressBar progressBar;
	/**
	 * Set by a pull-to-refresh so that the next non-empty reply replaces mInfos instead of
	 * appending to it, then cleared once that happens.
	 */
	private boolean mRefreshFlag1;
	private View mProgress;
	private TextView tv_title;
	private int type;
	/**
	 * Next page number to request; it starts at 1, goes back to 1 on refresh, and OnNext advances
	 * it only while more items remain.
	 */
	private int page = 1;
	/**
	 * Page size sent with every request.
	 */
	private int count = 8;
	private Context mContext;

	@Override
	public int layoutResID() {
		return R.layout.activity_only_list;
	}

	@Override
	public void findView() {
		tv_title = (TextView)findViewById(R.id.tv_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mProgress = findViewById(R.id.progress);
		tisi = (TextView)findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		rv_list = (PullLoadMoreRecyclerView)findViewById(R.id.rv_list);
		rv_list.setLinearLayout();
		rv_list.setPullRefreshEnable(true);
		rv_list.setPushRefreshEnable(true);
		rv_list.setFooterViewText("加载中...");
		rv_list.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
			
			@Override
			public void onRefresh() {
				mRefreshFlag1 = true;
				page = 1;
				// Load-more is switched back on here because OnNext switches it off after the
				// final page.
				rv_list.setPushRefreshEnable(true);
				getData();
			}
			
			@Override
			public void onLoadMore() {
				getData();
			}
		});
	}

	@Override
	public void init() {
		mContext = this;
		// Uses tv_title and rv_list, so it relies on findView having run first. A type other than
		// the four checked keeps the layout's default title.
		type = getIntent().getIntExtra("type", -1);
		if (type == 34) {
			tv_title.setText("当地攻略");
		}else if (type == 33) {
			tv_title.setText("当地热门");
		}else if (type == 63) {
			tv_title.setText("特色美食");
		}else if (type == 62) {
			tv_title.setText("当地特产");
		}
		
		taskPool = new TaskPool();
		getData();
		mInfos = new ArrayList<PostInfo>();
		mAdapter = new ZiXunAdapter();
		rv_list.setAdapter(mAdapter);
	}

	/**
	 * Queues one PostListAPI request for the current page and count and runs the pool with this
	 * activity as listener, so the reply arrives in OnNext or onFailed.
	 */
	private void getData() {
		taskPool.addTask(new PostListAPI(1, type, page, count, this));
		taskPool.execute(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	public void onSuccess() {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void OnNext(int taskTag, Object data, int total) {
		taskPool.execute(this);
		List<PostInfo> result = (List<PostInfo>) data;
		if (result != null) {
			Mlog.d("result = " + result.size());
			if (result.size() != 0) {
				mProgress.setVisibility(View.GONE);
				if (mRefreshFlag1) {
					mRefreshFlag1 = false;
					mInfos.clear();
				}
				mInfos.addAll(result);
				// With total 20 and count 8, pages 1 and 2 give 16 items and page becomes 3. Page
				// 3 brings 4 more, the size equals 20, and load-more is switched off.
				if (mInfos.size() == total) {
					rv_list.setPushRefreshEnable(false);
				}else {
					page ++;
				}
				Mlog.d("notifyDataSetChanged......");
				mAdapter.notifyDataSetChanged();
			}else {
				// An empty reply after a refresh leaves the old rows and mRefreshFlag1 as they
				// were and only shows the no-data message.
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Utils.showToast(mContext, R.string.str_noData);
			}
		}else {
			progressBar.setVisibility(View.GONE);
			tisi.setText(R.string.str_noData);
			Utils.showToast(mContext, R.string.str_noData);
		}
		// Runs after every reply, empty or not, so the refresh or load-more spinner stops.
		rv_list.setPullLoadMoreCompleted();
	}

	@Override
	public void onFailed(String msg) {
		progressBar.setVisibility(View.GONE);
		tisi.setText(msg);
		Utils.showToast(mContext, msg);
		// Stops the spinner on failure too, so the next pull or scroll can start a new request.
		rv_list.setPullLoadMoreCompleted();
	}

	private class ZiXunAdapter extends RecyclerView.Adapter<ZiXunAdapter.MasonryView> {

		private LayoutInflater inflater;

		public class MasonryView extends RecyclerView.ViewHolder {
			private LinearLayout ll_item, ll_biaoqian;
			private ImageView iv_pic;
			private TextView tv_title, tv_juli, tv_shijian;

			public MasonryView(View itemView) {
				super(itemView);
				ll_item = (LinearLayout)itemView.findViewById(R.id.ll_item);
				iv_pic = (ImageView)itemView.findViewById(R.id.iv_pic);
				ll_biaoqian = (LinearLayout)itemView.findViewById(R.id.ll_biaoqian);
				tv_title = (TextView)itemView.findViewById(R.id.tv_title);
				tv_juli = (TextView)itemView.findViewById(R.id.tv_juli);
				tv_shijian = (TextView)itemView.findViewById(R.id.tv_shijian);
			}
		}

		@Override
		public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {
			// Kept for onBindViewHolder, which inflates tag views with it. RecyclerView creates a
			// holder before binding it, so the field is set by then.
			inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.item_post, parent, false);
			return new MasonryView(view);
		}

		@Override
		public void onBindViewHolder(MasonryView holder, final int position) {
			holder.tv_title.setText(mInfos.get(position).getTitle());
			double lat = LocationInfo.getInstance().getLat();
			double lng = LocationInfo.getInstance().getLng();
			// Distance between the post's coordinates and the current position held in the
			// LocationInfo singleton, formatted by LatLngToM.
			holder.tv_juli.setText(new LatLngToM().gps2String(mInfos.get(position).getLatitude(), mInfos.get(position).getLongitude(), lat, lng));
			holder.tv_shijian.setText(mInfos.get(position).getCreatedAt());
			Glide.with(PostListActivity.this).load(mInfos.get(position).getTitleImageInfo().getUrl()).into(holder.iv_pic);
			holder.ll_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PostDetailActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("url", mInfos.get(position).getUrl());
					intent.putExtra("rid", mInfos.get(position).getId());
					intent.putExtra("titleStr", mInfos.get(position).getTitle());
					intent.putExtra("contentStr", mInfos.get(position).getBrief());
					intent.putExtra("picUrl", mInfos.get(position).getTitleImageInfo().getUrl());
					startActivity(intent);
				}
			});
			
			// Holders are recycled, so tag views left from a previous row are removed before this
			// row's tags are added.
			holder.ll_biaoqian.removeAllViews();
			if (!Utils.isEmpty(mInfos.get(position).getTag())) {
				// Tags are comma-separated: "a,b" gives two tag views, and a tag string that
				// Utils.isEmpty accepts adds none.
				String[] biaoqians = mInfos.get(position).getTag().split(",");
				for (String b : biaoqians) {
					View view = inflater.inflate(R.layout.item_biaoqian, null);
					TextView tv_biaoqian = (TextView)view.findViewById(R.id.tv_biaoqian);
					tv_biaoqian.setText(b);
					holder.ll_biaoqian.addView(view);
				}
			}
		}

		@Override
		public int getItemCount() {
			return mInfos.size();
		}

	}

}
