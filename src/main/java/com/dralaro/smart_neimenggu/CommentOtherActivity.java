/*
 * Shows one comment in a header and the replies to it as a paged list, and lets the user like or
 * unlike that comment and post a reply. The comment arrives as the "commentBean" intent extra.
 * init puts it in the header and asks CommentListAPI for page 1, and commentListIF merges each
 * page into infos, which MyAdapter draws. A trailing placeholder row and the fAdd flag drive
 * paging: scrolling to the end requests the next page, while pulling down or userInfoChange
 * restarts from page 1. The token comes from userInfo, which isLogin loads lazily from ACache.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.apis.CommentDelSaygoodAPI;
import com.dralaro.apis.CommentListAPI;
import com.dralaro.apis.CommentSaygoodAPI;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.services.IRegistSuccess;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_neimenggu.shared.CommentTool;
import com.dralaro.smart_neimenggu.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.CCM_DateTime;
import com.dralaro.utils.Cai_Null;
import com.dralaro.utils.Utils;
import com.dralaro.values.CommentBean;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.ImageInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.views.glide.GrildeCircleTransform;
import com.dralaro.views.xlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论详细页
 *
 */
public class CommentOtherActivity extends StyleSlidingBackAnimActivity implements IRegistSuccess {
    /**
     * List of replies. Its pull-down refresh calls updateData, while further pages come from the
     * scroll listener rather than the list's own load-more footer.
     */
    private XListView lv_commentmore;

    private EditText ed_comment;

    private Context mContext;

    /**
     * Logged-in user, or null. isLogin sets it from the cache and userInfoChange replaces it; its
     * token, when present, goes with every list and like request.
     */
    private UserInfo userInfo;

    private RegistSuccessReceiver mReceiver;

    private ImageView iv_icon, iv_saygood;

    private TextView tv_name, tv_time, tv_saygood, tv_commentNum, tv_comment;

    /**
     * The comment shown in the header, taken from the intent. Its id selects the replies, and
     * sayGood updates its like count and myfavor flag in place.
     */
    private CommentBean commentBean;

    private CommentTool commentTool;

    private MyAdapter myAdapter;

    /**
     * page is the next page to request, starting at 1 and raised after each page that leaves more
     * to load. count is the page size, which userInfoChange can only raise.
     */
    private int page = 1, count = 10;

    /**
     * isRefresh means the next non-empty page replaces the list. fAdd means a placeholder ends the
     * list and no page request is pending, so scrolling there may ask for more. isAll means the
     * server total has been reached, so no placeholder is added.
     */
    private boolean isRefresh, fAdd, isAll;

    /**
     * Rows for the adapter: reply comments, plus at most one trailing CommentBean whose tag flag
     * marks it as the loading placeholder.
     */
    private List<CommentBean> infos;

    @Override
    public int layoutResID() {
        return R.layout.activity_commentother;
    }

    @Override
    public void findView() {
        lv_commentmore = (XListView) findViewById(R.id.lv_commentmore);
        // The load-more footer stays off; the placeholder row and onScroll fetch further pages
        // instead.
        lv_commentmore.setPullLoadEnable(false);
        ed_comment = (EditText) findViewById(R.id.ed_comment);

        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_saygood = (ImageView) findViewById(R.id.iv_saygood);
        tv_saygood = (TextView) findViewById(R.id.tv_saygood);
        tv_commentNum = (TextView) findViewById(R.id.tv_commentNum);
        tv_comment = (TextView) findViewById(R.id.tv_comment);

        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.bn_faSong).setOnClickListener(this);
        ed_comment.setOnClickListener(this);
        iv_saygood.setOnClickListener(this);

