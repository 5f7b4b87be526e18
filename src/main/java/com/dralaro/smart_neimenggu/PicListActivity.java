/*
 * Shows a paged, two-column staggered grid of pictures for one unit and attachment type, fetched
 * from PicListAPI ten at a time. init reads unitId and attachType from the launching intent,
 * registers an upload broadcast receiver and requests page 1. Pull-to-refresh goes through
 * refreshData and load-more requests the current page; both answers arrive in getInfo, which fills
 * the shared mInfos list that ImageAdapter renders. A successful upload of the same type triggers
 * a refresh, and tapping a cell opens PicDetailActivity with the whole list and the tapped index.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.apis.PicListAPI;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.services.picUpload.PicUploadReceiver;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.Cai_Null;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.PicDictToll;
import com.dralaro.utils.Utils;
import com.dralaro.values.AssetsPicInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.views.SpacesItemDecoration;
import com.dralaro.views.glide.GrildeCircleTransform;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PicListActivity extends StyleSlidingBackAnimActivity implements MyInterface.PicDownLoadIF, MyInterface.PicUploadIF {

    private int unitId;
    private int attachType;
    /**
     * Next page to request. It starts at 1, is reset by refreshData, and getInfo advances it only
     * while more items remain.
     */
    private int page = 1;
    /**
     * Page size sent with every list request.
     */
    private int count = 10;
    /**
     * Set by refreshData so that the next getInfo replaces mInfos instead of appending to it. It
     * is cleared as soon as that answer arrives, so the old items stay on screen until then.
     */
    private boolean mRefreshFlag1;
    private Context mContext;
    /**
     * Backing list for ImageAdapter. init creates it as an ArrayList, which is what lets
     * MasonryView pass it as a Serializable extra.
     */
    private List<AssetsPicInfo> mInfos;
    private PullLoadMoreRecyclerView rv_pic;
    private ImageAdapter adapter;
    private PicUploadReceiver picUploadReceiver;
    /**
     * Filled lazily by isLogin from the cache and then kept for the rest of the activity's life.
     */
    private UserInfo userInfo;

    @Override
    public int layoutResID() {
        return R.layout.activity_pic_list;
    }

    @Override
    public void findView() {
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.ib_zhaoxiang).setOnClickListener(this);
        rv_pic = (PullLoadMoreRecyclerView) findViewById(R.id.rv_pic);
        //处理刷新相关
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
    }

    @Override
    public void init() {
        mContext = PicListActivity.this;
        // The receiver is registered before the first request and stays registered until
        // onDestroy.
        register();
        mInfos = new ArrayList<>();
        adapter = new ImageAdapter();
        rv_pic.setAdapter(adapter);
        unitId = getIntent().getIntExtra("unitId", 0);
        attachType = getIntent().getIntExtra("attachType", 0);
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_zhaoxiang:
                // SendPicActivity receives this list's unit id and type under the keys id and
                // type.
                Intent intent = new Intent(mContext, SendPicActivity.class);
                intent.putExtra("id", unitId);
                intent.putExtra("type", attachType);
                startActivity(intent);
                break;
        }
    }

    /**
     * Sends the cached user's token when there is one; otherwise the same page is requested with a
     * null token. Either way the answer comes back through getInfo.
     */
    private void getData() {
        if (isLogin()) {
            new PicListAPI(unitId, attachType, page, count, userInfo.getToken(), this).request();
        } else {
            new PicListAPI(unitId, attachType, page, count, null, this).request();
        }
    }

    /**
     * Turns load-more back on, because getInfo may have switched it off when the previous listing
     * was complete.
     */
    public void refreshData() {
        mRefreshFlag1 = true;
        page = 1;
        rv_pic.setPushRefreshEnable(true);
        getData();
    }

    @Override
    public void getInfo(int total, List<AssetsPicInfo> result) {
        if (mRefreshFlag1) {
            mRefreshFlag1 = false;
            mInfos.clear();
        }
        if (result != null) {
            Mlog.d("result = " + result.size());
            if (result.size() != 0) {
                mInfos.addAll(result);
                if (mInfos.size() == total) {
                    rv_pic.setPushRefreshEnable(false);
                } else {
                    page++;
                }
            }
        }
        adapter.notifyDataSetChanged();
        rv_pic.setPullLoadMoreCompleted();
    }

    /**
     * Returns true once a UserInfo has been read from the ACache "user" store under the key
     * userInfo. When the entry is missing it returns false, and the next call tries the cache
     * again.
     */
    public boolean isLogin() {
        if (userInfo == null) {
            Object object = ACache.get(getApplicationContext(), "user")
                    .getAsObject("userInfo");
            if (object != null) {
                userInfo = (UserInfo) object;
            } else {
                return false;
            }
        }
        return true;
    }

    private void register() {
        picUploadReceiver = new PicUploadReceiver(this);
        IntentFilter fliter = new IntentFilter("com.dralaro.guangbo.action.picUpload");
        registerReceiver(picUploadReceiver, fliter);
    }

    /**
     * The null check covers a destroy that happens before init has run register.
     */
    private void unRegister() {
        if (picUploadReceiver != null) {
            unregisterReceiver(picUploadReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegister();
    }

    @Override
    public void onPicUploadSuccess(int type, boolean zujiFlag) {
        // Only uploads of this list's type trigger a reload; other types are ignored here.
        if (type == attachType) {
            refreshData();
        }
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MasonryView> {
        @Override
        public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_grid_image, parent, false);
            return new MasonryView(view);
        }

        @Override
        public void onBindViewHolder(MasonryView holder, final int position) {
            holder.tv_title.setText(Cai_Null.setText(mInfos.get(position).getTitle()));
            // Shows the 11 characters at indices 5 to 15 of the creation timestamp string.
            holder.tv_date.setText(mInfos.get(position).getCreatedAt().subSequence(5, 16));
            holder.tv_addr.setText(Cai_Null.setText(Utils.dizi(mInfos.get(position).getFileInfo())));
            holder.tv_zan.setText("" + mInfos.get(position).getSaygood());
            // Requests the picture URL built by PicDictToll.getUrl with 500, shows a 0.2-scale
            // thumbnail first, and uses the default picture both while loading and on error.
            Glide.with(PicListActivity.this).load(PicDictToll.getUrl(mInfos.get(position).getUrl(), 500)).thumbnail(0.2f)
                    .placeholder(R.mipmap.morentu_pic).error(R.mipmap.morentu_pic)
                    .into(holder.iv_pic);
            // No avatar request is made when the item has no user; the row shows the default.
            if (mInfos.get(position).getUser() != null) {
                Glide.with(PicListActivity.this).load(mInfos.get(position).getUser().getAvatar())
                        .transform(new GrildeCircleTransform(PicListActivity.this))
                        .placeholder(R.mipmap.morentu_pic_touxiang)
                        .error(R.mipmap.morentu_pic_touxiang)
                        .into(holder.iv_touxiang);
            } else {
                // Holders are recycled, so the pending request has to be cleared. Otherwise an
                // avatar load started for an earlier item could still land in this view.
                Glide.clear(holder.iv_touxiang);
                holder.iv_touxiang.setImageResource(R.mipmap.morentu_pic_touxiang);
            }
        }

        @Override
        public int getItemCount() {
            return mInfos.size();
        }

        class MasonryView extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView iv_pic;
            private ImageView iv_touxiang;
            private TextView tv_title;
            private TextView tv_date;
            private TextView tv_addr;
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
                Intent intent1 = new Intent(mContext, PicDetailActivity.class);
                // getLayoutPosition is the cell's current index in mInfos. PicDetailActivity
                // receives it as index, along with the full list and the attachment type.
                intent1.putExtra("index", getLayoutPosition());
                intent1.putExtra("infos", (Serializable) mInfos);
                intent1.putExtra("type", attachType);
                startActivity(intent1);
            }
        }
    }

}
