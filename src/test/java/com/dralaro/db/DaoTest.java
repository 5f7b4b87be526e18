/*
 * Checks New_DataBaseOperate.SelectList against an in-memory SQLite table: one row is inserted,
 * selected by name and read back as a list of string maps.
 */
package com.dralaro.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The raw database helpers (AppInfoDao: fragments.ChuanYueTest; the newmaps DAOs: newmaps.db.OfflineDaoTest). */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @Test
    public void selectListReadsCoordinatesAsNumbersAndClosesTheDb() {
        // A null path gives an in-memory database that disappears once it is closed.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE spot (name TEXT, latitude REAL, longitude REAL)");
        ContentValues values = new ContentValues();
        values.put("name", "Gate");
        values.put("latitude", 40.5);
        values.put("longitude", 111);
        db.insert("spot", null, values);

        List<HashMap<String, String>> rows = New_DataBaseOperate.SelectList(db, "spot", null, "name = ?", new String[]{"Gate"}, null);
        assertEquals(1, rows.size());
        assertEquals("40.5", rows.get(0).get("latitude"));
        // The integer 111 went into a REAL column and is stored as 111.0, so its string form reads
        // "111.0".
        assertEquals("111.0", rows.get(0).get("longitude"));
        // SelectList closes the database it is handed, so a caller cannot reuse db afterwards.
        assertFalse(db.isOpen());
    }
}
