/*
 * Backs a sectioned list of AppInfo entries. getView shows a section title on the first row of
 * each MySectionIndexer section and fills in the name. For entries whose range flag is not 1, it
 * also shows whether offline data for that app key exists under .JqData. Tapping a row stores the
 * entry as the current selection in the ConfigFiles singleton and sends a broadcast. As the list's
 * scroll listener, onScroll passes the first visible position to PinnedHeaderListView, while
 * getPinnedHeaderState and configurePinnedHeader supply the floating header's state and title for
 * a position.
 */
package com.dralaro.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralaro.smart_neimenggu.R;
import com.dralaro.utils.CAI_CheckData;
import com.dralaro.utils.Mlog;
import com.dralaro.values.AppInfo;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.MySectionIndexer;
import com.dralaro.values.Values;
import com.dralaro.views.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class JQListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

    /**
     * Marked position for which getPinnedHeaderState reports a hidden header; -1 means no position
     * is marked.
     */
    private int mLocationPosition = -1;
    private LayoutInflater mInflater;
    private List<AppInfo> mList;
    private MySectionIndexer mIndexer;
    private Context mContext;
    /**
     * Callback handed in through the constructor; the methods here keep it but never call it.
     */
    private JQListIF listIF;

    public JQListAdapter(List<AppInfo> list, MySectionIndexer indexer, Context context,JQListIF listIF) {
        this.mList = list;
        this.mIndexer = indexer;
        this.mContext = context;
        this.listIF = listIF;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView and getItem are not asked for any position.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only for newly inflated rows.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.daolan_select_jq_item, null);
            holder = new ViewHolder();
            holder.group_title = (TextView) convertView.findViewById(R.id.group_title);
            holder.rl_app = (RelativeLayout) convertView.findViewById(R.id.rl_app);
            holder.city_name = (TextView) convertView.findViewById(R.id.city_name);
            holder.ll_isDownload = (LinearLayout) convertView.findViewById(R.id.ll_isDownload);
            holder.tv_isDownload = (TextView) convertView.findViewById(R.id.tv_isDownload);
            holder.iv_isDownload = (ImageView) convertView.findViewById(R.id.iv_isDownload);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppInfo appInfo = mList.get(position);
        int section = mIndexer.getSectionForPosition(position);
        int pos = mIndexer.getPositionForSection(section);

        // A row opens a section when it is that section's first position. For example, if section
        // "B" starts at 5, row 5 shows a "B" title, while rows 6 and 7 hide theirs.
        if (pos == position) {

            holder.group_title.setVisibility(View.VISIBLE);
            holder.group_title.setText(appInfo.getSortKey());
            Mlog.d("title = " + appInfo.getSortKey());
        } else {
            holder.group_title.setVisibility(View.GONE);
        }

        holder.city_name.setText(appInfo.getTitle());
        // Entries with range flag 1 hide the download status entirely.
        if (appInfo.getRangeFlag() == 1) {
            holder.tv_isDownload.setVisibility(View.GONE);
            holder.iv_isDownload.setVisibility(View.GONE);
        } else {
            holder.tv_isDownload.setVisibility(View.VISIBLE);
            holder.iv_isDownload.setVisibility(View.VISIBLE);
            List<String> data = new ArrayList<>();
            data.add(Values.SDCARD_FILE(".JqData") + appInfo.getAppKey() + "/image");
            data.add(Values.SDCARD_FILE(".JqData") + appInfo.getAppKey() + "/map");
            String dataSQL = Values.SDCARD_FILE(".JqData") + appInfo.getAppKey() + "/data.db";
            // Shows the "downloaded" text and icon when checkData returns true for the image and
            // map folders and the data.db path under .JqData/<appKey>/. Otherwise it shows the
            // "not downloaded" text and icon.
            if (new CAI_CheckData().checkData(data, dataSQL)) {
                holder.tv_isDownload.setText(R.string.str_isdownload_yes);
                holder.iv_isDownload.setImageResource(R.mipmap.cjtab_icon02);
            } else {
                holder.tv_isDownload.setText(R.string.str_isdownload_no);
                holder.iv_isDownload.setImageResource(R.mipmap.cjtab_icon01);
            }
        }

        holder.rl_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same app key and title are written twice: as the current selection and as
                // the offline app key and name.
                ConfigFiles.getConfigFiles().setDS(appInfo.getAppKey());
                ConfigFiles.getConfigFiles().setDS_ID(appInfo.getId());
                ConfigFiles.getConfigFiles().setDSName(appInfo.getTitle());
                ConfigFiles.getConfigFiles().setRangeFlag(appInfo.getRangeFlag());
                ConfigFiles.getConfigFiles().setRelativeId(appInfo.getRelativeId());

                ConfigFiles.getConfigFiles().setLixianAppkey(appInfo.getAppKey());
                ConfigFiles.getConfigFiles().setLixianName(appInfo.getTitle());
                // 发送广播
                Intent mIntent = new Intent("com.hollysmary.app.change.my." + ConfigFiles.getConfigFiles().getAPPKEY());
                mContext.sendBroadcast(mIntent);

            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public TextView group_title, city_name, tv_isDownload;
        public RelativeLayout rl_app;
        public LinearLayout ll_isDownload;
        public ImageView iv_isDownload;

    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 0 when the header should be hidden: for a negative position, or for the marked
        // position.
        if (position < 0
                || (mLocationPosition != -1 && mLocationPosition == position)) {
            // header gone
            return 0;
        }
        // Clears the mark, so a later call for that same position no longer reports a hidden
        // header.
        mLocationPosition = -1;
        int section = mIndexer.getSectionForPosition(position);
        int nextSectionPosition = mIndexer.getPositionForSection(section + 1);
        // Returns 2 on the row just before the next section starts; for example, if section B
        // starts at 5, position 4 gives 2, so the header is pushed up. A -1 from the indexer is
        // treated as "no next section", so the header stays in state 1.
        if (nextSectionPosition != -1
                && position == nextSectionPosition - 1) {
            // header pushed up
            return 2;
        }
        // header visible
        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        int section = mIndexer.getSectionForPosition(position);
        // The header title comes from the indexer's sections array, at the section containing this
        // position.
        String title = (String) mIndexer.getSections()[section];
        ((TextView) header.findViewById(R.id.group_title)).setText(title);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView receives header updates; any other AbsListView is ignored.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    public interface JQListIF {
        void hasData(boolean tag);
    }
}
