/*
 * Shows a paged list of units filtered by region, category and sort order, with three popup
 * filters above a pull-to-refresh list. init takes the starting category from the intent's
 * "position" and queues a region request (tag 2) and a first list request (tag 1) in a TaskPool. A
 * filter choice or a pull-down goes through refreshPage, which resets paging so the next page
 * replaces the list. A pull-up goes through nextPage, whose page is appended. OnNext routes
 * results by tag: tag 1 fills the unitDetailInfos list that the inner adapter reads, and tag 2
 * fills the list shown by the region popup.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.apis.QuYuAPI;
import com.dralaro.apis.UnitTypeAPI;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.layoutViews.PopupFenLei;
import com.dralaro.layoutViews.PopupPaiXu;
import com.dralaro.layoutViews.PopupQuYu;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.LatLngToM;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.Utils;
import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.utils.taskpool.TaskPool;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.PaiXuInfo;
import com.dralaro.values.QuyuInfo;
import com.dralaro.values.UnitDetailInfo;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnNetRequestListener so that this activity can be passed to every API task and to
 * TaskPool.execute, and so receive results in OnNext.
 */
public class UnitTypeActivity extends StyleSlidingBackAnimActivity implements OnNetRequestListener {

    private Context mContext;
    private UnitTypeAdapter mAdaper;
    private List<UnitDetailInfo> unitDetailInfos;
    private List<QuyuInfo> quyuInfos;
    private List<MenuInfo> menuInfos;
    private TaskPool taskPool;

    /**
     * page is the next page number sent to UnitTypeAPI, and count is the page size. page starts at
     * 1 and is advanced only in OnNext, after a non-empty page that still leaves the list short of
     * the total.
     */
    private int page = 1, count = 8;
    private int typeId = 0;//传来的typeid
    private String typeName;//传来的id对应的title
    /**
     * Region key sent with every list request. It starts at the configured DS value, the same key
     * that OnNext gives the "全部区域" entry, so the first list covers all regions.
     */
    private String ds = ConfigFiles.getConfigFiles().getDS();
    /**
     * Starts as "distance", which matches the first sort option that initPaiXu marks as selected.
     */
    private String sortby = "distance";
    /**
     * Set by refreshPage so that the next non-empty page in OnNext clears the old items before
     * appending. It is reset only at that point.
     */
    private boolean isRefresh;

    private PopupQuYu popupQuYu;
    private PopupFenLei popupFenLei;
    private PopupPaiXu popupPaiXu;
    private List<PaiXuInfo> paiXuInfos;

    private TextView tv_filter1;
    private TextView tv_filter2;
    private TextView tv_filter3;
    private ImageView iv_filter1;
    private ImageView iv_filter2;
    private ImageView iv_filter3;
    private LinearLayout ll_filter1;
    private LinearLayout ll_filter2;
    private LinearLayout ll_filter3;
    private PullLoadMoreRecyclerView rv_list;
    private View mProgress;//控制加载时的布局
    private TextView tisi;
    private ProgressBar progressBar;


    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailed(String msg) {

    }

    @Override
    public int layoutResID() {
        return R.layout.activity_unit_type;
    }

    @Override
    public void findView() {

        // The activity itself is the click listener, and onClick dispatches on the view id.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_ditu).setOnClickListener(this);
        findViewById(R.id.ll_sousuo).setOnClickListener(this);

        ll_filter1 = (LinearLayout) findViewById(R.id.ll_filter1);
        ll_filter2 = (LinearLayout) findViewById(R.id.ll_filter2);
        ll_filter3 = (LinearLayout) findViewById(R.id.ll_filter3);
        ll_filter1.setOnClickListener(this);
        ll_filter2.setOnClickListener(this);
        ll_filter3.setOnClickListener(this);

        tv_filter1 = (TextView) findViewById(R.id.tv_filter1);
        tv_filter2 = (TextView) findViewById(R.id.tv_filter2);
        tv_filter3 = (TextView) findViewById(R.id.tv_filter3);

        iv_filter1 = (ImageView) findViewById(R.id.iv_filter1);
        iv_filter2 = (ImageView) findViewById(R.id.iv_filter2);
        iv_filter3 = (ImageView) findViewById(R.id.iv_filter3);

        rv_list = (PullLoadMoreRecyclerView) findViewById(R.id.rv_list);
        rv_list.setLinearLayout();

        mProgress = findViewById(R.id.progress);
        tisi = (TextView) findViewById(R.id.tv_tisi);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        // Pull-down restarts from page 1 through refreshPage. Pull-up requests the current page
        // through nextPage.
        rv_list.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                refreshPage();
            }

