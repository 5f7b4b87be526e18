/*
 * Shows a recommendation list for the area currently stored in ConfigFiles, and lets the user
 * switch to another area from it. init requests recommendations for ConfigFiles' DS, and the
 * result comes back through OnNext as MainAppData. OnNext builds a new MyAdapter from that data.
 * The adapter lays out three lists (cities, sites, promoted entries) one after another, three
 * cells per row, with a section title on the first row of each. Tapping a cell copies that
 * AppInfo's fields into the shared ConfigFiles singleton and sends a broadcast whose action ends
 * with the configured APPKEY. The list view must be found before init runs, because OnNext and
 * onLoad both use it.
 */
package com.dralaro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.apis.ChuanYueTuiJianAPI;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.utils.CAI_CheckData;
import com.dralaro.utils.CCM_DateTime;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.PicDictToll;
import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.AppInfo;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.MainAppData;
import com.dralaro.values.Values;
import com.dralaro.views.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class ChuanYueLeftFragment extends Fragment implements OnNetRequestListener, View.OnClickListener {

    /**
     * Set in findView and used later by OnNext and onLoad, so findView must run before any request
     * result arrives.
     */
    private XListView lv_content;
    private MyAdapter myAdapter;
    /**
     * Kept from onCreateView so that OnNext, which runs later, can pass it to the adapter for
     * inflating rows.
     */
    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chuanyue_left, container, false);
        // Stored before init is called, because the request started by init ends in OnNext, which
        // hands this inflater to the adapter.
        this.inflater = inflater;
        findView(view);

        // Runs after findView, so lv_content is already set when the result reaches OnNext.
        init();

        return view;
    }


    private void findView(View view) {
        lv_content = (XListView) view.findViewById(R.id.lv_content);
        // Load-more is on and pull-to-refresh is off. The footer gesture is the only one the list
        // offers here; onRefresh would re-run init if refresh were enabled.
        lv_content.setPullLoadEnable(true);
        lv_content.setPullRefreshEnable(false);
        lv_content.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                init();
            }

            @Override
            public void onLoadMore() {
                // Load-more fetches no further pages. It sends a "changeItem" broadcast and then
                // calls onLoad right away to clear the footer's loading state.
                Mlog.d("onLoadMore");
                Intent it = new Intent("changeItem");
                getContext().sendBroadcast(it);
                onLoad();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    public void init() { // 获取推荐数据
        // Starts the recommendation request for the area key stored in ConfigFiles.getDS(), with
        // this fragment as the listener. OnNext handles only task tag 1, the same value passed
        // here.
        new ChuanYueTuiJianAPI(1, ConfigFiles.getConfigFiles().getDS(), this).request();
    }


    @Override
    public void onSuccess() {

    }

    @Override
    public void OnNext(int taskTag, Object resultObject, int task_last_num) {
        // Any task tag other than 1 is ignored.
        switch (taskTag) {
            case 1: // 附近推荐
                final MainAppData mainAppData = (MainAppData) resultObject;
                // Each result builds a new adapter from scratch, replacing whatever the list
                // showed before instead of appending to it.
                myAdapter = new MyAdapter(inflater, this, mainAppData);
                lv_content.setAdapter(myAdapter);

                // Ends any running refresh or load-more animation and stamps the refresh time once
                // the new rows are set.
                onLoad();

                break;
        }
    }

    /**
     * Failures do nothing here, so the list keeps its current adapter.
     */
    @Override
    public void onFailed(String errorMsg) {

    }

    /**
     * Stops both the header and footer loading states and sets the refresh-time label to the
     * current time from CCM_DateTime.
     */
    private void onLoad() {
        lv_content.stopRefresh();
        lv_content.stopLoadMore();
        lv_content.setRefreshTime(new CCM_DateTime().Datetime());
    }

    /**
     * Turns the three AppInfo lists into rows of up to three cells. Each cell carries two tags,
     * its section name and its index in that section's list, which onClick reads to find the
     * chosen entry.
     */
    private class MyAdapter extends BaseAdapter implements View.OnClickListener {

        private LayoutInflater inflater;
        private Fragment fragment;
        /**
         * City entries come first in the list, then the site entries below them, then the promoted
         * entries in pList.
         */
        private List<AppInfo> cityList;
        private List<AppInfo> siteList;
        private List<AppInfo> pList;
        /**
         * Row counts per section, each rounded up so a partial last row still gets a row.
         */
        private int cityNum;
        private int siteNum;
        private int pNum;
        /**
         * Scratch values rebuilt for each site or promoted cell in getView before checkData is
         * called; they carry nothing between cells.
         */
        private List<String> data;
        private String dataSQL;
        private CAI_CheckData cai_checkData;

        public MyAdapter(LayoutInflater inflater, Fragment fragment, MainAppData mainAppData) {
            this.inflater = inflater;
            this.fragment = fragment;
            this.cityList = mainAppData.getCity();
            this.siteList = mainAppData.getSite();
            this.pList = mainAppData.getPromote();
            // For example, 7 cities gives 7 % 3 = 1, so 7 / 3 + 1 = 3 rows, while 6 cities gives
            // exactly 2. An empty list gives 0 rows, so that section and its title do not appear.
            cityNum = cityList.size() % 3 == 0 ? cityList.size() / 3 : (cityList.size() / 3 + 1);
            siteNum = siteList.size() % 3 == 0 ? siteList.size() / 3 : (siteList.size() / 3 + 1);
            pNum = pList.size() % 3 == 0 ? pList.size() / 3 : (pList.size() / 3 + 1);
            cai_checkData = new CAI_CheckData();
        }


        @Override
        public int getCount() {
            // Positions from 0 to cityNum - 1 are city rows, the next siteNum positions are site
            // rows, and the rest are promoted rows. With 3, 2 and 1 rows, position 4 is the second
            // site row and position 5 is the only promoted row.
            return cityNum + siteNum + pNum;
        }

        @Override
        public Object getItem(int i) {
            // Rows are not backed by single item objects; getView reads the three lists directly
            // by position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled row's holder only when it has one as its tag; otherwise a new row
            // is inflated and its views looked up once.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.item_chuanyue_fujin, null);
                holder = new ViewHolder();
                holder.ll_title = (LinearLayout) convertView.findViewById(R.id.ll_title);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.ll_one = (LinearLayout) convertView.findViewById(R.id.ll_one);
                holder.ll_two = (LinearLayout) convertView.findViewById(R.id.ll_two);
                holder.ll_three = (LinearLayout) convertView.findViewById(R.id.ll_three);
                holder.iv_icon_one = (ImageView) convertView.findViewById(R.id.iv_icon_one);
                holder.iv_icon_two = (ImageView) convertView.findViewById(R.id.iv_icon_two);
                holder.iv_icon_three = (ImageView) convertView.findViewById(R.id.iv_icon_three);
                holder.iv_arrow_one = (ImageView) convertView.findViewById(R.id.iv_arrow_one);
                holder.iv_arrow_two = (ImageView) convertView.findViewById(R.id.iv_arrow_two);
                holder.iv_arrow_three = (ImageView) convertView.findViewById(R.id.iv_arrow_three);
                holder.tv_name_one = (TextView) convertView.findViewById(R.id.tv_name_one);
                holder.tv_name_two = (TextView) convertView.findViewById(R.id.tv_name_two);
                holder.tv_name_three = (TextView) convertView.findViewById(R.id.tv_name_three);
                convertView.setTag(holder);
            }
            // A recycled row may come from a short last row with its second or third cell hidden,
            // so both are made visible again before the branch below hides them if needed.
            holder.ll_two.setVisibility(View.VISIBLE);
            holder.ll_three.setVisibility(View.VISIBLE);
            if (position < cityNum) {
                // Only the first row of each section shows the title bar; every later row hides
                // it, because recycled rows keep whatever state they had.
                if (position == 0) { // 第一条数据显示title
                    holder.ll_title.setVisibility(View.VISIBLE);
                    holder.tv_type.setText("附近城市");
                } else {
                    holder.ll_title.setVisibility(View.GONE);
                }

                // The first cell of the row uses index position * 3, and that index always exists
                // because the row count is rounded up from the list size. PicDictToll.getUrl
                // builds the image URL with 210 as its second argument, and the default image is
                // used both while loading and on error.
                Glide.with(fragment).load(PicDictToll.getUrl(cityList.get(position * 3).getTitleImageUrl(), 210))
                        .placeholder(R.mipmap.morentu108).error(R.mipmap.morentu108)
                        .into(holder.iv_icon_one);

                // City cells never show the arrow. It is cleared because a recycled view may come
                // from a site row where the arrow was visible.
                if (holder.iv_arrow_one.getVisibility() != View.GONE) {
                    holder.iv_arrow_one.setVisibility(View.GONE);
                }

                holder.tv_name_one.setText(cityList.get(position * 3).getTitle());
                // The section name "city" and the list index are read back by onClick to find the
                // tapped AppInfo.
                holder.ll_one.setTag(R.id.tag_first, "city");
                holder.ll_one.setTag(R.id.tag_second, position * 3);
                holder.ll_one.setOnClickListener(this);

                // The second cell exists only while its index is within the list. For 7 cities the
                // last row is position 2: index 6 exists but 7 does not, so the second and third
                // cells become INVISIBLE. INVISIBLE keeps their space in the row, unlike GONE.
                if (position * 3 + 1 < cityList.size()) {
                    Glide.with(fragment).load(PicDictToll.getUrl(cityList.get(position * 3 + 1).getTitleImageUrl(), 210))
                            .placeholder(R.mipmap.morentu108).error(R.mipmap.morentu108)
                            .into(holder.iv_icon_two);
                    if (holder.iv_arrow_two.getVisibility() != View.GONE) {
                        holder.iv_arrow_two.setVisibility(View.GONE);
                    }

                    holder.tv_name_two.setText(cityList.get(position * 3 + 1).getTitle());
                    holder.ll_two.setTag(R.id.tag_first, "city");
                    holder.ll_two.setTag(R.id.tag_second, position * 3 + 1);
                    holder.ll_two.setOnClickListener(this);

                    // The third cell needs index position * 3 + 2; for 8 cities, row 2 shows
                    // indices 6 and 7 and hides the third cell.
                    if (position * 3 + 2 < cityList.size()) {
                        Glide.with(fragment).load(PicDictToll.getUrl(cityList.get(position * 3 + 2).getTitleImageUrl(), 210))
                                .placeholder(R.mipmap.morentu108).error(R.mipmap.morentu108)
                                .into(holder.iv_icon_three);

                        holder.tv_name_three.setText(cityList.get(position * 3 + 2).getTitle());
                        if (holder.iv_arrow_three.getVisibility() != View.GONE) {
                            holder.iv_arrow_three.setVisibility(View.GONE);
                        }
                        holder.ll_three.setTag(R.id.tag_first, "city");
                        holder.ll_three.setTag(R.id.tag_second, position * 3 + 2);
                        holder.ll_three.setOnClickListener(this);
                    } else {
                        holder.ll_three.setVisibility(View.INVISIBLE);
                    }

                } else {
                    holder.ll_two.setVisibility(View.INVISIBLE);
                    holder.ll_three.setVisibility(View.INVISIBLE);
                }
            } else if (position < cityNum + siteNum) {
                // Site rows index siteList from position - cityNum. With cityNum 3, position 4 is
                // site row 1 and covers indices 3, 4 and 5.
                if (position == cityNum) {
                    holder.ll_title.setVisibility(View.VISIBLE);
                    holder.tv_type.setText("附近景区");
                } else {
                    holder.ll_title.setVisibility(View.GONE);
                }
                Glide.with(fragment).load(PicDictToll.getUrl(siteList.get((position - cityNum) * 3).getTitleImageUrl(), 210))
                        .placeholder(R.mipmap.morentu108).error(R.mipmap.morentu108)
                        .into(holder.iv_icon_one);
                holder.tv_name_one.setText(siteList.get((position - cityNum) * 3).getTitle());
                holder.ll_one.setTag(R.id.tag_first, "site");
                holder.ll_one.setTag(R.id.tag_second, (position - cityNum) * 3);
                holder.ll_one.setOnClickListener(this);

                // Builds an "image" path, a "map" path and a "data.db" path under
                // SDCARD_FILE(".JqData") plus this site's app key. The arrow is shown only when
                // CAI_CheckData.checkData returns true for them.
                data = new ArrayList<>();
                data.add(Values.SDCARD_FILE(".JqData") + siteList.get((position - cityNum) * 3).getAppKey() + "/image");
                data.add(Values.SDCARD_FILE(".JqData") + siteList.get((position - cityNum) * 3).getAppKey() + "/map");
                dataSQL = Values.SDCARD_FILE(".JqData") + siteList.get((position - cityNum) * 3).getAppKey() + "/data.db";

                if (cai_checkData.checkData(data, dataSQL)) {
                    holder.iv_arrow_one.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_arrow_one.setVisibility(View.GONE);
                }

                if ((position - cityNum) * 3 + 1 < siteList.size()) {
                    Glide.with(fragment).load(PicDictToll.getUrl(siteList.get((position - cityNum) * 3 + 1).getTitleImageUrl(), 210))
                            .placeholder(R.mipmap.morentu108).error(R.mipmap.morentu108)
                            .into(holder.iv_icon_two);
                    holder.tv_name_two.setText(siteList.get((position - cityNum) * 3 + 1).getTitle());
                    holder.ll_two.setTag(R.id.tag_first, "site");
                    holder.ll_two.setTag(R.id.tag_second, (position - cityNum) * 3 + 1);
                    holder.ll_two.setOnClickListener(this);


                    // The same check is repeated for the second cell with its own app key. The
                    // fields are reassigned, so the first cell's paths do not carry over.
                    data = new ArrayList<>();
                    data.add(Values.SDCARD_FILE(".JqData") + siteList.get((position - cityNum) * 3 + 1).getAppKey() + "/image");
                    data.add(Values.SDCARD_FILE(".JqData") + siteList.get((position - cityNum) * 3 + 1).getAppKey() + "/map");
                    dataSQL = Values.SDCARD_FILE(".JqData") + siteList.get((position - cityNum) * 3 + 1).getAppKey() + "/data.db";

                    if (cai_checkData.checkData(data, dataSQL)) {
                        holder.iv_arrow_two.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_arrow_two.setVisibility(View.GONE);
                    }


                    if ((position - cityNum) * 3 + 2 < siteList.size()) {
                        Glide.with(fragment).load(PicDictToll.getUrl(siteList.get((position - cityNum) * 3 + 2).getTitleImageUrl(), 210))
                                .placeholder(R.mipmap.morentu108).error(R.mipmap.morentu108)
                                .into(holder.iv_icon_three);
                        holder.tv_name_three.setText(siteList.get((position - cityNum) * 3 + 2).getTitle());
                        holder.ll_three.setTag(R.id.tag_first, "site");
                        holder.ll_three.setTag(R.id.tag_second, (position - cityNum) * 3 + 2);
                        holder.ll_three.setOnClickListener(this);

                        // The third cell gets its own check too, so each site cell's arrow depends
                        // only on its own app key.
                        data = new ArrayList<>();
                        data.add(Values.SDCARD_FILE(".JqData") + siteList.get((position - cityNum) * 3 + 2).getAppKey() + "/image");
                        data.add(Values.SDCARD_FILE(".JqData") + siteList.get((position - cityNum) * 3 + 2).getAppKey() + "/map");
                        dataSQL = Values.SDCARD_FILE(".JqData") + siteList.get((position - cityNum) * 3 + 2).getAppKey() + "/data.db";

                        if (cai_checkData.checkData(data, dataSQL)) {
                            holder.iv_arrow_three.setVisibility(View.VISIBLE);
                        } else {
                            holder.iv_arrow_three.setVisibility(View.GONE);
                        }


                    } else {
                        holder.ll_three.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.ll_two.setVisibility(View.INVISIBLE);
                    holder.ll_three.setVisibility(View.INVISIBLE);
                }
            } else if (position < cityNum + siteNum + pNum) {
                // Promoted rows index pList from position - cityNum - siteNum, so the first
                // promoted row starts at index 0 whatever the sizes of the two sections before it.
                if (position == cityNum + siteNum) {
                    holder.ll_title.setVisibility(View.VISIBLE);
                    holder.tv_type.setText("其他热门");
                } else {
                    holder.ll_title.setVisibility(View.GONE);
                }
                Glide.with(fragment).load(PicDictToll.getUrl(pList.get((position - cityNum - siteNum) * 3).getTitleImageUrl(), 210))
                        .placeholder(R.mipmap.morentu108).error(R.mipmap.morentu108)
                        .into(holder.iv_icon_one);
                holder.tv_name_one.setText(pList.get((position - cityNum - siteNum) * 3).getTitle());
                holder.ll_one.setTag(R.id.tag_first, "p");
                holder.ll_one.setTag(R.id.tag_second, (position - cityNum - siteNum) * 3);
                holder.ll_one.setOnClickListener(this);


                // Only promoted entries whose range flag is 2 get the local-data check; every
                // other promoted entry has its arrow hidden.
                if (pList.get((position - cityNum - siteNum) * 3).getRangeFlag() == 2) {
                    data = new ArrayList<>();
                    data.add(Values.SDCARD_FILE(".JqData") + pList.get((position - cityNum - siteNum) * 3).getAppKey() + "/image");
                    data.add(Values.SDCARD_FILE(".JqData") + pList.get((position - cityNum - siteNum) * 3).getAppKey() + "/map");
                    dataSQL = Values.SDCARD_FILE(".JqData") + pList.get((position - cityNum - siteNum) * 3).getAppKey() + "/data.db";

                    if (cai_checkData.checkData(data, dataSQL)) {
                        holder.iv_arrow_one.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_arrow_one.setVisibility(View.GONE);
                    }
                } else {
                    holder.iv_arrow_one.setVisibility(View.GONE);
                }

                if ((position - cityNum - siteNum) * 3 + 1 < pList.size()) {
                    Glide.with(fragment).load(PicDictToll.getUrl(pList.get((position - cityNum - siteNum) * 3 + 1).getTitleImageUrl(), 210))
                            .placeholder(R.mipmap.morentu108).error(R.mipmap.morentu108)
                            .into(holder.iv_icon_two);
                    holder.tv_name_two.setText(pList.get((position - cityNum - siteNum) * 3 + 1).getTitle());
                    holder.ll_two.setTag(R.id.tag_first, "p");
                    holder.ll_two.setTag(R.id.tag_second, (position - cityNum - siteNum) * 3 + 1);
                    holder.ll_two.setOnClickListener(this);

                    // The second promoted cell applies the same range-flag rule to its own entry,
                    // independent of the first cell.
                    if (pList.get((position - cityNum - siteNum) * 3 + 1).getRangeFlag() == 2) {
                        data = new ArrayList<>();
                        data.add(Values.SDCARD_FILE(".JqData") + pList.get((position - cityNum - siteNum) * 3 + 1).getAppKey() + "/image");
                        data.add(Values.SDCARD_FILE(".JqData") + pList.get((position - cityNum - siteNum) * 3 + 1).getAppKey() + "/map");
                        dataSQL = Values.SDCARD_FILE(".JqData") + pList.get((position - cityNum - siteNum) * 3 + 1).getAppKey() + "/data.db";
                        if (cai_checkData.checkData(data, dataSQL)) {
                            holder.iv_arrow_two.setVisibility(View.VISIBLE);
                        } else {
                            holder.iv_arrow_two.setVisibility(View.GONE);
                        }
                    } else {
                        holder.iv_arrow_two.setVisibility(View.GONE);
                    }

                    if ((position - cityNum - siteNum) * 3 + 2 < pList.size()) {
                        Glide.with(fragment).load(PicDictToll.getUrl(pList.get((position - cityNum - siteNum) * 3 + 2).getTitleImageUrl(), 210))
                                .placeholder(R.mipmap.morentu108).error(R.mipmap.morentu108)
                                .into(holder.iv_icon_three);
                        holder.tv_name_three.setText(pList.get((position - cityNum - siteNum) * 3 + 2).getTitle());
                        holder.ll_three.setTag(R.id.tag_first, "p");
                        holder.ll_three.setTag(R.id.tag_second, (position - cityNum - siteNum) * 3 + 2);
                        holder.ll_three.setOnClickListener(this);

                        // The third promoted cell follows the same range-flag rule, so a row can
                        // mix cells with and without arrows.
                        if (pList.get((position - cityNum - siteNum) * 3 + 2).getRangeFlag() == 2) {
                            data = new ArrayList<>();
                            data.add(Values.SDCARD_FILE(".JqData") + pList.get((position - cityNum - siteNum) * 3 + 2).getAppKey() + "/image");
                            data.add(Values.SDCARD_FILE(".JqData") + pList.get((position - cityNum - siteNum) * 3 + 2).getAppKey() + "/map");
                            dataSQL = Values.SDCARD_FILE(".JqData") + pList.get((position - cityNum - siteNum) * 3 + 2).getAppKey() + "/data.db";
                            if (cai_checkData.checkData(data, dataSQL)) {
                                holder.iv_arrow_three.setVisibility(View.VISIBLE);
                            } else {
                                holder.iv_arrow_three.setVisibility(View.GONE);
                            }
                        } else {
                            holder.iv_arrow_three.setVisibility(View.GONE);
                        }

                    } else {
                        holder.ll_three.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.ll_two.setVisibility(View.INVISIBLE);
                    holder.ll_three.setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }

        /**
         * Handles taps on any of the three cells. It uses the tags that getView set on that cell
         * to pick the entry from the matching list.
         */
        @Override
        public void onClick(View v) {
            String type = (String) v.getTag(R.id.tag_first);
            // The index was stored as a boxed Integer by getView, so casting to int unboxes it
            // here.
            int position = (int) v.getTag(R.id.tag_second);
            Mlog.d("type = " + type + "   position = " + position);
            ConfigFiles configFiles = ConfigFiles.getConfigFiles();
            // The same eight ConfigFiles setters run whichever section was tapped. The app key
            // also fills the Lixian key and the title also fills the Lixian name. An unrecognized
            // section name changes nothing in ConfigFiles, but the broadcast below is still sent.
            if (type.equals("city")) {
                AppInfo appInfo = cityList.get(position);
                configFiles.setDS(appInfo.getAppKey());
                configFiles.setDS_ID(appInfo.getId());
                configFiles.setDSName(appInfo.getTitle());
                configFiles.setLixianAppkey(appInfo.getAppKey());
                configFiles.setLixianName(appInfo.getTitle());
                configFiles.setRangeFlag(appInfo.getRangeFlag());
                configFiles.setRelativeId(appInfo.getRelativeId());
            } else if (type.equals("site")) {
                AppInfo appInfo = siteList.get(position);
                configFiles.setDS(appInfo.getAppKey());
                configFiles.setDS_ID(appInfo.getId());
                configFiles.setDSName(appInfo.getTitle());
                configFiles.setLixianAppkey(appInfo.getAppKey());
                configFiles.setLixianName(appInfo.getTitle());
                configFiles.setRangeFlag(appInfo.getRangeFlag());
                configFiles.setRelativeId(appInfo.getRelativeId());
            } else if (type.equals("p")) {
                AppInfo appInfo = pList.get(position);
                configFiles.setDS(appInfo.getAppKey());
                configFiles.setDS_ID(appInfo.getId());
                configFiles.setDSName(appInfo.getTitle());
                configFiles.setLixianAppkey(appInfo.getAppKey());
                configFiles.setLixianName(appInfo.getTitle());
                configFiles.setRangeFlag(appInfo.getRangeFlag());
                configFiles.setRelativeId(appInfo.getRelativeId());
            }
            // The action name ends with ConfigFiles' APPKEY, not with the DS just written.
            // Receivers registered for that suffix learn that the selected area changed.
            Intent it = new Intent("com.hollysmary.app.change.my." + ConfigFiles.getConfigFiles().getAPPKEY());
            getContext().sendBroadcast(it);
        }

        /**
         * Caches the row's title bar, the three cells and each cell's icon, arrow and name. This
         * saves getView from looking up views again on recycled rows.
         */
        private class ViewHolder {
            TextView tv_type, tv_name_one, tv_name_two, tv_name_three;
            LinearLayout ll_one, ll_two, ll_three;
            LinearLayout ll_title;
            ImageView iv_icon_one, iv_icon_two, iv_icon_three;
            ImageView iv_arrow_one, iv_arrow_two, iv_arrow_three;
        }
    }

}
