/*
 * Shows a paged news list from PostListAPI in a pull-to-refresh, load-more RecyclerView. getData
 * queues a request for the current page on a TaskPool. OnNext appends each page to mInfos, clears
 * the list first after a pull-to-refresh, and advances page or turns off load-more once all total
 * items are held. The inner adapter reads mInfos directly. Each row shows title, brief, distance
 * from the current location, time and cover image, and opens PostDetailActivity on a tap.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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

public class KuaiBaoZiXunActivity extends StyleSlidingBackAnimActivity implements OnNetRequestListener {
    private Context mContext;
    private TaskPool taskPool;
    private StaggeredGridLayoutManager layoutManager;
    private TextView tv_title;
    private PullLoadMoreRecyclerView rv_list;
    private ZiXunAdapter mAdapter;
    private List<PostInfo> mInfos;
    private View mProgress;
    private ProgressBar progressBar;
    private TextView tisi;
    /**
     * A 1-based page number, reset to 1 on pull-to-refresh and raised by OnNext after each page
     * that does not complete the list.
     */
    private int page = 1;
    private int count = 8;
    /**
     * Set by onRefresh so the next OnNext replaces the list instead of appending to it.
     */
    private boolean mRefreshFlag1;

    @Override
    public int layoutResID() {
        return R.layout.activity_only_list;
    }

    @Override
    public void findView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("资讯快报");

        mProgress = findViewById(R.id.progress);

        tisi = (TextView) findViewById(R.id.tv_tisi);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        rv_list = (PullLoadMoreRecyclerView) findViewById(R.id.rv_list);
        rv_list.setLinearLayout();
        rv_list.setPullRefreshEnable(true);
        rv_list.setPushRefreshEnable(true);
        rv_list.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                mRefreshFlag1 = true;
                page = 1;
                // Load-more is turned on again here because a last page reached earlier turns it
                // off in OnNext.
                rv_list.setPushRefreshEnable(true);
                getData();
            }

            @Override
            public void onLoadMore() {
                // Uses the page value OnNext has already advanced, so no increment is needed here.
                getData();
            }
        });
    }

    @Override
    public void init() {
        mContext = this;
        taskPool = new TaskPool();
        getData();
        mInfos = new ArrayList<>();
        mAdapter = new ZiXunAdapter();
        rv_list.setAdapter(mAdapter);
    }

    private void getData() {
        // Adds one request for the current page with the count page size, then runs the pool.
        // Results come back in OnNext, and errors come back in onFailed.
        taskPool.addTask(new PostListAPI(1, 64, page, count, this));
        taskPool.execute(KuaiBaoZiXunActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void OnNext(int taskTag, Object data, int total) {
        taskPool.execute(KuaiBaoZiXunActivity.this);
        // The data is cast unchecked to a PostInfo list; a null list takes the same no-data path
        // as an empty page.
        List<PostInfo> result = (List<PostInfo>) data;
        if (result != null) {
            Mlog.d("result = " + result.size());
            if (result.size() != 0) {
                mProgress.setVisibility(View.GONE);

                // The clear is done only once a non-empty page arrives, so a refresh that returns
                // nothing keeps the old rows on screen.
                if (mRefreshFlag1) {
                    mRefreshFlag1 = false;
                    mInfos.clear();
                }
                mInfos.addAll(result);
                // Worked case with total 20 and count 8: the first two pages give sizes 8 and 16,
                // and page moves to 3. The third page adds 4, so the size reaches 20 and load-more
                // is switched off. Only an exact match with total stops paging.
                if (mInfos.size() == total) {
                    rv_list.setPushRefreshEnable(false);
                } else {
                    page++;
                }
                Mlog.d("notifyDataSetChanged......");
                mAdapter.notifyDataSetChanged();
            } else {
                // An empty page, on first load or on load-more, shows the no-data text and toast
                // but leaves rows already loaded.
                progressBar.setVisibility(View.GONE);
                tisi.setText(R.string.str_noData);
                Utils.showToast(mContext, R.string.str_noData);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            tisi.setText(R.string.str_noData);
            Utils.showToast(mContext, R.string.str_noData);
        }
        // Ends the pull or load indicator on every OnNext path. onFailed does the same for errors.
        rv_list.setPullLoadMoreCompleted();
    }

    @Override
    public void onFailed(String msg) {
        progressBar.setVisibility(View.GONE);
        tisi.setText(msg);
        Utils.showToast(mContext, msg);
        rv_list.setPullLoadMoreCompleted();
    }

    private class ZiXunAdapter extends RecyclerView.Adapter<ZiXunAdapter.MasonryView> {
        @Override
        public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zixun, parent, false);
            return new MasonryView(view);
        }

        @Override
        public void onBindViewHolder(MasonryView holder, final int position) {
            holder.tv_title.setText(mInfos.get(position).getTitle());
            holder.tv_brief.setText(mInfos.get(position).getBrief());

            // The distance is recomputed at each bind from the LocationInfo singleton, so rows
            // rebound after a location change show new values.
            double lat = LocationInfo.getInstance().getLat();
            double lng = LocationInfo.getInstance().getLng();
            holder.tv_juli.setText(new LatLngToM().gps2String(mInfos.get(position).getLatitude(),
                    mInfos.get(position).getLongitude(), lat, lng));

            holder.tv_shijian.setText(mInfos.get(position).getCreatedAt());

            Glide.with(KuaiBaoZiXunActivity.this).load(mInfos.get(position).getTitleImageInfo().getUrl())
                    .into(holder.iv_pic);

            // The position captured at bind time picks the post whose url, id, title, brief and
            // cover URL go to PostDetailActivity, with type 1.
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

        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so notifyDataSetChanged in OnNext is enough to show appended
            // or cleared rows.
            return mInfos.size();
        }

        public class MasonryView extends RecyclerView.ViewHolder {
            private LinearLayout ll_item;
            private ImageView iv_pic;
            private TextView tv_title;
            private TextView tv_brief;
            private TextView tv_juli;
            private TextView tv_shijian;

            public MasonryView(View itemView) {
                super(itemView);
                ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
                iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_brief = (TextView) itemView.findViewById(R.id.tv_brief);
                tv_juli = (TextView) itemView.findViewById(R.id.tv_juli);
                tv_shijian = (TextView) itemView.findViewById(R.id.tv_shijian);
            }
        }
    }
}
