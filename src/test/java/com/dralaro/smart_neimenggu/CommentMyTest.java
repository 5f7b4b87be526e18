/*
 * Checks the screen that lists the signed-in user's own comments. Shown items are read from the
 * activity's private infos list by reflection. The ListView is laid out tall so it asks for
 * further pages, and each row's delete and body views are tapped. Tests cover paging after four
 * new comments, double-tapped deletes down to an empty next page, opening the commented unit or
 * app, and deleting a user's only comment.
 */
package com.dralaro.smart_neimenggu;

import static com.dralaro.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.StandIn;
import com.dralaro.apis.CommentPostAPI;
import com.dralaro.values.CommentBean;
import com.dralaro.values.ConfigFiles;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** C4: my comments (paging, delete, open the commented item). */
@RunWith(RobolectricTestRunner.class)
public class CommentMyTest {
    private StandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = new StandIn();
        // Set before each test builds its activity.
        ConfigFiles.getConfigFiles().setDS("neimenggu");
        ConfigFiles.getConfigFiles().setDS_ID(1);
    }

    @After
    public void stop() {
        standIn.stop();
    }

    /** The rows: type and id of each commented item; + for the "more to come" row. */
    private static String shown(CommentMyActivity my) {
        StringBuilder s = new StringBuilder();
        for (CommentBean c : ReflectionHelpers.<List<CommentBean>>getField(my, "infos")) {
            // A tag row adds + with no comma, so a finished list ends with a comma while one still
            // loading ends with +.
            s.append(c.isTag() ? "+" : c.getType() + c.getRid() + ",");
        }
        return s.toString();
    }

    /** Scrolls through the list (it asks for the next page at the end); the row whose comment starts so. */
    private static View row(ListView list, String text) {
        // Two passes: the first layout can make the list ask for the next page, settle lets it
        // arrive, and the second lays out the rows it added.
        for (int k = 0; k < 2; k++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 8000);
            StandIn.settle();
        }
        for (int j = 0; j < list.getChildCount(); j++) {
            TextView t = list.getChildAt(j).findViewById(R.id.tv_comment);
            // Matches by prefix, so "mine" finds the first laid-out row whose comment begins that
            // way.
            if (t != null && t.getText().toString().startsWith(text)) {
                return list.getChildAt(j);
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void pageDeleteAndOpenTheItems() {
        String token = StandIn.signIn("guest@example.com", "guest123").getToken();
        // Four new posts plus the user's eight earlier comments make twelve: a first page of ten
        // with the + row, then two more.
        for (int i = 1; i <= 4; i++) {
            final boolean[] done = {false};
            new CommentPostAPI(token, "unit", 10 + i, "mine " + i, c -> done[0] = true).request();
            waitFor(() -> done[0]);
        }
        CommentMyActivity my = Robolectric.buildActivity(CommentMyActivity.class).setup().get();
        // The + row shows that the first page has arrived.
        assertTrue(waitFor(() -> shown(my).endsWith("+")));
        assertEquals("unit14,unit13,unit12,unit11,app21,post2,unit3,image1,app1,comment1,+", shown(my));
        ListView list = my.findViewById(R.id.lv_commentmore);
        row(list, "mine");
        assertEquals("unit14,unit13,unit12,unit11,app21,post2,unit3,image1,app1,comment1,unit9,unit1,", shown(my));

        // delete tapped twice before the answer: one is gone, the second finds nothing
        View delete = row(list, "mine 4").findViewById(R.id.tv_del);
        delete.performClick();
        // The second tap comes before the answer, so only one comment may disappear.
        delete.performClick();
        // Eleven are left: a full first page of ten still ends with +.
        assertTrue(shown(my), waitFor(() -> shown(my).startsWith("unit13,") && shown(my).endsWith("+")));
        // ten left, a full first page: the next page is empty and the "more" row goes
        row(list, "mine 3").findViewById(R.id.tv_del).performClick();
        assertTrue(shown(my), waitFor(() -> shown(my).startsWith("unit12,") && shown(my).endsWith("+")));
        row(list, "mine");
        // The next page comes back empty, so the + row is dropped and the list ends with a comma.
        assertEquals("unit12,unit11,app21,post2,unit3,image1,app1,comment1,unit9,unit1,", shown(my));

        row(list, "Go early").performClick();
        StandIn.settle();
        Intent unit = shadowOf(my).getNextStartedActivity();
        // Checks the target screen, unit id and appkey in one string so that a failure shows all
        // three.
        assertEquals("UnitJqActivity 3 huhehaote", unit.getComponent().getShortClassName().substring(1) + " "
                + unit.getIntExtra("unitId", 0) + " " + unit.getStringExtra("appkey"));
        row(list, "The dunes").performClick();
        Intent city = shadowOf(my).getNextStartedActivity();
        assertEquals("CityLianshuActivity xiangshawan 21", city.getComponent().getShortClassName().substring(1) + " "
                + city.getStringExtra("appKey") + " " + city.getStringExtra("appId"));
    }

    @Test
    public void deletingTheOnlyCommentEmptiesTheList() {
        StandIn.signIn("demo@example.com", "demo123"); // one comment and a reply to it
        CommentMyActivity my = Robolectric.buildActivity(CommentMyActivity.class).setup().get();
        assertTrue(waitFor(() -> shown(my).length() == 14));
        row(my.findViewById(R.id.lv_commentmore), "Wide").findViewById(R.id.tv_del).performClick();
        // The list must end fully empty, with no + row left.
        assertTrue(shown(my), waitFor(() -> shown(my).isEmpty()));
    }
}
