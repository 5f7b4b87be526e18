/*
 * Shows a paged list of units for one tag and keeps it in unitDetailInfos, which backs both the
 * RecyclerView adapter and the map screen. Pages are fetched by UnitTagAPI requests run through a
 * TaskPool under task tag 1. init queues the first page, pull-to-refresh resets page to 1 and sets
 * isRefresh so the next result replaces the list, and load-more requests the current page. OnNext
 * appends each result, advances page until the list size equals the reported total, and then turns
 * off further loading. Tapping a row opens one of two detail screens by unit type, and the map
 * icon hands over the whole loaded list.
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
import com.dralaro.apis.UnitTagAPI;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.LatLngToM;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.Utils;
import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.utils.taskpool.TaskPool;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.UnitDetailInfo;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class UnitListActivity extends StyleSlidingBackAnimActivity implements OnNetRequestListener {

    private TextView tv_title;
    private PullLoadMoreRecyclerView rv_list;

    @Override
    public int layoutResID() {
        return R.layout.activity_unit_list;
    }

    @Override
    public void findView() {
        // Both header icons route to this activity's onClick, which switches on the view id.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_ditu).setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rv_list = (PullLoadMoreRecyclerView) findViewById(R.id.rv_list);
        rv_list.setLinearLayout();
        // mProgress, progressBar and tisi form the loading and empty-state display that OnNext and
        // onFailed toggle.
        mProgress = findViewById(R.id.progress);
        tisi = (TextView) findViewById(R.id.tv_tisi);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private int tagId;

    private Context mContext;

    private String title;

    /**
     * One-based page index; OnNext increments it only after a result that leaves the list short of
     * total. With total 45 and count 20, page 1 gives 20 rows and page becomes 2, page 2 gives 40
     * and page becomes 3, and page 3 gives 45, which equals total, so load-more is switched off
     * and page stays 3.
     */
    private int page = 1;
    /**
     * Page size sent with every request.
     */
    private int count = 20;

    private TaskPool taskPool;
    private UnitListAdapter mAdaper;

    /**
     * Shared by the adapter and the map intent; it is cleared only when a refresh result arrives.
     */
    private List<UnitDetailInfo> unitDetailInfos;

    private View mProgress;

    private TextView tisi;
    private ProgressBar progressBar;

    @Override
    public void init() {
        mContext = this;
        title = getIntent().getStringExtra("title");
        tagId = getIntent().getIntExtra("tagId", 0);

        tv_title.setText(title);

        unitDetailInfos = new ArrayList<>();
        mAdaper = new UnitListAdapter();
        rv_list.setAdapter(mAdaper);

        taskPool = new TaskPool();
        // Task tag 1 is the case OnNext handles; results and errors come back through this
        // activity as listener.
        taskPool.addTask(new UnitTagAPI(1, tagId, page, count, this));
        taskPool.execute(this);

        rv_list.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                page = 1;
                isRefresh = true;
                // Turns load-more back on, since OnNext disables it once every item in total has
                // been loaded.
                rv_list.setPushRefreshEnable(true);
                taskPool.addTask(new UnitTagAPI(1, tagId, page, count, UnitListActivity.this));
                taskPool.execute(UnitListActivity.this);

            }

            @Override
            public void onLoadMore() {
                // page already points at the next unfetched page because OnNext advanced it after
                // the previous result.
                taskPool.addTask(new UnitTagAPI(1, tagId, page, count, UnitListActivity.this));
                taskPool.execute(UnitListActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_ditu:
                Intent intent = new Intent(mContext, MapLActivity.class);
                intent.putExtra("title", title);
                // Passes the rows loaded so far; writing the extra needs each UnitDetailInfo in
                // the list to be serializable as well.
                intent.putExtra("info", (Serializable) unitDetailInfos);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // Set by pull-to-refresh so the next result replaces the list instead of appending
    private boolean isRefresh;

    @Override
    public void onSuccess() {

    }

    @Override
    public void OnNext(int taskTag, Object data, int total) {
        taskPool.execute(this);
        switch (taskTag) {
            case 1:
                // Unchecked cast: data for tag 1 is expected to be a List of UnitDetailInfo.
                List<UnitDetailInfo> result = (List<UnitDetailInfo>) data;
                if (result != null){
                    if(result.size() != 0){
                        mProgress.setVisibility(View.GONE);
                        // A refresh result replaces the old rows; clearing the flag here makes
                        // later load-more pages append again.
                        if (isRefresh){
                            isRefresh = false;
                            unitDetailInfos.clear();
                        }

                        unitDetailInfos.addAll(result);
                        // Loading ends only when the list size equals total exactly.
                        if (unitDetailInfos.size() == total) {
                            rv_list.setPushRefreshEnable(false);
                        } else {
                            page++;
                        }
                        mAdaper.notifyDataSetChanged();
                    }else {
                        // An empty page brings up the empty-state overlay only when the server
                        // reports no items at all, so an empty later page keeps the existing rows
                        // visible but still shows the no-data message and toast.
                        if (total == 0)
                            mProgress.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        tisi.setText(R.string.str_noData);
                        Utils.showToast(mContext, R.string.str_noData);
                    }
                }else {
                    if (total == 0)
                        mProgress.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    tisi.setText(R.string.str_noData);
                    Utils.showToast(mContext, R.string.str_noData);
                }
                // Ends the refresh or load-more spinner on every path for this tag.
                rv_list.setPullLoadMoreCompleted();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailed(String msg) {
        // A failure hides only the spinner and shows the message; mProgress keeps whatever
        // visibility it had.
        progressBar.setVisibility(View.GONE);
        tisi.setText(msg);
        Utils.showToast(mContext, msg);
        rv_list.setPullLoadMoreCompleted();
    }

    private class UnitListAdapter extends RecyclerView.Adapter<UnitListAdapter.MasonryView> {

        private LayoutInflater inflater;

        @Override
        public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {
            // Cached so onBindViewHolder can inflate the tag chips with the same inflater.
            inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_fujin, parent, false);
            return new MasonryView(view);
        }

        @Override
        public void onBindViewHolder(MasonryView holder, final int position) {
            Glide.with(UnitListActivity.this).load(unitDetailInfos.get(position).getThumb_url()).error(R.mipmap.morentu380).placeholder(R.mipmap.morentu380).thumbnail(0.2f).into(holder.iv_unitimg);
            holder.tv_unitname.setText(unitDetailInfos.get(position).getUnit_name());
            holder.tv_brief.setText(unitDetailInfos.get(position).getBrief());
            // Distance is measured from the location held in LocationInfo at bind time, so it
            // changes only when rows are rebound.
            double lat = LocationInfo.getInstance().getLat();
            double lng = LocationInfo.getInstance().getLng();
            holder.tv_juli.setText(new LatLngToM().gps2String(unitDetailInfos.get(position).getLatitude(), unitDetailInfos.get(position).getLongitude(), lat, lng));
            holder.tv_addr.setText(unitDetailInfos.get(position).getAddress());
            if (!Utils.isEmpty(unitDetailInfos.get(position).getTag())) {
                // Holders are recycled, so old chips must be removed first or tags from earlier
                // rows would pile up.
                holder.ll_biaoqian.removeAllViews();
                holder.ll_biaoqian.setVisibility(View.VISIBLE);
                String biaoqianlable = unitDetailInfos.get(position).getTag();
                // The tag field is comma-separated, so "a,b" yields two chips.
                String[] biaoqian = biaoqianlable.split(",");
                for (String b : biaoqian) {
                    // Inflating with a null root means the chip's own root layout parameters are
                    // not applied when it is added.
                    View view = inflater.inflate(R.layout.item_biaoqian, null);
                    TextView tv_biaoqian = (TextView) view.findViewById(R.id.tv_biaoqian);
                    tv_biaoqian.setText(b);
                    holder.ll_biaoqian.addView(view);
                }
            } else {
                holder.ll_biaoqian.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Row count follows the shared list, which OnNext changes before calling
            // notifyDataSetChanged.
            return unitDetailInfos.size();
        }

        public class MasonryView extends RecyclerView.ViewHolder implements View.OnClickListener {
            LinearLayout ll_item;

            ImageView iv_unitimg;
            TextView tv_unitname;
            TextView tv_brief;
            TextView tv_juli;
            TextView tv_addr;
            LinearLayout ll_biaoqian;

            public MasonryView(View itemView) {
                super(itemView);
                ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);

                iv_unitimg = (ImageView) itemView.findViewById(R.id.iv_unitimg);
                tv_unitname = (TextView) itemView.findViewById(R.id.tv_unitname);
                tv_brief = (TextView) itemView.findViewById(R.id.tv_brief);
                tv_juli = (TextView) itemView.findViewById(R.id.tv_juli);
                tv_addr = (TextView) itemView.findViewById(R.id.tv_addr);
                ll_biaoqian = (LinearLayout) itemView.findViewById(R.id.ll_biaoqian);
                ll_item.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The layout position is used as the index into unitDetailInfos.
                int position = getLayoutPosition();
                Intent intent = new Intent();
                UnitDetailInfo unitDetailInfo = unitDetailInfos.get(position);
                Mlog.d("position =  " + position);
                // Units of type 1 open UnitJqActivity and all others open UnitDetailActivity; both
                // receive the unit id under "unitId".
                if (unitDetailInfo.getUnit_type() == 1) {
                    intent.setClass(mContext, UnitJqActivity.class);
                    intent.putExtra("unitId", unitDetailInfo.getUnit_id());
                    startActivity(intent);
                } else {
                    intent.setClass(mContext, UnitDetailActivity.class);
                    intent.putExtra("unitId", unitDetailInfo.getUnit_id());
                    startActivity(intent);
                }

            }
        }
    }
}
