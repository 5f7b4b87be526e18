/*
 * Shows units as rows with name, address, picture and distance from the user's stored location.
 * The last position becomes an item_more footer, exactly as in UnitAdapter. onBindViewHolder reads
 * LocationInfo.getInstance() each time it binds a row, and taps go to UnitAdapter.openUnit.
 */
package com.dralaro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.utils.LatLngToM;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.UnitDetailInfo;

import java.util.List;

/**
 * Unit strip with address and distance to the user, as PostRecyclerAdapter is for posts. Its last
 * entry is always drawn as an item_more footer. A tap opens the unit as UnitAdapter does.
 */
public class UnitRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<UnitDetailInfo> unitInfoList;
    private LayoutInflater mLayoutInflater;

    public UnitRecyclerAdapter(Context mContext, List<UnitDetailInfo> unitInfoList) {
        this.mContext = mContext;
        this.unitInfoList = unitInfoList;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the footer, so the last unit is never bound; with a single unit only the
        // footer shows.
        return position == unitInfoList.size() - 1 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The empty anonymous subclass is there because RecyclerView.ViewHolder is abstract.
        return viewType == 1 ? new RecyclerView.ViewHolder(mLayoutInflater.inflate(R.layout.item_more, parent, false)) {
        } : new UnitItemViewHolder(mLayoutInflater.inflate(R.layout.item_home_remen, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UnitItemViewHolder) {
            UnitItemViewHolder itemViewHolder = (UnitItemViewHolder) holder;
            final UnitDetailInfo info = unitInfoList.get(position);
            itemViewHolder.tv_title.setText(info.getUnit_name());
            itemViewHolder.tv_addr.setText(info.getAddress());
            // thumbnail(0.2f) asks Glide for a copy at a fifth of the target size, shown while the
            // full picture loads.
            Glide.with(mContext).load(info.getThumb_url()).thumbnail(0.2f).placeholder(R.mipmap.morentu380).error(R.mipmap.morentu380).into(itemViewHolder.iv_unit);
            // The location is read when the row is bound, so a row that is not bound again keeps
            // the distance from the earlier location.
            LocationInfo me = LocationInfo.getInstance();
            // The unit's coordinates come first and the user's second; the text shown is whatever
            // gps2String returns.
            itemViewHolder.tv_juli.setText(new LatLngToM().gps2String(info.getLatitude(), info.getLongitude(), me.getLat(), me.getLng()));
            itemViewHolder.rl_unit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses UnitAdapter's rule for choosing the screen and passing "unitId".
                    UnitAdapter.openUnit(mContext, info);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return unitInfoList.size();
    }

    private static class UnitItemViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl_unit;
        private ImageView iv_unit;
        private TextView tv_addr, tv_title, tv_juli;

        UnitItemViewHolder(View itemView) {
            super(itemView);
            // The ids come from item_home_remen; the address goes into tv_remen_shijian and the
            // distance into tv_remen_juli.
            rl_unit = (RelativeLayout) itemView.findViewById(R.id.rl_remen);
            iv_unit = (ImageView) itemView.findViewById(R.id.iv_remen);
            tv_addr = (TextView) itemView.findViewById(R.id.tv_remen_shijian);
            tv_title = (TextView) itemView.findViewById(R.id.tv_remen_title);
            tv_juli = (TextView) itemView.findViewById(R.id.tv_remen_juli);
        }
    }
}
