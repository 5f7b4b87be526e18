/*
 * Shows pages of pictures in a two-column staggered grid with pull-to-refresh and load-more. Each
 * request goes through MeiRiPicListAPI with the current page and count, and this fragment receives
 * the reply in getInfo. getInfo appends the reply to mInfos, advances the page, stops load-more
 * once total is reached, and creates or refreshes the adapter. The adapter reads mInfos directly,
 * and a tap opens PicDetailActivity with the whole list and the tapped position.
 */
package com.dralaro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.apis.MeiRiPicListAPI;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.smart_neimenggu.PicDetailActivity;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.utils.ACache;
import com.dralaro.utils.Cai_Null;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.PicDictToll;
import com.dralaro.utils.Utils;
import com.dralaro.values.AssetsPicInfo;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.UserInfo;
import com.dralaro.views.SpacesItemDecoration;
import com.dralaro.views.glide.GrildeCircleTransform;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShijingPicMeiFragment extends Fragment implements MyInterface.PicDownLoadIF {
    private List<AssetsPicInfo> mInfos;
    private ImageAdapter adapter;
    /**
     * One-based page number sent with each request; only getInfo advances it.
     */
    private int page = 1;
    /**
     * Page size passed to every request.
     */
    private int count = 10;
    /**
     * Set by refreshData and cleared by the next getInfo, which empties the list before appending.
     */
    private boolean mRefreshFlag1;
    /**
     * Filled by isLogin the first time a stored user is found, then reused.
     */
    private UserInfo userInfo;

    private PullLoadMoreRecyclerView rv_pic;//视景图 | 美日图 瀑布流


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Mlog.d("...........onCreateView...........");

        View rootView = inflater.inflate(R.layout.fragment_pic_shijing, container, false);
        findView(rootView);
        init();
        return rootView;
    }

    private void findView(View rootView) {
        rv_pic = (PullLoadMoreRecyclerView) rootView.findViewById(R.id.rv_pic);
        // Two columns in the staggered grid.
        rv_pic.setStaggeredGridLayout(2);

        SpacesItemDecoration decoration = new SpacesItemDecoration(10);
        rv_pic.addItemDecoration(decoration);
        rv_pic.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                // Requests whatever page getInfo has already advanced to.
                getData();
            }
        });

        // Created before init issues the first request, because getInfo and the adapter both use
        // it without a null check.
        mInfos = new ArrayList<>();
    }

    private void init() {
        getData();

    }

    public void refreshData() {
        mRefreshFlag1 = true;
        page = 1;
        // Turns load-more back on, since getInfo may have switched it off after reaching the
        // total.
        rv_pic.setPushRefreshEnable(true);
        getData();
    }

    private void getData() {

        // The reply arrives through this fragment's getInfo.
        new MeiRiPicListAPI(ConfigFiles.getConfigFiles().getDS_ID(), page, count, ShijingPicMeiFragment.this).request();
    }


    @Override
    public void getInfo(int total, List<AssetsPicInfo> result) {

        // The list is emptied only when the refreshed reply arrives, not when the refresh starts.
        if (mRefreshFlag1) {
            mRefreshFlag1 = false;
            mInfos.clear();
        }

        // A null or empty reply leaves mInfos and page as they are, but the adapter is still
        // notified and the loading state is still ended.
        if (result != null) {
            Mlog.d("result = " + result.size());
            if (result.size() != 0) {
                mInfos.addAll(result);
                // With total 25 and count 10, pages 1 and 2 bring the size to 20 and page to 3.
                // Page 3 brings 5 more, the size equals 25, load-more is switched off, and page
                // stays at 3.
                if (mInfos.size() == total) {
                    rv_pic.setPushRefreshEnable(false);
                } else
                    page++;
            }
        }

        //设置适配器
        if (adapter == null) {

            // The adapter is built on the first reply; later replies only notify it.
            adapter = new ImageAdapter(new RecycleItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(getActivity(), PicDetailActivity.class);
                    intent.putExtra("index", position);
                    // The fragment's own list is sent as the extra, with the clicked index and
                    // type 4.
                    intent.putExtra("infos", (Serializable) mInfos);
                    intent.putExtra("type", 4);

                    startActivity(intent);
                }
            });
            rv_pic.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Ends the refresh or load-more indicator after every reply, empty or not.
        rv_pic.setPullLoadMoreCompleted();

    }


    /**
     * 判断是否登录
     */
    public boolean isLogin() {
        // Returns true at once if a user is cached; otherwise it looks up "userInfo" in the "user"
        // ACache store and caches it when found.
        boolean isLogin = false;
        if (userInfo == null) {
            ACache aCache = ACache.get(getContext().getApplicationContext(), "user");
            Object obj = aCache.getAsObject("userInfo");
            if (obj != null) {
                userInfo = (UserInfo) obj;
                isLogin = true;
            } else
                isLogin = false;
        } else
            isLogin = true;


        return isLogin;
    }


    /**
     * 适配器
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MasonryView> {

        private RecycleItemClickListener itemClickListener;

        public ImageAdapter(RecycleItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_image, parent, false);
            return new MasonryView(view);
        }

        @Override
        public void onBindViewHolder(MasonryView holder, final int position) {
            holder.tv_title.setText(Cai_Null.setText(mInfos.get(position).getTitle()));
            // Shows the eleven characters of the creation time from index 5 up to index 15.
            holder.tv_date.setText(mInfos.get(position).getCreatedAt().subSequence(5, 16));
            holder.tv_addr.setText(Cai_Null.setText(Utils.dizi(mInfos.get(position).getFileInfo())));
            holder.tv_zan.setText(mInfos.get(position).getSaygood() + "");

            // Loads the URL from PicDictToll for size 500, showing a 0.2-scale thumbnail first.
            Glide.with(getActivity())
                    .load(PicDictToll.getUrl(mInfos.get(position).getUrl(), 500))
                    .thumbnail(0.2f)
                    .placeholder(R.mipmap.morentu_pic)//占位图
                    .error(R.mipmap.morentu_pic)// 失败图
                    .into(holder.iv_pic);

            if (mInfos.get(position).getUser() != null) {

                Glide.with(ShijingPicMeiFragment.this)
                        .load(mInfos.get(position).getUser().getAvatar())
                        .transform(new GrildeCircleTransform(getActivity())) //头像圆角
                        .placeholder(R.mipmap.morentu_pic_touxiang)//占位图
                        .error(R.mipmap.morentu_pic_touxiang)// 失败图
                        .into(holder.iv_touxiang);
            } else {
                // Cancels any avatar load left on a recycled holder, so the avatar of an earlier
                // row cannot appear here.
                Glide.clear(holder.iv_touxiang);
                holder.iv_touxiang.setImageResource(R.mipmap.morentu_pic_touxiang);
            }

        }

        @Override
        public int getItemCount() {
            return mInfos.size();
        }

        class MasonryView extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView iv_pic, iv_touxiang;
            private TextView tv_title, tv_date, tv_addr, tv_zan;


            public MasonryView(View itemView) {
                super(itemView);
                iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
                iv_touxiang = (ImageView) itemView.findViewById(R.id.iv_touxiang);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_date = (TextView) itemView.findViewById(R.id.tv_date);
                tv_addr = (TextView) itemView.findViewById(R.id.tv_addr);
                tv_zan = (TextView) itemView.findViewById(R.id.tv_zan);
                itemView.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
                // The layout position indexes mInfos, so the detail screen opens on the same item.
                itemClickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    interface RecycleItemClickListener {
        /**
         * 点击监听
         */
        void onItemClick(View view, int position);
    }


}
