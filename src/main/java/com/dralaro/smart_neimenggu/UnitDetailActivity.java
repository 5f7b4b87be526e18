/*
 * Shows the detail screen for one unit, picked by the "unitId" intent extra. init queues
 * UnitDetailAPI as task 1 in a TaskPool. OnNext fills the views, pictures, tags, comments and map
 * from that result, then queues RecommendListAPI as task 2 for the horizontal recommendation list.
 * The favourite flag hasShouCang is shared by the scroll listener, the click handler and the three
 * favourite callbacks. Two receivers registered in init are released in onDestroy, and the MapView
 * gets the activity's resume, pause and destroy calls.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
import com.dralaro.adapters.TuijianAdapter;
import com.dralaro.apis.DianZanAPI;
import com.dralaro.apis.RecommendListAPI;
import com.dralaro.apis.ShouCangAPI;
import com.dralaro.apis.ShouCangCancelAPI;
import com.dralaro.apis.ShouCangFAPI;
import com.dralaro.apis.UnitDetailAPI;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.layoutViews.CommentView;
import com.dralaro.services.DataUpdataReceiver;
import com.dralaro.services.IRegistSuccess;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_neimenggu.shared.CommentTool;
import com.dralaro.smart_neimenggu.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.Cai_Null;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.UMengShareUtil;
import com.dralaro.utils.Utils;
import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.utils.taskpool.TaskPool;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.views.DetailPicViewPager;
import com.dralaro.views.ObservableScrollView;

import java.util.List;

/**
 * 展示信息详情
 */
public class UnitDetailActivity extends StyleSlidingBackAnimActivity implements IRegistSuccess, OnNetRequestListener, ShouCangFAPI.ShouCangFIF, ShouCangAPI.ShouCangIF, ShouCangCancelAPI.ShouCangCancelIF {

    /**
     * Layout resource for this screen; every id looked up in findView must exist in it.
     */
    @Override
    public int layoutResID() {
        return R.layout.activity_unit_detail;
    }

    /**
     * Created only when the detail result arrives, so it is null before then; each callback that
     * refreshes it checks for null first.
     */
    private CommentView commentView;

    private LinearLayout ll_point;
    /**
     * Created in OnNext for task 1; onDestroy turns off its auto-play if it is on.
     */
    private DetailPicViewPager detailPicViewPager;
    /**
     * Taken from mv_jingqu in initMap; OnNext adds the unit's marker to it.
     */
    private BaiduMap mBaiduMap;
    /**
     * 百度地图
     **/
    private MapView mv_jingqu;

    private ObservableScrollView scrollView;
    private ViewPager vp_pic;
    private ImageView iv_def;
    private TextView tv_title; //标题
    private TextView tv_content;
    private TextView tv_addr;
    private TextView tv_phone;
    private TextView tv_time;
    private TextView tv_bus;
    private TextView tv_price;
    private TextView tv_detail_dianzan;
    private LinearLayout ll_comment;
    private ImageView iv_shoucang;
    private ImageView iv_detail_dianzan;
    private LinearLayout ll_detail_dianzan;
    private ImageView iv_fenxiang;
    private ImageView iv_back;
    private LinearLayout ll_tag;

    private RecyclerView rv_tuijian;
    private TuijianAdapter tuijianAdapter;

    private RelativeLayout rl_title; //标题区域

