/*
 * Shows one scenic point's detail screen from offline local data: title and introduction from a
 * ViewPointDao row, a picture slider built from ImageDao file names under a local storage folder,
 * a comment list, and a horizontal strip of pictures delivered to getInfo after a PicListNewAPI
 * request. init loads the cached user, reads the intent extras, registers three broadcast
 * receivers, builds the slider, starts the audio service with the point id, and then requests the
 * picture strip. Audio state comes back only through PlayerDReceiver broadcasts, which drive
 * isPlayer, the sound icon and the seek bar. The sound button sends MSG codes to that same
 * service. onDestroy unregisters the receivers and stops the player service for enter types 2 and
 * 4.
 */
package com.dralaro.smart_neimenggu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralaro.adapters.PicRVAdapter;
import com.dralaro.apis.PicListNewAPI;
import com.dralaro.audio.CaiPlayerService;
import com.dralaro.audio.Cai_SeekBarChangeEvent;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.layoutViews.CommentView;
import com.dralaro.newmaps.beans.ImageBean;
import com.dralaro.newmaps.beans.ViewPointBean;
import com.dralaro.newmaps.db.DBHelper;
import com.dralaro.newmaps.db.ImageDao;
import com.dralaro.newmaps.db.ViewPointDao;
import com.dralaro.services.IRegistSuccess;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.services.picUpload.PicUploadReceiver;
import com.dralaro.smart_neimenggu.shared.CommentTool;
import com.dralaro.smart_neimenggu.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.CCM_DateTime;
import com.dralaro.utils.Mlog;
import com.dralaro.values.AssetsPicInfo;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.ImageInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.views.DetailPicViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The receivers and the picture request built below are handed this instance as their callback
 * target, so userInfoChange, getInfo and onPicUploadSuccess run from them.
 */
