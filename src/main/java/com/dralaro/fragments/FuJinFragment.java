/*
 * Drives a "nearby" screen: a pull-to-refresh list whose first two adapter rows are header layouts
 * (a title-image layout and a tag/filter layout), followed by paged unit results. Network requests
 * are queued on a TaskPool and come back through OnNext, keyed by tags 21–24; tag 24 fills
 * fujinInfos, which MyAdaper renders. Three popups (region, category, sort) write ds, typeId and
 * sortby, and then call refreshPage so page 1 is fetched again with the new filters. Scroll
 * position also drives paging, the look of the search bar and whether a floating copy of the
 * filter bar (ll_filter) is shown.
 */
package com.dralaro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.apis.QuYuAPI;
import com.dralaro.apis.UnitTagAPI;
import com.dralaro.apis.UnitTypeAPI;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.layoutViews.FuJinLayout;
import com.dralaro.layoutViews.FuJinTiTuLayout;
import com.dralaro.layoutViews.PopupFenLei;
import com.dralaro.layoutViews.PopupPaiXu;
import com.dralaro.layoutViews.PopupQuYu;
import com.dralaro.smart_neimenggu.MapMActivity;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.smart_neimenggu.SearchActivity;
import com.dralaro.smart_neimenggu.UnitDetailActivity;
import com.dralaro.smart_neimenggu.UnitJqActivity;
import com.dralaro.utils.CCM_DateTime;
import com.dralaro.utils.LatLngToM;
import com.dralaro.utils.Utils;
import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.utils.taskpool.TaskPool;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.PaiXuInfo;
import com.dralaro.values.QuyuInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.views.xlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FuJinFragment extends Fragment implements OnNetRequestListener, View.OnClickListener{

    private RelativeLayout rl_sousuo;
    private LinearLayout ll_sousuo;
    private ImageView iv_sousuo;
    private TextView tv_sousuo;
    private ImageView iv_ditu;
    private LinearLayout ll_filter;
    private LinearLayout ll_filter1;
    private LinearLayout ll_filter2;
    private LinearLayout ll_filter3;
    private TextView tv_filter1;
    private TextView tv_filter2;
    private TextView tv_filter3;
    private ImageView iv_filter1;
    private ImageView iv_filter2;
    private ImageView iv_filter3;
    /**
     * Pull-to-refresh list; its adapter positions 0 and 1 are the header layouts, and result rows
     * start at adapter position 2.
     */
    private XListView lv_fujin;

    private FuJinTiTuLayout fuJinTiTuLayout;
    private FuJinLayout fuJinLayout;
    /**
     * True while the search bar uses its white "scrolled" style; it flips at first-visible item 2
     * and back at 1, so the bar does not flicker at a single boundary.
     */
    private boolean bgTag = false;
    /**
     * True while the floating filter bar ll_filter is visible; it is shown at first-visible item 3
     * and hidden again at 2.
     */
    private boolean filterTag = false;

    private List<QuyuInfo> quyuInfos;
    private List<MenuInfo> menuInfos;
    private List<PaiXuInfo> paiXuInfos;

    private PopupQuYu popupQuYu;
    private PopupFenLei popupFenLei;
    private PopupPaiXu popupPaiXu;

    /**
     * Result rows plus exactly one trailing placeholder once any page has loaded; the placeholder
     * is marked with setHasData(true) and is either a progress row or a "no more data" row.
     */
    private List<UnitDetailInfo> fujinInfos;

    /**
     * isAll is set once the loaded count reaches the server total; isRefresh tells the next tag-24
     * result to replace the list rather than append to it; fAdd arms the scroll listener to
     * request one more page.
     */
    private boolean isAll,isRefresh,fAdd;

    /**
     * Next page number to request; reset to 1 on refresh and incremented only after a page arrives
     * that does not complete the list.
     */
    private int page = 1;
    /**
     * Page size sent with every UnitTypeAPI request.
     */
    private int count = 8;
    /**
     * Category id sent with list requests; 0 matches the "全部分类" entry that initMenuInfo tags by
     * default.
     */
    private int typeId = 0;
    /**
     * Region key sent with list requests; it starts at the config's default, which is the same key
     * case 23 gives the "全部区域" entry.
     */
    private String ds = ConfigFiles.getConfigFiles().getDS();
    /**
     * Sort key; the default matches the key of the first entry built by initPaiXu.
     */
    private String sortby = "distance";

    private MyAdaper myAdaper;

    private TaskPool taskPool;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fujin, container, false);

        // findView must run before init, because init attaches the adapter to lv_fujin and its
        // popup listeners write to the filter views found here.
        findView(view, inflater);

        init(inflater);

        return view;
    }

    /**
     * Binds the search bar, map icon, floating filter bar and list, and installs the list's
     * refresh, scroll-paging and item-click handling.
     */
    private void findView(View view, final LayoutInflater inflater){
        //搜索
        rl_sousuo = (RelativeLayout) view.findViewById(R.id.rl_sousuo);
        rl_sousuo.setOnClickListener(this);
        ll_sousuo = (LinearLayout) view.findViewById(R.id.ll_sousuo);
        iv_sousuo = (ImageView) view.findViewById(R.id.iv_sousuo);
        tv_sousuo = (TextView) view.findViewById(R.id.tv_sousuo);
        //地图模式
        iv_ditu = (ImageView) view.findViewById(R.id.iv_ditu);
        iv_ditu.setOnClickListener(this);
        //筛选
        ll_filter = (LinearLayout) view.findViewById(R.id.ll_filter);
        // Hidden at first; the scroll listener shows it once the in-list filter header has
        // scrolled away.
        ll_filter.setVisibility(View.GONE);
        ll_filter1 = (LinearLayout) view.findViewById(R.id.ll_filter1);
        ll_filter2 = (LinearLayout) view.findViewById(R.id.ll_filter2);
        ll_filter3 = (LinearLayout) view.findViewById(R.id.ll_filter3);
        ll_filter1.setOnClickListener(this);
        ll_filter2.setOnClickListener(this);
        ll_filter3.setOnClickListener(this);
        tv_filter1 = (TextView) view.findViewById(R.id.tv_filter1);
        tv_filter2 = (TextView) view.findViewById(R.id.tv_filter2);
        tv_filter3 = (TextView) view.findViewById(R.id.tv_filter3);
        iv_filter1 = (ImageView) view.findViewById(R.id.iv_filter1);
        iv_filter2 = (ImageView) view.findViewById(R.id.iv_filter2);
        iv_filter3 = (ImageView) view.findViewById(R.id.iv_filter3);

        //附近列表
        lv_fujin = (XListView) view.findViewById(R.id.lv_fujin);
        // XListView's own load-more is off, so onLoadMore stays empty; paging is triggered from
        // onScroll through fAdd instead.
        lv_fujin.setPullLoadEnable(false);
        lv_fujin.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshPage();
            }

            @Override
            public void onLoadMore() {
            }
        });
        lv_fujin.setOnScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last visible row reaches the end; for example, with
                // totalItemCount 12 and visibleItemCount 6, firstVisibleItem 6 triggers it.
                // Clearing fAdd first prevents repeated requests until the next page's result
                // re-arms it.
                if(fAdd){
                    if(firstVisibleItem >= (totalItemCount - visibleItemCount)){
                        fAdd = false;
                        nextPage();
                    }
                }

                // Swaps the search bar between a white background with dark icons and a
                // transparent background with light icons, depending on how far the list has
                // scrolled.
                if(!bgTag){
                    if(firstVisibleItem == 2){
                        bgTag = true;
                        rl_sousuo.setBackgroundColor(getResources().getColor(R.color.baise));
                        ll_sousuo.setBackgroundResource(R.mipmap.sousuo2);
                        iv_sousuo.setImageResource(R.mipmap.search_2);
                        tv_sousuo.setTextColor(getResources().getColor(R.color.huise_hint));
                        iv_ditu.setImageResource(R.mipmap.dituicon2);
                    }
                }else{
                    if(firstVisibleItem == 1){
                        bgTag = false;
                        rl_sousuo.setBackgroundColor(getResources().getColor(R.color.touming));
                        ll_sousuo.setBackgroundResource(R.mipmap.sousuo1);
                        iv_sousuo.setImageResource(R.mipmap.search);
                        tv_sousuo.setTextColor(getResources().getColor(R.color.baise));
                        iv_ditu.setImageResource(R.mipmap.dituicon);
                    }
                }

                if(!filterTag){
                    if(firstVisibleItem == 3){
                        filterTag = true;
                        ll_filter.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(firstVisibleItem == 2){
                        filterTag = false;
                        ll_filter.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onXScrolling(View view) {

            }
        });
        lv_fujin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Positions below 3 are treated as non-result rows, and position p maps to
                // fujinInfos index p-3. Placeholder rows (hasData true) are ignored, so tapping
                // the progress or end row does nothing.
                if (position < 3 || fujinInfos.get(position - 3).isHasData()) return;
                UnitDetailInfo unitDetailInfo = fujinInfos.get(position - 3);
                // Unit type 1 opens UnitJqActivity and every other type opens UnitDetailActivity;
                // both receive the unit id under "unitId".
                if(unitDetailInfo.getUnit_type() == 1){
                    intent.setClass(getContext(),UnitJqActivity.class);
                    intent.putExtra("unitId",unitDetailInfo.getUnit_id());
                    startActivity(intent);
                }else{
                    intent.setClass(getContext(),UnitDetailActivity.class);
                    intent.putExtra("unitId",unitDetailInfo.getUnit_id());
                    startActivity(intent);
                }
            }
        });

    }

    //数据相关
    private void init(LayoutInflater inflater){
        // Creates the header layouts, filter data and popups, wires each popup's selection to a
        // list refresh, attaches the adapter, and then starts the first load.
        fuJinLayout = new FuJinLayout(getContext(),this,inflater);
        fuJinTiTuLayout = new FuJinTiTuLayout(getContext(),inflater);
        quyuInfos = new ArrayList<>();
        menuInfos = initMenuInfo();
        paiXuInfos = initPaiXu();

        popupQuYu = new PopupQuYu(getContext());
        popupFenLei = new PopupFenLei(getContext());
        popupPaiXu = new PopupPaiXu(getContext());

        popupQuYu.setPopupListener(new MyInterface.PopupIF() {
            @Override
            public void onListener() {
                // Restores the black label and the xiajiaobiao2 arrow, undoing the highlighted
                // state that onClick sets when the popup is opened.
                tv_filter1.setTextColor(getContext().getResources().getColor(R.color.text_hei));
                iv_filter1.setImageResource(R.mipmap.xiajiaobiao2);
            }

            @Override
            public void item(int position) {
                // On selection, stores the region key as ds, refetches page 1, jumps to list
                // position 1, hides the floating bar, and moves the single selected tag onto the
                // chosen entry.
                tv_filter1.setText(quyuInfos.get(position).getUnit_name());
                ds = quyuInfos.get(position).getUnit_app_key();
                refreshPage();
                lv_fujin.setSelection(1);
                if(filterTag){
                    filterTag = false;
                    ll_filter.setVisibility(View.GONE);
                }
                for (QuyuInfo quyuInfo : quyuInfos) {
                    if(quyuInfo.isTag()){
                        quyuInfo.setTag(false);
                    }
                }
                quyuInfos.get(position).setTag(true);
            }
        });
        popupFenLei.setPopupListener(new MyInterface.PopupIF() {
            @Override
            public void onListener() {
                tv_filter2.setTextColor(getContext().getResources().getColor(R.color.text_hei));
                iv_filter2.setImageResource(R.mipmap.xiajiaobiao2);
            }

            @Override
            public void item(int position) {
                tv_filter2.setText(menuInfos.get(position).getTitle());
                // The category id replaces typeId before refreshPage runs, so the new request is
                // built with it.
                typeId = menuInfos.get(position).getId();
                refreshPage();
                lv_fujin.setSelection(1);
                if(filterTag){
                    filterTag = false;
                    ll_filter.setVisibility(View.GONE);
                }

                for (MenuInfo menuInfo : menuInfos) {
                    if(menuInfo.isTag()){
                        menuInfo.setTag(false);
                    }
                }
                menuInfos.get(position).setTag(true);
            }
        });
        popupPaiXu.setPopupListener(new MyInterface.PopupIF() {
            @Override
            public void onListener() {
                tv_filter3.setTextColor(getContext().getResources().getColor(R.color.text_hei));
                iv_filter3.setImageResource(R.mipmap.xiajiaobiao2);
            }

            @Override
            public void item(int position) {
                tv_filter3.setText(paiXuInfos.get(position).getTitle());
                // The entry's key (for example "distance" or "favor") becomes sortby for the
                // refreshed request.
                sortby = paiXuInfos.get(position).getKey();
                refreshPage();
                lv_fujin.setSelection(1);
                if(filterTag){
                    filterTag = false;
                    ll_filter.setVisibility(View.GONE);
                }

                for (PaiXuInfo paiXuInfo : paiXuInfos) {
                    if(paiXuInfo.isTag()){
                        paiXuInfo.setTag(false);
                    }
                }
                paiXuInfos.get(position).setTag(true);
            }
        });

        // Categories and sort options are local, so those two filters are handed to fuJinLayout
        // here; the region filter is handed over only when tag 23 returns.
        fuJinLayout.setFilter2(menuInfos, popupFenLei);
        fuJinLayout.setFilter3(paiXuInfos, popupPaiXu);

        fujinInfos = new ArrayList<>();

        myAdaper = new MyAdaper(inflater);
        lv_fujin.setAdapter(myAdaper);

        taskPool = new TaskPool();

        initViewInfo();
    }

    //加载界面信息
    private void initViewInfo(){
        // Full load: resets paging and queues all four requests (title units, tag units, regions,
        // and page 1 of the list) before starting the pool.
        page = 1;
        isRefresh = true;
        isAll = false;
        taskPool.addTask(new UnitTagAPI(21,1,this));
        taskPool.addTask(new UnitTagAPI(22,336,this));
        taskPool.addTask(new QuYuAPI(23,this));
        taskPool.addTask(new UnitTypeAPI(24,typeId,page,count,ds,sortby,this));
        taskPool.execute(this);

    }

    //加载更多列表信息
    private void nextPage(){
        // Reuses the current page, which the previous tag-24 result already incremented, so
        // nothing is reset here.
        taskPool.addTask(new UnitTypeAPI(24,typeId,page,count,ds,sortby,this));
        taskPool.execute(this);
    }

    //刷新列表
    private void refreshPage(){
        // Resetting page and setting isRefresh makes the tag-24 handler clear the old rows instead
        // of appending to them.
        page = 1;
        isRefresh = true;
        isAll = false;
        taskPool.addTask(new UnitTypeAPI(24,typeId,page,count,ds,sortby,this));
        taskPool.execute(this);
    }

    /**
     * Builds the fixed category list; entry 0 has id 0 and starts tagged as selected, and onClick
     * drops it when opening the map.
     */
    private List<MenuInfo> initMenuInfo(){
        List<MenuInfo> menuInfos = new ArrayList<>();
        MenuInfo menuInfo0 = new MenuInfo();
        menuInfo0.setTitle("全部分类");
        menuInfo0.setId(0);
        menuInfo0.setTag(true);
        menuInfos.add(menuInfo0);
        MenuInfo menuInfo1 = new MenuInfo();
        menuInfo1.setTitle("景区");
        menuInfo1.setId(1);
        menuInfo1.setTitleIconRes(R.mipmap.home_menu2_map01);
        menuInfos.add(menuInfo1);
        MenuInfo menuInfo2 = new MenuInfo();
        menuInfo2.setTitle("美食");
        menuInfo2.setId(2);
        menuInfo2.setTitleIconRes(R.mipmap.home_menu2_map03);
        menuInfos.add(menuInfo2);
        MenuInfo menuInfo3 = new MenuInfo();
        menuInfo3.setTitle("酒店");
        menuInfo3.setId(3);
        menuInfo3.setTitleIconRes(R.mipmap.home_menu2_map02);
        menuInfos.add(menuInfo3);
        MenuInfo menuInfo4 = new MenuInfo();
        menuInfo4.setTitle("休闲");
        menuInfo4.setId(4);
        menuInfo4.setTitleIconRes(R.mipmap.home_menu2_map05);
        menuInfos.add(menuInfo4);
        MenuInfo menuInfo5 = new MenuInfo();
        menuInfo5.setTitle("购物");
        menuInfo5.setId(5);
        menuInfo5.setTitleIconRes(R.mipmap.home_menu2_map04);
        menuInfos.add(menuInfo5);
        return menuInfos;
    }
    //排序
    private List<PaiXuInfo> initPaiXu(){
        // Builds the two sort options; entry 0 ("distance") starts selected and matches the
        // default sortby.
        List<PaiXuInfo> paiXuInfos = new ArrayList<>();

        PaiXuInfo paiXuInfo0 = new PaiXuInfo();
        paiXuInfo0.setTitle("离我最近");
        paiXuInfo0.setKey("distance");
        paiXuInfo0.setTag(true);
        paiXuInfos.add(paiXuInfo0);
        PaiXuInfo paiXuInfo1 = new PaiXuInfo();
        paiXuInfo1.setTitle("最受欢迎");
        paiXuInfo1.setKey("favor");
        paiXuInfos.add(paiXuInfo1);
        return paiXuInfos;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void OnNext(int taskTag, Object data, int total) {
        // The pool is executed again on every result, before that result is handled, so tasks
        // still queued by initViewInfo keep running.
        taskPool.execute(this);
        switch (taskTag){
            //获取几个标签信息
            case 21:
                // Tag 21 carries the units for the title-image header; register is paired with
                // unRegister in onDestroy.
                List<UnitDetailInfo> unitDetailInfos = (List<UnitDetailInfo>) data;
                fuJinTiTuLayout.setTiTuUnitInfo(unitDetailInfos);
                fuJinTiTuLayout.register();

                break;
            case 22:
                fuJinLayout.setUnitInfo((List<UnitDetailInfo>) data);
                break;
            case 23:
                // The region list is rebuilt each time, with a "全部区域" entry at index 0 that
                // carries the default DS key and starts as the selected one.
                quyuInfos.clear();
                quyuInfos.addAll((List<QuyuInfo>)data);
                QuyuInfo quyuInfo_qb = new QuyuInfo();
                quyuInfo_qb.setUnit_name("全部区域");
                quyuInfo_qb.setUnit_app_key(ConfigFiles.getConfigFiles().getDS());
                quyuInfo_qb.setTag(true);
                quyuInfos.add(0,quyuInfo_qb);
                tv_filter1.setText(quyuInfo_qb.getUnit_name());

                fuJinLayout.setFilter1(quyuInfos,popupQuYu);
                break;
            case 24:
                // The first result after a refresh drops all old rows; isRefresh is then cleared
                // so later pages append.
                if(isRefresh){
                    fujinInfos.clear();
                    isRefresh = false;
                }
                // Removes the previous trailing placeholder, so the total comparison below counts
                // only real units.
                if(fujinInfos.size() != 0)
                    fujinInfos.remove(fujinInfos.size() - 1);
                fujinInfos.addAll((List<UnitDetailInfo>)data);
                // Example with total 20 and count 8: page 1 gives 8 rows; page 2 gives 16; page 3
                // adds 4 to reach 20, so isAll is set. An empty result with total 0 also sets
                // isAll, and the list then shows only the no-data row.
                if(fujinInfos.size() == total){
                    //全部加载完成
                    isAll = true;
                }

                // When more remain, a progress placeholder is added, the scroll listener is
                // re-armed and page advances; otherwise an "all loaded" placeholder ends the list
                // and fAdd stays false.
                if(!isAll){
                    //底部等待
                    fAdd = true;
                    UnitDetailInfo waitInfo = new UnitDetailInfo();
                    waitInfo.setHasData(true);
                    waitInfo.setAllTag(false);
                    fujinInfos.add(waitInfo);
                    page++;
                }else{
                    UnitDetailInfo waitInfo = new UnitDetailInfo();
                    waitInfo.setHasData(true);
                    waitInfo.setAllTag(true);
                    fujinInfos.add(waitInfo);
                }
                myAdaper.notifyDataSetChanged();

                onLoad();
                break;
        }
    }

    /**
     * Ends any refresh or load-more animation and stamps the current time as the last refresh
     * time.
     */
    private void onLoad(){
        lv_fujin.stopRefresh();
        lv_fujin.stopLoadMore();
        lv_fujin.setRefreshTime(new CCM_DateTime().Datetime());
    }

    @Override
    public void onFailed(String errInfo) {
        // Request errors are only shown as a toast; the list and paging state are left unchanged.
        Utils.showToast(getContext(),errInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //地图模式
            case R.id.iv_ditu:
                Intent intent = new Intent(getContext(), MapMActivity.class);
                intent.putExtra("title",ConfigFiles.getConfigFiles().getAPPNAME());

                // Passes a copy of the categories without the "全部分类" entry, together with the
                // current typeId, so removing it does not alter menuInfos.
                List<MenuInfo> menuInfos1 = new ArrayList<>();
                menuInfos1.addAll(menuInfos);
                menuInfos1.remove(0);
                intent.putExtra("menu",(Serializable)menuInfos1);
                intent.putExtra("typeId",typeId);
                startActivity(intent);
                break;
            //搜索
            case R.id.rl_sousuo:
                startActivity(new Intent(getContext(), SearchActivity.class));
                break;
            //筛选
            case R.id.ll_filter1:
                // Opening a popup highlights its label in orange with the xiajiaobiao1 arrow; the
                // popup's onListener restores the normal look.
                popupQuYu.showPopuWindow(ll_filter1,quyuInfos);
                tv_filter1.setTextColor(getContext().getResources().getColor(R.color.text_juhuang));
                iv_filter1.setImageResource(R.mipmap.xiajiaobiao1);
                break;
            case R.id.ll_filter2:
                popupFenLei.showPopuWindow(ll_filter2,menuInfos);
                tv_filter2.setTextColor(getContext().getResources().getColor(R.color.text_juhuang));
                iv_filter2.setImageResource(R.mipmap.xiajiaobiao1);
                break;
            case R.id.ll_filter3:
                popupPaiXu.showPopuWindow(ll_filter3,paiXuInfos);
                tv_filter3.setTextColor(getContext().getResources().getColor(R.color.text_juhuang));
                iv_filter3.setImageResource(R.mipmap.xiajiaobiao1);
                break;
        }
    }

    /**
     * Resets the region, category and sort to their defaults, restores the selected tags and the
     * three labels, and then reloads everything, including the region list.
     */
    public void ChuanYue(){
        ds = ConfigFiles.getConfigFiles().getDS();
        typeId = 0;
        sortby = "distance";

        // Category and sort tags are reset below, but region tags are not; the tag-23 result from
        // initViewInfo rebuilds quyuInfos with "全部区域" selected.
        fuJinLayout.setInitFilter();
        for (MenuInfo menuInfo : menuInfos) {
            if(menuInfo.isTag()){
                menuInfo.setTag(false);
            }
        }
        menuInfos.get(0).setTag(true);
        for (PaiXuInfo paiXuInfo : paiXuInfos) {
            if(paiXuInfo.isTag()){
                paiXuInfo.setTag(false);
            }
        }
        paiXuInfos.get(0).setTag(true);
        tv_filter1.setText("全部区域");
        tv_filter2.setText("全部分类");
        tv_filter3.setText("离我最近");

        initViewInfo();

    }

    /**
     * Adapter over the two header views plus fujinInfos; it returns null items and 0 ids, so click
     * handling reads fujinInfos directly.
     */
    private class MyAdaper extends BaseAdapter{

        private LayoutInflater inflater;

        class ViewHolder{

            ImageView iv_unitimg;
            TextView tv_unitname;
            TextView tv_brief;
            TextView tv_juli;
            TextView tv_addr;
            LinearLayout ll_biaoqian;

        }

        public MyAdaper( LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // The +2 accounts for the two header rows at positions 0 and 1.
            return fujinInfos.size() + 2;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled view without a ViewHolder tag, such as a freshly inflated placeholder
            // row, is never reused as a result row; a new item_fujin row is inflated instead.
            if(convertView == null || convertView.getTag() == null){
                convertView = inflater.inflate(R.layout.item_fujin,null);
                viewHolder = new ViewHolder();

                viewHolder.iv_unitimg = (ImageView) convertView.findViewById(R.id.iv_unitimg);
                viewHolder.tv_unitname = (TextView) convertView.findViewById(R.id.tv_unitname);
                viewHolder.tv_brief = (TextView) convertView.findViewById(R.id.tv_brief);
                viewHolder.tv_juli = (TextView) convertView.findViewById(R.id.tv_juli);
                viewHolder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
                viewHolder.ll_biaoqian = (LinearLayout) convertView.findViewById(R.id.ll_biaoqian);

                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Headers return their own prebuilt views, so the holder prepared above goes unused
            // for these positions.
            if(position == 0){
                //提图标
                convertView = fuJinTiTuLayout.getView();
            }else if(position == 1){
                //音音标签等
                convertView = fuJinLayout.getView();
            }else{
                //附近列表
                UnitDetailInfo unitDetailInfo = fujinInfos.get(position - 2);
                // Placeholder rows are inflated fresh each time, choosing the no-data layout or
                // the progress layout according to allTag.
                if(unitDetailInfo.isHasData()){
                    if(unitDetailInfo.isAllTag()){
                        convertView = inflater.inflate(R.layout.item_nodata,null);
                    }else{
                        convertView = inflater.inflate(R.layout.item_progress,null);
                    }
                }else{
                    Glide.with(FuJinFragment.this)
                            .load(unitDetailInfo.getThumb_url())
                            .error(R.mipmap.morentu380)
                            .placeholder(R.mipmap.morentu380)
                            .thumbnail(0.2f)
                            .into(viewHolder.iv_unitimg);
                    viewHolder.tv_unitname.setText(unitDetailInfo.getUnit_name());
                    viewHolder.tv_brief.setText(unitDetailInfo.getBrief());
                    double latThis = LocationInfo.getInstance().getLat();
                    double lngThis = LocationInfo.getInstance().getLng();
                    // The distance label is computed from the unit's coordinates and the current
                    // location in LocationInfo.
                    viewHolder.tv_juli.setText(new LatLngToM().gps2String(unitDetailInfo.getLatitude(),unitDetailInfo.getLongitude(),latThis,lngThis));
                    viewHolder.tv_addr.setText(unitDetailInfo.getAddress());

                    if(!Utils.isEmpty(unitDetailInfo.getTag())){
                        // Cleared first, because a recycled row may still hold the previous unit's
                        // tags. A tag string "a,b" produces two tag views.
                        viewHolder.ll_biaoqian.removeAllViews();
                        viewHolder.ll_biaoqian.setVisibility(View.VISIBLE);
                        String biaoqians[] = unitDetailInfo.getTag().split(",");
                        for (String b:biaoqians) {
                            View view = inflater.inflate(R.layout.item_biaoqian,null);
                            TextView tv_biaoqian = (TextView) view.findViewById(R.id.tv_biaoqian);
                            tv_biaoqian.setText(b);
                            viewHolder.ll_biaoqian.addView(view);
                        }
                    }else{
                        viewHolder.ll_biaoqian.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call made when the tag-21 result arrived.
        fuJinTiTuLayout.unRegister();
    }

}
