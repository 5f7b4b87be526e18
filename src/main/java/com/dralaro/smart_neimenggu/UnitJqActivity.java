/*
 * Shows the detail screen for one unit identified by the intent's unitId. init() fires a detail
 * request, and its reply, routed through OnNext by task tag, fills the text views, picture pager,
 * tag chips, comment view and map marker. That reply then starts the recommendation and
 * picture-list requests, plus the post-list request when it carries an app. Favourite state lives
 * in hasShouCang: the status, add and cancel callbacks set it, and the scroll listener reads it
 * when recolouring the header. isLogin() resolves login lazily by caching the stored user, and the
 * three broadcast receivers registered in init() are unregistered in onDestroy().
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dralaro.adapters.PicRVAdapter;
import com.dralaro.adapters.PostAdapter;
import com.dralaro.adapters.TuijianAdapter;
import com.dralaro.apis.DianZanAPI;
import com.dralaro.apis.PicListAPI;
import com.dralaro.apis.PostListAPI;
import com.dralaro.apis.RecommendListAPI;
import com.dralaro.apis.ShouCangAPI;
import com.dralaro.apis.ShouCangCancelAPI;
import com.dralaro.apis.ShouCangFAPI;
import com.dralaro.apis.UnitDetailAPI;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.layoutViews.CommentView;
import com.dralaro.layoutViews.HomeMapView;
import com.dralaro.services.DataUpdataReceiver;
import com.dralaro.services.IRegistSuccess;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.services.picUpload.PicUploadReceiver;
import com.dralaro.smart_neimenggu.shared.CommentTool;
import com.dralaro.smart_neimenggu.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.Cai_Null;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.UMengShareUtil;
import com.dralaro.utils.Utils;
import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.AssetsPicInfo;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.PostInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.views.Cai_RecyclerView;
import com.dralaro.views.DetailPicViewPager;
import com.dralaro.views.ObservableScrollView;

import java.util.List;

/**
 * 景区详情
 */
public class UnitJqActivity extends StyleSlidingBackAnimActivity implements IRegistSuccess, OnNetRequestListener, MyInterface.PicDownLoadIF, ShouCangFAPI.ShouCangFIF, ShouCangAPI.ShouCangIF, ShouCangCancelAPI.ShouCangCancelIF, MyInterface.PicUploadIF {

    /**
     * Text fields filled from the detail reply in OnNext; tv_phone's text is also what callPhone()
     * dials, and tv_detail_dianzan is rewritten after a successful like.
     */
    private TextView tv_title,
            tv_content,
            tv_price,
            tv_time,
            tv_phone,
            tv_addr,
            tv_bus,
            tv_detail_dianzan;
    /**
     * Set to this activity in init() and used as the context for intents, toasts and inflation, so
     * it is null until init() runs.
     */
    private Context mContext;
    /**
     * Created in register() with this activity as its callback target and unregistered in
     * unRegister().
     */
    private RegistSuccessReceiver mReceiver;

    private RelativeLayout rl_title;
    /**
     * ll_tag receives one inflated chip per tag, ll_comment hosts the CommentView, and ll_gonglue
     * is shown or hidden depending on whether the detail carries an app.
     */
    private LinearLayout ll_comment, ll_tag, ll_point, ll_gonglue, ll_detail_dianzan;
    private FrameLayout fl_map;
    private ImageView iv_detail_dianzan;
    private EditText ed_comment;
    /**
     * Listens for the comment-update broadcast and reloads the cached user into the comment view.
     */
    private DataUpdataReceiver cReceiver;
    /**
     * Created on the first post-list reply; later replies only notify it.
     */
    private PostAdapter postAdapter;
    private RecyclerView rv_meijing, rv_tuijian;
    private Cai_RecyclerView rv_gonglue;
    private TuijianAdapter tuijianAdapter;
    private PicUploadReceiver picUploadReceiver;
    /**
     * Null until the detail reply arrives, so every user-change path checks it before calling
     * onRestart.
     */
    private CommentView commentView;
    private ObservableScrollView scrollView;
    private ImageView iv_back, iv_shoucang, iv_fenxiang;

