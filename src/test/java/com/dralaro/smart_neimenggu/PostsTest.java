/*
 * Robolectric tests that drive the news-flash and post lists, the post detail page and the map of
 * a post's units against a StandIn fixture. Each test builds activities, lets pending work settle,
 * then checks adapter counts, started intents, toasts and map state. start and stop give every
 * test a new fixture with the "neimenggu" data source selected, and shut it down afterwards. The
 * helpers dig into layouts: rows finds the list's RecyclerView, scrollToEnd pages it, links
 * fetches the page the web view was given and collects its hrefs, and follow hands one link to the
 * web view's client and returns the intent that results.
 */
package com.dralaro.smart_neimenggu;

import static com.dralaro.StandIn.view;
import static com.dralaro.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.dralaro.StandIn;
import com.dralaro.services.LocationService;
import com.dralaro.smart_neimenggu.user.LoginActivity;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.Values;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** I5 post list and news flash, I6 post detail, I7 the map of a post's units. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {
    /**
     * Fixture for one test; aFailedRefreshStopsAndSaysSo stops its server to cut the network.
     */
    private StandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = new StandIn();
        // Runs after the fixture is built, so each test starts with the same data source.
        ConfigFiles.getConfigFiles().setDS("neimenggu");
    }

    @After
    public void stop() {
        standIn.stop();
    }

    /**
     * Robolectric does not lay views out, so the list is measured and laid out at exactly 480 by
     * 400 before its rows exist as children. Assumes rv_list's first child is the swipe layout and
     * its last child is the RecyclerView, which is why callers can cast getParent() to
     * SwipeRefreshLayout.
     */
    private static RecyclerView rows(Activity screen) {
        ViewGroup list = view(screen, R.id.rv_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        ViewGroup swipe = (ViewGroup) list.getChildAt(0);
        return (RecyclerView) swipe.getChildAt(swipe.getChildCount() - 1);
    }

    /** Scrolls to the end of the list and lets what it asks for arrive. */
    private static int scrollToEnd(RecyclerView rows) {
        // 100000 pixels is far past any content, so the list reaches its end and may ask for the
        // next page; settle lets that reply arrive before counting. On the news flash this takes 8
        // rows to 9.
        rows.scrollBy(0, 100000);
        StandIn.settle();
        return rows.getAdapter().getItemCount();
    }

    /** The post page the screen shows, and the links on it. */
    private static List<String> links(Activity detail) throws Exception {
        WebView web = view(detail, R.id.wv_detail);
        // The shadow web view records the URL it was given but does not fetch it, so the HTML is
        // requested directly once a URL is set.
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        String html = new OkHttpClient().newCall(new Request.Builder().url(shadowOf(web).getLastLoadedUrl()).build())
                .execute().body().string();
        List<String> links = new ArrayList<>();
        // Collects double-quoted href values in page order; callers rely on that order and take
        // the first or last link.
        for (Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html); m.find(); ) {
            links.add(m.group(1));
        }
        return links;
    }

    /** Taps a link of the page; the intent it starts. */
    private static Intent follow(Activity detail, String link) {
        WebView web = view(detail, R.id.wv_detail);
        // true means the app took the link itself rather than letting the web view load it; the
        // activity it started is then taken from the shadow's queue.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void newsFlashPagesToTheTotalAndGuidesOpenTheirPost() {
        Activity news = Robolectric.buildActivity(KuaiBaoZiXunActivity.class).setup().get();
        StandIn.settle();
        RecyclerView rows = rows(news);
        // First page has 8 rows; the second adds 1 to reach the total of 9, so a further scroll
        // fetches nothing and shows no toast.
        assertEquals(8, rows.getAdapter().getItemCount());
        assertEquals(9, scrollToEnd(rows));
        // scrolling on at the end asks for nothing more
        assertEquals(9, scrollToEnd(rows));
        assertNull(ShadowToast.getTextOfLatestToast());
        // a pull at the top replaces the list with its first page, and paging works again
        rows.scrollBy(0, -100000);
        // A pull gesture is not simulated, so the private listener of the SwipeRefreshLayout is
        // read by reflection and called directly, after scrolling back to the top.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(rows.getParent(), "mListener").onRefresh();
        StandIn.settle();
        assertEquals(8, rows.getAdapter().getItemCount());
        assertEquals(9, scrollToEnd(rows));
        rows.scrollBy(0, 100000);
        // Position 8 is the ninth row, the one from the second page; scrolling to the end again
        // keeps it bound so its view holder is found.
        rows.findViewHolderForAdapterPosition(8).itemView.performClick();
        assertEquals("Border trade opens on Sundays", shadowOf(news).getNextStartedActivity().getStringExtra("titleStr"));

        // type 34 selects the guides listing, whose title the screen shows.
        Activity guides = Robolectric.buildActivity(PostListActivity.class, new Intent().putExtra("type", 34)).setup().get();
        StandIn.settle();
        assertEquals("当地攻略", ((TextView) view(guides, R.id.tv_title)).getText().toString());
        rows = rows(guides);
        assertEquals(5, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        assertEquals("History", ((TextView) row.findViewById(R.id.tv_biaoqian)).getText().toString());
        row.performClick();
        Intent open = shadowOf(guides).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
        // The row's id travels both as rid and at the end of the page URL.
        assertEquals(16, open.getIntExtra("rid", 0));
        assertTrue(open.getStringExtra("url").endsWith("PostPage?id=16"));
    }

    @Test
    public void aFailedRefreshStopsAndSaysSo() {
        Activity news = Robolectric.buildActivity(KuaiBaoZiXunActivity.class).setup().get();
        Activity guides = Robolectric.buildActivity(PostListActivity.class, new Intent().putExtra("type", 34)).setup().get();
        StandIn.settle();
        // Both lists have already loaded once; only the refresh meets the stopped server.
        standIn.server.stop(); // no network
        for (Activity list : new Activity[] {news, guides}) {
            SwipeRefreshLayout pull = (SwipeRefreshLayout) rows(list).getParent();
            // Set by hand so the test can see the failure turn the spinner off.
            pull.setRefreshing(true);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
            // Cleared so the toast read below comes from this refresh alone.
            ShadowToast.reset();
            StandIn.settle();
            assertFalse(pull.isRefreshing());
            assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void postDetailFavouriteShareAndUnitLink() throws Exception {
        Activity detail = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent().putExtra("type", 4).putExtra("rid", 9)).setup().get();
        List<String> links = links(detail);
        WebView web = view(detail, R.id.wv_detail);
        // Progress 100 reports the page as loaded, after which the comment bar is shown.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, view(detail, R.id.ll_comment).getVisibility());

        // signed out, the comment field and the favourite button lead to login; both work once signed in there
        view(detail, R.id.ed_comment).performClick();
        View favourite = view(detail, R.id.iv_shoucang);
        favourite.performClick();
        // Two login screens are queued, one from the comment field and one from the favourite
        // button, and are taken in that order.
        for (int i = 0; i < 2; i++) {
            assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
        assertFalse(favourite.isEnabled());
        StandIn.signIn("demo@example.com", "demo123");
        // Tells the screen that login succeeded; the favourite button is re-enabled once it hears
        // this.
        detail.sendBroadcast(new Intent("com.dralaro.success.neimenggu"));
        assertTrue(waitFor(favourite::isEnabled));
        StandIn.type(view(detail, R.id.ed_comment), "Good tea");
        view(detail, R.id.bn_faSong).performClick();
        assertTrue(waitFor(() -> "评论发表成功".equals(ShadowToast.getTextOfLatestToast())));
        favourite.performClick();
        assertTrue(waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        // the favourites list and the me tab hear of it
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.hollysmary.shoucang.my.neimenggu".equals(i.getAction())));

        view(detail, R.id.iv_fenxiang).performClick();
        // Picks the first share target in the dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));

        // The first link on this post leads to a unit; the intent is used to build that screen and
        // check its name loads.
        Intent unit = follow(detail, links.get(0));
        assertEquals(UnitDetailActivity.class.getName(), unit.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(UnitDetailActivity.class, unit).setup().get();
        TextView name = view(shown, R.id.tv_title);
        assertTrue(waitFor(() -> "Steppe Dairy Market".contentEquals(name.getText())));
    }

    @Test
    public void mapOfThePostsUnits() throws Exception {
        // Location permission and the location service are set up before the map, for the locate
        // button at the end.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(LocationService.class).create();
        Activity detail = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent().putExtra("type", 4).putExtra("rid", 2)).setup().get();
        List<String> links = links(detail);
        // The last link on post 2 opens the map of its units.
        Intent open = follow(detail, links.get(links.size() - 1));
        assertEquals(MapHActivity.class.getName(), open.getComponent().getClassName());

        Activity map = Robolectric.buildActivity(MapHActivity.class, open).setup().get();
        BaiduMap baidu = ReflectionHelpers.getField(map, "mBaiduMap");
        // Four markers are expected; the temple is picked by its exact latitude, 40.8002, and
        // stays null if none matches.
        assertTrue(waitFor(() -> baidu.getOverlays().size() == 4));
        Marker temple = null;
        for (Overlay o : baidu.getOverlays()) {
            if (((Marker) o).getPosition().latitude == 40.8002) {
                temple = (Marker) o;
            }
        }
        baidu.getOnMarkerClickListener().onMarkerClick(temple);
        Gallery gallery = view(map, R.id.gy_main_detail);
        // The gallery only has a selected view after measure and layout, and idling the main
        // looper runs what the marker tap posted.
        gallery.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        gallery.layout(0, 0, 480, 300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dazhao Temple", ((TextView) gallery.getSelectedView().findViewById(R.id.tv_name)).getText().toString());
        // The marker tap zooms to 16 and centres on the temple's longitude, 111.6563.
        assertEquals(16, baidu.getMapStatus().zoom, 0);
        assertEquals(111.6563, baidu.getMapStatus().target.longitude, 1e-9);
        gallery.getSelectedView().findViewById(R.id.ll_detail).performClick();
        // The detail area of the selected card opens unit 3.
        assertEquals(3, shadowOf(map).getNextStartedActivity().getIntExtra("unitId", 0));

        // a tap beside the markers closes the panel; the locate button then finds the user who moved
        ReflectionHelpers.<BaiduMap.OnMapClickListener>getField(baidu, "mapClickListener").onMapClick(null);
        assertEquals(0, ((ViewGroup) view(map, R.id.ll_bm)).getChildCount());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.8426);
        here.setLongitude(111.7490);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The simulated fix carries the current wall and elapsed times; the locate button is then
        // expected to centre on what LocationInfo holds, not on these numbers directly.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        view(map, R.id.dingwei).performClick();
        MapStatus status = baidu.getMapStatus();
        assertEquals(LocationInfo.getInstance().getLat(), status.target.latitude, 1e-9);
        assertEquals(LocationInfo.getInstance().getLng(), status.target.longitude, 1e-9);
    }

    @Test
    public void mapOfUnitsThatAllFailKeepsThePlaceInView() {
        // These static values give the place's default centre; with both unit ids expected to
        // fail, the map must stay at 40.84.
        Values.DS_LAT = 40.84;
        Values.DS_LNG = 111.75;
        Activity map = Robolectric.buildActivity(MapHActivity.class, new Intent().putExtra("ids", new int[] {9998, 9999})).setup().get();
        StandIn.settle();
        assertEquals(40.84, ReflectionHelpers.<BaiduMap>getField(map, "mBaiduMap").getMapStatus().target.latitude, 1e-9);
    }
}
