/*
 * Lets the user pick an entry from the local AppInfo database by typing a filter, then stores that
 * entry's key, id, title, range flag and relative id in ConfigFiles and announces the change by
 * broadcast before closing. appInfos is the one list shared by the text watcher and the adapter:
 * the watcher refills it and the adapter reads it directly. init builds the DAO, the list and the
 * adapter, and the watcher uses all three, so filtering only works once init has run.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.db.AppInfoDao;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.Mlog;
import com.dralaro.values.AppInfo;
import com.dralaro.values.ConfigFiles;

import java.util.ArrayList;
import java.util.List;

public class SearchChuanYuActivity extends StyleSlidingBackAnimActivity {
    private EditText ed_search;
    private List<AppInfo> appInfos;
    private MyAdapter myAdapter;
    private AppInfoDao appInfoDao;
    private ListView lv_search;

    @Override
    public int layoutResID() {
        return R.layout.activity_search_chuanyu;
    }

    @Override
    public void findView() {
        findViewById(R.id.ib_back).setOnClickListener(this);
        ed_search = (EditText) findViewById(R.id.ed_search);
        lv_search = (ListView) findViewById(R.id.lv_search);

        ed_search.addTextChangedListener(new MTextChangeListener());
    }

    @Override
    public void init() {
        appInfoDao = new AppInfoDao(getApplicationContext());
        appInfos = new ArrayList<AppInfo>();
        // The adapter keeps no copy of the data and reads appInfos on every call, so the list has
        // to exist before the adapter is attached.
        myAdapter = new MyAdapter(this);
        lv_search.setAdapter(myAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }

    private class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return appInfos.size();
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
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.item_textview, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_searchKey);
                convertView.setTag(holder);
            }
            // Captured as final so the click acts on the item bound to this row; the listener is
            // replaced on each bind because recycled rows change position.
            final AppInfo appInfo = appInfos.get(position);
            holder.textView.setText(appInfos.get(position).getTitle());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chuanYu(appInfo);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            TextView textView;
        }

    }

    private class MTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String sq = s.toString().trim();
            // Empty or space-only text keeps the previous results on screen instead of clearing
            // them.
            if (!sq.equals("")) {
                // The list is refilled in place because the adapter reads this same instance;
                // notifyDataSetChanged then redraws from it.
                appInfos.clear();
                appInfos.addAll(appInfoDao.getData(sq));
                Mlog.d("appinfo size = " + appInfoDao.getData("济").size());
                myAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The chosen entry's app key is written both as DS and as LixianAppkey, and its title both as
     * DSName and as LixianName.
     */
    private void chuanYu(AppInfo appInfo) {
        ConfigFiles configFiles = ConfigFiles.getConfigFiles();
        configFiles.setDS(appInfo.getAppKey());
        configFiles.setDS_ID(appInfo.getId());
        configFiles.setDSName(appInfo.getTitle());
        configFiles.setLixianAppkey(appInfo.getAppKey());
        configFiles.setLixianName(appInfo.getTitle());
        configFiles.setRangeFlag(appInfo.getRangeFlag());
        configFiles.setRelativeId(appInfo.getRelativeId());

        // The action name ends with whatever getAPPKEY returns at this point, so only receivers
        // registered for that exact action get it; finish then closes the picker right after the
        // broadcast is sent.
        Intent intent = new Intent("com.hollysmary.app.change.my."+ConfigFiles.getConfigFiles().getAPPKEY());
        sendBroadcast(intent);
        finish();
    }
}