    /**
     * True while the header is in its solid white state; it makes each colour switch happen once
     * per crossing and tells shouCangCancel which plain icon matches the header.
     */
    private boolean scrollViewTag = false;

    /**
     * Only created when the detail has an app; onDestroy() closes its service and clears it.
     */
    private HomeMapView homeMapView;

    @Override
    public int layoutResID() {
        return R.layout.activity_jq_detail1;
    }

    private ViewPager vp_pic;
    private ImageView iv_def;
    /**
     * Hidden on the detail reply or on any failure.
     */
    private View mProgress;
    private MapView mv_jingqu;
    /**
     * Obtained in initMap(); the detail branch of OnNext adds the marker to it.
     */
    private BaiduMap mBaiduMap;
    /**
     * Built from the detail's images with auto-advance on; onDestroy() turns auto-advance off.
     */
    private DetailPicViewPager detailPicViewPager;

    /**
     * Looks up every view, routes clicks to this activity's onClick, gives the three horizontal
     * lists a single-row layout, and installs the scroll and load-more listeners. init() and the
     * callbacks use the stored views without null checks.
     */
    @Override
    public void findView() {
        findViewById(R.id.tv_call).setOnClickListener(this);
        findViewById(R.id.rl_gonglue_more).setOnClickListener(this);
        findViewById(R.id.rl_ditu_more).setOnClickListener(this);
        findViewById(R.id.ll_camera).setOnClickListener(this);
        findViewById(R.id.rl_meijing_more).setOnClickListener(this);
        findViewById(R.id.bn_faSong).setOnClickListener(this);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_fenxiang = (ImageView) findViewById(R.id.iv_fenxiang);
        iv_fenxiang.setOnClickListener(this);
        iv_shoucang = (ImageView) findViewById(R.id.iv_shoucang);
        iv_shoucang.setOnClickListener(this);

        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        vp_pic = (ViewPager) findViewById(R.id.vp_pic);
        iv_def = (ImageView) findViewById(R.id.iv_def);
        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        ll_detail_dianzan = (LinearLayout) findViewById(R.id.ll_detail_dianzan);
        ll_detail_dianzan.setOnClickListener(this);
        iv_detail_dianzan = (ImageView) findViewById(R.id.iv_detail_dianzan);
        tv_detail_dianzan = (TextView) findViewById(R.id.tv_detail_dianzan);
        ll_tag = (LinearLayout) findViewById(R.id.ll_tag);
        fl_map = (FrameLayout) findViewById(R.id.fl_map);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        ll_gonglue = (LinearLayout) findViewById(R.id.ll_gonglue);
        rv_gonglue = (Cai_RecyclerView) findViewById(R.id.rv_gonglue);
        // One span in HORIZONTAL orientation lays the items out in a single row that scrolls
        // sideways.
        rv_gonglue.setLayoutManager(new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.HORIZONTAL));

        mv_jingqu = (MapView) findViewById(R.id.mv_jingqu);
        findViewById(R.id.bn_map).setOnClickListener(this);
        tv_addr = (TextView) findViewById(R.id.tv_addr);
        tv_bus = (TextView) findViewById(R.id.tv_bus);

        mProgress = findViewById(R.id.progress);

