/*
 * Runs the app's main screen: a five-tab host whose fragments share one container, a splash
 * advertisement overlay with a countdown, and the broadcast receivers and services the screen
 * needs while it lives. findView adds and shows the home fragment and wires every click to
 * onClick, and init (which reads the ad views, so it needs findView to have run) registers the
 * receivers, shows a cached ad and starts an update request. The countdown ends in animGone, which
 * broadcasts the action that dataUpdataReceiver listens for, so the nearby-app request starts only
 * once the overlay is gone. Tab changes go through initFragment and switchTab and keep nowTag as
 * the shared record of the visible tab. Receiver callbacks pass events on to whichever fragments
 * exist, and onDestroy undoes register.
 */
package com.dralaro.smart_neimenggu;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.apis.AppNearAPI;
import com.dralaro.apis.UpDateAPI;
import com.dralaro.fragments.ChuanYueFragment;
import com.dralaro.fragments.FuJinFragment;
import com.dralaro.fragments.HomeFragment;
import com.dralaro.fragments.ShiJingFragment;
import com.dralaro.fragments.WodeListFragment;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.services.ChuanYueReceiver;
import com.dralaro.services.DataUpdataReceiver;
import com.dralaro.services.ExitLoginReceiver;
import com.dralaro.services.IRegistSuccess;
import com.dralaro.services.LocationService;
import com.dralaro.services.LunBoService;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.services.ShouCangReceiver;
import com.dralaro.services.guanggao.GuangGaoDownloadService;
import com.dralaro.services.picUpload.PicUploadReceiver;
import com.dralaro.smart_neimenggu.user.LoginActivity;
import com.dralaro.style.StyleAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.CCM_Delay;
import com.dralaro.utils.Mlog;
import com.dralaro.values.AppInfo;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.PostInfo;
import com.dralaro.values.Values;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.util.List;

