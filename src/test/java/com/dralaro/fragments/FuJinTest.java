/*
 * Tests the nearby tab in a bare FragmentActivity against the local server, with the device
 * located in Hohhot. The tab has an inline filter bar in its header layout and a second bar in its
 * own view; the tests click the inline one. The tab's row data is read by reflection through
 * units(), which gives unit ids followed by a paging marker, so waits and assertions compare whole
 * lists as one string. start() waits until the first page is in before any test runs.
 */
package com.dralaro.fragments;

import static com.dralaro.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralaro.StandIn;
import com.dralaro.layoutViews.FuJinLayout;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.UnitDetailInfo;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** F1-F4: the nearby tab (banner, "guess you like", filters over the paged list, map and search). */
@RunWith(RobolectricTestRunner.class)
public class FuJinTest {
    private StandIn standIn;
    private FragmentActivity host;
    private FuJinFragment tab;
    private View view, inline;
    private ListView list;

    @Before
    public void start() throws Exception {
        standIn = new StandIn();
        ConfigFiles.getConfigFiles().setDS("neimenggu");
        ConfigFiles.getConfigFiles().setAPPNAME("Neimenggu");
        // The location is set before the tab is built, so its first request already has these
        // coordinates.
        LocationInfo.getInstance().setLat(40.80); // in Hohhot
        LocationInfo.getInstance().setLng(111.66);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab = new FuJinFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        view = tab.getView();
        inline = ReflectionHelpers.<FuJinLayout>getField(tab, "fuJinLayout").getView();
        list = view.findViewById(R.id.lv_fujin);
        // A trailing "+" means the first page has arrived and more pages remain.
        assertTrue(waitFor(() -> units().endsWith("+")));
    }

    @After
    public void stop() {
        standIn.stop();
    }

    /** Unit ids of the rows, then the marker row: + more to come, . all in. */
    private String units() {
        StringBuilder s = new StringBuilder();
        for (UnitDetailInfo u : ReflectionHelpers.<List<UnitDetailInfo>>getField(tab, "fujinInfos")) {
            // A row whose hasData flag is set is the paging marker: "." once allTag is set, "+"
            // otherwise. Every other row adds "id,", so "5,7,18,9,." is four units with nothing
            // more to load.
            s.append(u.isHasData() ? (u.isAllTag() ? "." : "+") : u.getUnit_id() + ",");
        }
        return s.toString();
    }

    /** Opens a filter of the inline bar and picks a row; waits for the list to start with first. */
    private void pick(int filter, String popup, int row, String first) {
        inline.findViewById(filter).performClick();
        // Each filter object keeps its PopupWindow in a field named popupWindow. Clicking an item
        // of its list is what a user's pick would do.
        PopupWindow w = ReflectionHelpers.getField(ReflectionHelpers.getField(tab, popup), "popupWindow");
        ((ListView) w.getContentView()).performItemClick(null, row, 0);
        // units() is passed as the failure message, so a timeout shows the list that did arrive.
        assertTrue(units(), waitFor(() -> units().startsWith(first)));
    }

