/*
 * Lists UnitDetailInfo entries as picture-and-name rows, except that the position size - 1 is
 * drawn with item_more instead. getItemViewType picks the type and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder fills only ItemViewHolder rows and attaches a listener that
 * calls openUnit. openUnit is static and package-visible, so UnitRecyclerAdapter starts units the
 * same way.
 */
package com.dralaro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.smart_neimenggu.UnitDetailActivity;
import com.dralaro.smart_neimenggu.UnitJqActivity;
import com.dralaro.values.UnitDetailInfo;

import java.util.List;

/**
 * Unit strip (picture and name) whose last entry is always drawn as an item_more footer, as in
 * PostAdapter. A tap opens the unit: unit_type 1 (scenic area) UnitJqActivity, else
 * UnitDetailActivity, with "unitId".
 */
public class UnitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<UnitDetailInfo> unitInfos;
    private Activity activity;
    private LayoutInflater mLayoutInflater;

    public UnitAdapter(Activity activity, List<UnitDetailInfo> infos) {
        this.unitInfos = infos;
        this.activity = activity;
        mLayoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the footer. With 3 units, positions 0 and 1 are rows and position 2 is the
        // footer, so the last unit's data is never shown; with 1 unit only the footer appears.
        return position == unitInfos.size() - 1 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass for the footer,
        // which has no fields.
        return viewType == 1 ? new RecyclerView.ViewHolder(mLayoutInflater.inflate(R.layout.item_more, parent, false)) {
        } : new ItemViewHolder(mLayoutInflater.inflate(R.layout.item_lianshu, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders fail this check and get no binding and no click handling.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final UnitDetailInfo info = unitInfos.get(position);
            itemViewHolder.tv_title.setText(info.getUnit_name());
            // thumb_url is loaded as given, without PicDictToll, unlike TuijianAdapter.
            Glide.with(activity).load(info.getThumb_url()).placeholder(R.mipmap.morentu380).error(R.mipmap.morentu380).into(itemViewHolder.iv_lianshu);
            // A new listener is set on every bind, so it captures the info for this position.
            itemViewHolder.ll_lianshu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUnit(activity, info);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return unitInfos.size();
    }

    /**
     * Chooses the screen by unit_type (1 gives UnitJqActivity, anything else UnitDetailActivity)
     * and passes the unit id under "unitId"; the caller's context starts it.
     */
    static void openUnit(Context context, UnitDetailInfo info) {
        Intent intent = new Intent(context, info.getUnit_type() == 1 ? UnitJqActivity.class : UnitDetailActivity.class);
        intent.putExtra("unitId", info.getUnit_id());
        context.startActivity(intent);
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_lianshu;
        private ImageView iv_lianshu;
        private TextView tv_title;

        ItemViewHolder(View itemView) {
            super(itemView);
            ll_lianshu = (LinearLayout) itemView.findViewById(R.id.ll_lianshu);
            iv_lianshu = (ImageView) itemView.findViewById(R.id.iv_lianshu);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
