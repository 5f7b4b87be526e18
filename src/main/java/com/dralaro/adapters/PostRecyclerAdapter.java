/*
 * Lists PostInfo entries in a RecyclerView, using the same rule that the last position is a "more"
 * row. Other positions use item_home_remen rows showing the title, creation time, an image and a
 * distance. The image is loaded by Glide from PicDictToll.getUrl with 456, with a 20% thumbnail
 * first and morentu196 as placeholder and error image. The distance to the current LocationInfo
 * coordinates is formatted by LatLngToM.gps2String. Tapping a post opens PostDetailActivity with
 * type 3 and the post's url, id, title and cover URL. Tapping "more" calls onMoreClick when a
 * postInterface was supplied.
 */
package com.dralaro.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.smart_neimenggu.PostDetailActivity;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.utils.LatLngToM;
import com.dralaro.utils.PicDictToll;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.PostInfo;

import java.util.List;

public class PostRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<PostInfo> postInfoList;
    /**
     * Null when the two-argument constructor is used; in that case the "more" row gets no click
     * handler.
     */
    private MyInterface.OnMoreClickInterface postInterface;
    private LayoutInflater mLayoutInflater;

    public PostRecyclerAdapter(Context mContext, List<PostInfo> postInfoList) {
        this.mContext = mContext;
        this.postInfoList = postInfoList;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public PostRecyclerAdapter(Context mContext, List<PostInfo> postInfoList, MyInterface.OnMoreClickInterface postInterface) {
        this.mContext = mContext;
        this.postInfoList = postInfoList;
        this.postInterface = postInterface;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last index gets type 1. For example, with 3 posts, position 2 becomes the
        // "more" row and positions 0 and 1 show posts.
        return position == postInfoList.size() - 1 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates item_more into a MoreViewHolder; any other type inflates item_home_remen
        // into a PostItemViewHolder.
        return viewType == 1 ? new MoreViewHolder(mLayoutInflater.inflate(R.layout.item_more, parent, false)) : new PostItemViewHolder(mLayoutInflater.inflate(R.layout.item_home_remen, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PostRecyclerAdapter.PostItemViewHolder) {
            PostItemViewHolder itemViewHolder = (PostItemViewHolder) holder;
            itemViewHolder.tv_title.setText(postInfoList.get(position).getTitle());
            itemViewHolder.tv_shijian.setText(postInfoList.get(position).getCreatedAt());
            // Display and click read the image from different getters: getTitleImage() here,
            // getTitleImageInfo() for the picUrl extra below.
            Glide.with(mContext).load(PicDictToll.getUrl(postInfoList.get(position).getTitleImage().getUrl(), 456)).thumbnail(0.2f).placeholder(R.mipmap.morentu196).error(R.mipmap.morentu196).into(itemViewHolder.iv_post);

            // The current location is read on every bind, so distances follow the latest stored
            // fix whenever rows rebind.
            double lat = LocationInfo.getInstance().getLat();
            double lng = LocationInfo.getInstance().getLng();

            // Arguments are passed as the post's latitude and longitude first, then the user's
            // latitude and longitude.
            itemViewHolder.tv_juli.setText(new LatLngToM().gps2String(postInfoList.get(position).getLatitude(), postInfoList.get(position).getLongitude(), lat, lng));
            itemViewHolder.rl_post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PostDetailActivity.class);
                    intent.putExtra("type", 3);
                    // Each extra is read from postInfoList at click time, using the position
                    // captured when binding.
                    intent.putExtra("url", postInfoList.get(position).getUrl());
                    intent.putExtra("rid", postInfoList.get(position).getId());
                    intent.putExtra("titleStr", postInfoList.get(position).getTitle());
                    intent.putExtra("picUrl", postInfoList.get(position).getTitleImageInfo().getUrl());
                    mContext.startActivity(intent);
                }
            });
        } else if (holder instanceof PostRecyclerAdapter.MoreViewHolder && postInterface != null) {
            MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
            moreViewHolder.tv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postInterface.onMoreClick();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // postInfoList must be non-null, since it is sized directly.
        return postInfoList.size();
    }

    private static class MoreViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_more;

        MoreViewHolder(View itemView) {
            super(itemView);
            tv_more = (TextView) itemView.findViewById(R.id.tv_more);
        }
    }

    private static class PostItemViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl_post;
        private ImageView iv_post;
        private TextView tv_shijian, tv_title, tv_juli;

        /**
         * The view IDs come from item_home_remen, so that layout must contain all five of them.
         */
        PostItemViewHolder(View itemView) {
            super(itemView);

            rl_post = (RelativeLayout) itemView.findViewById(R.id.rl_remen);
            iv_post = (ImageView) itemView.findViewById(R.id.iv_remen);
            tv_shijian = (TextView) itemView.findViewById(R.id.tv_remen_shijian);
            tv_title = (TextView) itemView.findViewById(R.id.tv_remen_title);
            tv_juli = (TextView) itemView.findViewById(R.id.tv_remen_juli);
        }
    }

}