public class MainActivity extends StyleAnimActivity implements
        ChuanYueReceiver.ChuanYueIF,
        ExitLoginReceiver.IExitLogin,
        IRegistSuccess,
        MyInterface.PicUploadIF,
        ShouCangReceiver.ShouCangIF {

    /**
     * Set in findView; every add, hide, show and remove of the tab fragments is committed through
     * it with commitAllowingStateLoss.
     */
    private FragmentManager mFragmentManager;

    /**
     * Only homeFragment is created up front; the other four stay null until their tab is first
     * chosen, which is why the callbacks below null-check them.
     */
    private HomeFragment homeFragment;
    private FuJinFragment fuJinFragment;
    private ShiJingFragment shiJingFragment;
    private ChuanYueFragment chuanYueFragment;
    private WodeListFragment wodeListFragment;

    /**
     * The ad overlay, its image and its countdown label, which doubles as the skip button.
     */
    private View view_guanggao;
    private ImageView iv_guanggao;
    private TextView tv_daojishi;

    /**
     * Tab views by index: One is 0 through Five is 4, the same numbers used by nowTag,
     * initFragment and switchTab.
     */
    private ImageView iv_tabOne, iv_tabTwo, iv_tabThree, iv_tabFour, iv_tabFive;
    private TextView tv_tabOne, tv_tabTwo, tv_tabThree, tv_tabFour, tv_tabFive;

    /**
     * Kept in fields so unRegister can unregister each one and null it out.
     */
    private ChuanYueReceiver chuanYueReceiver;
    private ExitLoginReceiver exitLoginReceiver;
    private RegistSuccessReceiver mReceiver;
    private PicUploadReceiver picUploadReceiver;
    private ShouCangReceiver shouCangReceiver;
    private DataUpdataReceiver dataUpdataReceiver;
    /**
     * The cached ad shown in the overlay; it stays null when the cache holds no ad.
     */
    private PostInfo postInfo;

    /**
     * Seconds left on the splash ad. Each tick takes one off, so the label reads 4, 3, 2, 1 over
     * four seconds, and the fifth tick reaches 0 and dismisses the overlay.
     */
    private int daoJishi = 5;
    /**
     * True while the countdown may still dismiss the ad; clicking the ad or the skip label clears
     * it, so a pending tick then does nothing and animGone is not started a second time by the
     * timer.
     */
    private boolean zdFlag = true;

    /**
     * Index of the visible tab, 0 (home) at start; switchTab updates it only after both the hide
     * and the show.
     */
    private int nowTag = 0;

    @Override
    public int layoutResID() {
        return R.layout.activity_main;
    }

    @Override
    public void findView() {

        view_guanggao = findViewById(R.id.view_guanggao);
        iv_guanggao = (ImageView) findViewById(R.id.iv_guanggao);
        tv_daojishi = (TextView) findViewById(R.id.tv_daojishi);

        iv_guanggao.setOnClickListener(this);
        tv_daojishi.setOnClickListener(this);

        iv_tabOne = (ImageView) findViewById(R.id.iv_tabOne);
        iv_tabTwo = (ImageView) findViewById(R.id.iv_tabTwo);
        iv_tabThree = (ImageView) findViewById(R.id.iv_tabThree);
        iv_tabFour = (ImageView) findViewById(R.id.iv_tabFour);
        iv_tabFive = (ImageView) findViewById(R.id.iv_tabFive);

        tv_tabOne = (TextView) findViewById(R.id.tv_tabOne);
        tv_tabTwo = (TextView) findViewById(R.id.tv_tabTwo);
        tv_tabThree = (TextView) findViewById(R.id.tv_tabThree);
        tv_tabFour = (TextView) findViewById(R.id.tv_tabFour);
        tv_tabFive = (TextView) findViewById(R.id.tv_tabFive);

        findViewById(R.id.ll_tabOne).setOnClickListener(this);
        findViewById(R.id.ll_tabTwo).setOnClickListener(this);
        findViewById(R.id.ll_tabThree).setOnClickListener(this);
        findViewById(R.id.ll_tabFour).setOnClickListener(this);
        findViewById(R.id.ll_tabFive).setOnClickListener(this);

        // The home fragment is added and shown at once, so tab 0 has content before any tab is
        // clicked.
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        homeFragment = new HomeFragment();
        fragmentTransaction.add(R.id.fragment, homeFragment);
        fragmentTransaction.show(homeFragment).commitAllowingStateLoss();


    }

    @Override
    public void init() {
        register();
        // The "guanggao" cache holds the ad's PostInfo under "guanggaoData", and its image is
        // looked for at the pic folder path plus the ad id plus ".jpg". The overlay and countdown
        // start only when both are present.
        ACache aCache = ACache.get(getApplicationContext(), "guanggao");
        Object object = aCache.getAsObject("guanggaoData");
        if (object != null) {
            postInfo = (PostInfo) object;
            File file = new File(Values.SDCARD_FILE("pic") + postInfo
                    .getId() + ".jpg");
            if (file.exists()) {
                view_guanggao.setVisibility(View.VISIBLE);
                Glide.with(MainActivity.this).load(file).into(iv_guanggao);
                daoJiShi();
            } else {
                // The cached entry has no image file, so the cache is cleared and the entry is not
                // found again on the next launch.
                aCache = ACache.get(getApplicationContext(), "guanggao");
                aCache.clear();
            }
        }

        // When the launching intent carries hasGuangGao, its "data" list must be non-empty,
        // because only its first PostInfo is read and handed to GuangGaoDownloadService.
        boolean hasGuangGao = getIntent().getBooleanExtra("hasGuangGao", false);
        if (hasGuangGao) {
            List<PostInfo> data = (List<PostInfo>) getIntent().getSerializableExtra("data");
            Intent intent = new Intent(this, GuangGaoDownloadService.class);
            intent.putExtra("data", data.get(0));
            startService(intent);
        }

        UpDateAPI updateAPI = new UpDateAPI(this, false);
        updateAPI.request();
    }

    /**
     * Schedules a single tick one second ahead through CCM_Delay; the tick calls this method again
     * while the count is above zero, so the countdown is a chain of one-shot delays rather than a
     * repeating timer.
     */
    private void daoJiShi() {


        new CCM_Delay(1000, new CCM_Delay.DelayIF() {

            @Override
            public void operate() {
                Mlog.d("aaa zdFlag " + zdFlag);
                {
                    // Once zdFlag is false, the tick neither reschedules nor dismisses, so the
                    // chain simply ends.
                    if (zdFlag) {
                        daoJishi -= 1;
                        if (daoJishi > 0) {
                            if (tv_daojishi != null) {
                                tv_daojishi.setText("点击跳过  " + daoJishi);
                                daoJiShi();
                            }
                        } else {
                            animGone();
                        }
                    }
                }
            }
        });


    }

    /**
     * Both ad views are disabled first so that further clicks cannot start the exit again. When
     * the animation ends, the overlay is set to GONE and "com.dralaro.appNear" is broadcast, which
     * the dataUpdataReceiver registered in register() receives.
     */
    private void animGone() {
        iv_guanggao.setEnabled(false);
        tv_daojishi.setEnabled(false);
        Animation fangdaAnim = AnimationUtils.loadAnimation(mContext, R.anim
                .fangda_jianyin);
        view_guanggao.startAnimation(fangdaAnim);

        fangdaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view_guanggao.setVisibility(View.GONE);
                Intent sucIntent = new Intent("com.dralaro.appNear");
                sendBroadcast(sucIntent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Opening the ad passes type 4 with the ad's url, id, title, brief and title image URL
            // to PostDetailActivity, then stops the countdown and dismisses the overlay.
            case R.id.iv_guanggao:
                intent = new Intent(mContext, PostDetailActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("url", postInfo.getUrl());
                intent.putExtra("rid", postInfo.getId());
                intent.putExtra("titleStr", postInfo.getTitle());
                intent.putExtra("contentStr", postInfo.getBrief());
                intent.putExtra("picUrl", postInfo.getTitleImageInfo()
                        .getUrl());
                startActivity(intent);
                zdFlag = false;
                animGone();
                break;
            case R.id.tv_daojishi:
                zdFlag = false;
                Mlog.d("ddd  zdFlag " + zdFlag);
                animGone();
                break;
            // Tabs one to four switch only when a different tab is chosen, so clicking the current
            // tab does nothing.
            case R.id.ll_tabOne:
                if (nowTag != 0) {
                    initFragment(0, nowTag);
                }
                break;
            case R.id.ll_tabTwo:
                if (nowTag != 1) {
                    initFragment(1, nowTag);
                }
                break;
            case R.id.ll_tabThree:
                if (nowTag != 2) {
                    initFragment(2, nowTag);
                }
                break;
            case R.id.ll_tabFour:
                if (nowTag != 3) {
                    initFragment(3, nowTag);
                }
                break;
            case R.id.ll_tabFive:
                // Tab five needs a logged-in user: with no "userInfo" object in the "user" cache,
                // LoginActivity opens with animType 2 and the visible tab stays the same.
                ACache aCache = ACache.get(this, "user");
                Object object = aCache.getAsObject("userInfo");
                if (object == null) {
                    intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("animType", 2);
                    startActivity(intent);
                } else {
                    if (nowTag != 4) {
                        initFragment(4, nowTag);
                    }
                }
                break;
        }
    }

    /**
     * Creates and adds the target fragment the first time its tab is chosen, then lets switchTab
     * hide the old tab and show the new one. There is no case 0 because home already exists from
     * findView. Added fragments stay in the container and are only hidden later, so their state
     * lasts across tab changes.
     */
    private void initFragment(int now, int old) {

        switch (now) {
            case 1:
                if (fuJinFragment == null) {
                    fuJinFragment = new FuJinFragment();
                    mFragmentManager.beginTransaction().add(R.id
                                    .fragment,
                            fuJinFragment).commitAllowingStateLoss();
                }
                break;
            case 2:
                if (shiJingFragment == null) {
                    shiJingFragment = new ShiJingFragment();
                    mFragmentManager.beginTransaction().add(R.id.fragment, shiJingFragment).commitAllowingStateLoss();
                }
                break;
            case 3:
                if (chuanYueFragment == null) {
                    chuanYueFragment = new ChuanYueFragment();
                    mFragmentManager.beginTransaction().add(R.id.fragment, chuanYueFragment).commitAllowingStateLoss();
                }
                break;
            case 4:
                if (wodeListFragment == null) {
                    wodeListFragment = new WodeListFragment();
                    mFragmentManager.beginTransaction().add(R.id.fragment, wodeListFragment).commitAllowingStateLoss();
                }
                break;
        }

        switchTab(now, old);
    }

    /**
     * Puts the old tab's label back to text_hei with its "_a" icon and hides its fragment, then
     * gives the new tab text_juhuang with its "_b" icon and shows its fragment, each in its own
     * transaction. Both fragments must be non-null: the old one was shown earlier, and
     * initFragment has just created the new one.
     */
    private void switchTab(int now, int old) {



        switch (old) {
            case 0:
                tv_tabOne.setTextColor(getResources().getColor(R.color.text_hei));
                iv_tabOne.setImageResource(R.mipmap.home_a);

                mFragmentManager.beginTransaction().hide(homeFragment)
                        .commitAllowingStateLoss();
                break;
            case 1:
                tv_tabTwo.setTextColor(getResources().getColor(R.color.text_hei));
                iv_tabTwo.setImageResource(R.mipmap.location_a);

                mFragmentManager.beginTransaction().hide(fuJinFragment)
                        .commitAllowingStateLoss();
                break;
            case 2:
                tv_tabThree.setTextColor(getResources().getColor(R.color.text_hei));

                iv_tabThree.setImageResource(R.mipmap.pic_a);
                mFragmentManager.beginTransaction().hide(shiJingFragment)
                        .commitAllowingStateLoss();
                break;
            case 3:
                tv_tabFour.setTextColor(getResources().getColor(R.color.text_hei));
                iv_tabFour.setImageResource(R.mipmap.refresh_a);
                mFragmentManager.beginTransaction().hide(chuanYueFragment)
                        .commitAllowingStateLoss();
                break;
            case 4:
                tv_tabFive.setTextColor(getResources().getColor(R.color.text_hei));
                iv_tabFive.setImageResource(R.mipmap.data_a);
                mFragmentManager.beginTransaction().hide(wodeListFragment)
                        .commitAllowingStateLoss();
                break;
        }

        switch (now) {
            case 0:
                tv_tabOne.setTextColor(getResources().getColor(R.color.text_juhuang));
                iv_tabOne.setImageResource(R.mipmap.home_b);
                mFragmentManager.beginTransaction().show(homeFragment)
                        .commitAllowingStateLoss();
                break;
            case 1:
                tv_tabTwo.setTextColor(getResources().getColor(R.color.text_juhuang));
                iv_tabTwo.setImageResource(R.mipmap.location_b);

                mFragmentManager.beginTransaction().show(fuJinFragment)
                        .commitAllowingStateLoss();
                break;
            case 2:
                tv_tabThree.setTextColor(getResources().getColor(R.color.text_juhuang));
                iv_tabThree.setImageResource(R.mipmap.pic_b);

                mFragmentManager.beginTransaction().show(shiJingFragment).commitAllowingStateLoss();
                break;
            case 3:
                tv_tabFour.setTextColor(getResources().getColor(R.color.text_juhuang));
                iv_tabFour.setImageResource(R.mipmap.refresh_b);

                mFragmentManager.beginTransaction().show(chuanYueFragment).commitAllowingStateLoss();
                break;
            case 4:
                tv_tabFive.setTextColor(getResources().getColor(R.color.text_juhuang));
                iv_tabFive.setImageResource(R.mipmap.data_b);

                mFragmentManager.beginTransaction().show(wodeListFragment).commitAllowingStateLoss();
                break;
        }
        // Set last, so the checks in onClick compare against the tab that is now shown.
        nowTag = now;


    }


    /**
     * Releases the OrmLite helper and then undoes everything register() set up.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper();

        unRegister();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume; homeFragment is always set by then because findView creates it.
        homeFragment.refreshMapView();

    }

    @Override
    public void onPause() {
        super.onPause();


    }

    /**
     * Most action strings end with the app key from ConfigFiles, so only broadcasts built with the
     * same key reach these receivers. LunBoService and LocationService are started here and
     * stopped again in unRegister.
     */
    private void register() {
        chuanYueReceiver = new ChuanYueReceiver(this);
        IntentFilter filter = new IntentFilter("com.hollysmary.app.change.my." + ConfigFiles.getConfigFiles().getAPPKEY());
        MainActivity.this.registerReceiver(chuanYueReceiver, filter);

        exitLoginReceiver = new ExitLoginReceiver(this);
        IntentFilter fliter1 = new IntentFilter("com.dralaro.exitLogin." + ConfigFiles.getConfigFiles().getAPPKEY());
        MainActivity.this.registerReceiver(exitLoginReceiver, fliter1);

        mReceiver = new RegistSuccessReceiver(this);
        IntentFilter fliter2 = new IntentFilter("com.dralaro.success." + ConfigFiles.getConfigFiles().getAPPKEY());
        MainActivity.this.registerReceiver(mReceiver, fliter2);

        Intent intent1 = new Intent(mContext, LunBoService.class);
        startService(intent1);

        dataUpdataReceiver = new DataUpdataReceiver(new DataUpdataReceiver.UpdataIF() {
            @Override
            public void isUpdata() {
                // The current latitude and longitude from LocationInfo are turned into strings for
                // the request; the result callback is empty, so nothing on this screen changes
                // when it answers.
                AppNearAPI appNearAPI = new AppNearAPI(mContext, LocationInfo.getInstance().getLat() +
                        "", LocationInfo.getInstance().getLng() + "", new AppNearAPI.AppNearIF() {
                    @Override
                    public void appNearInfo(boolean tag, AppInfo result) {
                    }
                });
                appNearAPI.request();
            }
        });
        IntentFilter fliter3 = new IntentFilter("com.dralaro.appNear");
        registerReceiver(dataUpdataReceiver, fliter3);

        picUploadReceiver = new PicUploadReceiver(this);
        IntentFilter filter2 = new IntentFilter("com.dralaro.guangbo.action.picUpload");
        registerReceiver(picUploadReceiver, filter2);

        shouCangReceiver = new ShouCangReceiver(this);
        IntentFilter fliter4 = new IntentFilter("com.hollysmary.shoucang.my." + ConfigFiles.getConfigFiles().getAPPKEY());
        registerReceiver(shouCangReceiver, fliter4);


        Intent locationserviceIntent = new Intent(mContext, LocationService.class);
        startService(locationserviceIntent);

    }

    /**
     * Each receiver is unregistered only if its field is non-null, and then cleared. All steps
     * share one try block, so an exception at any step skips the ones after it and only prints the
     * stack trace.
     */
    private void unRegister() {
        try {
            if (chuanYueReceiver != null) {
                unregisterReceiver(chuanYueReceiver);
                chuanYueReceiver = null;
            }
            if (exitLoginReceiver != null) {
                unregisterReceiver(exitLoginReceiver);
                exitLoginReceiver = null;
            }
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
                mReceiver = null;
            }
            if (picUploadReceiver != null) {
                unregisterReceiver(picUploadReceiver);
                picUploadReceiver = null;
            }

            if (shouCangReceiver != null) {
                unregisterReceiver(shouCangReceiver);
                shouCangReceiver = null;
            }

            Intent intent = new Intent(mContext, LunBoService.class);
            stopService(intent);

            if (dataUpdataReceiver != null) {
                unregisterReceiver(dataUpdataReceiver);
            }

            Intent locationserviceIntent = new Intent(mContext, LocationService.class);
            stopService(locationserviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Brings the home tab to the front, then tells each fragment that exists; ShiJingFragment is
     * refreshed through refreshData rather than ChuanYue. If home is already visible, switchTab
     * hides it and shows it again, so it ends visible.
     */
    @Override
    public void ChuanYue() {
        Mlog.d("首页activity  穿越");
        initFragment(0, nowTag);
        if (homeFragment != null) {
            homeFragment.ChuanYue();
        }
        if (fuJinFragment != null) {
            fuJinFragment.ChuanYue();
        }
        if (shiJingFragment != null) {
            shiJingFragment.refreshData();
        }
        if (chuanYueFragment != null) {
            chuanYueFragment.ChuanYue();
        }
    }

    /**
     * The personal tab's fragment is removed and its field cleared, so the next pick of tab five
     * rechecks login and builds a new fragment.
     */
    @Override
    public void exitlogin() {
        Mlog.d("首页activity  退出");
        // The switch to home happens before the reference is dropped, so the hide in switchTab still
        // has the fragment to act on.
        initFragment(0, nowTag);
        if (wodeListFragment != null) {
            mFragmentManager.beginTransaction().remove(wodeListFragment).commitAllowingStateLoss();
        }
        wodeListFragment = null;
    }

    /**
     * Refreshes ShiJingFragment and notifies WodeListFragment, each only if it has already been
     * created.
     */
    @Override
    public void userInfoChange() {
        Mlog.d("————————————首页userInfoChange————————————");
        if (shiJingFragment != null) {
            shiJingFragment.refreshData();
        }
        if (wodeListFragment != null) {
            wodeListFragment.userInfoChange();
        }
    }

    /**
     * Only upload type 4 triggers a refresh, of ShiJingFragment and WodeListFragment where they
     * exist. Other types are ignored, and zujiFlag is not read here.
     */
    @Override
    public void onPicUploadSuccess(int type, boolean zujiFlag) {
        switch (type) {
            case 4:
                if (shiJingFragment != null) {
                    shiJingFragment.refreshData();
                }
                if (wodeListFragment != null) {
                    wodeListFragment.refreshData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passed on only when the personal tab's fragment has been created; otherwise the event is
     * dropped.
     */
    @Override
    public void onShouCang() {
        if (wodeListFragment != null) {
            wodeListFragment.shouCangNum();
        }
    }
}