        rv_meijing = (RecyclerView) findViewById(R.id.rv_meijing);
        rv_meijing.setLayoutManager(new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.HORIZONTAL));
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        rv_tuijian = (RecyclerView) findViewById(R.id.rv_tuijian);
        rv_tuijian.setLayoutManager(new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.HORIZONTAL));
        ed_comment = (EditText) findViewById(R.id.ed_comment);
        ed_comment.setOnClickListener(this);
        ed_comment.setOnEditorActionListener(editorActionListener);

        // Switches the header between transparent with white icons and white with black icons when
        // the scroll position crosses 175dp. The first branch needs downward movement past the
        // threshold, the second upward movement back below it, and scrollViewTag blocks repeats,
        // so at density 3 the switch happens once going past 525px and once coming back under it.
        scrollView.setScrollViewListener(new MyInterface.ScrollViewListener() {
            @Override
            public void onScrollChanged(
                    ObservableScrollView scrollView,
                    int x, int y, int oldx, int oldy) {
                if (scrollViewTag == false && oldy < y &&
                        y > dip2px(175)) {
                    Mlog.d("11");
                    scrollViewTag = true;
                    rl_title.setBackgroundColor(getResources().getColor(R.color.baise));
                    iv_back.setImageResource(R.mipmap.icon_back_hei);
                    iv_fenxiang.setImageResource(R.mipmap.icon_fenxiang_hei);
                    // A favourited unit keeps the yellow icon in both header states; only the
                    // unfavourited icon follows the header colour.
                    if (hasShouCang) {
                        iv_shoucang.setImageResource(R.mipmap.icon_shoucang_huang);
                    } else {
                        iv_shoucang.setImageResource(R.mipmap.icon_shoucang_hei);
                    }
                    tv_title.setTextColor(getResources().getColor(R.color.heise_text));
                }

                if (scrollViewTag &&
                        oldy > y &&
                        y < dip2px(175)) {
                    Mlog.d("22");
                    scrollViewTag = false;
                    rl_title.setBackgroundColor(getResources().getColor(R.color.touming));
                    iv_back.setImageResource(R.mipmap.icon_back_bai);
                    iv_fenxiang.setImageResource(R.mipmap.icon_fenxiang_bai);
                    if (hasShouCang) {
                        iv_shoucang.setImageResource(R.mipmap.icon_shoucang_huang);
                    } else {
                        iv_shoucang.setImageResource(R.mipmap.icon_shoucang_bai);
                    }
                    tv_title.setTextColor(getResources().getColor(R.color.baise));
                }
            }
        });

        // The load-more hook of the post row opens the same post list screen as the more button.
        rv_gonglue.setOnMore(new Cai_RecyclerView.OnMoreLeftScroll() {
            @Override
            public void onMore() {
                moreGongLue();
            }
        });
    }

    /**
     * Converts dp to pixels by multiplying by the display density and adding 0.5 before
     * truncating, which rounds positive input to the nearest pixel: 175dp at density 2.0 gives
     * 350.5, truncated to 350, and at density 1.5 gives 263.
     */
    public int dip2px(float dipValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


    /**
     * Taken from the intent, falling back to the ConfigFiles getDS() value; it is sent only with
     * the detail request.
     */
    private String appkey;
    /**
     * Null until the detail reply arrives; share ignores clicks until then, and the map buttons
     * pass it as the info extra.
     */
    private UnitDetailInfo detailInfo;
    /**
     * Cached by isLogin() or reloaded by the receivers; favourite calls use getToken2(), while
     * likes and picture lists use getToken().
     */
    private UserInfo userInfo;
    private CommentTool commentTool;
    /**
     * Read from the intent and 0 when missing; used for the detail, favourite, like, picture and
     * comment calls.
     */
    private int unitId;

    @Override
    public void init() {
        mContext = this;
        appkey = getIntent().getStringExtra("appkey");
        if (appkey == null) {
            appkey = ConfigFiles.getConfigFiles().getDS();
        }
        unitId = getIntent().getIntExtra("unitId", 0);

        //景区详情
        new UnitDetailAPI(UNITDETAILCODE, appkey, unitId, this).request();
        if (isLogin()) {
            // The favourite button stays disabled until hasShouCang() reports the current status,
            // so it cannot be toggled before that status is known.
            iv_shoucang.setEnabled(false);
            new ShouCangFAPI(unitId, 1, userInfo.getToken2(), this).request();
        }

        register();

        initMap();  //初始化地图

        // CommentTool's isOK callback reloads the comment view with userInfo when that view
        // exists.
        commentTool = new CommentTool(this, new CommentTool.CommentToolIF() {
            @Override
            public void isOK() {
                if (commentView != null) {
                    commentView.onRestart(userInfo);
                }
            }
        });
    }

    private void initMap() {
        mBaiduMap = mv_jingqu.getMap();
        //普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mv_jingqu.showZoomControls(false);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_fenxiang:
                if (detailInfo == null) // nothing to share until the detail has arrived
                    break;
                UMengShareUtil uMengShareUtil = new UMengShareUtil(this);
                uMengShareUtil.setShareContent(detailInfo.getUnit_name(), detailInfo.getBrief(), detailInfo.getThumb_url(), null);
                uMengShareUtil.openShare();
                break;

            //发送晒图
            case R.id.ll_camera:
                // Opens the picture-sending screen for this unit with type 2, the same type
                // onPicUploadSuccess() reacts to.
                Intent intent = new Intent(mContext, SendPicActivity.class);
                intent.putExtra("id", unitId);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;

            //点赞
            case R.id.ll_detail_dianzan:
                if (isLogin()) {
                    // Likes this unit with getToken(). On success the icon and count update from
                    // the returned saygoodNum and the row stops accepting clicks; on failure the
                    // returned message is shown.
                    new DianZanAPI(unitId, null, "1", userInfo.getToken(), new DianZanAPI.DianzaiIF() {
                        @Override
                        public void isDone(boolean
                                                   done, String msg, int saygoodNum) {
                            if (done) {
                                Utils.showToast(mContext, "点赞成功");
                                iv_detail_dianzan.setImageResource(R.mipmap.a_icon01bb);
                                tv_detail_dianzan.setText(Utils.dianZan(saygoodNum));
                                ll_detail_dianzan.setClickable(false);
                            } else {
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).request();
                } else {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
                break;

            //景区电话
            case R.id.tv_call:
                callPhone();
                break;

            //更多攻略
            case R.id.rl_gonglue_more:
                moreGongLue();
                break;
            //更多地图
            case R.id.rl_ditu_more:
            // Both the map header and the map button open the map screen with detailInfo as its
            // info extra.
            case R.id.bn_map:
                Intent mapIntetn = new Intent(mContext, MapDActivity.class);
                mapIntetn.putExtra("info", detailInfo);
                startActivity(mapIntetn);
                break;
            //更多美景
            case R.id.rl_meijing_more:
                // Opens the full picture list for this unit with attach type 2, matching the type
                // used for the preview list.
                Intent pintent = new Intent(mContext, PicListActivity.class);
                pintent.putExtra("unitId", unitId);
                pintent.putExtra("attachType", 2);
                startActivity(pintent);
                break;


            // Adds or cancels the favourite based on hasShouCang; results come back through
            // isShouCangSuccess() or shouCangCancel().
            case R.id.iv_shoucang:
                if (isLogin()) {
                    if (hasShouCang) {
                        new ShouCangCancelAPI(unitId, 1, userInfo.getToken2(), this).request();
                    } else {
                        new ShouCangAPI(unitId, 1, userInfo.getToken2(), this).request();
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    // Without a user the button is disabled. hasShouCang() re-enables it, and
                    // userInfoChange() leads there through its favourite-status request.
                    iv_shoucang.setEnabled(false);
                }
                break;

            case R.id.ed_comment: // the field's listener is set in findView(), as on the other comment screens
                if (!isLogin()) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
                break;
            case R.id.bn_faSong:
                // CommentTool posts the field's text for this unit with the current user.
                commentTool.faSong(ed_comment, userInfo, "unit", unitId);
                break;
            default:
                break;
        }
    }


    /**
     * Opens the post list with type 34, the same type the POSTLISTCODE request in OnNext asks for.
     */
    private void moreGongLue() {
        Intent guideIntent = new Intent(mContext, PostListActivity.class);
        guideIntent.putExtra("type", 34);
        startActivity(guideIntent);
    }

    /**
     * Task tags passed to the detail, recommendation and post requests and read back in OnNext to
     * tell the replies apart.
     */
    static final int UNITDETAILCODE = 1;
    static final int RECOMMENDLIST = 2;
    static final int POSTLISTCODE = 3;

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess() {

    }

    @Override
    public void OnNext(int taskTag, Object data, int total) {
        switch (taskTag) {
            case UNITDETAILCODE:
                mProgress.setVisibility(View.GONE);
                detailInfo = (UnitDetailInfo) data;
                tv_title.setText(detailInfo.getUnit_name());
                tv_detail_dianzan.setText(Utils.dianZan(detailInfo.getSaygood()));
                tv_content.setText(Cai_Null.setText(detailInfo.getIntroduction()));
                tv_price.setText(Cai_Null.setText(detailInfo.getPrice_info()));
                tv_time.setText(Cai_Null.setText(detailInfo.getOpen_time()));
                tv_phone.setText(Cai_Null.setText(detailInfo.getContact_info()));
                tv_addr.setText(Cai_Null.setText(detailInfo.getAddress()));
                tv_bus.setText(Cai_Null.setText(detailInfo.getTraffic_info()));
                // Builds the image pager over the detail's images with auto-advance turned on;
                // iv_def and ll_point are handed to it along with the pager.
                detailPicViewPager = new DetailPicViewPager(mContext,
                        iv_def, ll_point, vp_pic, detailInfo.getImages());
                detailPicViewPager.setZidong(true);

                // Tags arrive as one comma-separated string and each piece becomes its own chip:
                // "a,b" adds two views, and split() drops the empty pieces left by trailing
                // commas.
                if (!Utils.isEmpty(detailInfo.getTag())) {
                    String[] biaoqians = detailInfo.getTag().split(",");
                    for (String b : biaoqians) {
                        View view = LayoutInflater.from(mContext).inflate(R.layout.item_biaoqian, null);
                        TextView tv_biaoqian = (TextView) view.findViewById(R.id.tv_biaoqian);
                        tv_biaoqian.setText(b);
                        ll_tag.addView(view);
                        ll_tag.setVisibility(View.VISIBLE);
                    }
                }
                // The comment view is keyed by the detail's unit_id rather than the intent's
                // unitId.
                commentView = new CommentView(mContext, "unit", detailInfo.getUnit_id(), userInfo);
                ll_comment.addView(commentView.getView());
                //推荐列表
                new RecommendListAPI(RECOMMENDLIST, detailInfo.getUnit_id(), 10, 1, this).request();
                // The picture list is fetched with the user token when one is stored and with null
                // otherwise; both replies arrive in getInfo().
                if (isLogin()) {
                    //晒图列表
                    new PicListAPI(detailInfo.getUnit_id(), 2, 1, 6, userInfo.getToken(), this).request();
                } else {
                    //晒图列表
                    new PicListAPI(detailInfo.getUnit_id(), 2, 1, 6, null, this).request();
                }

                // Places a draggable marker at the detail's coordinates and animates the map there
                // at zoom level 16.
                LatLng latLng = new LatLng(detailInfo.getLatitude(), detailInfo.getLongitude());
                Mlog.d("lat = " + latLng.latitude + "  lng = " + latLng.longitude);
                OverlayOptions ooA = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.small_02)).draggable(true);
                mBaiduMap.addOverlay(ooA);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latLng, 16.0f);
                mBaiduMap.animateMapStatus(u);

                // Only a detail carrying an app shows the post section. Its key and title are
                // stored in ConfigFiles, a HomeMapView is added to fl_map and its service started
                // (closed again in onDestroy()), and the app's post list is requested with type
                // 34.
                if (detailInfo.getApp() != null) {
                    ConfigFiles.getConfigFiles().setLixianAppkey(detailInfo.getApp().getAppKey());
                    ConfigFiles.getConfigFiles().setLixianName(detailInfo.getApp().getTitle());
                    homeMapView = new HomeMapView(mContext, detailInfo.getApp(), getLayoutInflater());
                    fl_map.addView(homeMapView.getView());
                    homeMapView.openService();  //启动后台服务

                    new PostListAPI(POSTLISTCODE, 34,
                            detailInfo.getApp().getAppKey(), detailInfo.getApp().getId() + "", this).request();
                    ll_gonglue.setVisibility(View.VISIBLE);
                } else {
                    ll_gonglue.setVisibility(View.GONE);
                }

                break;

            //推荐景区
            case RECOMMENDLIST:
                // The first reply creates the adapter over the returned list.
                List<UnitDetailInfo> tuijianList = (List<UnitDetailInfo>) data;
                if (tuijianAdapter == null) {
                    tuijianAdapter = new TuijianAdapter(this, tuijianList);
                    rv_tuijian.setAdapter(tuijianAdapter);
                } else {
                    tuijianAdapter.notifyDataSetChanged();
                }
                break;

            //景区攻略
            case POSTLISTCODE:
                List<PostInfo> postInfos = (List<PostInfo>) data;

                // The blank entry is appended only before the adapter is created, so the list
                // grows by one just once.
                if (postAdapter == null) {
                    postInfos.add(new PostInfo()); // drawn as the "more" footer
                    postAdapter = new PostAdapter(this, postInfos);
                    rv_gonglue.setAdapter(postAdapter);
                } else {
                    postAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (homeMapView != null) {

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onFailed(String msg) {
        mProgress.setVisibility(View.GONE);
        Utils.showToast(mContext, msg);
    }

    private PicRVAdapter picRVAdapter;

    @Override
    public void getInfo(int total, List<AssetsPicInfo> result) {
        if (result != null && result.size() > 0) {
            rv_meijing.setVisibility(View.VISIBLE);

            if (picRVAdapter == null) {
                picRVAdapter = new PicRVAdapter(this, result);
                rv_meijing.setAdapter(picRVAdapter);
            } else {
                picRVAdapter.setData(result);
            }
            picRVAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void userInfoChange() {
        userInfo = (UserInfo) ACache.get(this, "user").getAsObject("userInfo");
        if (commentView != null) {
            commentView.onRestart(userInfo);
        }
        new ShouCangFAPI(unitId, 1, userInfo.getToken2(), this).request();
    }

    /**
     * Returns true when a user is already cached or can be loaded from the userInfo cache entry. A
     * successful load is kept in userInfo, so later calls skip the cache until a receiver replaces
     * it.
     */
    public boolean isLogin() {
        boolean isLogin = true;
        if (userInfo == null) {
            Object obj = ACache.get(this, "user").getAsObject("userInfo");
            if (obj != null) {
                userInfo = (UserInfo) obj;
            } else {
                isLogin = false;
            }
        }
        return isLogin;
    }


    /**
     * Registers three receivers: login success on an action suffixed with the app key, comment
     * updates, and picture uploads. unRegister() removes all three from onDestroy().
     */
    private void register() {
        mReceiver = new RegistSuccessReceiver(this);
        IntentFilter fliter = new IntentFilter("com.dralaro.success." + ConfigFiles.getConfigFiles().getAPPKEY());
        this.registerReceiver(mReceiver, fliter);

        cReceiver = new DataUpdataReceiver(new DataUpdataReceiver.UpdataIF() {

            @Override
            public void isUpdata() {
                // Reads the cache directly instead of using isLogin(), so a changed account
                // replaces the cached user.
                userInfo = (UserInfo) ACache.get(mContext, "user").getAsObject("userInfo");
                if (commentView != null) {
                    commentView.onRestart(userInfo);
                }
            }
        });
        IntentFilter fliter2 = new IntentFilter("com.dralaro.commentUpdata.");
        this.registerReceiver(cReceiver, fliter2);

        picUploadReceiver = new PicUploadReceiver(this);
        registerReceiver(picUploadReceiver, new IntentFilter("com.dralaro.guangbo.action.picUpload"));
    }

    private void unRegister() {
        // Each receiver is checked for null, so unRegister() skips any that were never created.
        if (mReceiver != null) {
            this.unregisterReceiver(mReceiver);
        }

        if (cReceiver != null) {
            this.unregisterReceiver(cReceiver);
        }

        if (picUploadReceiver != null)
            unregisterReceiver(picUploadReceiver);
    }

    /**
     * Only logs the action id and returns false, leaving the editor action to the field's default
     * handling.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            Mlog.d("actionId = " + actionId);

            return false;
        }
    };

    @Override
    protected void onDestroy() {
        if (homeMapView != null) {
            homeMapView.closeService(); //关闭后台服务
            homeMapView = null;
        }
        unRegister();

        if (detailPicViewPager != null && detailPicViewPager.isZidong()) {
            detailPicViewPager.setZidong(false);
        }
        mv_jingqu.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Baidu MapView needs the activity's resume and pause forwarded to it.
        mv_jingqu.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mv_jingqu.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void callPhone() {
        // Dials whatever text tv_phone shows, but when it holds exactly the 暂无 literal a toast is
        // shown instead. ACTION_DIAL only opens the dialer with the number filled in, so no call
        // is placed by this code.
        String phoneNumber = tv_phone.getText().toString();
        if (phoneNumber.equals("暂无")) {
            Utils.showToast(mContext, "没有可拨打的电话");
        } else {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            startActivity(dialIntent);
        }
    }

    @Override
    public void isShouCangSuccess(int code) {
        if (code == 1) {
            Utils.showToast(mContext, "收藏成功");
            iv_shoucang.setImageResource(R.mipmap.icon_shoucang_huang);
            hasShouCang = true;
            sendBroadcast(new Intent("com.hollysmary.shoucang.my." + ConfigFiles.getConfigFiles().getAPPKEY()));
        }
    }

    /**
     * Mirrors the server's favourite status for this unit; it picks add or cancel in onClick and
     * the icon in the scroll listener.
     */
    private boolean hasShouCang;

    @Override
    public void hasShouCang(int code) {
        if (code == 0) {
            hasShouCang = false;
        } else {
            hasShouCang = true;
            iv_shoucang.setImageResource(R.mipmap.icon_shoucang_huang);
            //发送收藏状态广播
            Intent sucIntent = new Intent("com.hollysmary.shoucang.my." + ConfigFiles.getConfigFiles().getAPPKEY());
            sendBroadcast(sucIntent);
        }
        iv_shoucang.setEnabled(true);
    }

    @Override
    public void shouCangCancel(int code) {
        if (code == 1) {
            Utils.showToast(mContext, "取消收藏成功");
            iv_shoucang.setImageResource(scrollViewTag ? R.mipmap.icon_shoucang_hei : R.mipmap.icon_shoucang_bai);
            hasShouCang = false;
            //发送收藏状态广播
            Intent sucIntent = new Intent("com.hollysmary.shoucang.my." + ConfigFiles.getConfigFiles().getAPPKEY());
            sendBroadcast(sucIntent);
        }
    }

    @Override
    public void onPicUploadSuccess(int type, boolean zujiFlag) {
        switch (type) {
            case 2: //景区时景
                Mlog.d("景区时景");
                if (isLogin()) {
                    new PicListAPI(unitId, 2, 1, 6, userInfo.getToken(), this).request();
                } else {
                    new PicListAPI(unitId, 2, 1, 6, null, this).request();
                }
                break;
        }

    }
}
