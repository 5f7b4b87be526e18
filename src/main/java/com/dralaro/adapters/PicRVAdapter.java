/*
 * Shows AssetsPicInfo images in a RecyclerView. Each image is loaded by Glide from the URL that
 * PicDictToll.getUrl builds with the argument 405. Tapping a cell opens PicDetailActivity with the
 * tapped index, the whole list and type 2, so the detail screen can page through every picture.
 */
package com.dralaro.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dralaro.smart_neimenggu.PicDetailActivity;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.utils.PicDictToll;
import com.dralaro.values.AssetsPicInfo;

import java.io.Serializable;
import java.util.List;

public class PicRVAdapter extends RecyclerView.Adapter<PicRVAdapter.MasonryView> {

    private Activity activity;
    private List<AssetsPicInfo> assetsPicInfos;

    public PicRVAdapter(Activity activity, List<AssetsPicInfo> assetsPicInfos) {
        this.activity = activity;
        this.assetsPicInfos = assetsPicInfos;
    }

    public void setData(List<AssetsPicInfo> assetsPicInfos){
        // Only the list reference is replaced; the RecyclerView redraws after the caller triggers
        // one of the adapter's notify methods.
        this.assetsPicInfos = assetsPicInfos;
    }

    @Override
    public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_rv_pic, parent, false);
        return new MasonryView(itemView);
    }

    @Override
    public void onBindViewHolder(MasonryView holder, int position) {
        Glide.with(activity).load(PicDictToll.getUrl(assetsPicInfos.get(position).getUrl(), 405)).into(holder.iv_pic);
    }

    @Override
    public int getItemCount() {
        // assetsPicInfos must be non-null here, since it is sized directly.
        return assetsPicInfos.size();
    }

    public class MasonryView extends RecyclerView.ViewHolder implements View.OnClickListener{

        private LinearLayout ll_pic;
        private ImageView iv_pic;

        public MasonryView(View itemView) {
            super(itemView);

            ll_pic = (LinearLayout) itemView.findViewById(R.id.ll_pic);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);



            // The listener is set once per holder, and the position is read at click time, so a
            // recycled holder opens the image it currently shows.
            ll_pic.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, PicDetailActivity.class);
            intent.putExtra("index", getLayoutPosition());
            // The list object itself must implement Serializable (ArrayList does), or this cast
            // throws ClassCastException.
            intent.putExtra("infos", (Serializable) assetsPicInfos);
            intent.putExtra("type", 2);
            activity.startActivity(intent);
        }
    }
}