    @Override
    public void findView() {
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        findViewById(R.id.bn_faSong).setOnClickListener(this);
        findViewById(R.id.tv_call).setOnClickListener(this);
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
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        findViewById(R.id.rl_ditu_more).setOnClickListener(this);
        mv_jingqu = (MapView) findViewById(R.id.mv_jingqu);
        findViewById(R.id.bn_map).setOnClickListener(this);
        tv_addr = (TextView) findViewById(R.id.tv_addr);
        tv_bus = (TextView) findViewById(R.id.tv_bus);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        rv_tuijian = (RecyclerView) findViewById(R.id.rv_tuijian);
        // One span with HORIZONTAL orientation gives a single row of recommendations that scrolls
        // sideways.
        rv_tuijian.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        ed_comment = (EditText) findViewById(R.id.ed_comment);
        ed_comment.setOnClickListener(this);
        // The listener only logs the action id and returns false, so the keyboard's default action
        // still runs.
        ed_comment.setOnEditorActionListener(editorActionListener);

        // 滑过图片区域后标题栏切换为白底深色图标，滑回时恢复透明
        scrollView.setScrollViewListener(new MyInterface.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The flag lets each branch run once per crossing of the 175dp line. Scrolling
                // down past it turns the bar white, and only scrolling back up below it turns the
                // bar transparent again. The favourite icon stays yellow in either style while
                // hasShouCang is true.
                if (!scrollViewTag && oldy < y && y > dip2px(175)) {
                    Mlog.d("11");
                    scrollViewTag = true;
                    rl_title.setBackgroundColor(getResources().getColor(R.color.baise));
                    iv_back.setImageResource(R.mipmap.icon_back_hei);
                    iv_fenxiang.setImageResource(R.mipmap.icon_fenxiang_hei);
                    if (hasShouCang) {
                        iv_shoucang.setImageResource(R.mipmap.icon_shoucang_huang);
                    } else {
                        iv_shoucang.setImageResource(R.mipmap.icon_shoucang_hei);
                    }
                    tv_title.setTextColor(getResources().getColor(R.color.heise_text));
                } else if (scrollViewTag && oldy > y && y < dip2px(175)) {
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
    }


    /**
     * True while the title bar is in its white style; shouCangCancel reads it to pick the matching
     * outline icon.
     */
    private boolean scrollViewTag = false;

    /**
     * dip转化成px
     *
     * @param dipValue dip
     * @return px
     */
    public int dip2px(float dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 175dp at density 2.75 gives 481.25 + 0.5 = 481.75, which becomes 481.
        return (int) (dipValue * scale + 0.5f);
    }

    private UnitDetailInfo detailInfo;
    private Context mContext;

    @Override
    public void init() {
        mContext = this;
        // With no "appkey" extra, the DS value from ConfigFiles is used.
        appkey = getIntent().getStringExtra("appkey");
        if (appkey == null) {
            appkey = ConfigFiles.getConfigFiles().getDS();
        }
        // Defaults to 0 when the extra is absent.
        unitId = getIntent().getIntExtra("unitId", 0);
        taskPool = new TaskPool();
        // Tag 1 marks the detail result in OnNext; execute(this) sends results to OnNext and
        // onFailed.
        taskPool.addTask(new UnitDetailAPI(1, appkey, unitId, this));
        taskPool.execute(this);
        // isLogin also loads userInfo from the cache, so userInfo is non-null inside this branch.
        // The favourite button stays disabled until hasShouCang reports the current state and
        // enables it again.
        if (isLogin()) {
            iv_shoucang.setEnabled(false);
            new ShouCangFAPI(unitId, 1, userInfo.getToken2(), this).request();
        }
        // Paired with unRegister in onDestroy.
        register();
        initMap();

        // When the tool calls back, the comment list is rebuilt for the current user; commentView
        // may still be null if the detail has not arrived.
        commentTool = new CommentTool(this, new CommentTool.CommentToolIF() {
            @Override
            public void isOK() {
                if (commentView != null) {
                    commentView.onRestart(userInfo);
                }
            }
        });
    }

    private CommentTool commentTool;

    private void initMap() {
        mBaiduMap = mv_jingqu.getMap();
        //普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Only the zoom buttons are hidden; the map stays a normal map.
        mv_jingqu.showZoomControls(false);  //百度地图控件放缩控件不在显示
    }

    private TaskPool taskPool;
    private String appkey;
    private int unitId;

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
            case R.id.ll_detail_dianzan:
                if (isLogin()) {
                    // Liking uses getToken while the favourite calls use getToken2. On success the
                    // count shown comes from the server's saygoodNum, and the row stops taking
                    // clicks, so it cannot be liked twice on this screen.
                    new DianZanAPI(unitId, null, "1", userInfo.getToken(), new DianZanAPI.DianzaiIF() {
                        @Override
                        public void isDone(boolean done, String msg, int saygoodNum) {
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
            case R.id.tv_call:
                callPhone();
                break;
            case R.id.rl_ditu_more: //点击查看更多地图
            case R.id.bn_map:
                Intent intent = new Intent(mContext, MapDActivity.class);
                intent.putExtra("info", detailInfo);
                startActivity(intent);
                break;
            case R.id.iv_shoucang:
                if (isLogin()) {
                    // hasShouCang chooses between cancelling and adding; the replies come back
                    // through shouCangCancel and isShouCangSuccess.
                    if (hasShouCang) {
                        new ShouCangCancelAPI(unitId, 1, userInfo.getToken2(), this).request();
                    } else {
                        new ShouCangAPI(unitId, 1, userInfo.getToken2(), this).request();
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    // Disabled while the user logs in. It is enabled again by hasShouCang, which
                    // answers the ShouCangFAPI request sent from userInfoChange.
                    iv_shoucang.setEnabled(false);
                }
                break;
            case R.id.ed_comment: // the field's listener is set in findView(), as on the other comment screens
                if (!isLogin()) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
                break;
            case R.id.bn_faSong:
                // Uses the same "unit" type and unit id as the CommentView built in OnNext.
                commentTool.faSong(ed_comment, userInfo, "unit", unitId);
                break;

        }
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void OnNext(int taskTag, Object data, int total) {
        // Tag 1 is the unit detail and tag 2 the recommendation list.
        switch (taskTag) {
            case 1:
                detailInfo = (UnitDetailInfo) data;
                tv_title.setText(detailInfo.getUnit_name());
                tv_detail_dianzan.setText(Utils.dianZan(detailInfo.getSaygood()));
                tv_content.setText(Cai_Null.setText(detailInfo.getIntroduction()));
                tv_price.setText(Cai_Null.setText(detailInfo.getPrice_average()));
                tv_time.setText(Cai_Null.setText(detailInfo.getOpen_time()));
                tv_phone.setText(Cai_Null.setText(detailInfo.getContact_info()));
                tv_addr.setText(Cai_Null.setText(detailInfo.getAddress()));
                tv_bus.setText(Cai_Null.setText(detailInfo.getTraffic_info()));
                // The pager shows the unit's images, with iv_def and ll_point passed in alongside
                // them, and auto-play is switched on.
                detailPicViewPager = new DetailPicViewPager(mContext, iv_def, ll_point, vp_pic, detailInfo.getImages());
                detailPicViewPager.setZidong(true);
                // The tag string is split on commas, so "a,b" inflates two tag items into ll_tag;
                // an empty tag leaves ll_tag as it was.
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
                // Keyed by the unit id from the response, not by the intent's unitId.
                commentView = new CommentView(mContext, "unit", detailInfo.getUnit_id(), userInfo);
                ll_comment.addView(commentView.getView());

                String introduction = Cai_Null.setText(detailInfo.getIntroduction());

                if (introduction.length() > 20) {
                    introduction.substring(0, 20);
                }
                // Only queued here; the execute call at the end of this method runs it.
                taskPool.addTask(new RecommendListAPI(2, detailInfo.getUnit_id(), 10, 1, this));
                LatLng latLng = new LatLng(detailInfo.getLatitude(), detailInfo.getLongitude());
                Mlog.d("lat = " + latLng.latitude + "  lng = " + latLng.longitude);
                // The marker sits at the response's latitude and longitude, and the camera then
                // animates there at zoom level 16.
                OverlayOptions ooA = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.small_02))
                        .draggable(true);
                mBaiduMap.addOverlay(ooA);

                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latLng, 16.0f);
                mBaiduMap.animateMapStatus(u);
                break;
            case 2:
                List<UnitDetailInfo> tuijianList = (List<UnitDetailInfo>) data;
                // The first result creates and attaches the adapter; any later result only
                // notifies the existing adapter.
                if (tuijianAdapter == null) {
                    tuijianAdapter = new TuijianAdapter(this, tuijianList);
                    rv_tuijian.setAdapter(tuijianAdapter);
                } else {
                    tuijianAdapter.notifyDataSetChanged();
                }
                break;
        }
        // Runs the pool again so queued tasks proceed, such as the tag 2 request added while
        // handling tag 1.
        taskPool.execute(this);
    }

    @Override
    public void onFailed(String msg) {

    }

    private UserInfo userInfo;

    @Override
    public void userInfoChange() {
        // Reloads the user from the "user" cache after login, so the comment view and the
        // favourite button show the new account.
        userInfo = (UserInfo) ACache.get(this, "user").getAsObject("userInfo");
        // Re-fetches the favourite state for the newly logged-in account.
        if (commentView != null) {
            commentView.onRestart(userInfo);
        }
        new ShouCangFAPI(unitId, 1, userInfo.getToken2(), this).request();
    }

    private EditText ed_comment;

    /**
     * Loads userInfo from the "user" cache only while it is null. Once it is set, this returns
     * true without reading the cache again.
     */
    public boolean isLogin() {
        boolean isLogin = true;
        if (userInfo == null) {
            Object obj = ACache.get(getApplicationContext(), "user").getAsObject("userInfo");
            if (obj != null) {
                userInfo = (UserInfo) obj;
            } else {
                isLogin = false;
            }
        }
        return isLogin;
    }

    private RegistSuccessReceiver mReceiver;
    private DataUpdataReceiver cReceiver;

    private void register() {
        mReceiver = new RegistSuccessReceiver(this);
        // The action carries APPKEY, so only broadcasts built with the same key reach this
        // receiver.
        IntentFilter fliter = new IntentFilter("com.dralaro.success." + ConfigFiles.getConfigFiles().getAPPKEY());
        registerReceiver(mReceiver, fliter);

        // Fires on the fixed comment-update action and reloads the cached user into the comment
        // view.
        cReceiver = new DataUpdataReceiver(new DataUpdataReceiver.UpdataIF() {
            @Override
            public void isUpdata() {
                userInfo = (UserInfo) ACache.get(mContext, "user").getAsObject("userInfo");
                if (commentView != null) {
                    commentView.onRestart(userInfo);
                }
            }
        });
        IntentFilter fliter2 = new IntentFilter("com.dralaro.commentUpdata.");
        registerReceiver(cReceiver, fliter2);
    }

    private void unRegister() {
        // Both receivers are set together in register, and the checks skip unregistering when
        // register never ran.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        if (cReceiver != null) {
            unregisterReceiver(cReceiver);
        }

    }

    @Override
    protected void onDestroy() {
        unRegister();
        if (detailPicViewPager != null) {
            // Stops the picture auto-play before the map view and the activity are destroyed.
            if (detailPicViewPager.isZidong()) {
                detailPicViewPager.setZidong(false);
            }
        }
        mv_jingqu.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView is given the activity's resume and pause calls so the map follows the
        // screen's lifecycle.
        mv_jingqu.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mv_jingqu.onPause();
    }

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Mlog.d("actionId = " + actionId);
            return false;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //    拨打电话
    private void callPhone() {
        // Reads the number as displayed, so it is whatever OnNext put into tv_phone. ACTION_DIAL
        // only opens the dialer with the number filled in and does not place the call.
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
        // Code 1 means the favourite was added. The broadcast, whose action carries APPKEY, tells
        // other screens that the user's favourites changed.
        if (code == 1) {
            Utils.showToast(mContext, "收藏成功");
            iv_shoucang.setImageResource(R.mipmap.icon_shoucang_huang);
            hasShouCang = true;
            sendBroadcast(new Intent("com.hollysmary.shoucang.my." + ConfigFiles.getConfigFiles().getAPPKEY()));
        }
    }

    private boolean hasShouCang;

    @Override
    public void hasShouCang(int code) {
        // Code 0 means not favourited, and any other code means favourited. The button is enabled
        // in both cases, ending the wait begun in init or onClick.
        if (code == 0) {
            hasShouCang = false;
        } else {
            hasShouCang = true;
            iv_shoucang.setImageResource(R.mipmap.icon_shoucang_huang);
            Intent sucIntent = new Intent("com.hollysmary.shoucang.my." + ConfigFiles.getConfigFiles().getAPPKEY());
            sendBroadcast(sucIntent);
        }
        iv_shoucang.setEnabled(true);
    }

    @Override
    public void shouCangCancel(int code) {
        if (code == 1) {
            Utils.showToast(mContext, "取消收藏成功");
            // Picks the dark or light outline icon to match the title bar's current style.
            iv_shoucang.setImageResource(scrollViewTag ? R.mipmap.icon_shoucang_hei : R.mipmap.icon_shoucang_bai);
            hasShouCang = false;
            Intent sucIntent = new Intent("com.hollysmary.shoucang.my." + ConfigFiles.getConfigFiles().getAPPKEY());
            sendBroadcast(sucIntent);
        }
    }
}
