/*
 * Builds a nearby-units section with a horizontal unit list, three filter buttons and a "more"
 * entry, exposing the inflated view through getView. The constructor inflates the layout and wires
 * the list to an adapter over a list this object owns, and setUnitInfo later refills that list in
 * place. Each setFilterN must be called with its data and popup before its filter button responds
 * to taps. The popup's listener then restores the label colour and arrow and shows the chosen
 * entry's text. Tapping "more", or reaching the end of the unit list, opens UnitListActivity.
 */
package com.dralaro.layoutViews;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.adapters.UnitRecyclerAdapter;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.smart_neimenggu.UnitListActivity;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.PaiXuInfo;
import com.dralaro.values.QuyuInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.views.Cai_RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FuJinLayout implements OnClickListener {

    private Context mContext;
    private Fragment fragment;
    private LayoutInflater inflater;
    private View view;

    private Cai_RecyclerView rv_unit;

    private UnitRecyclerAdapter unitAdapter;
    private List<UnitDetailInfo> unitDetailInfos;
    private LinearLayout ll_cai;

    /**
     * Three parallel filter slots, one each for area, category and sort order, each made of a
     * tappable row, a label and an arrow icon.
     */
    private LinearLayout ll_fujin_filter1, ll_fujin_filter2, ll_fujin_filter3;
    private TextView tv_filter1, tv_filter2, tv_filter3;

    private ImageView iv_filter1, iv_filter2, iv_filter3;




    public FuJinLayout(Context mContext, Fragment fragment, LayoutInflater inflater) {
        this.mContext = mContext;
        this.fragment = fragment;
        this.inflater = inflater;
        setView();
    }





    /**
     * Looks up every child view once; the filter fields stay null until this runs, so it must
     * precede any setFilterN or setInitFilter call.
     */
    private void setView() {
        view = inflater.inflate(R.layout.layout_fujin_model, null);

        ll_cai = (LinearLayout) view.findViewById(R.id.ll_cai);
        view.findViewById(R.id.rl_more).setOnClickListener(this);
        rv_unit = (Cai_RecyclerView) view.findViewById(R.id.rv_unit);
        // One span with horizontal orientation gives a single sideways-scrolling row of units.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        rv_unit.setLayoutManager(layoutManager);

        ll_fujin_filter1 = (LinearLayout) view.findViewById(R.id.ll_fujin_filter1);
        ll_fujin_filter2 = (LinearLayout) view.findViewById(R.id.ll_fujin_filter2);
        ll_fujin_filter3 = (LinearLayout) view.findViewById(R.id.ll_fujin_filter3);
        tv_filter1 = (TextView) view.findViewById(R.id.tv_filter1);
        tv_filter2 = (TextView) view.findViewById(R.id.tv_filter2);
        tv_filter3 = (TextView) view.findViewById(R.id.tv_filter3);
        
        iv_filter1 = (ImageView) view.findViewById(R.id.iv_filter1);
        iv_filter2 = (ImageView) view.findViewById(R.id.iv_filter2);
        iv_filter3 = (ImageView) view.findViewById(R.id.iv_filter3);

        // The adapter is handed this exact list, and setUnitInfo always edits it in place instead
        // of replacing it, so notifyDataSetChanged refers to the data the adapter holds.
        unitDetailInfos = new ArrayList<UnitDetailInfo>();
        unitAdapter = new UnitRecyclerAdapter(mContext, unitDetailInfos);
        rv_unit.setAdapter(unitAdapter);


        // Reaching the end of the row triggers the same navigation as the "more" button.
        rv_unit.setOnMore(new Cai_RecyclerView.OnMoreLeftScroll() {

            @Override
            public void onMore() {
                more();

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the rl_more click is registered with this listener, so it is the only case handled.
        switch (v.getId()) {
            case R.id.rl_more:
                more();
                break;


        }
    }

    /**
     * Opens the unit list with a fixed title meaning "guess you like" and a fixed tag id.
     */
    private void more() {
        Intent intent = new Intent(mContext, UnitListActivity.class);
        intent.putExtra("title", "猜你喜欢");
        intent.putExtra("tagId", 336);
        mContext.startActivity(intent);
    }

    /**
     * A null or empty list hides the whole section and leaves the old items in place; otherwise
     * the section is shown and refilled.
     */
    public void setUnitInfo(List<UnitDetailInfo> unitDetailInfos) {
        if (unitDetailInfos == null || unitDetailInfos.size() == 0) {
            ll_cai.setVisibility(View.GONE);
            return;
        }
        ll_cai.setVisibility(View.VISIBLE);

        this.unitDetailInfos.clear();
        this.unitDetailInfos.addAll(unitDetailInfos);
        // One blank UnitDetailInfo is appended after the real items, so 4 units give the adapter 5
        // entries.
        this.unitDetailInfos.add(new UnitDetailInfo());
        unitAdapter.notifyDataSetChanged();
    }




    /**
     * Registers the area popup's callbacks and makes the first filter row open that popup with
     * quyuInfos.
     */
    public void setFilter1(final List<QuyuInfo> quyuInfos, final PopupQuYu popupQuYu) {
        popupQuYu.setPopup2Listener(new MyInterface.PopupIF() {

            @Override
            public void onListener() {
                tv_filter1.setTextColor(mContext.getResources().getColor(R.color.text_hei));
                iv_filter1.setImageResource(R.mipmap.xiajiaobiao2);
            }

            @Override
            public void item(int position) {
                // The position is used directly as an index into quyuInfos, so it must come from
                // the same list that was passed to showPopuWindow.
                tv_filter1.setText(quyuInfos.get(position).getUnit_name());

            }
        });

        ll_fujin_filter1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the popup highlights the label and switches the arrow; onListener
                // reverses both when the popup reports back.
                popupQuYu.showPopuWindow(ll_fujin_filter1, quyuInfos);
                tv_filter1.setTextColor(mContext.getResources().getColor(R.color.text_juhuang));
                iv_filter1.setImageResource(R.mipmap.xiajiaobiao1);
            }
        });

    }




    /**
     * Same wiring as setFilter1 for the category filter, with the label taken from the chosen menu
     * entry's title.
     */
    public void setFilter2(final List<MenuInfo> menuInfos, final PopupFenLei popupFenLei) {
        popupFenLei.setPopup2Listener(new MyInterface.PopupIF() {

            @Override
            public void onListener() {
                tv_filter2.setTextColor(mContext.getResources().getColor(R.color.text_hei));
                iv_filter2.setImageResource(R.mipmap.xiajiaobiao2);
            }

            @Override
            public void item(int position) {
                tv_filter2.setText(menuInfos.get(position).getTitle());

            }
        });

        ll_fujin_filter2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupFenLei.showPopuWindow(ll_fujin_filter2, menuInfos);
                tv_filter2.setTextColor(mContext.getResources().getColor(R.color.text_juhuang));
                iv_filter2.setImageResource(R.mipmap.xiajiaobiao1);
            }
        });
    }




    /**
     * Same wiring for the sort filter, with the label taken from the chosen sort entry's title.
     */
    public void setFilter3(final List<PaiXuInfo> paiXuInfos, final PopupPaiXu popupPaiXu) {
        popupPaiXu.setPopup2Listener(new MyInterface.PopupIF() {

            @Override
            public void onListener() {
                tv_filter3.setTextColor(mContext.getResources().getColor(R.color.text_hei));
                iv_filter3.setImageResource(R.mipmap.xiajiaobiao2);
            }

            @Override
            public void item(int position) {
                tv_filter3.setText(paiXuInfos.get(position).getTitle());

            }
        });

        ll_fujin_filter3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupPaiXu.showPopuWindow(ll_fujin_filter3, paiXuInfos);
                tv_filter3.setTextColor(mContext.getResources().getColor(R.color.text_juhuang));
                iv_filter3.setImageResource(R.mipmap.xiajiaobiao1);
            }
        });
    }


    /**
     * Resets the three labels to their defaults, "all areas", "all categories" and "nearest
     * first"; text colours and arrows are left unchanged.
     */
    public void setInitFilter(){
        tv_filter1.setText("全部区域");
        tv_filter2.setText("全部分类");
        tv_filter3.setText("离我最近");
    }

    public View getView() {
        return view;
    }

}
