/*
 * Builds the home screen: a pull-to-zoom list whose header shows a background image, a like count,
 * a short description and three days of weather, whose first adapter row is the HomeLayout
 * section, and whose other rows are a paged recommendation feed. initViewInfo starts seven
 * requests. Each answers through OnNext with a tag from 1 to 7, and that tag picks which views to
 * fill; tag 5 also appends feed pages. Scrolling drives both paging and the search bar's colours,
 * and clicks open search, map, detail, login or card screens. A location receiver is registered
 * for homeLayout when the view is built and removed in onDestroy.
 */
package com.dralaro.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dralaro.apis.DianZanAPI;
import com.dralaro.apis.LunBoGuangGaoAPI;
import com.dralaro.apis.MaintituAPI;
import com.dralaro.apis.PostListAPI;
import com.dralaro.apis.ShishiTuiJianAPI;
import com.dralaro.apis.TianQiAPI;
import com.dralaro.dialog.LoadingProgressDialog;
import com.dralaro.layoutViews.HomeLayout;
import com.dralaro.services.ILocationUpdate;
import com.dralaro.services.LocationUpdateReceiver;
import com.dralaro.smart_neimenggu.CityLianshuActivity;
import com.dralaro.smart_neimenggu.MapMActivity;
import com.dralaro.smart_neimenggu.PostDetailActivity;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.smart_neimenggu.SearchActivity;
import com.dralaro.smart_neimenggu.UnitDetailActivity;
import com.dralaro.smart_neimenggu.UnitJqActivity;
import com.dralaro.smart_neimenggu.user.LoginActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.LatLngToM;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.Utils;
import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.LunBoGuangGaoInfo;
import com.dralaro.values.MainInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.PostInfo;
import com.dralaro.values.ShiShiTuiJianInfo;
import com.dralaro.values.TianQiInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.views.PullZoomListView;
import com.dralaro.views.glide.GrildeCircleTransform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements OnNetRequestListener, View.OnClickListener {
    private RelativeLayout rl_sousuo;
    private LinearLayout ll_sousuo;
    private ImageView iv_sousuo;
    private TextView tv_sousuo;
    private ImageView iv_ditu;
    private PullZoomListView lv_home;
    private ImageView iv_bg;
    private LinearLayout ll_dianzan;
    private TextView tv_dianzan;
    private TextView tv_lianshu;
    private TextView tv_name;
    private TextView tv_tianqi1;
    private ImageView iv_tianqi1;
    private TextView tv_tianqi2;
    private ImageView iv_tianqi2;
    private TextView tv_tianqi3;
    private ImageView iv_tianqi3;

    /**
     * Owns the top section shown as adapter row 0. It also receives location broadcasts through
     * register and draws the map that refreshMapView updates.
     */
    private HomeLayout homeLayout;
    /**
     * The five fixed menu entries from initMenuInfo. They are shared with homeLayout and sent to
     * the map screen.
     */
    private List<MenuInfo> menuInfos;
    /**
     * Created at the end of init. It is shown by ChuanYue and cancelled by the main-info response
     * or by any failure.
     */
    private LoadingProgressDialog loadingProgressDialog;
    private MyAdapter myAdapter;
    /**
     * Feed rows backing MyAdapter. After every tag-5 response the last element is a marker row
     * (hasData true), never a real item.
     */
    private List<ShiShiTuiJianInfo> tuiJianInfos;
    /**
     * Gate for infinite scroll. It is set only when a page came back full, and cleared before
     * nextPage, so each page triggers one request.
     */
    private boolean fAdd;
    /**
     * Set by initViewInfo so the next tag-5 response clears the old feed before adding the first
     * page.
     */
    private boolean isRefresh;
    /**
     * Becomes true once a page returns fewer than count items. After that no loading marker or
     * page increment is added.
     */
    private boolean isAll;
    /**
     * Filled as a side effect of isLogin. The like handler reads its token right after calling
     * isLogin.
     */
    private UserInfo userInfo;
    /**
     * Null until the first tag-1 response. The like click and refreshMapView depend on it.
     */
    private MainInfo mainInfo;
    /**
     * Tracks which search-bar style is applied, so onScroll restyles only on a change and not on
     * every scroll callback.
     */
    private boolean bgTag = false;
    /**
     * The next feed page to request. It resets to 1 on refresh and is incremented after each full
     * page.
     */
    private int page = 1;
    /**
     * Page size sent with every feed request. It is also the threshold that detects the last page.
     */
    private int count = 10;
    /**
     * True only until the first main-info response, so the download QR code is cached once per
     * view creation.
     */
    private boolean isMain = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation must come before findView and init, which look up children of this view and
        // bind listeners to them.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        findView(view, inflater);
        init(inflater);
        return view;
    }

    private void findView(View view, LayoutInflater inflater) {
        rl_sousuo = (RelativeLayout) view.findViewById(R.id.rl_sousuo);
        ll_sousuo = (LinearLayout) view.findViewById(R.id.ll_sousuo);
        ll_sousuo.setOnClickListener(this);
        iv_sousuo = (ImageView) view.findViewById(R.id.iv_sousuo);
        tv_sousuo = (TextView) view.findViewById(R.id.tv_sousuo);
        iv_ditu = (ImageView) view.findViewById(R.id.iv_ditu);
        iv_ditu.setOnClickListener(this);
        lv_home = (PullZoomListView) view.findViewById(R.id.lv_home);
        // This header holds the image, like, card and weather views. It is given to the list as
        // its zooming top view, not as an adapter row.
        View childHeaderView = inflater.inflate(R.layout.layout_titu, null);
        lv_home.setTopView(childHeaderView);
        lv_home.setOnRefreshListener(new PullZoomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Toast.makeText(getActivity(), "正在刷新", Toast.LENGTH_SHORT).show();
                // A pull refresh reloads every section the same way as the first load, including a
                // reset to feed page 1.
                initViewInfo();
            }
        });

        lv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is two ahead of tuiJianInfos, one more than the adapter's own
                // offset where row 0 is homeLayout. For example, position 2 opens
                // tuiJianInfos.get(0). Lower positions are the header and the home section and do
                // nothing.
                if (position >= 2) {
                    Intent intent = new Intent();
                    ShiShiTuiJianInfo tuiJianInfo = tuiJianInfos.get(position - 2);
                    Mlog.d("rtype = " + tuiJianInfo.getRtype() + "----------> pos = " + position + "--------> name = " + tuiJianInfo.getRname());
                    Mlog.d("");
                    // Type 1 opens the scenic page or the unit detail page depending on unit_type.
                    // Type 2 always opens the scenic page. Type 3 opens a post detail with type 4.
                    // Any other type, including a marker row's, starts nothing.
                    switch (tuiJianInfo.getRtype()) {
                        case 1:
                            if (tuiJianInfo.getUnit_type() == 1) {
                                //景区
                                intent.setClass(getContext(), UnitJqActivity.class);
                                intent.putExtra("unitId", tuiJianInfo.getId());
                                startActivity(intent);
                            } else {
                                intent.setClass(getContext(), UnitDetailActivity.class);
                                intent.putExtra("unitId", tuiJianInfo.getId());
                                startActivity(intent);
                            }
                            break;
                        case 2:
                            //景区
                            intent.setClass(getContext(), UnitJqActivity.class);
                            intent.putExtra("unitId", tuiJianInfo.getId());
                            startActivity(intent);
                            break;
                        case 3:
                            //攻略资讯
                            intent.setClass(getContext(), PostDetailActivity.class);
                            intent.putExtra("type", 4);
                            intent.putExtra("rid", tuiJianInfo.getId());
                            intent.putExtra("titleStr", tuiJianInfo.getRname());
                            intent.putExtra("picUrl", tuiJianInfo.getRimg());
                            startActivity(intent);
                            break;
                    }
                }
            }
        });

        lv_home.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Triggers when the last visible row reaches the end of the list. For example,
                // total 13 and visible 5 give a threshold of 8, so a first visible item of 8 loads
                // the next page.
                if (fAdd) {
                    if (firstVisibleItem >= totalItemCount - visibleItemCount) {
                        // Cleared before the request so repeated scroll callbacks can't send the
                        // same page twice. Only a full page response sets it again. A failed page
                        // leaves it false until the next refresh.
                        fAdd = false;
                        nextPage();
                    }
                }

                // Back at the top (item 0), the bar turns transparent with white text and icons.
                // When item 1 is first visible, it turns white with grey hint text. The switch
                // happens only when the first visible item is exactly 0 or 1.
                if (bgTag) {
                    if (firstVisibleItem == 0) {
                        bgTag = false;
                        Mlog.d("1");
                        rl_sousuo.setBackgroundColor(getResources().getColor(R.color.touming));
                        ll_sousuo.setBackgroundResource(R.mipmap.sousuo1);
                        iv_sousuo.setImageResource(R.mipmap.search);
                        tv_sousuo.setTextColor(getResources().getColor(R.color.baise));
                        iv_ditu.setImageResource(R.mipmap.dituicon);
                    }
                } else {
                    if (firstVisibleItem == 1) {
                        bgTag = true;
                        Mlog.d("2");
                        rl_sousuo.setBackgroundColor(getResources().getColor(R.color.baise));
                        ll_sousuo.setBackgroundResource(R.mipmap.sousuo2);
                        iv_sousuo.setImageResource(R.mipmap.search_2);
                        tv_sousuo.setTextColor(getResources().getColor(R.color.huise_hint));
                        iv_ditu.setImageResource(R.mipmap.dituicon2);
                    }
                }
            }
        });

        iv_bg = (ImageView) childHeaderView.findViewById(R.id.iv_bg);
        ll_dianzan = (LinearLayout) childHeaderView.findViewById(R.id.ll_dianzan);
        ll_dianzan.setOnClickListener(this);
        tv_dianzan = (TextView) childHeaderView.findViewById(R.id.tv_dianzan);
        tv_lianshu = (TextView) childHeaderView.findViewById(R.id.tv_lianshu);
        tv_name = (TextView) childHeaderView.findViewById(R.id.tv_name);
        tv_tianqi1 = (TextView) childHeaderView.findViewById(R.id.tv_tianqi1);
        tv_tianqi2 = (TextView) childHeaderView.findViewById(R.id.tv_tianqi2);
        tv_tianqi3 = (TextView) childHeaderView.findViewById(R.id.tv_tianqi3);
        iv_tianqi1 = (ImageView) childHeaderView.findViewById(R.id.iv_tianqi1);
        iv_tianqi2 = (ImageView) childHeaderView.findViewById(R.id.iv_tianqi2);
        iv_tianqi3 = (ImageView) childHeaderView.findViewById(R.id.iv_tianqi3);

        // Tapping the background image and tapping the card label share the same onClick case.
        iv_bg.setOnClickListener(this);
        tv_lianshu.setOnClickListener(this);
    }


    private void init(LayoutInflater inflater) {
        // Marks this creation so the first main-info response caches the QR code.
        isMain = true;
        if (isMain) {
        }

        // homeLayout is built before the adapter because getView returns its view as row 0. It is
        // registered for location updates right away.
        homeLayout = new HomeLayout(getContext(), this, inflater);
        menuInfos = initMenuInfo();
        homeLayout.setMenuInfos(menuInfos);
        register(homeLayout);

        // The list and the adapter must exist before initViewInfo, because feed responses write to
        // tuiJianInfos and notify myAdapter.
        tuiJianInfos = new ArrayList<>();
        myAdapter = new MyAdapter(inflater);
        lv_home.setAdapter(myAdapter);
        initViewInfo();

        loadingProgressDialog = new LoadingProgressDialog();
        loadingProgressDialog.setMessage("正在穿越，请稍等...");
        loadingProgressDialog.create(getContext(), 0);
    }

    private void initViewInfo() {
        // Resets paging so the tag-5 response replaces the feed instead of appending to it.
        page = 1;
        isRefresh = true;
        isAll = false;
        //请求主题图的信息
        new MaintituAPI(1, this).request();
        //请求天气
        new TianQiAPI(2, this).request();
        new LunBoGuangGaoAPI(6, 1, 3, this).request();
        new PostListAPI(3, 34, this).request();
        new PostListAPI(4, 33, this).request();
        new PostListAPI(7, 67, this).request();
        new ShishiTuiJianAPI(5, page, count, this).request();
    }

    private void nextPage() {
        // Uses the page number OnNext already advanced after the previous full page. So it asks
        // for the page after the last one shown.
        new ShishiTuiJianAPI(5, page, count, this).request();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ditu:
                Intent intent = new Intent(getContext(), MapMActivity.class);
                intent.putExtra("title", ConfigFiles.getConfigFiles().getDSName());
                // The menu list is passed as a Serializable extra. It is built as an ArrayList in
                // initMenuInfo.
                intent.putExtra("menu", (Serializable) menuInfos);
                startActivity(intent);
                break;

            case R.id.ll_sousuo:
                startActivity(new Intent(getContext(), SearchActivity.class));
                break;

            case R.id.ll_dianzan:
                // A logged-in user before the main info arrives gets no action. A logged-out user
                // is sent to login. On success, the like count is replaced by the number the API
                // returns.
                if (isLogin() && mainInfo != null) {
                    new DianZanAPI(mainInfo.getAppInfo().getId(), null, "4", userInfo.getToken(), new DianZanAPI.DianzaiIF() {
                        @Override
                        public void isDone(boolean success, String message, int num) {
                            if (success) {
                                Utils.showToast(getContext(), "点赞成功");
                                tv_dianzan.setText(Utils.dianZan(num));
                            } else {
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).request();
                } else if (!isLogin()) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
                break;

            case R.id.iv_bg:
            case R.id.tv_lianshu:
                // With rangeFlag 1 the city card opens. Otherwise the scenic page opens for the
                // relativeId stored from the last main-info response.
                if(ConfigFiles.getConfigFiles().getRangeFlag()==1){
//                名片
                    startActivity(new Intent(getContext(), CityLianshuActivity.class));
                }else{
                    Intent intent1=new Intent();
                    intent1.setClass(getContext(), UnitJqActivity.class);
                    intent1.putExtra("unitId",ConfigFiles.getConfigFiles().getRelativeId());
                    startActivity(intent1);
                }


                break;
        }
    }

    /**
     * Menu ids run from 1 to 5 in the order scenic, food, hotel, leisure, shopping. Each has its
     * own map icon.
     */
    private List<MenuInfo> initMenuInfo() {
        List<MenuInfo> menuInfos = new ArrayList<>();
        MenuInfo menuInfo = new MenuInfo();
        menuInfo.setTitle("景区");
        menuInfo.setId(1);
        menuInfo.setTitleIconRes(R.mipmap.home_menu2_map01);
        menuInfos.add(menuInfo);

        menuInfo = new MenuInfo();
        menuInfo.setTitle("美食");
        menuInfo.setId(2);
        menuInfo.setTitleIconRes(R.mipmap.home_menu2_map03);
        menuInfos.add(menuInfo);

        menuInfo = new MenuInfo();
        menuInfo.setTitle("酒店");
        menuInfo.setId(3);
        menuInfo.setTitleIconRes(R.mipmap.home_menu2_map02);
        menuInfos.add(menuInfo);

        menuInfo = new MenuInfo();
        menuInfo.setTitle("休闲");
        menuInfo.setId(4);
        menuInfo.setTitleIconRes(R.mipmap.home_menu2_map05);
        menuInfos.add(menuInfo);

        menuInfo = new MenuInfo();
        menuInfo.setTitle("购物");
        menuInfo.setId(5);
        menuInfo.setTitleIconRes(R.mipmap.home_menu2_map04);
        menuInfos.add(menuInfo);
        return menuInfos;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void OnNext(int taskTag, Object data, int total) {
        switch (taskTag) {
            case 1:
                //主题图
                Mlog.d("1");
                mainInfo = (MainInfo) data;
                // The app's coordinates are copied into global Values fields for use outside this
                // fragment.
                Values.DS_LAT = mainInfo.getAppInfo().getLatitude();
                Values.DS_LNG=mainInfo.getAppInfo().getLongitude();
                if (isMain) {
                    ACache.get(getContext().getApplicationContext()).put(Values.QRCODEURL, mainInfo.getAppInfo().getDownloadQRCode());
                    isMain = false;
                }
                // Stored so the card click can open this relative id without another request.
                ConfigFiles.getConfigFiles().setRelativeId(mainInfo.getAppInfo().getRelativeId());
                tv_dianzan.setText(Utils.dianZan(mainInfo.getAppInfo().getSaygood()));
                tv_name.setText(mainInfo.getAppInfo().getBrief());
                //景点背景图
                if (mainInfo.getAppInfo().getTitleImageUrl() != null) {
                    //有图
                    Glide.with(this)
                            .load(mainInfo.getAppInfo().getTitleImageUrl())
                            .placeholder(R.mipmap.page_cover_default_background)
                            .into(iv_bg);
                } else {
                    //无图
                    iv_bg.setImageResource(R.mipmap.page_cover_default_background);
                }
                // The map section gets the range flag together with the app info, so it matches
                // the card label logic.
                homeLayout.setMapView(ConfigFiles.getConfigFiles().getRangeFlag(), mainInfo.getAppInfo());
                // Closes the dialog that ChuanYue shows. A failed request (onFailed) also ends it.
                loadingProgressDialog.cancel();
                break;

            case 2:
                //天气
                Mlog.d("2");
                List<TianQiInfo> tianQiInfos = (List<TianQiInfo>) data;
                // Needs at least three entries, or get(2) throws. Temperatures are rounded to
                // whole degrees. For example, a low of -3.4 and a high of 8.5 show as "-3℃~9℃",
                // and a day value of 12.6 shows as "13℃".
                tv_tianqi1.setText(Math.round(tianQiInfos.get(0).getTemp().getDayc()) + "℃");
                tv_tianqi2.setText(Math.round(tianQiInfos.get(1).getTemp().getMinc()) + "℃~" + Math.round(tianQiInfos.get(1).getTemp().getMaxc()) + "℃");
                tv_tianqi3.setText(Math.round(tianQiInfos.get(2).getTemp().getMinc()) + "℃~" + Math.round(tianQiInfos.get(2).getTemp().getMaxc()) + "℃");

                Glide.with(this)
                        .load(tianQiInfos.get(0).getIcon())
                        .into(iv_tianqi1);
                Glide.with(this)
                        .load(tianQiInfos.get(1).getIcon())
                        .into(iv_tianqi2);
                Glide.with(this)
                        .load(tianQiInfos.get(2).getIcon())
                        .into(iv_tianqi3);
                break;

            case 3:
                //攻略
                Mlog.d("3");
                List<PostInfo> gonglueInfos = (List<PostInfo>) data;
                homeLayout.setGongLueInfos(gonglueInfos);
                break;

            case 4:
                //资讯
                Mlog.d("4");
                List<PostInfo> remenInfos = (List<PostInfo>) data;
                homeLayout.setReMenInfos(remenInfos);
                break;

            case 5:
                //实时推荐
                Mlog.d("5");
                // Clearing happens before the marker check. On a refresh the list is then empty
                // and no real item is removed as if it were a marker.
                if (isRefresh) {
                    tuiJianInfos.clear();
                    isRefresh = false;
                }
                // A non-empty list always ends in a marker from the previous response, so dropping
                // the last element removes the loading row before new items are added.
                if (tuiJianInfos.size() != 0) {
                    //判断是否存在加载动画
                    tuiJianInfos.remove(tuiJianInfos.size() - 1);
                }
                tuiJianInfos.addAll((List<ShiShiTuiJianInfo>) data);
                //判断是否是全部加载
                if (((List<ShiShiTuiJianInfo>) data).size() < count) isAll = true;
                if (!isAll) {
                    fAdd = true;
                    // A marker with hasData true and allTag false is drawn as a progress row by
                    // getView.
                    ShiShiTuiJianInfo tuiJianInfo = new ShiShiTuiJianInfo();
                    tuiJianInfo.setHasData(true);
                    tuiJianInfo.setAllTag(false);
                    tuiJianInfos.add(tuiJianInfo);
                    page++;
                } else {
                    // A marker with allTag true is drawn as the no-more-data row. fAdd stays
                    // false, so scrolling asks for nothing more.
                    ShiShiTuiJianInfo tuiJianInfo = new ShiShiTuiJianInfo();
                    tuiJianInfo.setHasData(true);
                    tuiJianInfo.setAllTag(true);
                    tuiJianInfos.add(tuiJianInfo);
                }
                myAdapter.notifyDataSetChanged();
                break;

            case 6:
                //轮播图
                Mlog.d("6");
                List<LunBoGuangGaoInfo> lunBoGuangGaoInfos = (List<LunBoGuangGaoInfo>) data;
                homeLayout.setKuaiBao(lunBoGuangGaoInfos);
                break;

            case 7:
                //品牌活动
                Mlog.d("7");
                List<PostInfo> pinpaiInfos = (List<PostInfo>) data;
                homeLayout.setPinPaiInfos(pinpaiInfos);
                break;
        }
    }

    @Override
    public void onFailed(String errcode) {
        // Any failing request shows its error code and closes the loading dialog, whichever
        // section it belonged to.
        Utils.showToast(getContext().getApplicationContext(), errcode);
        loadingProgressDialog.cancel();
    }

    private void register(ILocationUpdate locationUpdate) {
        // Drops any earlier receiver first, so repeated calls keep one registration.
        unRegister();
        locationUpdateReceiver = new LocationUpdateReceiver(locationUpdate);
        // The action is a fixed prefix plus the configured app key. Only broadcasts for this app
        // key reach homeLayout.
        IntentFilter locUpdateFilter = new IntentFilter("com.hollysmary.locupdate.map." +
                ConfigFiles.getConfigFiles().getAPPKEY());

        getContext().registerReceiver(locationUpdateReceiver, locUpdateFilter);
    }

    private void unRegister() {
        if (locationUpdateReceiver != null)
            getContext().unregisterReceiver(locationUpdateReceiver);
    }

    /**
     * Reloads every section and shows the loading dialog until the main-info response or a failure
     * cancels it.
     * The card label follows rangeFlag in the same way as the click handler, and the list returns
     * to the top.
     */
    public void ChuanYue() {
        initViewInfo();
        loadingProgressDialog.show();
        if(ConfigFiles.getConfigFiles().getRangeFlag()==1){
            tv_lianshu.setText("城市名片");
        }else{
            tv_lianshu.setText("景区名片");
        }
        lv_home.setSelection(0);
    }

    @Override
    public void onDestroy() {
        // Both homeLayout's registrations and this fragment's receiver are released here, the
        // counterpart of register in init.
        homeLayout.unRegister(true);
        unRegister();
        super.onDestroy();
    }

    /**
     * Set only by register and read by unRegister.
     */
    private LocationUpdateReceiver locationUpdateReceiver;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MyAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // One extra row at position 0 for the homeLayout view. The feed rows follow at
            // position - 1.
            return tuiJianInfos.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The item click handler reads tuiJianInfos by position, so getItem and getItemId are
            // never used for lookup.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder viewHolder = null;
            // Only data rows return convertView with a holder tag. Recycled header or marker views
            // have no tag, and the else branch then inflates a fresh row.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.item_home_tuijian, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_tuijian_headimg = (ImageView) convertView.findViewById(R.id.iv_tuijian_headimg);
                viewHolder.tv_tuijian_nickname = (TextView) convertView.findViewById(R.id.tv_tuijian_nickname);
                viewHolder.tv_tuijian_shijian = (TextView) convertView.findViewById(R.id.tv_tuijian_shijian);
                viewHolder.tv_tuijian_comment = (TextView) convertView.findViewById(R.id.tv_tuijian_comment);
                viewHolder.tv_tuijian_unitname = (TextView) convertView.findViewById(R.id.tv_tuijian_unitname);
                viewHolder.iv_tuijian_unitimg = (ImageView) convertView.findViewById(R.id.iv_tuijian_unitimg);
                viewHolder.ll_tuijian_dianzan = (LinearLayout) convertView.findViewById(R.id.ll_tuijian_dianzan);
                viewHolder.tv_tuijian_dianzan = (TextView) convertView.findViewById(R.id.tv_tuijian_dianzan);
                viewHolder.tv_tuijian_juli = (TextView) convertView.findViewById(R.id.tv_tuijian_juli);
                viewHolder.ll_tuijian_biaoqian = (LinearLayout) convertView.findViewById(R.id.ll_tuijian_biaoqian);
                convertView.setTag(viewHolder);
            }

            if (position == 0) {
                // Row 0 always returns the same homeLayout view. The holder prepared above goes
                // unused.
                view = homeLayout.getView();
            } else {
                ShiShiTuiJianInfo tuiJianInfo = tuiJianInfos.get(position - 1);
                if (tuiJianInfo.isHasData()) {
                    if (tuiJianInfo.isAllTag()) {
                        // Marker views are inflated anew on every call and get no tag.
                        view = inflater.inflate(R.layout.item_nodata, null);
                    } else {
                        view = inflater.inflate(R.layout.item_progress, null);
                    }
                } else {
                    view = convertView;
                    // The avatar is cropped to a circle, with the default avatar shown while
                    // loading and on error.
                    Glide.with(HomeFragment.this)
                            .load(tuiJianInfo.getHeadimg())
                            .transform(new GrildeCircleTransform(getContext()))
                            .placeholder(R.mipmap.morentu_touxiang1)
                            .error(R.mipmap.morentu_touxiang1)
                            .crossFade()
                            .into(viewHolder.iv_tuijian_headimg);

                    viewHolder.tv_tuijian_nickname.setText(tuiJianInfo.getNickname());
                    viewHolder.tv_tuijian_shijian.setText(tuiJianInfo.getComment_at());
                    viewHolder.tv_tuijian_comment.setText(tuiJianInfo.getComment());
                    viewHolder.tv_tuijian_unitname.setText(tuiJianInfo.getRname());

                    Glide.with(HomeFragment.this)
                            .load(tuiJianInfo.getRimg())
                            .thumbnail(0.2f)
                            .error(R.mipmap.morentu380)
                            .placeholder(R.mipmap.morentu380)
                            .into(viewHolder.iv_tuijian_unitimg);

                    //点赞
                    if (tuiJianInfo.getRtype() == 3) {
                        //资讯攻略没有点赞
                        viewHolder.ll_tuijian_dianzan.setVisibility(View.GONE);
                    } else {
                        viewHolder.ll_tuijian_dianzan.setVisibility(View.VISIBLE);
                        viewHolder.tv_tuijian_dianzan.setText(Utils.dianZan(tuiJianInfo.getGn()));
                    }

                    //距离
                    double lat = LocationInfo.getInstance().getLat();
                    double lng = LocationInfo.getInstance().getLng();
                    viewHolder.tv_tuijian_juli.setText((new LatLngToM()).gps2String(tuiJianInfo.getLatitude(), tuiJianInfo.getLongitude(), lat, lng));

                    // Recycled rows still hold their old tag views, so these are cleared before
                    // adding new ones. A value such as "a,b" gives two tags.
                    viewHolder.ll_tuijian_biaoqian.removeAllViews();
                    if (!Utils.isEmpty(tuiJianInfo.getTags())) {
                        String[] biaoqians = tuiJianInfo.getTags().split(",");
                        for (String b : biaoqians) {
                            View v = inflater.inflate(R.layout.item_biaoqian, null);
                            TextView tv_biaoqian = (TextView) v.findViewById(R.id.tv_biaoqian);
                            tv_biaoqian.setText(b);
                            viewHolder.ll_tuijian_biaoqian.addView(v);
                        }
                    }
                }
            }
            return view;
        }

        class ViewHolder {
            ImageView iv_tuijian_headimg;
            TextView tv_tuijian_nickname;
            TextView tv_tuijian_shijian;
            TextView tv_tuijian_comment;
            TextView tv_tuijian_unitname;
            ImageView iv_tuijian_unitimg;
            LinearLayout ll_tuijian_dianzan;
            TextView tv_tuijian_dianzan;
            TextView tv_tuijian_juli;
            LinearLayout ll_tuijian_biaoqian;
        }
    }

    //刷新点点
    public void refreshMapView() {
        // Does nothing until homeLayout has built a map view. Once it has, mainInfo must already
        // be set, because its app info is passed to the map.
        if (homeLayout.getHomeMapView() != null) {

            // Syncs the stored offline key with the current DS value before the map is redrawn.
            if(!ConfigFiles.getConfigFiles().getLixianAppkey().equals(ConfigFiles.getConfigFiles().getDS())){
                Mlog.d("map ------- ...... onStart");
                ConfigFiles.getConfigFiles().setLixianAppkey(ConfigFiles.getConfigFiles().getDS());
            }

            //刷新地图
            homeLayout.getHomeMapView().notifyDataSetChanged(mainInfo.getAppInfo());
        }

    }

    /**
     * The cache is read on every call, so after a logout the like opens the login screen again.
     */
    public boolean isLogin() {
        // Looks up the object stored under "userInfo" in the "user" cache. Its presence alone
        // counts as logged in.
        Object userO = ACache.get(getContext().getApplicationContext(), "user").getAsObject("userInfo");
        if (userO != null) {
            //缓存情况
            userInfo = (UserInfo) userO;
            return true;
        }
        return false;
    }
}
