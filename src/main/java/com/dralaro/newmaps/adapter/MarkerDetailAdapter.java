/*
 * Lists viewpoints for a map marker, with one row per ViewPointBean showing a 1-based number and
 * the name. Row controls forward clicks to the OnClickMarker callback given at construction. Taps
 * for panorama, detail and picture pass the viewpoint name, position or id. The three playback
 * buttons pass the clicked view or nothing. The list can be swapped through the setter.
 */
package com.dralaro.newmaps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralaro.interfaces.MyInterface;
import com.dralaro.newmaps.beans.ViewPointBean;
import com.dralaro.smart_neimenggu.R;

import java.util.List;

public class MarkerDetailAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private List<ViewPointBean> viewPointBeanList;
    private MyInterface.OnClickMarker onClickMarker;

    public MarkerDetailAdapter(Context context, List<ViewPointBean> viewPointBeanList, MyInterface.OnClickMarker onClickMarker) {
        inflater=LayoutInflater.from(context);
        this.viewPointBeanList = viewPointBeanList;
        this.onClickMarker = onClickMarker;
    }

    public List<ViewPointBean> getViewPointBeanList() {
        return viewPointBeanList;
    }

    /**
     * Replacing the list does not refresh the view; the caller has to call notifyDataSetChanged
     * afterwards.
     */
    public void setViewPointBeanList(List<ViewPointBean> viewPointBeanList) {
        this.viewPointBeanList = viewPointBeanList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return viewPointBeanList == null ? 0 : viewPointBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Each call inflates a new row, so the fixed tags below are repeated in every row.
        View itemView = inflater.inflate(R.layout.item_marker_detail, null);

        TextView tv_num = (TextView) itemView.findViewById(R.id.tv_num);
        TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        LinearLayout ll_quanjing = (LinearLayout) itemView.findViewById(R.id.ll_quanjing);
        LinearLayout ll_detail = (LinearLayout) itemView.findViewById(R.id.ll_detail);
        LinearLayout ll_pic = (LinearLayout) itemView.findViewById(R.id.ll_pic);

        SeekBar skb_progress = (SeekBar) itemView.findViewById(R.id.skbProgress);
        // The seek bar and player buttons get the same fixed string tags in every row, which marks
        // them independently of their view ids.
        skb_progress.setTag("skb");
        ImageButton ib_player = itemView.findViewById(R.id.ib_player);
        ib_player.setTag("ib_player");
        ImageButton ib_kuaitui = itemView.findViewById(R.id.ib_kuaitui);
        ib_kuaitui.setTag("ib_kuaitui");
        ImageButton ib_kuaijing = itemView.findViewById(R.id.ib_kuaijing);
        ib_kuaijing.setTag("ib_kuaijing");

        ll_quanjing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads the list when clicked, not when bound, so it uses whatever
                // list is current at that moment.
                onClickMarker.ocQuanjing(viewPointBeanList.get(position).getName());
            }
        });

        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name text and the detail area both open the detail for this row's position.
                onClickMarker.ocDetail(position);
            }
        });

        ll_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickMarker.ocDetail(position);
            }
        });

        ll_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Picture lookup uses the viewpoint id. Exceptions from the list access or the
                    // callback are printed instead of propagated.
                    onClickMarker.ocPic(viewPointBeanList.get(position).getId());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        ib_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked ImageButton itself is passed on, so the receiver can act on the
                // button in this row.
                onClickMarker.ocPlayer(view);
            }
        });

        ib_kuaitui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickMarker.ocKuaiTui();
            }
        });

        ib_kuaijing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickMarker.ocKuaiJing();
            }
        });

        tv_name.setText(viewPointBeanList.get(position).getName());
        // Positions are zero-based, so the first row shows "1".
        tv_num.setText((position + 1) + "");

        return itemView;
    }
}
