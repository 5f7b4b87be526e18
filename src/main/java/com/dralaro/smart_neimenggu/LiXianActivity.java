/*
 * Lists the offline data packages stored on the device and lets the user switch to one or delete
 * it. load() reads every file of the menu folder and keeps those that yield an AppInfo. It fills
 * two parallel lists, so index i of appInfos belongs to file i of menuFiles. The adapter shows
 * appInfos, and its row listeners act by that index. A row tap writes the place into ConfigFiles
 * and broadcasts the change before closing; a delete removes the package's data folder and its
 * menu file, then reloads.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.FileTool;
import com.dralaro.utils.Utils;
import com.dralaro.values.AppInfo;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.Values;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线数据：已下载的离线数据包（.JqData/menu 下每个文件是一个包的 AppInfo）。
 * 点一行切换到那个地方（同 SearchChuanYuActivity），删除去掉 .JqData/<appKey> 和菜单文件
 */
public class LiXianActivity extends StyleSlidingBackAnimActivity {
    private ListView lv_lixian;
    /**
     * Parallel to menuFiles: the two lists are cleared and appended together in load(), so one
     * position names the same package in each.
     */
    private List<AppInfo> appInfos;
    private List<File> menuFiles;
    private MyAdapter myAdapter;

    @Override
    public int layoutResID() {
        return R.layout.activity_lixian;
    }

    @Override
    public void findView() {
        findViewById(R.id.ib_back).setOnClickListener(this);
        lv_lixian = (ListView) findViewById(R.id.lv_lixian);
        // The empty view shows in place of the list whenever the adapter's count is zero, such as
        // when no package is stored.
        lv_lixian.setEmptyView(findViewById(R.id.tv_nodata));
    }

    @Override
    public void init() {
        // Both lists must exist before the adapter is attached, because getCount() reads appInfos.
        appInfos = new ArrayList<AppInfo>();
        menuFiles = new ArrayList<File>();
        myAdapter = new MyAdapter(this);
        lv_lixian.setAdapter(myAdapter);
        load();
    }

    private void load() {
        appInfos.clear();
        menuFiles.clear();
        // listFiles() returns null when the folder is missing or unreadable; the check below turns
        // that into an empty list.
        File[] files = new File(Values.SDCARD_FILE(".JqData/menu")).listFiles();
        if (files != null) {
            for (File f : files) {
                AppInfo appInfo = (AppInfo) Utils.readFile2(f.getPath());
                // A file that yields no AppInfo is skipped, and its File is left out too, so the
                // two lists keep the same length.
                if (appInfo != null) {
                    appInfos.add(appInfo);
                    menuFiles.add(f);
                }
            }
        }
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }

    /**
     * The data folder's path is the data root followed directly by the package's appKey, and the
     * folder is removed together with everything in it.
     */
    private void delete(int position) {
        FileTool.deleteFolderFile(Values.SDCARD_FILE(".JqData") + appInfos.get(position).getAppKey(), true);
        menuFiles.get(position).delete();
        Utils.showToast(this, appInfos.get(position).getTitle() + "的离线数据已删除");
        // Reloading rebuilds both lists from disk and rebinds the rows, so each row's position and
        // listeners match the shortened list.
        load();
    }

    /**
     * 同 SearchChuanYuActivity：切换地方并广播
     */
    private void chuanYu(AppInfo appInfo) {
        // Every setter runs before the broadcast, so a receiver that reads ConfigFiles sees the
        // new place.
        ConfigFiles configFiles = ConfigFiles.getConfigFiles();
        configFiles.setDS(appInfo.getAppKey());
        configFiles.setDS_ID(appInfo.getId());
        configFiles.setDSName(appInfo.getTitle());
        configFiles.setLixianAppkey(appInfo.getAppKey());
        configFiles.setLixianName(appInfo.getTitle());
        configFiles.setRangeFlag(appInfo.getRangeFlag());
        configFiles.setRelativeId(appInfo.getRelativeId());

        // The action string ends with the app's own key, so only receivers registered for exactly
        // that action get it.
        Intent intent = new Intent("com.hollysmary.app.change.my." + ConfigFiles.getConfigFiles().getAPPKEY());
        sendBroadcast(intent);
        finish();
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
            return appInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_lixian, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(appInfos.get(position).getTitle());
            // Listeners are set again on each bind because a recycled convertView still holds the
            // listeners of the row it showed before; position is final so the anonymous classes
            // can capture it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chuanYu(appInfos.get(position));
                }
            });
            convertView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(position);
                }
            });
            return convertView;
        }
    }
}
