/*
 * Shows one article in a WebView, with a comment panel, a share action and a favorite toggle. init
 * reads the content type, url, rid and share texts from the intent. Types 1 to 3 load the given
 * url directly, while type 4 asks PostDetailAPI for the post and loads its url in OnNext. Favorite
 * state is first fetched with ShouCangFAPI, answered in hasShouCang, and then toggled through
 * ShouCangAPI or ShouCangCancelAPI. All of these share userInfo, which is reloaded from the cache
 * when a login or comment-update broadcast arrives. Links in the page that point to unit details
 * or a map open native screens instead of being followed.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.apis.PostDetailAPI;
import com.dralaro.apis.ShouCangAPI;
import com.dralaro.apis.ShouCangCancelAPI;
import com.dralaro.apis.ShouCangFAPI;
import com.dralaro.layoutViews.CommentView;
import com.dralaro.services.DataUpdataReceiver;
import com.dralaro.services.IRegistSuccess;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_neimenggu.shared.CommentTool;
import com.dralaro.smart_neimenggu.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.UMengShareUtil;
import com.dralaro.utils.Utils;
import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.PostInfo;
import com.dralaro.values.UserInfo;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明：帖子详情界面
 */
public class PostDetailActivity extends StyleSlidingBackAnimActivity implements IRegistSuccess, OnNetRequestListener, ShouCangFAPI.ShouCangFIF, ShouCangAPI.ShouCangIF, ShouCangCancelAPI.ShouCangCancelIF {
    private WebView wv_detail;
    private ImageView iv_shoucang;
    private TextView tv_title;
    private String url;
    private LinearLayout ll_comment;

    private int type;// 1:快报资讯，2：城市攻略，3：当地热门，4：资讯详情
    private Context mContext;
    private RegistSuccessReceiver mReceiver;
    private DataUpdataReceiver cReceiver;
    private EditText ed_comment;
    private UMengShareUtil uMengShareUtil;
    private String titleStr;
    private String contentStr;
    private String picUrl;
    /**
     * Set once the page first passes 70 percent progress, so the comment panel is revealed only
     * one time.
     */
    private boolean isShow;
    private CommentView commentView;
    private UserInfo userInfo;
    /**
     * Post id, -1 when the intent has none. It is used for the type 4 detail request, for
     * favorites and for comments.
     */
    private int rid;
    /**
     * Taken from the intent, or from ConfigFiles getDS when the intent has none. Only the type 4
     * detail request uses it.
     */
    private String appkey;
    private CommentTool commentTool;
    /**
     * Current favorite state; it decides whether a tap on iv_shoucang adds the favorite or cancels
     * it.
     */
    private boolean hasShouCang;

    @Override
    public int layoutResID() {
        return R.layout.activity_post_detail;
    }

