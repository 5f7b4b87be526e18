/*
 * Shows the user's favourites in a list and lets them open each entry or view all of them on a
 * map. On start it registers a receiver, reads the token from the launching intent and sends one
 * ShouCangListAPI request. The result comes back through shouCangList, which replaces the shared
 * shouCangBeenList that the adapter reads. The broadcast handled by onShouCang sends the same
 * request again, so the list reloads whenever that app-key-scoped action arrives. The receiver is
 * unregistered in onDestroy.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.apis.ShouCangListAPI;
import com.dralaro.services.ShouCangReceiver;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.Cai_Null;
import com.dralaro.utils.LatLngToM;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.PicDictToll;
import com.dralaro.utils.Utils;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.ShouCangBean;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShouCangListActivity extends StyleSlidingBackAnimActivity implements ShouCangListAPI.ShouCangListIF, ShouCangReceiver.ShouCangIF {

    private Context context;

    private PullLoadMoreRecyclerView rv_list;
    private ShouCangAdapter shouCangAdapter;
    private List<ShouCangBean> shouCangBeenList;

    private String token;

    /**
     * Pull-to-refresh and load-more are disabled and page is never changed, so every request asks
     * for page 1 with count 100.
     */
    private int page = 1;
    private int count = 100;

    private View mProgress;
    private TextView tisi;
    private ProgressBar progressBar;

    private ShouCangReceiver shouCangReceiver;

    @Override
    public int layoutResID() {
        return R.layout.activity_shoucang_list;
    }

    @Override
    public void findView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_ditu).setOnClickListener(this);

        rv_list = (PullLoadMoreRecyclerView) findViewById(R.id.rv_list);

        rv_list.setLinearLayout();
        rv_list.setPullRefreshEnable(false);
        rv_list.setPushRefreshEnable(false);

        mProgress = findViewById(R.id.progress);
        tisi = (TextView) findViewById(R.id.tv_tisi);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    public void init() {
        context = this;

        // Registered before the first request so a change broadcast that arrives while the list is
        // loading still triggers a reload.
        register();

        token = getIntent().getStringExtra("token");

        shouCangBeenList = new ArrayList<>();
        shouCangAdapter = new ShouCangAdapter();
        rv_list.setAdapter(shouCangAdapter);

        new ShouCangListAPI(page, count, token, this).request();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_ditu:

                Intent intent = new Intent(context, MapShouCangActivity.class);

                intent.putExtra("title", "我的收藏");
                // The cast works because shouCangBeenList is always the ArrayList made in init;
                // the map screen receives the items currently shown, which is empty if no data has
                // arrived yet.
                intent.putExtra("info", (Serializable) shouCangBeenList);

                startActivity(intent);
                break;
        }
    }

    @Override
    public void shouCangList(List<ShouCangBean> shouCangBeen) {
        // The list is cleared first, so a reload that returns null or nothing removes stale items
        // instead of leaving the old ones on screen.
        shouCangBeenList.clear();

        if (shouCangBeen != null && shouCangBeen.size() > 0) {
            // mProgress is hidden only when there is data. When there is none, only the spinner
            // inside it is hidden and tisi shows the no-data text, so mProgress stays visible as
            // the empty message.
            mProgress.setVisibility(View.GONE);
            shouCangBeenList.addAll(shouCangBeen);
            shouCangAdapter.notifyDataSetChanged();
        } else {
            shouCangAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            tisi.setText(R.string.str_noData);

            Utils.showToast(this, R.string.str_noData);
        }
    }

    @Override
    public void onShouCang() {
        // Reuses the same page, count and token as the first load, so the whole list is replaced
        // rather than appended to.
        new ShouCangListAPI(page, count, token, this).request();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegister();
    }

    private class ShouCangAdapter extends RecyclerView.Adapter<ShouCangAdapter.MasonryView> {

        @Override
        public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_shoucang, parent, false);
            return new MasonryView(view);
        }

        @Override
        public void onBindViewHolder(MasonryView holder, int position) {
            ShouCangBean shouCangBean = shouCangBeenList.get(position);

            // Loads the thumbnail URL resolved by PicDictToll with a 0.2 scale preview first;
            // morentu108 is shown both while loading and when the load fails.
            Glide.with(ShouCangListActivity.this)
                    .load(PicDictToll.getUrl(shouCangBean.getThumb_url(), 180))
                    .thumbnail(0.2f)
                    .error(R.mipmap.morentu108)
                    .placeholder(R.mipmap.morentu108)
                    .into(holder.iv_icon);

            holder.tv_name.setText(shouCangBean.getUnit_name());
            holder.tv_brief.setText(Cai_Null.setText(shouCangBean.getBrief()));

            // The distance text is computed on every bind from the current position, so scrolled
            // items use the latest location while visible rows are not refreshed when it changes.
            double lat = LocationInfo.getInstance().getLat();
            double lng = LocationInfo.getInstance().getLng();

            holder.tv_juli.setText(new LatLngToM().gps2String(shouCangBean.getLatitude(),shouCangBean.getLongitude(), lat, lng));
        }

        @Override
        public int getItemCount() {
            return shouCangBeenList.size();
        }

        public class MasonryView extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView iv_icon;
            private TextView tv_name, tv_brief, tv_juli;

            public MasonryView(View itemView) {
                super(itemView);
                iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_brief = (TextView) itemView.findViewById(R.id.tv_brief);
                tv_juli = (TextView) itemView.findViewById(R.id.tv_juli);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {

                // The layout position indexes shouCangBeenList directly, which assumes the adapter
                // has been notified of every list change, as shouCangList does.
                int position = getLayoutPosition();

                Intent intent = new Intent();

                ShouCangBean shouCangBean = shouCangBeenList.get(position);

                Mlog.d("position =  "+position);

                // Routes by unit_type: 1 opens UnitJqActivity, -1 opens PostDetailActivity with
                // type 4 and the title, brief and thumbnail passed as extras, and any other value
                // opens UnitDetailActivity. Every branch passes the item id and appkey, under
                // "unitId" or "rid".
                if (shouCangBean.getUnit_type() == 1) {
                    intent.setClass(context, UnitJqActivity.class);
                    intent.putExtra("unitId", shouCangBean.getId());
                    intent.putExtra("appkey",shouCangBean.getAppkey());
                    startActivity(intent);

                } else if (shouCangBean.getUnit_type() == -1){
                    intent.setClass(context,PostDetailActivity.class);
                    intent.putExtra("type",4);
                    intent.putExtra("appkey",shouCangBean.getAppkey());
                    intent.putExtra("rid",shouCangBean.getId());
                    intent.putExtra("titleStr",shouCangBean.getUnit_name());
                    intent.putExtra("contentStr",shouCangBean.getBrief());
                    intent.putExtra("picUrl",shouCangBean.getThumb_url());
                    startActivity(intent);
                }else {
                    intent.setClass(context, UnitDetailActivity.class);
                    intent.putExtra("unitId", shouCangBean.getId());
                    intent.putExtra("appkey",shouCangBean.getAppkey());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 注册
     */
    private void register(){
        shouCangReceiver = new ShouCangReceiver(this);

        // The action ends with the app key, so only broadcasts for this key's favourites reach
        // onShouCang.
        registerReceiver(shouCangReceiver, new IntentFilter("com.hollysmary.shoucang.my." + ConfigFiles.getConfigFiles().getAPPKEY()));
    }

    /**
     * 解注册
     */
    private void unRegister(){
        // The null check and reset make a second call a no-op; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is no longer registered.
        if(shouCangReceiver != null){
            unregisterReceiver(shouCangReceiver);
            shouCangReceiver = null;
        }
    }
}
