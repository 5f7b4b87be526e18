package com.dralaro.newmaps.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dralaro.StandIn;
import com.dralaro.newmaps.beans.MapBean;
import com.dralaro.newmaps.beans.ViewPointBean;
import com.dralaro.services.lixiandata.OfflinePackageTest;
import com.dralaro.values.Values;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offline DAOs over a data.db downloaded from the server (sqlite-jdbc wrote it). */
@RunWith(RobolectricTestRunner.class)
public class OfflineDaoTest {

    @Test
    public void daosReadTheDownloadedPackage() throws Exception {
        StandIn standIn = new StandIn();
        try {
            OfflinePackageTest.download("xiangshawan", "响沙湾", 21);
        } finally {
            standIn.stop();
        }
        DBHelper db = DBHelper.getInstance("xiangshawan");
        // the default map: its size at scale 1 from the rows of its map id, its corners by name
        MapDao maps = new MapDao(db);
        int mapId = new MapInfoDao(db).getId(0);
        assertEquals(1024, maps.getMax_X(mapId));
        assertEquals(768, maps.getMax_Y(mapId));
        assertEquals(109.979, maps.getNORTH_WEST(mapId).getLongitude(), 1e-9);
        assertEquals(40.2445, maps.getSOUTH_EAST(mapId).getLatitude(), 1e-9);
        // a def_z or map id with no rows gives -1; a second map's corners are its own
        assertEquals(-1, new MapInfoDao(db).getId(1));
        assertEquals(-1, maps.getMax_X(2));
        assertEquals(-1, maps.getMax_Y(2));
        Dao<MapBean, Integer> rows = db.getDao(MapBean.class);
        String insert = "INSERT INTO map VALUES (?, ?, ?, ?, ?, ?, ?)";
        rows.executeRaw(insert, "3", "2", "左上角", "0", "0", "100.5", "30.5");
        rows.executeRaw(insert, "4", "2", "右下角", "500", "400", "101.5", "29.5");
        assertEquals(100.5, maps.getNORTH_WEST(2).getLongitude(), 1e-9);
        assertEquals(29.5, maps.getSOUTH_EAST(2).getLatitude(), 1e-9);
        // on the map: the scenic points (type 1), not the service centre (type 2)
        ViewPointDao points = new ViewPointDao(db);
        List<String> names = new ArrayList<>();
        for (ViewPointBean p : points.getData(1, 0)) {
            names.add(p.getName());
        }
        assertEquals(Arrays.asList("沙漠入口", "响沙坡", "莲沙度假岛"), names);
        assertEquals("2", points.getFirstData(4).getType());
        // every stop of a route has a picture; a point's narration is in the package
        String units = new JSONObject(new RouteDao(db).getRouteData(1).getRoute_data()).getString("units");
        for (String id : units.split(",")) {
            assertNotNull(id, new ImageDao(db).getSingleData(Integer.parseInt(id)));
        }
        assertEquals(2, new ImageDao(db).getData(1).size());
        String audio = new AudioDao(db).getAudioBean(2).getFile_name();
        assertTrue(new File(Values.SDCARD_FILE(".JqData") + "xiangshawan/audio/" + audio).isFile());
        assertEquals(1, new CrossAudioDao(db).getCrossAudios(3, 1).size());
    }
}
