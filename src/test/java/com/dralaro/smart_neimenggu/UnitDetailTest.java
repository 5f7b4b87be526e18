/*
 * Robolectric tests of UnitDetailActivity, covering favourites, likes, sharing, calling, the map
 * screen and the comment block. The file also holds static helpers that ScenicSpotTest reuses.
 * open waits for the screen's title field to show the server's name, next takes the next started
 * intent, and signIn signs in and broadcasts the login so open screens react. Favourite changes
 * are checked two ways: against the server's list through ShouCangListAPI, and by counting the
 * app's favourite broadcasts, which grow by one per change.
 */
package com.dralaro.smart_neimenggu;

import static com.dralaro.StandIn.view;
import static com.dralaro.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dralaro.StandIn;
import com.dralaro.apis.ShouCangListAPI;
import com.dralaro.smart_neimenggu.user.LoginActivity;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.ShouCangBean;
import com.dralaro.values.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** I3 unit detail and C1 the comment block on it (helpers shared with ScenicSpotTest). */
@RunWith(RobolectricTestRunner.class)
public class UnitDetailTest {
    private StandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = new StandIn();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    /**
     * The assertion fails if the title never arrives, for example when the unit id is unknown.
     * Tests of a failed detail therefore build the screen directly instead of calling this helper.
     */
    static <T extends Activity> T open(Class<T> screen, int unitId, String title) {
        T a = Robolectric.buildActivity(screen, new Intent().putExtra("unitId", unitId)).setup().get();
        // the screen's own title (a guide card has a tv_title too)
        assertTrue(waitFor(() -> title.contentEquals(ReflectionHelpers.<TextView>getField(a, "tv_title").getText())));
        StandIn.settle();
        return a;
    }

