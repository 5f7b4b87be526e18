/*
 * Binds a list of UnitDetailInfo to cards that show the name and a picture fetched through
 * PicDictToll, and starts the unit's screen when a card is tapped. Each holder installs its click
 * listener once, when it is created, and looks up the item at tap time. onBindViewHolder therefore
 * only sets the text and the image.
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
import com.dralaro.smart_neimenggu.R;
import com.dralaro.smart_neimenggu.UnitDetailActivity;
import com.dralaro.smart_neimenggu.UnitJqActivity;
import com.dralaro.utils.PicDictToll;
import com.dralaro.values.UnitDetailInfo;

import java.util.List;

/**
 * Recommended units as cards of a horizontal strip: picture and name. A tap opens the unit
 * (UnitJqActivity for unit_type 1, else UnitDetailActivity) with "unitId".
 */
public class TuijianAdapter extends RecyclerView.Adapter<TuijianAdapter.TuijianView> {

	private Activity activity;
	private List<UnitDetailInfo> unitDetailInfos;

	public TuijianAdapter(Activity activity, List<UnitDetailInfo> unitDetailInfos) {
		this.activity = activity;
		this.unitDetailInfos = unitDetailInfos;
	}

	@Override
	public TuijianView onCreateViewHolder(ViewGroup parent, int viewType) {
		return new TuijianView(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tuijian, parent, false));
	}

	@Override
	public void onBindViewHolder(TuijianView holder, int position) {
		UnitDetailInfo info = unitDetailInfos.get(position);
		holder.tv_name.setText(info.getUnit_name());
		// The picture address goes through PicDictToll.getUrl with 300; the same drawable serves
		// as placeholder while loading and as the image on error.
		Glide.with(activity).load(PicDictToll.getUrl(info.getThumb_url(), 300)).placeholder(R.mipmap.morentu380)
				.error(R.mipmap.morentu380).into(holder.iv_pic);
	}

	@Override
	public int getItemCount() {
		return unitDetailInfos.size();
	}

	public class TuijianView extends RecyclerView.ViewHolder implements View.OnClickListener {
		private ImageView iv_pic;
		private TextView tv_name;

		public TuijianView(View itemView) {
			super(itemView);
			LinearLayout ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
			iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			// Set once per holder, not on every bind, so a recycled card keeps a single listener.
			ll_item.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// getLayoutPosition is read at tap time, so the tap picks the item the card shows now;
			// no position has to be captured at bind time.
			UnitDetailInfo info = unitDetailInfos.get(getLayoutPosition());
			// unit_type 1 opens UnitJqActivity; any other value, including 0, opens
			// UnitDetailActivity.
			Intent intent = new Intent(activity, info.getUnit_type() == 1 ? UnitJqActivity.class : UnitDetailActivity.class);
			intent.putExtra("unitId", info.getUnit_id());
			activity.startActivity(intent);
		}
	}
}