    @Override
    public void findView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_fenxiang).setOnClickListener(PostDetailActivity.this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_shoucang = (ImageView) findViewById(R.id.iv_shoucang);
        iv_shoucang.setOnClickListener(this);
        wv_detail = (WebView) findViewById(R.id.wv_detail);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        findViewById(R.id.bn_faSong).setOnClickListener(PostDetailActivity.this);
        ed_comment = (EditText) findViewById(R.id.ed_comment);
        //添加点击响应事件
        ed_comment.setOnClickListener(this);
        ed_comment.setOnEditorActionListener(editorActionListener);

        WebSettings webSettings = wv_detail.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 是否支持缩放
        webSettings.setSupportZoom(true);
        // 是否支持js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Mixed content is allowed only where the setting exists, on API 21 and up.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        wv_detail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    String decodedUrl = URLDecoder.decode(url, "UTF-8");
                    String[] strs = decodedUrl.split("/");
                    if (decodedUrl.contains("atdetail")) {
                        // Example: a decoded link containing atdetail and ending in
                        // {"unit_type":1,"unit_id":7} opens UnitJqActivity with unitId 7. Any
                        // other unit_type opens UnitDetailActivity instead.
                        JSONObject jsonObject = new JSONObject(strs[strs.length - 1]);
                        if (jsonObject.getInt("unit_type") == 1) {
                            Intent intent = new Intent(mContext, UnitJqActivity.class);
                            intent.putExtra("unitId", jsonObject.getInt("unit_id"));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, UnitDetailActivity.class);
                            intent.putExtra("unitId", jsonObject.getInt("unit_id"));
                            startActivity(intent);
                        }
                    } else if (decodedUrl.contains("atmap")) {
                        // Example: a last segment of [{"unit_id":3},{"unit_id":8}] builds ids {3,
                        // 8} for MapHActivity.
                        JSONArray jsonArray = new JSONArray(strs[strs.length - 1]);
                        int[] ids = new int[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ids[i] = jsonArray.getJSONObject(i).getInt("unit_id");
                        }
                        Intent intent = new Intent(mContext, MapHActivity.class);
                        intent.putExtra("ids", ids);
                        startActivity(intent);
                    } else {
                        // Other links load the original, undecoded url in this same WebView.
                        wv_detail.loadUrl(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true in every case keeps navigation under this method's control. A
                // segment that is not valid JSON is caught above, and the tap then does nothing.
                return true;
            }
        });
        wv_detail.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Checks isShow first so that the later progress callbacks skip the visibility
                // change.
                if (isShow == false) {
                    if (newProgress > 70) {
                        isShow = true;
                        ll_comment.setVisibility(View.VISIBLE);

                    }
                }
            }
        });
    }

    @Override
    public void init() {
        mContext = PostDetailActivity.this;
        register();
        type = getIntent().getIntExtra("type", -1);
        url = getIntent().getStringExtra("url");
        rid = getIntent().getIntExtra("rid", -1);
        titleStr = getIntent().getStringExtra("titleStr");
        contentStr = getIntent().getStringExtra("contentStr");
        picUrl = getIntent().getStringExtra("picUrl");

        appkey = getIntent().getStringExtra("appkey");
        if (appkey == null) {
            appkey = ConfigFiles.getConfigFiles().getDS();
        }
        uMengShareUtil = new UMengShareUtil(PostDetailActivity.this);
        // Share content starts from the intent extras; for type 4, OnNext replaces it with the
        // fetched post.
        uMengShareUtil.setShareContent(titleStr, contentStr, picUrl, url);

        if (type == 1) {
            // 表示快报数据传过来的

            tv_title.setText("快报资讯");
            wv_detail.loadUrl(url);
        } else if (type == 2) {
            // 表示城市攻略
            tv_title.setText("城市攻略");
            wv_detail.loadUrl(url);
        } else if (type == 3) {
            tv_title.setText("当地热门");
            wv_detail.loadUrl(url);
        } else if (type == 4) {
            tv_title.setText("资讯详情");
            // This is the only branch that loads nothing at once: the page appears when
            // PostDetailAPI calls OnNext. A type outside 1 to 4 leaves the WebView empty.
            new PostDetailAPI(1, appkey, rid, this).request();
        }

        if (isLogin()) {
            // The button stays disabled until hasShouCang reports the current state, so a tap
            // cannot toggle from the default false.
            iv_shoucang.setEnabled(false);
            new ShouCangFAPI(rid, 2, userInfo.getToken2(), PostDetailActivity.this).request();
        }
        commentTool = new CommentTool(PostDetailActivity.this, new CommentTool.CommentToolIF() {
            @Override
            public void isOK() {
                if (commentView != null) {
                    commentView.onRestart(userInfo);
                }
            }
        });
        // Created after the login check, so it receives any cached userInfo; for a guest that
        // value is null.
        commentView = new CommentView(mContext, "post", rid, userInfo);

        ll_comment.addView(commentView.getView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_fenxiang:
                uMengShareUtil.openShare();
                break;
            case R.id.iv_shoucang:
                if (isLogin()) {
                    if (hasShouCang) {
                        // Both requests take the same rid, 2 and token arguments; their answers
                        // arrive in shouCangCancel and isShouCangSuccess.
                        new ShouCangCancelAPI(rid, 2, userInfo.getToken2(), PostDetailActivity.this).request();
                    } else {
                        new ShouCangAPI(rid, 2, userInfo.getToken2(), PostDetailActivity.this).request();
                    }
                } else {
                    startActivity(new Intent(PostDetailActivity.this, LoginActivity.class));
                    // Stays disabled while the user logs in. A later userInfoChange queries the
                    // state again, and hasShouCang enables the button.
                    iv_shoucang.setEnabled(false);
                }
                break;

            case R.id.bn_faSong:
                // CommentTool sends the text with the current user; on success its isOK callback
                // restarts the comment panel.
                commentTool.faSong(ed_comment, userInfo, "post", rid);
                break;

            case R.id.ed_comment:
                // Tapping the comment box without a cached user opens the login screen; it stays
                // open for typing otherwise.
                if (!isLogin()) {
                    startActivity(new Intent(PostDetailActivity.this, LoginActivity.class));
                }
                break;
        }
    }

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Returning false leaves every editor action to the default handling.
            return false;
        }
    };

    public boolean isLogin() {
        if (userInfo == null) {
            Object object = ACache.get(this, "user")
                    .getAsObject("userInfo");
            if (object != null) {
                userInfo = (UserInfo) object;
            } else {
                return false;
            }
        }
        return true;
    }

    private void register() {
        mReceiver = new RegistSuccessReceiver(this);
        // The action string carries the app key, so only broadcasts sent with this app's key reach
        // mReceiver.
        IntentFilter fliter = new IntentFilter("com.dralaro.success." + ConfigFiles.getConfigFiles().getAPPKEY());
        registerReceiver(mReceiver, fliter);

        cReceiver = new DataUpdataReceiver(new DataUpdataReceiver.UpdataIF() {
            @Override
            public void isUpdata() {
                // Reloads the user from the application-level cache before refreshing the
                // comments, so the panel reflects the latest login.
                userInfo = (UserInfo) ACache.get(mContext.getApplicationContext(), "user")
                        .getAsObject("userInfo");
                if (commentView != null) {
                    commentView.onRestart(userInfo);
                }
            }
        });
        IntentFilter fliter2 = new IntentFilter("com.dralaro.commentUpdata.");
        registerReceiver(cReceiver, fliter2);
    }

    private void unRegister() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (cReceiver != null) {
            unregisterReceiver(cReceiver);
        }
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void OnNext(int taskTag, Object data, int total) {
        PostInfo info = (PostInfo) data;
        // The fetched url replaces the intent's url, so the share content and any reload use it.
        url = info.getUrl();
        wv_detail.loadUrl(url);
        uMengShareUtil.setShareContent(info.getTitle(), info.getBrief(), info.getTitleImageInfo().getUrl(), url);
    }

    @Override
    public void onFailed(String msg) {

    }

    @Override
    public void userInfoChange() {
        // Re-reads the cached user, refreshes the comment panel, and asks again for the favorite
        // state with the new token.
        userInfo = (UserInfo) ACache.get(this, "user").getAsObject("userInfo");
        if (commentView != null) {
            commentView.onRestart(userInfo);
        }
        new ShouCangFAPI(rid, 2, userInfo.getToken2(), PostDetailActivity.this).request();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegister();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share helper, which may receive them from share targets it
        // launched.
        uMengShareUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void isShouCangSuccess(int code) {
        // Only code 1 counts as success; any other code leaves the icon and the state unchanged.
        if (code == 1) {
            Utils.showToast(mContext, "收藏成功");
            iv_shoucang.setImageResource(R.mipmap.icon_shoucang_huang);
            hasShouCang = true;
            // Sends the favorite-changed action keyed by the app key.
            sendBroadcast(new Intent("com.hollysmary.shoucang.my." + ConfigFiles.getConfigFiles().getAPPKEY()));
        }
    }

    @Override
    public void hasShouCang(int code) {
        // Code 0 means not favorited, and any other code is treated as favorited. In both cases
        // the button is enabled again afterwards.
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
        // As with adding, only code 1 switches the icon back to black and clears hasShouCang.
        if (code == 1) {
            Utils.showToast(mContext, "取消收藏成功");
            iv_shoucang.setImageResource(R.mipmap.icon_shoucang_hei);
            hasShouCang = false;
            Intent sucIntent = new Intent("com.hollysmary.shoucang.my." + ConfigFiles.getConfigFiles().getAPPKEY());
            sendBroadcast(sucIntent);
        }
    }

}
