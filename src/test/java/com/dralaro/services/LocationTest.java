/*
 * Exercises two location services under Robolectric with fine-location permission granted.
 * LocationService alone, fed a simulated GPS fix, must keep the raw and converted coordinates in
 * the LocationInfo singleton and broadcast one update. Together with MyLoctionService, started for
 * a downloaded offline package and a route, fixes must produce position broadcasts, plus exactly
 * one spot broadcast when a point's outline is entered. moveTo drives every test: it injects a fix
 * and advances the main looper, while sent filters the application's broadcasts so far by action.
 */
package com.dralaro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.dralaro.StandIn;
import com.dralaro.newmaps.beans.RouteBean;
import com.dralaro.newmaps.db.DBHelper;
import com.dralaro.services.lixiandata.OfflinePackageTest;
import com.dralaro.services.lixianloction.LiXianMsg;
import com.dralaro.services.lixianloction.MyLoctionService;
import com.dralaro.values.LocationInfo;
import com.j256.ormlite.dao.Dao;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A7 device location (LocationService) and K4 offline tracking (MyLoctionService). */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private StandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = new StandIn();
        // Granted before any service is built, since every service here is created inside a test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stop() {
        standIn.stop();
    }

    /** The device reports a GPS position, then 10 s pass. */
    private static void moveTo(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Both the wall-clock and elapsed-realtime times are set, so the fix is current on either
        // clock.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(l);
        // Lets the main-thread work posted for the fix run; successive calls therefore lie ten
        // seconds apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private static List<Intent> sent(String action) {
        List<Intent> list = new ArrayList<>();
        // Keeps the matching broadcasts in the order they were sent, so get(0) belongs to the
        // first fix.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                list.add(i);
            }
        }
        return list;
    }

    @Test
    public void deviceLocationIsKeptAndBroadcast() {
        // Only created, never started: the test relies on creation alone to begin listening.
        Robolectric.buildService(LocationService.class).create();
        moveTo(40.8426, 111.7490);

        LocationInfo info = LocationInfo.getInstance();
        assertEquals(40.8426, info.getGlat(), 1e-9);
        assertEquals(111.7490, info.getGlng(), 1e-9);
        // the Baidu map's coordinates of the same place lie a few hundred metres north-east
        assertTrue(info.getLat() - 40.8426 > 0.003 && info.getLng() - 111.7490 > 0.006);
        // One fix, so exactly one map update.
        assertEquals(1, sent("com.hollysmary.locupdate.map.neimenggu").size());
    }

    @Test
    public void enteringASpotBroadcastsItOnce() {
        OfflinePackageTest.download("gegentala", "格根塔拉草原", 22);
        Robolectric.buildService(LocationService.class).create();
        Robolectric.buildService(MyLoctionService.class, new Intent(LiXianMsg.ACTION_START)
                .putExtra("site", "gegentala").putExtra("routeId", 0)).create().startCommand(0, 1);

        moveTo(41.7650, 111.8600); // on the map, in no spot
        // First fix, off every spot: its position broadcast carries isScoll 2.
        assertEquals(2, sent("com.hollysmary.locupdate.my.neimenggu").get(0).getIntExtra("isScoll", 0));
        assertTrue(sent("com.hollysmary.checkIcon.my.neimenggu").isEmpty());

        moveTo(41.7667, 111.8667); // inside the outline of the second point, the aobao
        // A second fix inside the same outline must not repeat the spot broadcast.
        moveTo(41.7668, 111.8668);
        List<Intent> spots = sent("com.hollysmary.checkIcon.my.neimenggu");
        assertEquals(1, spots.size());
        // Index 1 is the second point, counting from zero.
        assertEquals(1, spots.get(0).getIntExtra("index", -1));
        // The broadcast at index 1 comes from the first fix inside the outline, which carries
        // isScoll 1.
        assertEquals(1, sent("com.hollysmary.locupdate.my.neimenggu").get(1).getIntExtra("isScoll", 0));
    }

    @Test
    public void aRestartWithoutIntentOrARouteWithoutUnitsTracksNoSpot() throws Exception {
        OfflinePackageTest.download("gegentala", "格根塔拉草原", 22);
        Dao<RouteBean, Integer> routes = DBHelper.getInstance("gegentala").getDao(RouteBean.class);
        // Replaces route 1's data with an empty JSON object, so the route has no units to track.
        routes.updateRaw("UPDATE route SET route_data = ? WHERE id = ?", "{}", "1");
        Robolectric.buildService(LocationService.class).create();
        // the system's restart of the sticky service brings no intent
        Robolectric.buildService(MyLoctionService.class).create().get().onStartCommand(null, 0, 1);
        Robolectric.buildService(MyLoctionService.class, new Intent(LiXianMsg.ACTION_START)
                .putExtra("site", "gegentala").putExtra("routeId", 1)).create().startCommand(0, 1);

        moveTo(41.7667, 111.8667); // inside the aobao's outline; the route has no stops
        // One fix gives one position broadcast and, with no units, no spot broadcast.
        assertEquals(1, sent("com.hollysmary.locupdate.my.neimenggu").size());
        assertTrue(sent("com.hollysmary.checkIcon.my.neimenggu").isEmpty());
    }
}
