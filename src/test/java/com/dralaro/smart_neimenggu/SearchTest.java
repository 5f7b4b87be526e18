/*
 * Robolectric tests of SearchActivity, with its hot words, history and typed suggestions, and of
 * SearchListActivity, with paging and a drawer that filters by price and distance. Helpers build
 * each screen, tap views and read back the texts of chips, rows or suggestion items. After each
 * action they call StandIn.settle(), so server answers are on screen before the assertions run.
 * The distance test sets the shared LocationInfo point before opening the results screen, and the
 * expected order of nearby places follows from that point.
 */
package com.dralaro.smart_neimenggu;

import static com.dralaro.StandIn.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralaro.StandIn;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.LocationInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J1 the search screen (hot words, history, suggestions), J2 the results with the filter drawer. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private StandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = new StandIn();
        // ConfigFiles is a process-wide singleton, so this value is already in place when any
        // screen is built.
        ConfigFiles.getConfigFiles().setDS("neimenggu");
    }

    @After
    public void stop() {
        standIn.stop();
    }

    /**
     * Runs the screen through Robolectric's full setup (create, start, resume, visible) and then
     * settles, so its first server answers are already shown.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        StandIn.settle();
        return activity;
    }

    /** The texts of the children (chips or rows) of a view group. */
    private static List<String> texts(ViewGroup group, int textId) {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            TextView t = (TextView) (textId == 0 ? child : child.findViewById(textId));
            all.add(t.getText().toString());
        }
        return all;
    }

    private static void tap(Activity screen, int id) {
        view(screen, id).performClick();
        StandIn.settle();
    }

    /**
     * setText notifies any text watchers on the field. Rows are read by asking the adapter for
     * fresh views with a null convertView, not from the ListView's children, so the result does
     * not depend on which rows have been laid out.
     */
    private static List<String> suggestions(SearchActivity screen, String typed) {
        ((EditText) view(screen, R.id.ed_search)).setText(typed);
        StandIn.settle();
        ListView rows = view(screen, R.id.lv_search);
        List<String> all = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            all.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_searchKey)).getText().toString());
        }
        return all;
    }

    @Test
    public void hotWordsHistoryAndSuggestions() {
        SearchActivity screen = open(SearchActivity.class, new Intent());
        assertEquals(Arrays.asList("grassland", "desert", "mutton", "temple", "hotel", "museum", "yurt", "cashmere"),
                texts(view(screen, R.id.tag_hot), 0)); // most searched first
        // the mistake: search with nothing typed
        tap(screen, R.id.bn_search);
        // An empty search only shows a toast; no results screen is started.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        ((EditText) view(screen, R.id.ed_search)).setText("desert");
        tap(screen, R.id.bn_search);
        // The typed word reaches the results screen as the "sq" extra, and it then becomes the
        // only history chip.
        assertEquals("desert", shadowOf(screen).getNextStartedActivity().getStringExtra("sq"));
        assertEquals(View.VISIBLE, view(screen, R.id.ll_jilu).getVisibility());
        assertEquals(Arrays.asList("desert"), texts(view(screen, R.id.tag_jilu), 0));

        List<String> gr = suggestions(screen, "gr");
        assertEquals("grassland", gr.get(0)); // a searched word first, then names holding a word "gr..."
        assertTrue(gr.containsAll(Arrays.asList("Hulunbuir Grassland", "Grassland Yurt Camp", "Grassland road reopens")));
        // A word that matches nothing gives a single row offering to search for the typed text
        // itself.
        assertEquals(Arrays.asList("查找 \"zzqx\""), suggestions(screen, "zzqx"));
    }

    @Test
    public void resultsPageAndFilterByPriceAndDistanceAnUnknownWordGivesNone() {
        // The location is set before the screen opens, and the order of the nearby list below is
        // measured from this point.
        LocationInfo.getInstance().setLat(40.84); // in Hohhot
        LocationInfo.getInstance().setLng(111.70);
        SearchListActivity screen = open(SearchListActivity.class, new Intent().putExtra("sq", "a"));
        // Five rows show first. Four taps of ll_more bring in all 22, after which ll_more hides
        // because nothing is left.
        assertEquals(5, texts(view(screen, R.id.ll_content), R.id.tv_name).size());
        assertEquals(View.VISIBLE, view(screen, R.id.ll_news).getVisibility());
        for (int i = 0; i < 4; i++) {
            tap(screen, R.id.ll_more);
        }
        assertEquals(22, texts(view(screen, R.id.ll_content), R.id.tv_name).size());
        assertEquals(View.GONE, view(screen, R.id.ll_more).getVisibility());

        ((EditText) view(screen, R.id.ed_price_max)).setText("100"); // 11 of them cost at most 100
        tap(screen, R.id.tv_ok);
        // Applying a filter hides the news block and pages the 11 matches again, so ll_more shows
        // once more and two taps are needed to reach all 11.
        assertEquals(View.GONE, view(screen, R.id.ll_news).getVisibility());
        assertEquals(View.VISIBLE, view(screen, R.id.ll_more).getVisibility());
        tap(screen, R.id.ll_more);
        tap(screen, R.id.ll_more);
        List<String> cheap = texts(view(screen, R.id.ll_content), R.id.tv_name);
        assertEquals(11, cheap.size());
        // Xincheng Hotel is left out by the price limit, yet it appears in the distance list
        // below.
        assertTrue(cheap.contains("Hulun Lake") && !cheap.contains("Xincheng Hotel"));

        // Clearing first removes the price limit, so only the distance filter applies next.
        tap(screen, R.id.tv_clear);
        ((SeekBar) view(screen, R.id.sb_juli)).setProgress(30); // 【0-6.0km】
        tap(screen, R.id.tv_ok);
        // One tap brings in all seven, and ll_more then hides.
        tap(screen, R.id.ll_more);
        List<String> near = texts(view(screen, R.id.ll_content), R.id.tv_name); // 7 within 6 km, nearest first
        assertEquals(Arrays.asList("Inner Mongolia Museum", "Roast Lamb House", "Xincheng Hotel", "Wanda Plaza Hohhot",
                "Qingcheng Park", "Deshunyuan Shaomai", "Dazhao Temple"), near);
        assertEquals(View.GONE, view(screen, R.id.ll_more).getVisibility());

        SearchListActivity none = open(SearchListActivity.class, new Intent().putExtra("sq", "zzqx"));
        // For an unknown word neither the unit block nor the news block shows.
        assertEquals(View.GONE, view(none, R.id.ll_unit).getVisibility());
        assertEquals(View.GONE, view(none, R.id.ll_news).getVisibility());
    }
}
