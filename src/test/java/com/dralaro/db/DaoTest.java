package com.dralaro.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.dralaro.newmaps.beans.ImageBean;
import com.dralaro.newmaps.beans.MapBean;
import com.dralaro.newmaps.beans.MapInfoBean;
import com.dralaro.newmaps.beans.ViewPointBean;
import com.dralaro.newmaps.db.DBHelper;
import com.dralaro.newmaps.db.ImageDao;
import com.dralaro.newmaps.db.MapDao;
import com.dralaro.newmaps.db.MapInfoDao;
import com.dralaro.newmaps.db.ViewPointDao;
import com.dralaro.values.AppInfo;
import com.dralaro.values.Values;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own AppInfo table, the offline package's data.db read by the newmaps DAOs, and the raw helpers. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private static AppInfo app(int id, String title) {
        AppInfo a = new AppInfo();
        a.setId(id);
        a.setTitle(title);
        a.setAppKey("key" + id);
        return a;
    }

    @Test
    public void appInfoUpsertsByIdAndSearchesTitles() throws Exception {
        AppInfoDao dao = new AppInfoDao(RuntimeEnvironment.getApplication());
        // the app's helper outlives a test: start from an empty table
        TableUtils.clearTable(DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getConnectionSource(), AppInfo.class);
        assertEquals(true, dao.upDate(Arrays.asList(app(1, "Hohhot"), app(2, "Baotou"))));
        dao.upDate(Arrays.asList(app(1, "Hohhot City")));

        assertEquals(2, dao.getData().size());
        List<AppInfo> found = dao.getData("City");
        assertEquals(1, found.size());
        assertEquals("key1", found.get(0).getAppKey());
        assertEquals(0, dao.getData("Ordos").size());
    }

    @Test
    public void newmapsDaosReadTheSitesDataDb() throws Exception {
        File dir = new File(Values.SDCARD_FILE(".JqData") + "site1");
        dir.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, DBHelper.DB_NAME), null);
        AndroidConnectionSource source = new AndroidConnectionSource(db);
        for (Class<?> c : new Class<?>[]{MapBean.class, MapInfoBean.class, ViewPointBean.class, ImageBean.class}) {
            TableUtils.createTable(source, c);
        }
        db.execSQL("INSERT INTO map (id, map_id, name, x, y, latitude, longitude) VALUES "
                + "(1, 7, '左上角', 3, 9, 40.9, 111.6), (2, 7, '右下角', 12, 4, 40.7, 111.8), (3, 8, 'other', 50, 50, 0, 0)");
        db.execSQL("INSERT INTO viewpoints (id, name, def_z, type) VALUES (10, 'Gate', 25, '1'), (11, 'Tower', 25, '2'), (12, 'Lake', 50, '1')");
        db.execSQL("INSERT INTO map_info (id, def_z) VALUES (4, 25), (5, 50)");
        db.execSQL("INSERT INTO image (id, view_point_id, file_name) VALUES (1, 10, 'a.jpg'), (2, 10, 'b.jpg')");
        db.close();

        DBHelper helper = DBHelper.getInstance("site1");
        MapDao maps = new MapDao(helper);
        assertEquals(12, maps.getMax_X(7));
        assertEquals(9, maps.getMax_Y(7));
        assertEquals(40.9, maps.getNORTH_WEST(7).getLatitude(), 1e-9);

        ViewPointDao points = new ViewPointDao(helper);
        assertEquals(2, points.getTotal(25));
        assertEquals("Tower", points.getData(2, 25).get(0).getName());
        assertNull(points.getFirstData(99));

        assertEquals(5, new MapInfoDao(helper).getId(50));
        assertEquals(2, new ImageDao(helper).getData(10).size());
        assertEquals(0, new ImageDao(helper).getData(11).size());
    }

    @Test
    public void selectListReadsCoordinatesAsNumbersAndClosesTheDb() {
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
        assertEquals("111.0", rows.get(0).get("longitude"));
        assertFalse(db.isOpen());
    }
}
