/*
 * Tests the place-switching tab, hosted in a bare FragmentActivity against the local server:
 * picking a nearby place, picking from the scenic and city A-Z lists, reloading those lists, and
 * the offline search screen. Each test starts with a new StandIn (server, host URL, empty place
 * table) in the neimenggu region; stop() waits for running requests before shutting the server
 * down. Outcomes are read through switched(), which packs the count of switch broadcasts and the
 * fields ConfigFiles now holds into one string, so a single assertEquals checks a whole switch.
 */
package com.dralaro.fragments;

import static com.dralaro.StandIn.view;
import static com.dralaro.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.StandIn;
import com.dralaro.db.AppInfoDao;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.smart_neimenggu.SearchChuanYuActivity;
import com.dralaro.values.ConfigFiles;
import com.dralaro.views.BladeView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** G1-G3: the switch place tab (nearby places, the A-Z lists) and the offline search of places. */
@RunWith(RobolectricTestRunner.class)
public class ChuanYueTest {
    private StandIn standIn;
    private FragmentActivity host;
    private ChuanYueFragment tab;

    @Before
    public void start() throws Exception {
        standIn = new StandIn();
        ConfigFiles.getConfigFiles().setDS("neimenggu");
        // Starting from relative id 0 means a non-zero unit in switched() can only have been set
        // by a pick.
        ConfigFiles.getConfigFiles().setRelativeId(0);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab = new ChuanYueFragment();
        // commitNow attaches the fragment synchronously, so its views exist as soon as setup
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    /** The shown text view with this text under v, or null. */
    private static TextView text(View v, String s) {
        // The search is depth-first and returns the first shown match. contentEquals compares with
        // any CharSequence, styled text included.
        if (v instanceof TextView && v.isShown() && s.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = text(((ViewGroup) v).getChildAt(i), s);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Switch broadcasts sent so far; the place now set: key, offline key, id, title, range flag, its unit. */
    private static String switched() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        ConfigFiles c = ConfigFiles.getConfigFiles();
        // The broadcast count is cumulative over a test, because Robolectric keeps every intent
        // sent. In the A-Z test, the search pick therefore reads "2 ...": it is the second switch.
        return sent.stream().filter(i -> i.getAction().equals("com.hollysmary.app.change.my.neimenggu")).count() + " " + c.getDS() + " " + c.getLixianAppkey() + " " + c.getDS_ID() + " " + c.getDSName() + " " + c.getRangeFlag() + " " + c.getRelativeId();
    }

    /** The A-Z list of a page once loaded: each row's letter title, name; then the pinned header. */
    private String azList(Fragment page, int rows) {
        // Waits until exactly rows children are laid out, then reads each row's letter and name,
        // followed by the pinned header's text read by reflection. With three rows this gives, for
        // example, "G格根塔拉草原 X响沙湾 Z昭君墓 G".
        assertTrue(waitFor(() -> page.getView() != null && ((ListView) page.getView().findViewById(R.id.mListView)).getChildCount() == rows));
        ListView list = page.getView().findViewById(R.id.mListView);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            shown.append(((TextView) list.getChildAt(i).findViewById(R.id.group_title)).getText())
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.city_name)).getText()).append(' ');
        }
        return shown.append(((TextView) ReflectionHelpers.getField(list, "mHeaderView")).getText()).toString();
    }

    @Test
    public void pickingANearbyPlaceSwitchesTheApp() {
        // the pager adds its pages on its first layout; the scenic page (also showing 响沙湾) may answer first
        assertTrue(waitFor(() -> text(view(host, R.id.lv_content), "响沙湾") != null));
        View list = view(host, R.id.lv_content);
        // nearest the region's centre (Hohhot) first
        assertTrue(text(list, "附近城市") != null && text(list, "附近景区") != null);
        assertEquals("呼和浩特", ((TextView) list.findViewById(R.id.tv_name_one)).getText().toString());

        ((View) text(list, "响沙湾").getParent()).performClick();
        // Reads as: one broadcast, key and offline key xiangshawan, id 21, title 响沙湾, range flag
        // 2, unit 201.
        assertEquals("1 xiangshawan xiangshawan 21 响沙湾 2 201", switched());
    }

    @Test
    public void azListsSwitchAndStoreThePlacesThatTheSearchFinds() {
        view(host, R.id.bn_jingqu).performClick();
        // The scenic page is looked up only after its button is clicked, because that click is
        // what creates or shows it.
        Fragment scenic = ReflectionHelpers.getField(tab, "jingquFragment");
        assertEquals("G格根塔拉草原 X响沙湾 Z昭君墓 G", azList(scenic, 3));
        ((View) text(scenic.getView(), "昭君墓").getParent()).performClick();
        assertEquals("1 zhaojunmu zhaojunmu 23 昭君墓 2 203", switched());
        view(host, R.id.bn_chengshi).performClick();
        assertEquals("B包头 E鄂尔多斯 H呼和浩特 B", azList(ReflectionHelpers.getField(tab, "chengshiFragment"), 3));
        AppInfoDao dao = new AppInfoDao(host);
        // The number of stored places once both lists have loaded; a second load must not change
        // it.
        int stored = dao.getData().size();

        // the lists load again: still one row a place
        ChuanYueRigthFragment again = new ChuanYueRigthFragment();
        // Given the scenic page's arguments, this page loads the same list. It is added with only
        // a tag, so its view never sits in the screen's layout.
        again.setArguments(scenic.getArguments());
        host.getSupportFragmentManager().beginTransaction().add(again, "again").commitNow();
        // a letter tapped before the list has come does nothing
        BladeView letters = again.getView().findViewById(R.id.mLetterListView);
        ((BladeView.OnItemClickListener) ReflectionHelpers.getField(letters, "mListener")).onItemClick("X");
        // getCount() counts adapter items rather than laid-out children, because this page is
        // never laid out on screen.
        assertTrue(waitFor(() -> ((ListView) again.getView().findViewById(R.id.mListView)).getCount() == 3));
        assertEquals(stored, dao.getData().size());

        // offline search by part of a name, one with no match, then pick
        view(host, R.id.ll_sousuo).performClick();
        // Takes the intent that the search button started and builds the search screen from it.
        Intent open = shadowOf(host).getNextStartedActivity();
        SearchChuanYuActivity search = Robolectric.buildActivity(SearchChuanYuActivity.class, open).setup().get();
        EditText field = view(search, R.id.ed_search);
        ListView found = view(search, R.id.lv_search);
        field.setText("草原");
        assertTrue(waitFor(() -> found.getChildCount() == 1));
        assertEquals("格根塔拉草原", ((TextView) found.getChildAt(0).findViewById(R.id.tv_searchKey)).getText().toString());
        field.setText("上海");
        // A name matching no place must empty the list, not keep the previous result.
        assertTrue(waitFor(() -> found.getChildCount() == 0));
        field.setText("包");
        assertTrue(waitFor(() -> found.getChildCount() == 1));
        found.getChildAt(0).performClick();
        // The second broadcast of the test: the city baotou, id 12, range flag 1, with relative id
        // set back to 0.
        assertEquals("2 baotou baotou 12 包头 1 0", switched());
        // Picking a result also closes the search screen.
        assertTrue(search.isFinishing());
    }
}