    /**
     * Each call removes the intent it returns from the shadow's queue, so two calls give two
     * different starts, or null once none is left.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Signs in as the login screen does, which tells the open screens. */
    static UserInfo signIn(Activity a) {
        UserInfo user = StandIn.signIn("demo@example.com", "demo123");
        // The action ends with the current APPKEY from ConfigFiles. Idling the main looper
        // delivers the broadcast to registered receivers, and settle() follows for any work they
        // start.
        a.sendBroadcast(new Intent("com.dralaro.success." + ConfigFiles.getConfigFiles().getAPPKEY()));
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.settle();
        return user;
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) view(a, id)).getText().toString();
    }

    private static List<Integer> favourites(UserInfo user) {
        List<List<ShouCangBean>> got = new ArrayList<>();
        // Answers are collected in a list and the first one is used. If none arrives in time,
        // got.get(0) throws IndexOutOfBoundsException.
        new ShouCangListAPI(1, 50, user.getToken2(), got::add).request();
        waitFor(() -> !got.isEmpty());
        return got.get(0).stream().map(ShouCangBean::getId).collect(Collectors.toList());
    }

    /**
     * Counts every broadcast the application has sent during the test whose action has the
     * favourite prefix. The count is cumulative: 1 after adding a favourite, 2 after removing it.
     */
    private static long favouriteNews(Activity a) {
        return shadowOf(a.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getAction().startsWith("com.hollysmary.shoucang.my.")).count();
    }

    @Test
    public void unitDetailLikeFavouriteCallAndMap() {
        UnitDetailActivity a = open(UnitDetailActivity.class, 9, "Xiaoweiyang Hotpot");
        assertEquals("0472-2151888", text(a, R.id.tv_phone));
        assertEquals(10, ((RecyclerView) view(a, R.id.rv_tuijian)).getAdapter().getItemCount());

        // a favourite while signed out opens the login screen; signed in, the button works
        view(a, R.id.iv_shoucang).performClick();
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        UserInfo user = signIn(a);
        assertTrue(view(a, R.id.iv_shoucang).isEnabled());

        view(a, R.id.iv_shoucang).performClick();
        // The toast and the broadcast count are awaited together, because either one may lag.
        assertTrue(waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()) && favouriteNews(a) == 1));
        // The server's list must now hold unit 9, and after the cancel below it must not.
        assertTrue(favourites(user).contains(9));
        view(a, R.id.iv_shoucang).performClick();
        assertTrue(waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()) && favouriteNews(a) == 2));
        assertFalse(favourites(user).contains(9));

        view(a, R.id.ll_detail_dianzan).performClick();
        // A single like takes the shown count to 89.
        assertTrue(waitFor(() -> "89".equals(text(a, R.id.tv_detail_dianzan))));

        view(a, R.id.iv_fenxiang).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
        view(a, R.id.tv_call).performClick();
        // The call button starts an intent whose data is the tel: URI of the phone number shown
        // above.
        assertEquals("tel:0472-2151888", next(a).getDataString());
        view(a, R.id.bn_map).performClick();
        // The map screen is built from the intent that the detail screen started, so it gets the
        // same extras.
        MapDActivity d = Robolectric.buildActivity(MapDActivity.class, next(a)).setup().get();
        assertEquals("Xiaoweiyang Hotpot", text(d, R.id.tv_map_title));
        // The first map overlay is the unit's marker, and its longitude must be within 1e-6 of
        // 109.8403.
        Marker m = (Marker) ((MapView) view(d, R.id.bmapView)).getMap().getOverlays().get(0);
        assertEquals(109.8403, m.getPosition().longitude, 1e-6);
    }

    @Test
    public void commentBlockLikesAndDeletesOwnComment() {
        UnitDetailActivity a = open(UnitDetailActivity.class, 9, "Xiaoweiyang Hotpot");
        // These are two reflective reads: first the activity's private commentView, then that
        // view's ll_comment layout.
        LinearLayout block = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "commentView"), "ll_comment");
        assertEquals(2, block.getChildCount()); // the seed comment and "more"

        // signed out, the comment field opens the login screen; signed in, a comment is sent
        view(a, R.id.ed_comment).performClick();
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        signIn(a);
        ((EditText) view(a, R.id.ed_comment)).setText("Spicy but good");
        view(a, R.id.bn_faSong).performClick();
        // The sent comment is inserted at index 0, above the seed comment and the "more" row.
        assertTrue(waitFor(() -> block.getChildCount() == 3));
        View mine = block.getChildAt(0);
        assertEquals("Spicy but good", ((TextView) mine.findViewById(R.id.tv_comment)).getText().toString());
        // Only the user's own comment shows a delete button, so the seed comment, now at index 1,
        // keeps tv_del gone.
        assertEquals(View.GONE, block.getChildAt(1).findViewById(R.id.tv_del).getVisibility());

        TextView likes = mine.findViewById(R.id.tv_saygood);
        mine.findViewById(R.id.iv_saygood).performClick();
        // Liking toggles: the first tap takes the count from 0 to 1, and the second takes it back
        // to 0.
        assertTrue(waitFor(() -> "1".equals(likes.getText().toString())));
        mine.findViewById(R.id.iv_saygood).performClick();
        assertTrue(waitFor(() -> "0".equals(likes.getText().toString())));

        mine.findViewById(R.id.tv_del).performClick();
        // Deleting leaves the seed comment at index 0 and the "more" row at index 1.
        assertTrue(waitFor(() -> block.getChildCount() == 2));
        block.getChildAt(1).performClick();
        Intent more = next(a);
        // The type and rid extras are joined into one string, so a single assertion checks both.
        assertEquals("unit 9", more.getStringExtra("type") + " " + more.getIntExtra("rid", 0));
    }

    @Test
    public void likeAndCommentWhenTheDetailFailed() {
        // The user signs in before the screen is built, so liking and commenting need no login
        // screen, even though unit 9999 is unknown.
        StandIn.signIn("demo@example.com", "demo123");
        UnitDetailActivity a = Robolectric.buildActivity(UnitDetailActivity.class, new Intent().putExtra("unitId", 9999)).setup().get();
        StandIn.settle(); // no such unit: the detail request fails
        view(a, R.id.iv_fenxiang).performClick(); // nothing to share
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        view(a, R.id.ll_detail_dianzan).performClick();
        assertTrue(waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) view(a, R.id.ed_comment)).setText("Is it open?");
        view(a, R.id.bn_faSong).performClick();
        assertTrue(waitFor(() -> "评论发表成功".equals(ShadowToast.getTextOfLatestToast())));
    }
}
