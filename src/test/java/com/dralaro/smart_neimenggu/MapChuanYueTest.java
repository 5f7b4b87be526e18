/*
 * Seeds the local place table with two type-1 and two type-2 places through AppInfoDao, opens
 * MapChuanYueActivity for type 2, and checks that only those two become markers, in stored order.
 * Tapping the second marker must write that place's key, id, title and type into ConfigFiles, send
 * the place-change broadcast a ChuanYueReceiver listens for, and finish the map.
 */
package com.dralaro.smart_neimenggu;

import static com.dralaro.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.dralaro.StandIn;
import com.dralaro.db.AppInfoDao;
import com.dralaro.services.ChuanYueReceiver;
import com.dralaro.values.AppInfo;
import com.dralaro.values.ConfigFiles;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G4: the places of one type on a map; a tapped marker switches the app to that place. */
@RunWith(RobolectricTestRunner.class)
public class MapChuanYueTest {

    /**
     * Only these six fields are set, and rangeFlag holds the place type; every other field keeps
     * AppInfo's default.
     */
    private static AppInfo place(int id, String appKey, String title, int type, double lat, double lng) {
        AppInfo a = new AppInfo();
        a.setId(id);
        a.setAppKey(appKey);
        a.setTitle(title);
        a.setRangeFlag(type);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    @Test
    public void scenicAreasAreMarkersAndATapSwitchesPlace() throws Exception {
        StandIn standIn = new StandIn();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // stored as the A-Z lists store what the server lists
            new AppInfoDao(app).upDate(Arrays.asList(
                    place(11, "huhehaote", "呼和浩特", 1, 40.84, 111.75),
                    place(12, "baotou", "包头", 1, 40.66, 109.84),
                    place(21, "xiangshawan", "响沙湾", 2, 40.25, 109.98),
                    place(22, "gegentala", "格根塔拉草原", 2, 41.78, 111.88)));
            final boolean[] switched = {false};
            // The receiver listens for the action ending with the current APPKEY, and the lambda
            // flags its arrival.
            app.registerReceiver(new ChuanYueReceiver(() -> switched[0] = true),
                    new IntentFilter("com.hollysmary.app.change.my." + ConfigFiles.getConfigFiles().getAPPKEY()));

            MapChuanYueActivity activity = Robolectric.buildActivity(MapChuanYueActivity.class,
                    new Intent().putExtra("type", 2)).setup().get();
            BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
            List<Overlay> markers = map.getOverlays();
            assertEquals(2, markers.size());
            Marker gegentala = (Marker) markers.get(1);
            // The markers follow the stored order: 40.25 for place 21 first, 41.78 for place 22
            // second; the 1e-9 delta only absorbs double rounding.
            assertEquals(40.25, ((Marker) markers.get(0)).getPosition().latitude, 1e-9);
            assertEquals(41.78, gegentala.getPosition().latitude, 1e-9);

            map.getOnMarkerClickListener().onMarkerClick(gegentala);
            // The broadcast is delivered through the looper, so waitFor polls until the receiver
            // has run.
            assertTrue(waitFor(() -> switched[0]));
            ConfigFiles config = ConfigFiles.getConfigFiles();
            assertEquals("gegentala", config.getDS());
            assertEquals(22, config.getDS_ID());
            assertEquals("格根塔拉草原", config.getDSName());
            assertEquals(2, config.getRangeFlag());
            // Switching place also sets the offline appkey to the new place's key.
            assertEquals("gegentala", config.getLixianAppkey());
            assertTrue(activity.isFinishing());
        } finally {
            standIn.stop();
        }
    }
}
