/*
 * Tests the home tab in a bare FragmentActivity, and the city card it opens, against the local
 * server with the neimenggu region set as place 1 with range flag 1. Every test starts after
 * start() has loaded the header and the recommendation list through show(). Small helpers turn
 * screen state into strings (text, opened, items, recommended), so one assertEquals covers several
 * values. Sign-in goes through StandIn.signIn, which caches the user where the app reads it, and
 * clearing that cache signs out.
 */
package com.dralaro.fragments;

import static com.dralaro.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.StandIn;
import com.dralaro.apis.CommentPostAPI;
import com.dralaro.layoutViews.HomeLayout;
import com.dralaro.layoutViews.LianShuJianJieCityView;
import com.dralaro.services.ChuanYueReceiver;
import com.dralaro.smart_neimenggu.CityLianshuActivity;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.smart_neimenggu.UnitTypeActivity;
import com.dralaro.utils.ACache;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.ShiShiTuiJianInfo;
import com.dralaro.values.Values;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** E1-E7 the home tab (in a plain host), I8 the city card it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private StandIn standIn;
    private FragmentActivity host;
    private HomeFragment tab;
    private ListView list;

    @Before
    public void start() throws Exception {
        standIn = new StandIn();
        ConfigFiles c = ConfigFiles.getConfigFiles();
        c.setDS("neimenggu");
        c.setDS_ID(1);
        c.setDSName("内蒙古");
        c.setRangeFlag(1);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab = new HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        list = host.findViewById(R.id.lv_home);
        // Header and list must be loaded before any test reads them.
        show();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    /** Lets the answers in and lays the list out tall enough to show every row (reaching its end). */
    private void show() {
        // An answer or a layout can start more requests (the next page once the list's end is
        // shown), so waiting and laying out are done twice. At 20000 px tall, every row is on
        // screen.
        for (int i = 0; i < 2; i++) {
            StandIn.settle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 20000);
        }
    }

    private static String text(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(((TextView) a.findViewById(id)).getText()).append(' ');
        }
        // trim() drops the space appended after the last id.
        return s.toString().trim();
    }

    /** The next screen opened by a: its class and the named extras. */
    private static String opened(Activity a, String... extras) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // The regex removes everything up to the last dot, so ".PostDetailActivity" or a full
        // class name both become "PostDetailActivity".
        StringBuilder s = new StringBuilder(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        for (String e : extras) {
            // An extra that is absent is appended as the text "null".
            s.append(' ').append(i.getExtras().get(e));
        }
        return s.toString();
    }

    /** The item counts of these strips under root. */
    private static String items(View root, int... ids) {
        String s = "";
        for (int id : ids) {
            RecyclerView.Adapter a = ((RecyclerView) root.findViewById(id)).getAdapter();
            // "-" marks a strip with no adapter yet. Counts are joined without separators, so
            // "633" reads as 6, 3 and 3; this is only unambiguous while each count has one digit.
            s += a == null ? "-" : a.getItemCount();
        }
        return s;
    }

    private String recommended() {
        List<ShiShiTuiJianInfo> rows = ReflectionHelpers.getField(tab, "tuiJianInfos");
        // The last row is the paging marker, so rows.size() - 1 counts the recommendations, and
        // its allTag tells whether all pages are in. Five rows plus a final marker gives "5 end".
        return (rows.size() - 1) + (rows.get(rows.size() - 1).isAllTag() ? " end" : " more");
    }

    private void pull(float by) {
        // Fakes a vertical drag of by pixels at x 100: down at y 300, a move to 300 + by, then up.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 300 + by, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 300 + by, 0));
    }

    private void tapRow(String name) {
        // The first two children are skipped. Rows without a tv_tuijian_unitname view are ignored,
        // and every row whose name matches is clicked.
        for (int i = 2; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_tuijian_unitname);
            if (t != null && name.contentEquals(t.getText())) {
                list.performItemClick(list.getChildAt(i), i, 0);
            }
        }
    }

    @Test
    public void showsThePlaceAndPagesTheRecommendationsAfterARefresh() {
        // Name, like count, three weather ranges and the first headline, all served for neimenggu.
        assertEquals("草原、沙漠与森林 128 24℃ 11℃~23℃ 9℃~19℃ Grassland road reopens",
                text(host, R.id.tv_name, R.id.tv_dianzan, R.id.tv_tianqi1, R.id.tv_tianqi2, R.id.tv_tianqi3, R.id.tv_kuaibao));
        // the region's posts of types 34, 33, 67, and a "more" tile each
        assertEquals("633", items(list, R.id.rv_gonglue, R.id.rv_remen, R.id.rv_pinpai));
        assertEquals("5 end", recommended());

        // six more units get comments; a short pull does nothing, a full one reloads and pages
        String token = StandIn.signIn("demo@example.com", "demo123").getToken();
        // Comments on six more units are what make the recommendation list grow after the refresh.
        for (int unit : new int[] {4, 5, 6, 7, 8, 10}) {
            // -2 means no answer yet; the wait ends on any code the callback reports.
            int[] code = {-2};
            new CommentPostAPI(token, "unit", unit, "Seen " + unit, c -> code[0] = c).request();
            waitFor(() -> code[0] != -2);
        }
        pull(40);
        show();
        // The 40 px drag shows no toast, so no refresh started.
        assertNull(ShadowToast.getTextOfLatestToast());
        pull(300);
        assertEquals("正在刷新", ShadowToast.getTextOfLatestToast());
        StandIn.settle();
        // After the refresh the first page holds 10 rows and more remain; the two show() calls
        // below load page 2, giving 11 rows in all.
        assertEquals("10 more", recommended());
        show();
        show();
        assertEquals("11 end 2", recommended() + " " + ReflectionHelpers.getField(tab, "page"));

        tapRow("A weekend in Hohhot");
        assertEquals("PostDetailActivity 4 2", opened(host, "type", "rid"));
        tapRow("Xiangshawan Desert");
        assertEquals("UnitJqActivity 201", opened(host, "unitId"));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        RecyclerView menu = host.findViewById(R.id.rv_fenlei);
        for (int i = 0; i < 5; i++) {
            View button = menu.getChildAt(i);
            button.performClick();
            // Each button's screen is built from its intent; its category filter label must equal
            // the button's text.
            Activity units = Robolectric.buildActivity(UnitTypeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
            assertEquals(((TextView) button.findViewById(R.id.tv_fenlei)).getText().toString(), text(units, R.id.tv_filter2));
        }
        ((RecyclerView) host.findViewById(R.id.rv_gonglue)).getChildAt(0).performClick();
        assertEquals("PostDetailActivity 3 16", opened(host, "type", "rid"));
        host.findViewById(R.id.rl_pinpai_more).performClick();
        assertEquals("PostListActivity 67", opened(host, "type"));
        host.findViewById(R.id.iv_ditu).performClick();
        assertEquals("MapMActivity 内蒙古", opened(host, "title"));
        host.findViewById(R.id.ll_sousuo).performClick();
        assertEquals("SearchActivity", opened(host));

        // the headline ticker turns to the next headline on each tick, a tap opens the news flash
        host.sendBroadcast(new Intent("com.dralaro.lunbo.neimenggu"));
        // The ticker only turns once the looper's clock passes its delay, so two seconds of looper
        // time are given.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("New flights from Hohhot to Ordos", text(host, R.id.tv_kuaibao));
        host.findViewById(R.id.rl_kuaibao).performClick();
        assertEquals("KuaiBaoZiXunActivity", opened(host));
        // no headlines any more: the ticker hides and stops
        ((HomeLayout) ReflectionHelpers.getField(tab, "homeLayout")).setKuaiBao(null);
        host.sendBroadcast(new Intent("com.dralaro.lunbo.neimenggu"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, host.findViewById(R.id.rl_kuaibao).getVisibility());
    }

    @Test
    public void likesThePlaceOnlyWhenSignedIn() {
        View like = host.findViewById(R.id.ll_dianzan);
        like.performClick();
        assertEquals("LoginActivity", opened(host));
        StandIn.signIn("demo@example.com", "demo123");
        like.performClick();
        StandIn.settle();
        // The count goes from 128 to 129 with a success toast; a second like keeps 129 and only
        // shows a toast.
        assertEquals("129 点赞成功", text(host, R.id.tv_dianzan) + " " + ShadowToast.getTextOfLatestToast());
        like.performClick();
        StandIn.settle();
        assertEquals("129 已经赞过了", text(host, R.id.tv_dianzan) + " " + ShadowToast.getTextOfLatestToast());
        // signed out (as the settings screen does): the like asks to sign in again
        ACache.get(host, "user").clear();
        like.performClick();
        assertEquals("LoginActivity", opened(host));

        // signed in, a tap before the place has come does nothing
        StandIn.signIn("demo@example.com", "demo123");
        // A new tab whose place has not loaded yet; its like button must neither open login nor
        // send a request.
        HomeFragment early = new HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, early).commitNow();
        early.getView().findViewById(R.id.ll_dianzan).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
        // Lets this extra tab's requests answer while it is still attached.
        StandIn.settle();
    }

    @Test
    public void placeCardOpensTheCityCard() throws Exception {
        host.findViewById(R.id.tv_lianshu).performClick();
        CityLianshuActivity card = Robolectric.buildActivity(CityLianshuActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        StandIn.settle();
        // Answers to the first requests can start more, so the wait is repeated.
        StandIn.settle();
        View intro = ((LianShuJianJieCityView) ReflectionHelpers.getField(card, "jianJieView")).getView();
        WebView page = intro.findViewById(R.id.wv_city_jieshao);
        // The host part is removed, so the check does not depend on the server's port.
        assertEquals("128 /files/face_neimenggu.html", text(card, R.id.tv_dianzan) + " " + shadowOf(page).getLastLoadedUrl().replaceAll("^http://[^/]*", ""));
        // must-see units, food, specialties (each with a "more" tile), nearest units
        assertTrue(StandIn.waitFor(() -> "8338".equals(items(intro, R.id.rv_jingdian, R.id.rv_meishi, R.id.rv_techan, R.id.rv_tuijian))));
        // comments show once the page has loaded
        ViewGroup comments = intro.findViewById(R.id.ll_comment);
        // Reports load progress 100 as the WebView would when the page finishes, which is what
        // reveals the comments.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.VISIBLE + " 1", comments.getVisibility() + " " + comments.getChildCount());

        card.findViewById(R.id.ll_dianzan).performClick();
        assertEquals("LoginActivity", opened(card));
        StandIn.signIn("demo@example.com", "demo123");
        card.findViewById(R.id.ll_dianzan).performClick();
        StandIn.settle();
        // After a like, the button stops taking taps, so a second like cannot be sent from this
        // card.
        assertEquals("129 false", text(card, R.id.tv_dianzan) + " " + card.findViewById(R.id.ll_dianzan).isClickable());

        // the first list cannot be had: that is told, and the lists after it still come
        String server = Values.HOST;
        // Nothing listens on port 1, so the first list's request fails. HOST is put back right
        // after the view is built, so the lists after it reach the real server.
        Values.HOST = "http://127.0.0.1:1/";
        LianShuJianJieCityView lists = new LianShuJianJieCityView(card, "neimenggu", "1");
        lists.setView("about:blank");
        Values.HOST = server;
        // "-338": the first strip never gets an adapter, while the other three still load.
        assertTrue(StandIn.waitFor(() -> "-338".equals(items(lists.getView(), R.id.rv_jingdian, R.id.rv_meishi, R.id.rv_techan, R.id.rv_tuijian))));
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());

        // the mistake: a card of a place the server doesn't know; send does nothing
        CityLianshuActivity none = Robolectric.buildActivity(CityLianshuActivity.class, new Intent().putExtra("appKey", "nowhere")).setup().get();
        StandIn.settle();
        StandIn.type(none.findViewById(R.id.ed_comment), "Hello");
        none.findViewById(R.id.bn_faSong).performClick();
        // The text stays in the field, so nothing was sent or cleared.
        assertEquals("Hello", text(none, R.id.ed_comment));
    }

    @Test
    public void switchingPlaceReloadsTheHeader() {
        // The receiver calls the tab's ChuanYue on the same switch broadcast the place tab sends.
        host.registerReceiver(new ChuanYueReceiver(tab::ChuanYue), new IntentFilter("com.hollysmary.app.change.my.neimenggu"));
        ConfigFiles c = ConfigFiles.getConfigFiles();
        c.setDS("xiangshawan");
        c.setDS_ID(21);
        c.setRangeFlag(2);
        c.setLixianAppkey("xiangshawan");
        host.sendBroadcast(new Intent("com.hollysmary.app.change.my.neimenggu"));
        show();
        // For a scenic place (range flag 2) the header shows the unit's own text, 0 likes and 景区名片
        // as the card label.
        assertEquals("会唱歌的沙丘 0 景区名片 28℃", text(host, R.id.tv_name, R.id.tv_dianzan, R.id.tv_lianshu, R.id.tv_tianqi1));
        host.findViewById(R.id.tv_lianshu).performClick();
        // With a scenic place, the card link opens that unit's screen instead of the city card.
        assertEquals("UnitJqActivity 201", opened(host, "unitId"));

        // a place the server does not know: the wait ends
        c.setDS("nowhere");
        tab.ChuanYue();
        // A loading dialog shows while the header request runs; after the failed answer it is
        // dismissed instead of staying open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        StandIn.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

}