    /** Scrolls through the whole list (it asks for the next page on reaching the end). */
    private void scrollAll() {
        // Laying the list out 9000 px tall puts its end on screen, which asks for the next page;
        // the loop then waits for the rows to change. It stops at the "." marker or after five
        // rounds.
        for (int i = 0; i < 5 && !units().endsWith("."); i++) {
            String before = units();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 9000);
            // waitFor returns false after 30 s rather than failing, so a round with no new page
            // only ends the loop's progress.
            waitFor(() -> !units().equals(before));
        }
    }

    private static String label(View bar, int id) {
        return ((TextView) bar.findViewById(id)).getText().toString();
    }

    @Test
    public void bannerAndGuessYouLike() {
        scrollAll();
        assertEquals("Inner Mongolia Museum", label(view, R.id.tv_name));
        assertEquals(5, ((ViewGroup) view.findViewById(R.id.ll_point)).getChildCount());
        // a tap on the banner's caption (not a unit row) opens nothing
        list.performItemClick(null, 1, 0);
        assertNull(shadowOf(host).getNextStartedActivity());
        ((ViewPager) view.findViewById(R.id.vp_pic)).getChildAt(0).performClick();
        assertEquals(4, shadowOf(host).getNextStartedActivity().getIntExtra("unitId", 0));
        // The banner advances on this broadcast; the caption follows the picture now shown.
        host.sendBroadcast(new Intent("com.dralaro.lunbo.neimenggu"));
        assertTrue(waitFor(() -> "Genghis Khan Mausoleum".equals(label(view, R.id.tv_name))));

        RecyclerView strip = inline.findViewById(R.id.rv_unit);
        assertEquals(10, strip.getAdapter().getItemCount()); // 9 units and the "more" tile
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_remen).performClick();
        assertEquals(1, shadowOf(host).getNextStartedActivity().getIntExtra("unitId", 0));
        inline.findViewById(R.id.rl_more).performClick();
        Intent more = shadowOf(host).getNextStartedActivity();
        // "猜你喜欢" with tag 336 is the title and tag the "more" tile sends to the list screen.
        assertEquals("猜你喜欢 336", more.getStringExtra("title") + " " + more.getIntExtra("tagId", 0));
    }

    @Test
    public void filtersOverThePagedListMapAndSearch() {
        scrollAll();
        // All pages loaded: 22 units ordered from the Hohhot location, then the end marker.
        assertEquals("11,3,8,14,10,4,13,203,17,202,16,5,7,18,12,201,9,15,19,6,2,1,.", units());
        list.performItemClick(null, list.getAdapter().getCount() - 2, 0); // the "all in" row: nothing
        assertNull(shadowOf(host).getNextStartedActivity());

        pick(R.id.ll_fujin_filter1, "popupQuYu", 2, "5,7,18,9,."); // 包头, nearest first
        // The inline bar and the tab's own bar both show the picked area, so a pick updates the
        // two bars together.
        assertEquals("包头 包头", label(inline, R.id.tv_filter1) + " " + label(view.findViewById(R.id.ll_filter), R.id.tv_filter1));
        pick(R.id.ll_fujin_filter3, "popupPaiXu", 1, "9,7,5,18,."); // most liked
        // Filters stack: the area stays 包头 and the ordering stays by likes, while the category
        // narrows the list to unit 9.
        pick(R.id.ll_fujin_filter2, "popupFenLei", 2, "9,."); // food
        list.performItemClick(null, 3, 0);
        assertEquals(9, shadowOf(host).getNextStartedActivity().getIntExtra("unitId", 0));
        view.findViewById(R.id.iv_ditu).performClick();
        Intent map = shadowOf(host).getNextStartedActivity();
        List<MenuInfo> menu = (List<MenuInfo>) map.getSerializableExtra("menu");
        // The map intent carries the app name as its title, type 2, and a menu of five entries
        // whose first is 景区.
        assertEquals(".MapMActivity Neimenggu 2 5 景区", map.getComponent().getShortClassName() + " " + map.getStringExtra("title")
                + " " + map.getIntExtra("typeId", 0) + " " + menu.size() + " " + menu.get(0).getTitle());
        view.findViewById(R.id.rl_sousuo).performClick();
        assertEquals(".SearchActivity", shadowOf(host).getNextStartedActivity().getComponent().getShortClassName());

        // switching to another place puts every filter back to its first entry
        ConfigFiles.getConfigFiles().setDS("eerduosi");
        // Called directly, as the switch receiver would; the new place's list is loaded with every
        // filter at its default.
        tab.ChuanYue();
        assertTrue(units(), waitFor(() -> units().equals("12,201,15,19,6,.")));
        assertEquals("全部区域 全部分类 离我最近", label(inline, R.id.tv_filter1) + " "
                + label(inline, R.id.tv_filter2) + " " + label(inline, R.id.tv_filter3));
    }
}
