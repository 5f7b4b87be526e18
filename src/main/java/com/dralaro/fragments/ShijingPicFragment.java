/*
 * Shows a paged, two-column staggered grid of type-4 pictures for the configured DS id, with ten
 * pictures per request. Pull-to-refresh restarts from page 1, and load-more fetches the next page.
 * Both go through getData, and the results land in getInfo, which appends to mInfos. getInfo also
 * decides whether more pages remain and creates or refreshes the adapter. The request includes the
 * user token only if a cached user exists. Tapping a picture opens PicDetailActivity with the
 * whole loaded list and the tapped index.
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
import com.dralaro.apis.PicListAPI;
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

/**
 * 视景的fragment的子fragment
 */
public class ShijingPicFragment extends Fragment implements MyInterface.PicDownLoadIF {
    /**
     * Set by refreshData and consumed by the next getInfo, which clears the old entries only once
     * new data arrives.
     */
    private boolean mRefreshFlag1;
    private List<AssetsPicInfo> mInfos;
    private ImageAdapter adapter;
    /**
     * The page number is 1-based. It advances only after a non-empty page that still leaves the
     * list short of the total.
     */
    private int page = 1;
    private int count = 10;
    private PullLoadMoreRecyclerView rv_pic;
    /**
     * Filled lazily by isLogin from the "user" cache.
     */
    private UserInfo userInfo;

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
                getData();
            }
        });
        // The list is created before init calls getData, so getInfo always has a list to append
        // to.
        mInfos = new ArrayList<>();
    }

    private void init() {
            getData();

    }

    public void refreshData() {
        mRefreshFlag1 = true;
        page = 1;
        // Turns load-more back on, because getInfo switches it off once every item has been
        // loaded.
        rv_pic.setPushRefreshEnable(true);
        getData();
    }

    private void getData() {
        // Sends the user token when a cached user exists, and null otherwise. Both calls ask for
        // picture type 4, the same type passed to the detail screen.
        if (isLogin()) {
            new PicListAPI(ConfigFiles.getConfigFiles().getDS_ID(), 4, page, count, userInfo.getToken(), this).request();
        } else {
            new PicListAPI(ConfigFiles.getConfigFiles().getDS_ID(), 4, page, count, null, this).request();
        }
    }

    @Override
    public void getInfo(int total, List<AssetsPicInfo> result) {
        if (mRefreshFlag1) {
            mRefreshFlag1 = false;
            // Clearing here instead of in refreshData keeps the old pictures on screen until the
            // reload answers.
            mInfos.clear();
        }
        if (result != null) {
            Mlog.d("result = " + result.size());
            if (result.size() != 0) {
                mInfos.addAll(result);
                // With a total of 25 and a count of 10, pages 1 and 2 bring 20 items and page
                // becomes 3. Page 3 brings 5 items, the size equals 25, load-more is turned off,
                // and page stays at 3. An empty or null result changes nothing.
                if(mInfos.size()==total){
                    rv_pic.setPushRefreshEnable(false);
                }else{
                    page++;
                }
            }
        }
        // The first result creates the adapter even when it is empty. Later results only notify
        // it.
        if (adapter == null) {
            adapter = new ImageAdapter(new MyInterface.RecycleItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(getActivity(), PicDetailActivity.class);
                    intent.putExtra("index",position);
                    // mInfos is an ArrayList, so it can travel as a Serializable extra. The index
                    // is the tapped position in that list.
                    intent.putExtra("infos", (Serializable) mInfos);
                    intent.putExtra("type",4);
                    startActivity(intent);
                }
            });
            rv_pic.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Ends the refresh or load-more indicator on every result, including an empty or null one.
        rv_pic.setPullLoadMoreCompleted();
    }

    public boolean isLogin() {
        // Returns true at once if a user is already cached in memory. Otherwise it reads
        // "userInfo" from the "user" cache and keeps it for later calls.
        boolean isLogin = true;
        if (userInfo == null) {
            ACache mCache = ACache.get(getContext().getApplicationContext(), "user");
            Object object = mCache.getAsObject("userInfo");
            if (object != null) {
                userInfo = (UserInfo) object;
                isLogin = true;
            } else {
                isLogin = false;
            }
        }
        return isLogin;
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MasonryView> {
        private MyInterface.RecycleItemClickListener itemClickListener;
        public ImageAdapter(MyInterface.RecycleItemClickListener itemClickListener) {
            this.itemClickListener=itemClickListener;
        }

        @Override
        public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_image,parent,false);
            return new MasonryView(view);
        }

        @Override
        public void onBindViewHolder(MasonryView holder, int position) {
            holder.tv_title.setText(Cai_Null.setText(mInfos.get(position).getTitle()));
            // Shows only the eleven characters from index 5 through 15 of the creation time.
            holder.tv_date.setText(mInfos.get(position).getCreatedAt().subSequence(5,16));
            holder.tv_addr.setText(Cai_Null.setText(Utils.dizi(mInfos.get(position).getFileInfo())));
            holder.tv_zan.setText(mInfos.get(position).getSaygood()+"");
            // Requests a 500-wide picture URL. thumbnail(0.2f) shows a fifth-size load while the
            // full image arrives.
            Glide.with(ShijingPicFragment.this.getActivity())
            .load(PicDictToll.getUrl(mInfos.get(position).getUrl(),500))
            .thumbnail(0.2f)
            .placeholder(R.mipmap.morentu_pic)
            .error(R.mipmap.morentu_pic)
            .into(holder.iv_pic);
            //头像
            if (mInfos.get(position).getUser() != null) {
                Glide.with(ShijingPicFragment.this)
                .load(mInfos.get(position).getUser().getAvatar())
                .transform(new GrildeCircleTransform(getActivity()))
                .placeholder(R.mipmap.morentu_pic_touxiang)
                .error(R.mipmap.morentu_pic_touxiang)
                .into(holder.iv_touxiang);
            } else {
                // Rows are reused, so the pending avatar load is cancelled first. Otherwise a
                // recycled row could show the previous user's avatar.
                Glide.clear(holder.iv_touxiang);
                holder.iv_touxiang.setImageResource(R.mipmap.morentu_pic_touxiang);
            }
        }

        @Override
        public int getItemCount() {
            // The item count follows mInfos directly, so notifyDataSetChanged after each result
            // shows appended or cleared items.
            return mInfos.size();
        }

        class MasonryView extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView tv_title;
            private TextView tv_date;
            private TextView tv_addr;
            private ImageView iv_touxiang;
            private ImageView iv_pic;
            private TextView tv_zan;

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
                // getLayoutPosition indexes into mInfos, and the listener passes that index on to
                // PicDetailActivity.
                itemClickListener.onItemClick(v,getLayoutPosition());
            }
        }
    }
}