public class JQDetailActivity extends StyleSlidingBackAnimActivity implements View.OnClickListener, IRegistSuccess,
        MyInterface.PicDownLoadIF, MyInterface.PicUploadIF {
    /**
     * 共享变量
     */
    private Context mContext;
    /**
     * Null until isLogin or userInfoChange loads it from the ACache "user" store. The same object
     * is passed to CommentView, to commentView.onRestart and to CommentTool.faSong.
     */
    private UserInfo userInfo;
    private RegistSuccessReceiver mReceiver;
    private PicUploadReceiver picUploadReceiver;

    /**
     * 布局对象
     */
    private DetailPicViewPager detailPicViewPager;
    private ViewPager vp_pic;
    private ImageView iv_def;
    private LinearLayout ll_point;
    private SeekBar skbProgress_main;
    private LinearLayout ll_comment;
    /*评论*/
    private CommentTool commentTool;
    private CommentView commentView;
    /*美景相随*/
    private PicRVAdapter picRVAdapter;
    /*底部*/
    private EditText ed_comment;

    private TextView tv_title;
    private TextView tv_detail;
    private RecyclerView rv_meijing;

    /**
     * 传过来的参数
     */
    private int id;
    /**
     * Defaults to -1 when the extra is absent; it is only forwarded to the audio service.
     */
    private int routeId;
    /**
     * Defaults to 0. Only the values 2 and 4 make onDestroy stop CaiPlayerService; for any other
     * value the service keeps running after this screen closes.
     */
    private int enterType;
    private int number;
    private String appId;
    private String def_z;
    private String JQName;
    /**
     * 其他
     */
    private boolean tedingTag = false;

    @Override
    public int layoutResID() {
        return R.layout.activity_detail_jq;
    }

    @Override
    public void findView() {
        vp_pic = (ViewPager) findViewById(R.id.vp_pic);
        iv_def = (ImageView) findViewById(R.id.iv_def);
        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        ImageButton ib_detail_back = (ImageButton) findViewById(R.id.ib_detail_back);
        tv_title = (TextView) findViewById(R.id.tv_detail_title);
        LinearLayout ll_sound = (LinearLayout) findViewById(R.id.ll_sound);
        iv_sound = (ImageView) findViewById(R.id.iv_sound);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_detail.setTextColor(getResources().getColor(R.color.huise_hint));
        skbProgress_main = (SeekBar) findViewById(R.id.skbProgress_main);
        ib_detail_back.setOnClickListener(this);
        ll_sound.setOnClickListener(this);
        skbProgress_main.setOnSeekBarChangeListener(new Cai_SeekBarChangeEvent(this));

        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        findViewById(R.id.bn_faSong).setOnClickListener(this);
        ed_comment = (EditText) findViewById(R.id.ed_comment);
        ed_comment.setOnClickListener(this);
        ed_comment.setOnEditorActionListener(editorActionListener);

        rv_meijing = (RecyclerView) findViewById(R.id.rv_meijing);
        rv_meijing.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        findViewById(R.id.ll_camera).setOnClickListener(this);
        findViewById(R.id.iv_meijing_more).setOnClickListener(this);
    }

    @Override
    public void init() {
        mContext = this;
        // isLogin loads the cached user before getIntentInfo builds the comment view with it.
        // getIntentInfo must run before register, initPic, the service intent and the photo
        // request, which all read id from it.
        isLogin();
        getIntentInfo();
        register();
        initPic();

        // MSG 1 with id and routeId goes to the audio service. setPackage limits the action intent
        // to this app, because Android 5.0 and later reject implicit intents passed to
        // startService.
        Intent intent = new Intent();
        intent.setAction("com.dralaro.AudioBean.MUSIC_SERVICE");
        intent.setPackage(getPackageName());
        intent.putExtra("id", id);
        intent.putExtra("routeId", routeId);
        intent.putExtra("MSG", 1);
        startService(intent);

        // When the tool reports isOK, the comment list is rebuilt with the current userInfo.
        commentTool = new CommentTool(mContext, new CommentTool.CommentToolIF() {
            @Override
            public void isOK() {
                if (commentView != null) {
                    commentView.onRestart(userInfo);
                }
            }
        });

        // Asks for pictures of this point with the type code 6 that the camera and "more" screens
        // also pass. The list arrives in getInfo, and the same request is repeated after a type-6
        // upload.
        new PicListNewAPI(id, 6, 1, 6, this).request();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.ib_detail_back) {
            finish();
        } else if (vid == R.id.ll_camera) {
            Intent intent = new Intent(mContext, SendPicActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("type", 6);
            startActivity(intent);
        } else if (vid == R.id.iv_meijing_more) {
            Intent intent = new Intent(mContext, PicListActivity.class);
            intent.putExtra("unitId", id);
            intent.putExtra("attachType", 6);
            startActivity(intent);
        } else if (vid == R.id.ll_sound) {
            // isPlayer is not flipped here. The icon changes at once, but isPlayer changes only
            // when PlayerDReceiver gets a start, current or stop broadcast, so a second tap before
            // any broadcast sends the same MSG again.
            if (isPlayer) {
                iv_sound.setImageResource(R.mipmap.sound_02);
                Intent intent = new Intent();
                intent.setAction("com.dralaro.AudioBean.MUSIC_SERVICE");
                intent.setPackage(getPackageName());
                intent.putExtra("MSG", 2);
                startService(intent);
            } else {
                iv_sound.setImageResource(R.mipmap.sound_01);
                Intent intent = new Intent();
                intent.setAction("com.dralaro.AudioBean.MUSIC_SERVICE");
                intent.setPackage(getPackageName());
                intent.putExtra("MSG", 4);
                startService(intent);
            }
        } else if (vid == R.id.ed_comment) { // the field's listener is set in findView(), as on the other comment screens
            // isLogin also copies a cached user into userInfo, so the login screen opens only when
            // no user is cached.
            if (!isLogin()) {
                startActivity(new Intent(mContext, LoginActivity.class));
            }
        } else if (vid == R.id.bn_faSong) {
            // Posts under the same "point" type and id that the CommentView was built with, so a
            // sent comment belongs to the list shown on this screen.
            commentTool.faSong(ed_comment, userInfo, "point", id);
        }
    }

    //首先获取交还信息
    private void getIntentInfo() {
        Intent intent = getIntent();
        // Every later lookup keys on this id: the DB reads, the audio service, the picture request
        // and comments. A missing extra gives -1.
        id = intent.getIntExtra("tagId", -1);

        if (id == 9283) {
            tedingTag = true;
        } else {
            tedingTag = false;
        }

        appId = intent.getStringExtra("appId");
        enterType = intent.getIntExtra("enterType", 0);
        routeId = intent.getIntExtra("routeId", -1);
        number = intent.getIntExtra("number", -1);
        def_z = intent.getStringExtra("def_z");
        JQName = intent.getStringExtra("JQname");

        // The offline database is picked by the offline app key from ConfigFiles; the first
        // matching row supplies the introduction and title.
        ViewPointBean bean = new ViewPointDao(DBHelper.getInstance(ConfigFiles.getConfigFiles().getLixianAppkey()))
                .getFirstData(id);

        tv_detail.setText(bean.getIntroduction());
        tv_title.setText(bean.getName());

        // The view is built with the "point" type and this id, and is added under ll_comment once
        // per getIntentInfo call.
        commentView = new CommentView(mContext, "point", id, userInfo);
        ll_comment.addView(commentView.getView());

    }

    //获取POI详情的图片信息，并设置顶部的slideShow也就是viewpager
    private void initPic() {
        List<ImageBean> ivs = new ImageDao(DBHelper.getInstance(ConfigFiles.getConfigFiles().getLixianAppkey()))
                .getData(id);

        List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();

        // Always adds the first two image rows, then at most one more chosen by teding(): result 2
        // adds index 2, 3 adds index 3, 4 adds index 4, and -1 adds none. For example, a result of
        // 3 gives slides from rows 0, 1 and 3. This needs at least two rows, and up to five when a
        // window matches.
        if (tedingTag) {
            ImageInfo info = new ImageInfo();
            String path = Values
                    .SDCARD_FILE(".JqData/" + ConfigFiles.getConfigFiles().getLixianAppkey() + "/image")
                    + ivs.get(0).getFile_name().trim();
            info.setThumb_url(path);
            imageInfos.add(info);

            ImageInfo info1 = new ImageInfo();
            String path2 = Values
                    .SDCARD_FILE(".JqData/" + ConfigFiles.getConfigFiles().getLixianAppkey() + "/image")
                    + ivs.get(1).getFile_name().trim();
            info1.setThumb_url(path2);
            imageInfos.add(info1);

            switch (teding()) {
                case 2:
                    ImageInfo info2 = new ImageInfo();
                    String path3 = Values
                            .SDCARD_FILE(".JqData/" + ConfigFiles.getConfigFiles().getLixianAppkey()
                                    + "/image")
                            + ivs.get(2).getFile_name().trim();
                    info2.setThumb_url(path3);
                    imageInfos.add(info2);

                    break;
                case 3:
                    ImageInfo info3 = new ImageInfo();
                    String path4 = Values
                            .SDCARD_FILE(".JqData/" + ConfigFiles.getConfigFiles().getLixianAppkey()
                                    + "/image")
                            + ivs.get(3).getFile_name().trim();
                    info3.setThumb_url(path4);
                    imageInfos.add(info3);
                    break;
                case 4:
                    ImageInfo info4 = new ImageInfo();
                    String path5 = Values
                            .SDCARD_FILE(".JqData/" + ConfigFiles.getConfigFiles().getLixianAppkey()
                                    + "/image")
                            + ivs.get(4).getFile_name().trim();
                    info4.setThumb_url(path5);
                    imageInfos.add(info4);
                    break;
                default:
                    break;
            }
        } else {
            // One slide per image row, in the order ImageDao returned them. No rows gives an empty
            // list.
            for (int i = 0; i < ivs.size(); i++) {
                ImageInfo info = new ImageInfo();
                String path = Values
                        .SDCARD_FILE(".JqData/" + ConfigFiles.getConfigFiles().getLixianAppkey() + "/image")
                        + ivs.get(i).getFile_name().trim();
                info.setThumb_url(path);
                imageInfos.add(info);
            }
        }

        // The first call creates the slider with iv_def and ll_point attached and turns setZidong
        // on. Later calls only notify the existing slider.
        if (detailPicViewPager == null) {
            detailPicViewPager = new DetailPicViewPager(mContext, true, iv_def, ll_point, vp_pic, imageInfos);
            detailPicViewPager.setZidong(true);
        } else {
            detailPicViewPager.notyfyDataChange();
        }

    }

    /**
     * Compares the current time, parsed back from CCM_DateTime.Datetime2 through StringToLong,
     * with three fixed windows, and returns 2, 3 or 4 for the window it falls in, else -1.
     */
    private int teding() {
        CCM_DateTime ccm_dateTime = new CCM_DateTime();
        long dangqian = ccm_dateTime.StringToLong(ccm_dateTime.Datetime2());

        String beigin_str1 = "2015-12-30 15:00:00";
        long beigin1 = ccm_dateTime.StringToLong(beigin_str1);

        String end_str1 = "2015-12-30 17:00:00";
        long end1 = ccm_dateTime.StringToLong(end_str1);

        String beigin_str2 = "2015-12-31 10:00:00";
        long beigin2 = ccm_dateTime.StringToLong(beigin_str2);

        String end_str2 = "2015-12-31 12:00:00";
        long end2 = ccm_dateTime.StringToLong(end_str2);

        String beigin_str3 = "2016-01-01 10:00:00";
        long beigin3 = ccm_dateTime.StringToLong(beigin_str3);

        String end_str3 = "2016-01-01 12:00:00";
        long end3 = ccm_dateTime.StringToLong(end_str3);

        // Both bounds are strict, so a time exactly at a window's start or end returns -1.
        if (dangqian > beigin1 && dangqian < end1) {
            return 2;
        } else if (dangqian > beigin2 && dangqian < end2) {
            return 3;
        } else if (dangqian > beigin3 && dangqian < end3) {
            return 4;
        } else {
            return -1;
        }
    }

    /**
     * 界面销毁
     */
    @Override
    protected void onDestroy() {
        Mlog.d("onDestroy");
        if (enterType == 2 || enterType == 4) {
            Intent intent = new Intent(this, CaiPlayerService.class);
            stopService(intent);
        }
        unRegister();
        // Turns setZidong off before the activity goes, but only when the slider exists and the
        // flag is still on.
        if (detailPicViewPager != null && detailPicViewPager.isZidong()) {
            detailPicViewPager.setZidong(false);
        }
        super.onDestroy();
    }

    /**
     * Once userInfo is set, this returns true without reading the cache again. A user removed from
     * the cache later is noticed only through userInfoChange, which reloads the field.
     */
    public boolean isLogin() {
        if (userInfo == null) {
            Object obj = ACache.get(this, "user").getAsObject("userInfo");
            if (obj != null) {
                userInfo = (UserInfo) obj;
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * 软件盘搜索按钮监听
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
            Mlog.d("actionId = " + actionId);
            return false;
        }
    };

    private ImageView iv_sound;
    /**
     * Starts true, so the first tap on the sound button sends MSG 2 unless a stop broadcast has
     * arrived first.
     */
    private boolean isPlayer = true;
    //获取从播放器服务发送的广播信息
    private PlayerDReceiver playerDReceiver;

    /**
     * 注册
     */
    private void register() {
        mReceiver = new RegistSuccessReceiver(this);
        // The action carries the APPKEY from ConfigFiles, so only success broadcasts sent with
        // that key reach mReceiver.
        IntentFilter fliter = new IntentFilter("com.dralaro.success." + ConfigFiles.getConfigFiles().getAPPKEY());
        registerReceiver(mReceiver, fliter);

        playerDReceiver = new PlayerDReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dralaro.action.MUSIC_CURRENT");
        filter.addAction("com.dralaro.action.MUSIC_START");
        filter.addAction("com.dralaro.action.MUSIC_STOP");
        registerReceiver(playerDReceiver, filter);

        picUploadReceiver = new PicUploadReceiver(this);
        registerReceiver(picUploadReceiver, new IntentFilter("com.dralaro.guangbo.action.picUpload"));

    }

    /**
     * 销毁注册
     */
    private void unRegister() {
        // The null checks let onDestroy run safely even if register never ran.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (playerDReceiver != null) {
            unregisterReceiver(playerDReceiver);
        }
        if (picUploadReceiver != null) {
            unregisterReceiver(picUploadReceiver);
        }
    }

    @Override
    public void userInfoChange() {
        // Reloads from the cache rather than trusting the field, so userInfo may become null here.
        // The comment list is then rebuilt with whatever was loaded.
        userInfo = (UserInfo) ACache.get(this, "user").getAsObject("userInfo");
        if (commentView != null) {
            commentView.onRestart(userInfo);
        }
    }

    /*接受播放器服务的广播*/
    public class PlayerDReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dralaro.action.MUSIC_CURRENT")) {
                isPlayer = true;
                if (skbProgress_main != null) {
                    // The progress is the "currentTime" extra as sent, or 0 when it is missing.
                    skbProgress_main.setProgress(intent.getIntExtra("currentTime", 0));
                }
            } else if (action.equals("com.dralaro.action.MUSIC_START")) {
                isPlayer = true;
                if (iv_sound != null) {
                    iv_sound.setImageResource(R.mipmap.sound_01);
                }
            } else if (action.equals("com.dralaro.action.MUSIC_STOP")) {
                isPlayer = false;
                if (iv_sound != null) {
                    iv_sound.setImageResource(R.mipmap.sound_02);
                }
            }
        }
    }

    @Override
    public void getInfo(int total, List<AssetsPicInfo> result) {
        // A null or empty result changes nothing, so any strip already shown stays. The adapter is
        // created once and reused for later results.
        if (result != null && result.size() > 0) {
            rv_meijing.setVisibility(View.VISIBLE);
            if (picRVAdapter == null) {
                picRVAdapter = new PicRVAdapter(this, result);
                rv_meijing.setAdapter(picRVAdapter);
            } else {
                picRVAdapter.setData(result);
                picRVAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPicUploadSuccess(int type, boolean zujiFlag) {
        Mlog.d("type " + type);
        // Only type 6 triggers a refresh; it repeats the init request, and getInfo then swaps the
        // data into the existing adapter.
        switch (type) {
            case 6:
                Mlog.d("\u666f\u70b9\u65f6\u666f");
                new PicListNewAPI(id, 6, 1, 6, this).request();
                break;
            default:
                break;
        }
    }
}
