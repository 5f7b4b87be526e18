/*
 * Stores and reads AppInfo records through an ORMLite DAO that it gets from the shared
 * DatabaseHelper. It can insert or update a batch of records, query by title, or read the whole
 * table.
 */
package com.dralaro.db;

import android.content.Context;

import com.dralaro.values.AppInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class AppInfoDao {
    private Dao<AppInfo, Integer> appInfoOpe;
    private DatabaseHelper helper;

    /**
     * If the helper or DAO lookup throws, appInfoOpe stays null and every later call on this
     * object fails.
     */
    public AppInfoDao(Context context) {
        try {
            helper = DatabaseHelper.getHelper(context);
            appInfoOpe = helper.getDao(AppInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each element must be an AppInfo, and rows are matched by id. The first SQLException returns
     * false, and items before it stay written.
     */
    public boolean upDate(List<?> list) {
        for (AppInfo bean : (List<AppInfo>) list) {
            try {
                if (appInfoOpe.idExists(bean.getId())) {
                    appInfoOpe.update(bean);
                } else {
                    appInfoOpe.create(bean);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public List<AppInfo> getData(String sq) {
        List<AppInfo> list = null;
        try {
            // Matches a substring, e.g. sq "park" becomes LIKE '%park%'. A failed query returns
            // null, not an empty list.
            list = appInfoOpe.queryBuilder().where().like("title", "%" + sq + "%").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    public List<AppInfo> getData() {
        List<AppInfo> list = null;
        try {
            list = appInfoOpe.queryBuilder().query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
