/*
 * Shows the ImageInfo list passed in the intent extra "infos" as a fixed three-column thumbnail
 * grid. Tapping a cell opens BigPicActivity at that index. findView sets up the grid and turns off
 * both pull directions. init reads the list and installs an adapter whose view holders forward
 * taps to the callback defined in init, which passes the whole list and the tapped position.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.PicDictToll;
import com.dralaro.values.ImageInfo;
import com.dralaro.views.SpacesItemDecoration;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 网格摄图
 */
public class WangGePicActivity extends StyleSlidingBackAnimActivity {

    private Context mContext;
    private PullLoadMoreRecyclerView rv_pic;
    private List<ImageInfo> imageInfos;

    @Override
    public int layoutResID() {
        return R.layout.activity_wangge_pic;
    }

    @Override
    public void findView() {

        findViewById(R.id.iv_back).setOnClickListener(this);
        rv_pic = (PullLoadMoreRecyclerView) findViewById(R.id.rv_pic);

        // Three columns, with a SpacesItemDecoration built from 2 that spaces the cells.
        rv_pic.setGridLayout(3);
        SpacesItemDecoration decoration = new SpacesItemDecoration(2);
        rv_pic.addItemDecoration(decoration);

        // Pull-down and load-more are both disabled because the whole list arrives through the
        // intent and nothing is paged.
        rv_pic.setPullRefreshEnable(false);
        rv_pic.setPushRefreshEnable(false);
    }

    @Override
    public void init() {

        mContext = this;
        // The "infos" extra must be present, since getItemCount calls size on this list.
        imageInfos = (List<ImageInfo>) getIntent().getSerializableExtra("infos");

        rv_pic.setAdapter(new ImageAdapter(new MyInterface.RecycleItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The full list is sent along with the index, not just one image, so the
                // big-picture screen receives every image and the starting position.
                Intent intent = new Intent(mContext, BigPicActivity.class);
                intent.putExtra("infos", (Serializable)imageInfos);
                intent.putExtra("index", position);
                startActivity(intent);
            }
        }));

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;
        }
    }


    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MasonryView> {

        private MyInterface.RecycleItemClickListener itemClickListener;

        public ImageAdapter(MyInterface.RecycleItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wangge_pic, parent, false);
            return new MasonryView(view);
        }

        @Override
        public void onBindViewHolder(MasonryView holder, int position) {

            // The URL comes from PicDictToll.getUrl, given the thumb URL and 180. centerCrop fills
            // the cell, and a_v is shown until the image loads.
            Glide.with(WangGePicActivity.this)
                    .load(PicDictToll.getUrl(imageInfos.get(position).getThumb_url(), 180))
                    .centerCrop()
                    .placeholder(R.mipmap.a_v)
                    .into(holder.iv_icom);
        }

        @Override
        public int getItemCount() {

            return imageInfos.size();
        }

        class MasonryView extends RecyclerView.ViewHolder implements View.OnClickListener{

            private ImageView iv_icom;

            public MasonryView(View itemView) {
                super(itemView);

                iv_icom = (ImageView) itemView.findViewById(R.id.iv_icom);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // The tap goes to the listener given to the adapter, with the holder's current
                // layout position as the index.
                itemClickListener.onItemClick(v, getLayoutPosition());
            }
        }

    }
}
