/*
 * Lists PostInfo entries in a RecyclerView. The final position always uses the item_more layout,
 * and every other position an item_lianshu row with the title and a Glide-loaded cover image.
 * Tapping a row opens PostDetailActivity with type 4 and the post's id, title and cover URL. The
 * last entry in postInfos is therefore shown as the "more" row, and onBindViewHolder leaves that
 * row as inflated.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.smart_neimenggu.PostDetailActivity;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.values.PostInfo;

import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<PostInfo> postInfos;
    private Activity activity;
    private LayoutInflater mLayoutInflater;

    public PostAdapter(Activity activity, List<PostInfo> infos) {
        this.postInfos = infos;
        this.activity = activity;
        mLayoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last index gets type 1. For example, with 5 posts, position 4 is type 1 and
        // positions 0 to 3 are type 0.
        return position == postInfos.size() - 1 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates item_more into a MoreViewHolder; any other type inflates item_lianshu
        // into an ItemViewHolder.
        return viewType == 1 ? new MoreViewHolder(mLayoutInflater.inflate(R.layout.item_more, parent, false)) : new ItemViewHolder(mLayoutInflater.inflate(R.layout.item_lianshu, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only post rows are bound; the "more" row keeps its layout as inflated, and no click
        // handler is attached to it.
        if (holder instanceof PostAdapter.ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.tv_title.setText(postInfos.get(position).getTitle());
            Glide.with(activity).load(postInfos.get(position).getTitleImageInfo().getUrl()).into(itemViewHolder.iv_lianshu);
            itemViewHolder.ll_lianshu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The post is fetched again at click time, using the position captured when
                    // the row was bound.
                    PostInfo postInfo = postInfos.get(position);
                    Intent intent = new Intent();
                    intent.setClass(activity, PostDetailActivity.class);
                    intent.putExtra("type", 4);
                    intent.putExtra("rid", postInfo.getId());
                    intent.putExtra("titleStr", postInfo.getTitle());
                    intent.putExtra("picUrl", postInfo.getTitleImageInfo().getUrl());
                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // postInfos must be non-null, since it is sized directly.
        return postInfos.size();
    }


    /**
     * Holds the "more" row; this adapter only looks up its text view.
     */
    private static class MoreViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_more;

        MoreViewHolder(View itemView) {
            super(itemView);
            tv_more = (TextView) itemView.findViewById(R.id.tv_more);
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_lianshu;
        private ImageView iv_lianshu;
        private TextView tv_title;

        public ItemViewHolder(View itemView) {
            super(itemView);

            ll_lianshu = (LinearLayout) itemView.findViewById(R.id.ll_lianshu);
            iv_lianshu = (ImageView) itemView.findViewById(R.id.iv_lianshu);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

}
