/*
 * Static helpers that run a query or an insert against a SQLiteDatabase the caller passes in, and
 * turn the cursor rows into strings, lists or maps. Every method closes that database before it
 * returns, so the caller needs a fresh handle for each call.
 */
package com.dralaro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class New_DataBaseOperate {
    /**
     * Builds one map per row, keyed by column name. On any exception the error is printed and the
     * rows collected so far are returned; in that case the cursor and database are left open.
     */
    public static List<HashMap<String, String>> SelectList(SQLiteDatabase db, String DBTableName, String[] columnNames, String selection, String[] selectionArgs, String orderBy) {
        List<HashMap<String, String>> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(DBTableName, columnNames, selection, selectionArgs, null, null, orderBy);
            while (cursor.moveToNext()) {
                HashMap<String, String> map = new HashMap<>();
                String[] cns = cursor.getColumnNames();
                for (int i = 0; i < cursor.getColumnNames().length; i++) {
                    // These two columns are read as doubles and turned into text, e.g. 41.5 gives
                    // "41.5".
                    if (cns[i].equals("latitude") || cns[i].equals("longitude")) {
                        map.put(cns[i], cursor.getDouble(cursor.getColumnIndex(cns[i])) + "");
                    } else {
                        map.put(cns[i], cursor.getString(cursor.getColumnIndex(cns[i])));
                    }
                }
                list.add(map);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //获取数据库的一个数据
    public static String SelectOne(SQLiteDatabase db, String DBTableName, String columnName, String selection, String[] selectionArgs) {
        // With no matching row the result stays "". With several rows, the last row's value wins.
        String value = "";
        Cursor cursor = null;
        cursor = db.query(DBTableName, new String[]{columnName}, selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            value = cursor.getString(cursor.getColumnIndex(columnName));
        }
        cursor.close();
        db.close();
        return value;
    }

    //提取一列的多个数据
    public static List<String> Select_onecoumn_List(SQLiteDatabase db, String DBTableName, String columnName, String selection, String[] selectionArgs) {
        // Values come back in cursor order, one per row.
        List<String> values = new ArrayList<>();
        Cursor cursor = null;
        cursor = db.query(DBTableName, new String[]{columnName}, selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            String value = cursor.getString(cursor.getColumnIndex(columnName));
            values.add(value);
        }
        cursor.close();
        db.close();
        return values;
    }


    //查询多列一个数据
    public static HashMap<String, String> Select_morecoumn(SQLiteDatabase db, String DBTableName, String[] columnName, String selection, String[] selectionArgs) {
        // Keys are the requested column names. If several rows match, each later row overwrites
        // the earlier values, so only the last row remains.
        HashMap<String, String> valuesMap = new HashMap<>();
        Cursor cursor = null;
        cursor = db.query(DBTableName, columnName, selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            for (int i = 0; i < columnName.length; i++) {
                valuesMap.put(columnName[i], cursor.getString(cursor.getColumnIndex(columnName[i])));
            }
        }
        cursor.close();
        db.close();
        return valuesMap;
    }

    //插入
    public static long Insert(Context context, SQLiteDatabase db, String DBTableName, ContentValues values) {
        long pk_id = 0;
        // insert returns the new row id, or -1 when the insert fails.
        pk_id = db.insert(DBTableName, null, values);
        db.close();
        return pk_id;
    }


}
