/*
 * Runs the unit lists and their maps against a StandIn server, with the device placed in Hohhot so
 * the distances and the sort order are fixed. It covers the tag list, the category list with its
 * region and category filters and paging, the favourites list, and a category map opened with no
 * place centre. open builds a screen and settles before asserting, and next reopens whatever the
 * last screen started. list and units read private fields by name through ReflectionHelpers, so
 * renaming those fields breaks these tests. Every expected count comes from the server's seeded
 * data.
 */
package com.dralaro.smart_neimenggu;

import static com.dralaro.StandIn.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dralaro.StandIn;
import com.dralaro.apis.ShouCangAPI;
import com.dralaro.apis.ShouCangCancelAPI;
import com.dralaro.smart_neimenggu.user.LoginActivity;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.Values;
import com.dralaro.views.MaxGallery;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** I1 the tag unit list and its map, I2 the category list with its filters and map, H4 favourites. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private StandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = new StandIn();
        ConfigFiles.getConfigFiles().setDS("neimenggu");
        LocationInfo.getInstance().setLat(40.84); // in Hohhot
        LocationInfo.getInstance().setLng(111.70);
        // DS_LAT and DS_LNG are static and one test zeroes DS_LAT, so every test sets them again
        // here.
        Values.DS_LAT = 40.84; // as the home tab sets it
        Values.DS_LNG = 111.75;
    }

    @After
    public void stop() {
        standIn.stop();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume; settle follows so the caller asserts on loaded
        // data, not on an empty screen.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        StandIn.settle();
        return activity;
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // This consumes the started intent and reopens it unchanged, so the new screen gets
        // exactly the extras the previous one passed.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return open(screen, started);
    }

    /** The RecyclerView inside a PullLoadMoreRecyclerView. */
    private static RecyclerView list(View pull) {
        // recyclerView is a private field of the pull view, read by this exact name.
        return ReflectionHelpers.getField(pull, "recyclerView");
    }

    private static List<Marker> markers(Activity map) {
        // The raw cast is unchecked; an overlay of another kind would fail only where it is used
        // as a Marker.
        return (List) mapOf(map).getOverlays();
    }

    private static BaiduMap mapOf(Activity map) {
        return ((MapView) view(map, R.id.bmapView)).getMap();
    }

    private static List<UnitDetailInfo> units(Activity screen) {
        // Reads the screen's private unitDetailInfos list by name, so counts reflect the units
        // loaded, not the rows laid out.
        return ReflectionHelpers.getField(screen, "unitDetailInfos");
    }

    /** Picks row i of the filter popup that this filter opens. */
    private static void pick(Activity screen, int filter, int i) {
        view(screen, filter).performClick();
        // The latest popup the app showed is taken to be this filter's popup, so only one filter
        // may be opened at a time.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, i, i);
        StandIn.settle();
    }

    @Test
    public void tagListShowsItsUnitsAndTheirMap() {
        UnitListActivity screen = open(UnitListActivity.class,
                new Intent().putExtra("title", "猜你喜欢").putExtra("tagId", 336));
        RecyclerView rows = list(view(screen, R.id.rv_list));
        // All 9 tag units fit on one page; the refresh below must replace them and keep 9, not
        // append and reach 18.
        assertEquals(9, rows.getAdapter().getItemCount());
        // the mistake: pulled again once all are there; the list is replaced, not doubled
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(
                ReflectionHelpers.getField(view(screen, R.id.rv_list), "swipeRefreshLayout"), "mListener").onRefresh();
        StandIn.settle();
        assertEquals(9, rows.getAdapter().getItemCount());

        view(screen, R.id.iv_ditu).performClick();
        MapLActivity map = next(screen, MapLActivity.class);
        List<Marker> markers = markers(map);
        assertEquals(9, markers.size());
        mapOf(map).getOnMarkerClickListener().onMarkerClick(markers.get(3));
        // Tapping the fourth marker selects gallery item 3, so the markers and the gallery items
        // share one order.
        assertEquals(3, ((MaxGallery) view(map, R.id.gy_main_detail)).getSelectedItemPosition());

        // the mistake: no network; the loading view says so
        Values.HOST = "http://127.0.0.1:1/";
        UnitListActivity failed = open(UnitListActivity.class, new Intent().putExtra("tagId", 336));
        // The progress bar hidden together with the toast shows the failure was handled rather
        // than left loading.
        assertEquals(View.GONE, view(failed, R.id.progressBar).getVisibility());
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryListFiltersByRegionSortsByDistanceAndPages() {
        UnitTypeActivity screen = open(UnitTypeActivity.class, new Intent().putExtra("position", 1)); // scenic
        RecyclerView rows = list(view(screen, R.id.rv_list));
        // The first page holds 8 of the 9 scenic units.
        assertEquals(8, units(screen).size());
        // 100000 px reaches the end of any list, which asks for the next page; settle lets the 9th
        // unit arrive.
        rows.scrollBy(0, 100000);
        StandIn.settle();
        assertEquals(9, units(screen).size());

        pick(screen, R.id.ll_filter1, 1); // 呼和浩特 and the districts under it
        assertEquals("呼和浩特", ((TextView) view(screen, R.id.tv_filter1)).getText().toString());
        // nearest to the device first: 0.6, 5.8, 12.3 km
        assertEquals(Arrays.asList(4, 3, 203), units(screen).stream().map(UnitDetailInfo::getUnit_id).collect(Collectors.toList()));
        // the mistake: a category the region has none of
        pick(screen, R.id.ll_filter1, 5); // 呼伦贝尔
        pick(screen, R.id.ll_filter2, 2); // food
        // No matching units: the progress view stays visible and the no-data toast appears in
        // place of rows.
        assertEquals(View.VISIBLE, view(screen, R.id.progress).getVisibility());
        assertEquals(screen.getString(R.string.str_noData), ShadowToast.getTextOfLatestToast());
        // all regions, all categories: 22 units, paged again after the earlier list reached its end
        pick(screen, R.id.ll_filter1, 0);
        pick(screen, R.id.ll_filter2, 0);
        assertEquals(View.GONE, view(screen, R.id.progress).getVisibility());
        rows.scrollBy(0, 100000);
        StandIn.settle();
        // Resetting both filters reloads a first page of 8 from all 22, and one more scroll adds 8
        // more: 8 + 8 = 16.
        assertEquals(16, units(screen).size());

        view(screen, R.id.ll_sousuo).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        view(screen, R.id.iv_ditu).performClick();
        MapMActivity map = next(screen, MapMActivity.class);
        // The map gets all 22 units, not only the 16 paged into the list.
        assertEquals(22, markers(map).size());
        view(map, R.id.iv_menu7).performClick(); // favourites while signed out
        assertEquals(LoginActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        StandIn.signIn("demo@example.com", "demo123");
        // After sign-in the same button loads the signed-in user's favourites onto the map.
        view(map, R.id.iv_menu7).performClick();
        StandIn.settle();
        assertEquals(2, markers(map).size()); // the seeded favourites: a unit and a post
    }

    @Test
    public void favouritesListShowsAnAddedOneOnceAndItsMap() {
        // signIn returns the signed-in user; the favourite APIs here take its getToken2 value.
        String token = StandIn.signIn("demo@example.com", "demo123").getToken2();
        int[] added = new int[2];
        // The callback stores code + 1 so an untouched slot (0) differs from any code; the
        // expected {2, 1} means code 1 for the first add and 0 for the repeat.
        new ShouCangAPI(8, 1, token, code -> added[0] = code + 1).request();
        StandIn.settle();
        // the mistake: the same unit again
        new ShouCangAPI(8, 1, token, code -> added[1] = code + 1).request();
        StandIn.settle();
        assertArrayEquals(new int[] {2, 1}, added);

        ShouCangListActivity screen = open(ShouCangListActivity.class, new Intent().putExtra("token", token));
        RecyclerView rows = list(view(screen, R.id.rv_list));
        // 3 = the two seeded favourites plus unit 8 once; a doubled add would give 4.
        assertEquals(3, rows.getAdapter().getItemCount());

        view(screen, R.id.iv_ditu).performClick();
        MapShouCangActivity map = next(screen, MapShouCangActivity.class);
        List<Marker> markers = markers(map);
        assertEquals(3, markers.size());
        assertEquals(40.812, markers.get(0).getPosition().latitude, 1e-9); // the latest, Qingcheng Park

        // all taken back elsewhere: the list is emptied, its rows too
        for (int[] f : new int[][] {{8, 1}, {3, 1}, {2, 2}}) { // units 8 and 3, post 2
            new ShouCangCancelAPI(f[0], f[1], token, code -> { }).request();
            StandIn.settle();
        }
        // The action ends with the current APPKEY, built from ConfigFiles like the other
        // broadcasts in these tests.
        screen.sendBroadcast(new Intent("com.hollysmary.shoucang.my." + ConfigFiles.getConfigFiles().getAPPKEY()));
        // waitFor polls until the adapter count is 0; the child views update later, so 100 ms more
        // of main-looper time lets the RecyclerView lay out before its children are counted.
        assertTrue(StandIn.waitFor(() -> rows.getAdapter().getItemCount() == 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void categoryMapWithoutAPlaceCentreTakesACategoryTapBeforeItsUnits() {
        // DS_LAT 0 opens the map with no place centre; the test checks that a category tap still
        // loads that category's units.
        Values.DS_LAT = 0; // no centre of the place yet
        MenuInfo scenic = new MenuInfo();
        scenic.setId(1);
        // MENU carries a one-item list holding only the menu with id 1.
        Intent intent = new Intent().putExtra(MapMActivity.MENU, new ArrayList<>(Arrays.asList(scenic)));
        Values.HOST = "http://127.0.0.1:1/"; // the first request fails
        MapMActivity map = open(MapMActivity.class, intent);
        // This first tap goes to the refused port and fails.
        view(map, R.id.iv_menu1).performClick();
        Values.HOST = "http://127.0.0.1:" + standIn.server.port() + "/";
        // With HOST back on the server's port, a second tap on the same category must still load
        // all 9 units, so a failed tap must not block a later one.
        view(map, R.id.iv_menu1).performClick();
        StandIn.settle();
        assertEquals(9, markers(map).size());
    }
}