        lv_commentmore.setXListViewListener(ixListViewListener);
        lv_commentmore.setOnScrollListener(pauseOnScrollListener);
        lv_commentmore.setOnItemClickListener(onItemClickListener);

    }

    @Override
    public void init() {
        mContext = this;
        // register and isLogin run first so the receiver is in place and a cached userInfo can
        // supply the token for the first request.
        register();
        isLogin();

        // The activity needs this extra, because setComment and every request below dereference
        // commentBean.
        commentBean = (CommentBean) getIntent().getSerializableExtra("commentBean");

        setComment(commentBean);
        infos = new ArrayList<>();
        myAdapter = new MyAdapter();
        lv_commentmore.setAdapter(myAdapter);

        String token = null;
        if (userInfo != null) {
            token = userInfo.getToken();
        }
        // First page: isRefresh is false and infos is empty, so the result is appended as it is.
        new CommentListAPI(token, "comment", commentBean.getId(), page, count, commentListIF).request();

        commentTool = new CommentTool(mContext, new CommentTool.CommentToolIF() {
            @Override
            public void isOK() {
                // Uses the same action that register listens for, so a successful post also
                // reaches this activity's own receiver.
                Intent sucIntent = new Intent("com.dralaro.success." + ConfigFiles.getConfigFiles().getAPPKEY());
                sendBroadcast(sucIntent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ed_comment:
                // Tapping the input only matters when logged out, where it opens the login screen.
                if (!isLogin()){
                    startActivity(new Intent(this,LoginActivity.class));
                }
                break;
            case R.id.iv_saygood:
                sayGood();
                break;
            case R.id.bn_faSong:
                // userInfo may still be null here; the tool gets it as it is, with this comment's
                // id as the target.
                commentTool.faSong(ed_comment,userInfo,"comment",commentBean.getId());
                break;
        }
    }

    XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Pull-down restarts at page 1. onLoadMore is empty because load-more is disabled in
            // findView.
            updateData();
        }

        @Override
        public void onLoadMore() {

        }
    };

    AbsListView.OnScrollListener pauseOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // Fires once the last row is on screen. For example, 10 replies plus the placeholder
            // give totalItemCount 11, and with 6 visible rows the request goes out when
            // firstVisibleItem reaches 5. Clearing fAdd first keeps later scroll events from
            // sending the same page again before a result arrives.
            if (fAdd && firstVisibleItem >= totalItemCount - visibleItemCount) {
                fAdd = false;
                String token = null;
                if (userInfo != null) {
                    token = userInfo.getToken();
                }
                new CommentListAPI(token, "comment", commentBean.getId(), page, count, commentListIF).request();
            }
        }
    };

    /**
     * Runs after every list result, empty or not, to end the refresh and load-more indicators and
     * stamp the refresh time.
     */
    private void onLoad() {

        lv_commentmore.stopRefresh();
        lv_commentmore.stopLoadMore();
        lv_commentmore.setRefreshTime(new CCM_DateTime().Datetime());
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    /**
     * Fills the header from comment. With an avatar, the icon loads it as a circle, and a tap
     * opens it full screen in BigPicActivity as a one-image list at index 0. Without one, a
     * default picture shows and the icon is disabled so taps do nothing. myfavor 1 selects the
     * liked icon.
     */
    private void setComment(final CommentBean comment) {
        if (comment.getAuthorAvatar() != null) {
            Glide.with(this).load(comment.getAuthorAvatar()).transform(new GrildeCircleTransform(this)).placeholder(R.mipmap.morentu_touxiang2).error(R.mipmap.morentu_touxiang2).crossFade().into(iv_icon);
            iv_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    List<ImageInfo> imageInfos = new ArrayList<>();
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setThumb_url(comment.getAuthorAvatar());
                    imageInfo.setFile_name(comment.getAuthor());
                    imageInfos.add(imageInfo);
                    Intent intent = new Intent(mContext, BigPicActivity.class);
                    intent.putExtra("index", 0);
                    intent.putExtra("isLoction", false);
                    intent.putExtra("infos", (Serializable) imageInfos);
                    intent.putExtra("animType", 4);
                    mContext.startActivity(intent);
                }
            });

            iv_icon.setEnabled(true);
        } else {
            iv_icon.setImageResource(R.mipmap.morentu_touxiang2);
            iv_icon.setEnabled(false);
        }

        if (comment.getMyfavor() == 1) {
            iv_saygood.setImageResource(R.mipmap.comment_icon9);
        } else {
            iv_saygood.setImageResource(R.mipmap.comment_icon8);
        }

        tv_name.setText(Cai_Null.setText(comment.getAuthor()));
        tv_time.setText(Cai_Null.setText(comment.getCreatedAt()));
        tv_saygood.setText(Cai_Null.setText(comment.getSaygood() + ""));
        tv_commentNum.setText(Cai_Null.setText(comment.getCommentNum() + ""));
        tv_comment.setText(Cai_Null.setText(comment.getContent()));
    }

    MyInterface.CommentListIF commentListIF = new MyInterface.CommentListIF() {
        @Override
        public void onPostExecute(List<CommentBean> result, int total) {
            // An empty or null page only drops the placeholder of a next page. fAdd stays false, so
            // scrolling no longer requests pages until a refresh, but the indicators below are
            // still stopped.
            if (result == null || result.size() == 0) {
                // When isRefresh is set, nothing is dropped and isRefresh stays set, so the old
                // rows remain until a non-empty page replaces them.
                if (!isRefresh && infos.size() != 0 && infos.get(infos.size() - 1).isTag()) {
                    infos.remove(infos.size() - 1);
                    myAdapter.notifyDataSetChanged();
                }
            } else {
                // After the clear the list holds only commentBean, so the removal below takes that
                // entry off and the new page becomes the whole list.
                if (isRefresh) {
                    infos.clear();
                    infos.add(commentBean);
                    isRefresh = false;
                }

                // Otherwise the last row is the previous placeholder, since scrolling requests a
                // page only while fAdd shows one is present.
                if (infos.size() != 0) {
                    infos.remove(infos.size() - 1);
                }
                infos.addAll(result);
                // total is compared without the placeholder. For example, with total 25 and pages
                // of 10, loading ends after the third page, when infos holds 25 rows.
                if (total == infos.size()) {
                    isAll = true;
                }

                //数据没加载完时在末尾加一条加载中的占位项，全部加载完则不加
                if (!isAll) {
                    fAdd = true;
                    CommentBean info = new CommentBean();
                    info.setTag(true);
                    infos.add(info);
                    // page advances only when a placeholder is added, so it names the page the
                    // next scroll request asks for.
                    page++;
                }
                myAdapter.notifyDataSetChanged();
            }
            onLoad();
        }
    };

    /**
     * Toggles the like on the header comment. Logged-out users go to login; otherwise myfavor
     * picks the add or remove call. The count and icon change only when the server answers code 0,
     * so a failed call leaves the header unchanged, and commentBean keeps the new state for the
     * next tap.
     */
    private void sayGood() {
        if(!isLogin()){
            startActivity(new Intent(mContext, LoginActivity.class));
        }else{
            int commentId = commentBean.getId();
            if (commentBean.getMyfavor() != 1) {
                new CommentSaygoodAPI(userInfo.getToken(), commentId, new MyInterface.CommentSaygoodIF() {
                    @Override
                    public void isDone(int code) {
                        if (code == 0) {

                            Utils.showToast(mContext, " 点赞成功");
                            commentBean.setSaygood(commentBean.getSaygood() + 1);
                            commentBean.setMyfavor(1);
                            tv_saygood.setText(commentBean.getSaygood() + "");
                            iv_saygood.setImageResource(R.mipmap.comment_icon9);
                        }
                    }
                }).request();
            } else {
                new CommentDelSaygoodAPI(userInfo.getToken(), commentId, new MyInterface.CommentDelSaygoodIF() {
                    @Override
                    public void isDone(int code) {
                        if (code == 0) {

                            commentBean.setSaygood(commentBean.getSaygood() - 1);
                            commentBean.setMyfavor(0);
                            tv_saygood.setText(commentBean.getSaygood() + "");
                            iv_saygood.setImageResource(R.mipmap.comment_icon8);
                        }
                    }
                }).request();
            }
        }
    }

    /**
     * Reports whether a user is known, loading userInfo from the "user" cache when it is first
     * needed. Once userInfo is set, later calls return true without reading the cache; only
     * userInfoChange replaces it.
     */
    private boolean isLogin() {
        boolean isLogin = true;
        if (userInfo == null) {
            //先从缓存中查看有没有登陆
            Object object = ACache.get(this, "user").getAsObject("userInfo");
            if (object != null) {
                userInfo = (UserInfo) object;
            } else {
                isLogin = false;
            }
        }
        return isLogin;
    }

    /**
     * Draws infos: the placeholder row as a progress view and each reply as one line of text.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        public MyAdapter() {
            layoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return infos.size();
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

            if (infos.get(position).isTag()) {
                // Progress rows are inflated fresh and carry no tag, which is why the check below
                // re-inflates a recycled view with a null tag instead of casting it.
                convertView = layoutInflater.inflate(R.layout.item_progress, null);
                return convertView;
            }
            ViewHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                convertView = layoutInflater.inflate(R.layout.view_comment_other, null);
                holder = new ViewHolder();
                holder.tv_commentOther = (TextView) convertView.findViewById(R.id.tv_commentOther);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Shows the author, the reply marker and the addressee before the content, for example
            // "A 回复 B： text".
            String commentText = infos.get(position).getAuthor() + " 回复 " + infos.get(position).getReplyAuthor() + "： " + infos.get(position).getContent();
            holder.tv_commentOther.setText(commentText);
            // Tapping a reply only focuses the input and toggles the keyboard. No reply target is
            // recorded, so a sent comment still goes to commentBean's id.
            holder.tv_commentOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //输入框获取焦点并切换软键盘
                    ed_comment.requestFocus();
                    ((InputMethodManager) ed_comment.getContext().getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView tv_commentOther;
        }

    }

    /**
     * Listens for the app-key success action that init's CommentTool callback broadcasts. Each
     * call needs a matching unRegister, which onDestroy makes.
     */
    private void register() {
        //注册事件
        mReceiver = new RegistSuccessReceiver(CommentOtherActivity.this);
        IntentFilter fliSucc = new IntentFilter(
                "com.dralaro.success." + ConfigFiles.getConfigFiles().getAPPKEY());
        registerReceiver(mReceiver, fliSucc);
    }

    private void unRegister() {
        //不用时记得销毁广播接收者
        if (mReceiver != null) unregisterReceiver(mReceiver);
    }

    /**
     * Reloads the user from the cache, which gives null once nobody is logged in. It then resets
     * paging and fetches the list again under the new token, and the result replaces the list
     * through isRefresh.
     */
    @Override
    public void userInfoChange() {
        Object object = ACache.get(this, "user").getAsObject("userInfo");
        userInfo = (UserInfo) object;

        page = 1;
        isRefresh = true;
        isAll = false;

        String token = null;
        if (userInfo != null) {
            token = userInfo.getToken();
        }
        // One request of page 1 reloads at least as many rows as are now shown, placeholder
        // included. For example, 20 comments plus a placeholder asks for 21; an empty list keeps
        // the page size. The new count also stays in use for later pages and refreshes.
        count = Math.max(count, infos.size());
        new CommentListAPI(token, "comment", commentBean.getId(), page, count, commentListIF).request();
    }

    /**
     * Pull-down refresh: resets paging and requests page 1, and the result replaces the list
     * through isRefresh.
     */
    private void updateData() {
        page = 1;
        isRefresh = true;
        isAll = false;
        String token = null;
        if (userInfo != null) {
            token = userInfo.getToken();
        }
        new CommentListAPI(token, "comment", commentBean.getId(), page, count, commentListIF).request();
    }

    @Override
    protected void onDestroy() {
        // Drops the receiver registered in init before the base class runs its own teardown.
        unRegister();
        super.onDestroy();
    }
}