            @Override
            public void onLoadMore() {

                nextPage();
            }
        });
    }

    @Override
    public void init() {
        mContext = this;
        // Six entries whose ids equal their indexes 0–5. Entry 0 is the all-categories choice with
        // id 0.
        menuInfos = initMenuInfo();//是初始化详情页的6个类型

        // position indexes menuInfos, so it must be 0–5. It sets the requested typeId and the
        // filter label, and it tags the entry so the category popup shows it as selected.
        int position = getIntent().getIntExtra("position", 0);//拿到前一页传来的参数 显示对应的列表
        typeId = menuInfos.get(position).getId();
        typeName = menuInfos.get(position).getTitle();
        menuInfos.get(position).setTag(true);
        tv_filter2.setText(typeName);


        unitDetailInfos = new ArrayList<>();
        mAdaper = new UnitTypeAdapter();
        rv_list.setAdapter(mAdaper);
        taskPool = new TaskPool();
        // Tag 2 fetches the region list and tag 1 fetches page 1 of the current type. OnNext uses
        // these tags to tell the two results apart.
        taskPool.addTask(new QuYuAPI(2, this));
        taskPool.addTask(new UnitTypeAPI(1, typeId, page, count, ds, sortby, this));

        taskPool.execute(this);
        quyuInfos = new ArrayList<>();
        paiXuInfos = initPaiXu();

        popupQuYu = new PopupQuYu(mContext);
        popupFenLei = new PopupFenLei(mContext);
        popupPaiXu = new PopupPaiXu(mContext);

        // For each popup, onListener puts back the black label and the xiajiaobiao2 icon that
        // onClick replaced when it opened the popup.
        popupQuYu.setPopupListener(new MyInterface.PopupIF() {
            @Override
            public void onListener() {
                tv_filter1.setTextColor(mContext.getResources().getColor(R.color.text_hei));
                iv_filter1.setImageResource(R.mipmap.xiajiaobiao2);
            }

            // Takes the chosen region's app key as ds and reloads from page 1. The tag is then
            // moved so that only the chosen entry is marked.
            @Override
            public void item(int position) {
                tv_filter1.setText(quyuInfos.get(position).getUnit_name());
                ds = quyuInfos.get(position).getUnit_app_key();
                refreshPage();
                rv_list.scrollToTop();
                // Clearing every tag before setting one keeps a single selected entry, even if
                // several were tagged.
                for (QuyuInfo quyuInfo : quyuInfos) {
                    if (quyuInfo.isTag()) {
                        quyuInfo.setTag(false);
                    }
                }
                quyuInfos.get(position).setTag(true);
            }
        });

        popupFenLei.setPopupListener(new MyInterface.PopupIF() {
            @Override
            public void onListener() {
                tv_filter2.setTextColor(mContext.getResources().getColor(R.color.text_hei));
                iv_filter2.setImageResource(R.mipmap.xiajiaobiao2);

            }

            @Override
            public void item(int position) {
                tv_filter2.setText(menuInfos.get(position).getTitle());
                // A category id goes straight into typeId. Id 0 comes from the all-categories
                // entry.
                typeId = menuInfos.get(position).getId();
                refreshPage();
                rv_list.scrollToTop();
                for (MenuInfo menuInfo : menuInfos) {
                    if (menuInfo.isTag()) {
                        menuInfo.setTag(false);
                    }
                }

                menuInfos.get(position).setTag(true);
            }
        });


        popupPaiXu.setPopupListener(new MyInterface.PopupIF() {
            @Override
            public void onListener() {
                tv_filter3.setTextColor(mContext.getResources().getColor(R.color.text_hei));
                iv_filter3.setImageResource(R.mipmap.xiajiaobiao2);

            }

            @Override
            public void item(int position) {
                tv_filter3.setText(paiXuInfos.get(position).getTitle());
                // The option's key, "distance" or "favor", becomes the sortby sent with later
                // requests.
                sortby = paiXuInfos.get(position).getKey();
                refreshPage();
                rv_list.scrollToTop();
                for (PaiXuInfo paiXuInfo : paiXuInfos) {
                    if (paiXuInfo.isTag()) {
                        paiXuInfo.setTag(false);
                    }
                }
                paiXuInfos.get(position).setTag(true);
            }
        });
    }

    /**
     * Because each id equals its index, the position passed in the intent and the popup position
     * both map directly to a type id.
     */
    private List<MenuInfo> initMenuInfo() {
        List<MenuInfo> menuInfos = new ArrayList<>();

        MenuInfo info = new MenuInfo();
        info.setTitle("全部分类");
        info.setId(0);
        menuInfos.add(info);

        MenuInfo info1 = new MenuInfo();
        info1.setTitle("景区");
        info1.setId(1);
        info1.setTitleIconRes(R.mipmap.home_menu2_map01);
        menuInfos.add(info1);

        MenuInfo info2 = new MenuInfo();
        info2.setTitle("美食");
        info2.setId(2);
        info2.setTitleIconRes(R.mipmap.home_menu2_map03);
        menuInfos.add(info2);

        MenuInfo info3 = new MenuInfo();
        info3.setTitle("酒店");
        info3.setId(3);
        info3.setTitleIconRes(R.mipmap.home_menu2_map02);
        menuInfos.add(info3);

        MenuInfo info4 = new MenuInfo();
        info4.setTitle("休闲");
        info4.setId(4);
        info4.setTitleIconRes(R.mipmap.home_menu2_map05);
        menuInfos.add(info4);

        MenuInfo info5 = new MenuInfo();
        info5.setTitle("购物");
        info5.setId(5);
        info5.setTitleIconRes(R.mipmap.home_menu2_map04);
        menuInfos.add(info5);
        return menuInfos;
    }

    /**
     * Only the first option starts tagged, which keeps it consistent with the initial sortby
     * value.
     */
    private List<PaiXuInfo> initPaiXu() {
        List<PaiXuInfo> paiXuInfos = new ArrayList<>();

        PaiXuInfo paiXuInfo = new PaiXuInfo();
        paiXuInfo.setTitle("离我最近");
        paiXuInfo.setKey("distance");
        paiXuInfo.setTag(true);
        paiXuInfos.add(paiXuInfo);

        PaiXuInfo paiXuInfo1 = new PaiXuInfo();
        paiXuInfo1.setTitle("最受欢迎");
        paiXuInfo1.setKey("favor");
        paiXuInfos.add(paiXuInfo1);

        return paiXuInfos;

    }

    /**
     * No reset happens here. page was already advanced by OnNext and isRefresh stays false, so the
     * result is appended after the existing items.
     */
    private void nextPage() {

        taskPool.addTask(new UnitTypeAPI(1, typeId, page, count, ds, sortby, this));

        taskPool.execute(this);
    }

    /**
     * Load-more is turned back on because a previous list that reached its total may have disabled
     * it.
     */
    private void refreshPage() {

        page = 1;
        isRefresh = true;
        rv_list.setPushRefreshEnable(true);
        taskPool.addTask(new UnitTypeAPI(1, typeId, page, count, ds, sortby, this));
        taskPool.execute(this);
    }

    @Override
    public void OnNext(int taskTag, Object data, int total) {

        // execute is called on the pool again each time a result arrives, before the result is
        // handled.
        taskPool.execute(this);
        switch (taskTag) {
            case 1:
                // Tag 1 data is treated as a list of units. A null or empty list falls into the
                // no-data branches below.
                List<UnitDetailInfo> result = (List<UnitDetailInfo>) data;
                if (result != null) {
                    if (result.size() != 0) {
                        mProgress.setVisibility(View.GONE);
                        if (isRefresh) {
                            isRefresh = false;
                            unitDetailInfos.clear();
                        }
                        unitDetailInfos.addAll(result);
                        // Example with total 20 and count 8: page 1 gives 8 items and page becomes
                        // 2, page 2 gives 16 and page becomes 3. Page 3 brings 4 more, reaching
                        // 20, so load-more is disabled and page stays 3.
                        if (unitDetailInfos.size() == total) {
                            rv_list.setPushRefreshEnable(false);
                        } else {
                            page++;
                        }
                        mAdaper.notifyDataSetChanged();
                    } else {
                        // The overlay view is shown only when the server reports no results at
                        // all. Otherwise the current items stay visible and only the message and
                        // toast appear.
                        if (total == 0) {
                            mProgress.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                        tisi.setText(R.string.str_noData);
                        Utils.showToast(mContext, R.string.str_noData);
                    }
                } else {
                    if (total == 0) {
                        mProgress.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.GONE);
                    tisi.setText(R.string.str_noData);
                    Utils.showToast(mContext, R.string.str_noData);
                }
                // Ends the pull or load indicator on every tag-1 path, including the no-data
                // paths.
                rv_list.setPullLoadMoreCompleted();
                break;

            case 2:
                // The region list is replaced, not appended, each time tag 2 answers.
                quyuInfos.clear();
                quyuInfos.addAll((List<QuyuInfo>) data);

                // An "all regions" entry is inserted at index 0 and tagged as selected, carrying
                // the default DS key so that choosing it restores the unfiltered list.
                QuyuInfo quyuInfo = new QuyuInfo();
                quyuInfo.setUnit_name("全部区域");
                quyuInfo.setUnit_app_key(ConfigFiles.getConfigFiles().getDS());
                quyuInfo.setTag(true);
                quyuInfos.add(0, quyuInfo);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_ditu:
                Intent intent = new Intent(mContext, MapMActivity.class);
                intent.putExtra("title", ConfigFiles.getConfigFiles().getAPPNAME());

                // A copy is passed with index 0, the all-categories entry, removed. The map screen
                // gets only the five concrete types, while this activity's list keeps its first
                // entry.
                List<MenuInfo> menuInfos1 = new ArrayList<>();
                menuInfos1.addAll(menuInfos);
                menuInfos1.remove(0);
                intent.putExtra("menu", (Serializable) menuInfos1);
                intent.putExtra("typeId", typeId);

                startActivity(intent);

                break;
            case R.id.ll_sousuo:
                startActivity(new Intent(mContext, SearchActivity.class));
                break;

            case R.id.ll_filter1:

                // Each filter opens its popup anchored to its own bar with the matching list, and
                // marks itself active with text_juhuang and xiajiaobiao1 until onListener resets
                // it.
                popupQuYu.showPopuWindow(ll_filter1, quyuInfos);
                tv_filter1.setTextColor(getResources().getColor(R.color.text_juhuang));
                iv_filter1.setImageResource(R.mipmap.xiajiaobiao1);
                break;

            case R.id.ll_filter2:

                popupFenLei.showPopuWindow(ll_filter2, menuInfos);
                tv_filter2.setTextColor(getResources().getColor(R.color.text_juhuang));
                iv_filter2.setImageResource(R.mipmap.xiajiaobiao1);
                break;

            case R.id.ll_filter3:

                popupPaiXu.showPopuWindow(ll_filter3, paiXuInfos);
                tv_filter3.setTextColor(getResources().getColor(R.color.text_juhuang));
                iv_filter3.setImageResource(R.mipmap.xiajiaobiao1);
                break;
            default:
                break;
        }
    }

    /**
     * Reads unitDetailInfos directly with no copy of its own. OnNext changes that list and then
     * calls notifyDataSetChanged.
     */
    private class UnitTypeAdapter extends RecyclerView.Adapter<UnitTypeAdapter.MasonryView> {

        @Override
        public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fujin, parent, false);
            MasonryView masonryView = new MasonryView(view);
            return masonryView;
        }

        @Override
        public void onBindViewHolder(MasonryView holder, int position) {
            Glide.with(UnitTypeActivity.this).load(unitDetailInfos.get(position).getThumb_url()).into(holder.iv_unitimg);
            holder.tv_unitname.setText(unitDetailInfos.get(position).getUnit_name());
            holder.tv_brief.setText(unitDetailInfos.get(position).getBrief());

            // The current location is read at each bind, so the distance text reflects the
            // position when the row is drawn.
            double lat = LocationInfo.getInstance().getLat();//当前的纬度
            double lng = LocationInfo.getInstance().getLng();//当前的经度
            holder.tv_juli.setText(new LatLngToM().gps2String(unitDetailInfos.get(position).getLatitude(),
                    unitDetailInfos.get(position).getLongitude(), lat, lng));
            holder.tv_addr.setText(unitDetailInfos.get(position).getAddress());
        }

        @Override
        public int getItemCount() {
            return unitDetailInfos.size();
        }

        public class MasonryView extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView iv_unitimg;
            TextView tv_unitname;
            TextView tv_brief;
            TextView tv_juli;
            TextView tv_addr;
            LinearLayout ll_item;

            public MasonryView(View itemView) {
                super(itemView);
                ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
                iv_unitimg = (ImageView) itemView.findViewById(R.id.iv_unitimg);
                tv_unitname = (TextView) itemView.findViewById(R.id.tv_unitname);
                tv_brief = (TextView) itemView.findViewById(R.id.tv_brief);
                tv_juli = (TextView) itemView.findViewById(R.id.tv_juli);
                tv_addr = (TextView) itemView.findViewById(R.id.tv_addr);

                ll_item.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getLayoutPosition indexes the same unitDetailInfos list, so a tap opens the unit
                // shown in that row.
                int position = getLayoutPosition();
                Intent intent = new Intent();
                UnitDetailInfo unitDetailInfo = unitDetailInfos.get(position);
                Mlog.d("position =  " + position);
//                            unit_type=1 景区 跳UnitJqActivity
                if (unitDetailInfo.getUnit_type() == 1) {
                    intent.setClass(mContext, UnitJqActivity.class);
                    intent.putExtra("unitId", unitDetailInfo.getUnit_id());
                    startActivity(intent);
                } else {//普通单位跳UnitDetailActivity
                    intent.setClass(mContext, UnitDetailActivity.class);
                    intent.putExtra("unitId", unitDetailInfo.getUnit_id());
                    startActivity(intent);
                }
            }
        }
    }
}
