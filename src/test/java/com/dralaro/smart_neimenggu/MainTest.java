/*
 * Checks the launch path and the main screen against a StandIn server: the splash screen offline
 * and with location refused, the countdown of a cached splash ad, the LunBoService timers, the
 * five tabs across sign-in and sign-out, and the broadcasts that refresh the tabs. start() creates
 * a ScreenActivity once only to fill the config, then clears what it started so each test's next()
 * sees its own intents. Time moves through idle, which advances the main-looper clock and then
 * settles, and sent counts broadcasts from the whole test, so expected counts are cumulative.
 */
package com.dralaro.smart_neimenggu;

import static com.dralaro.StandIn.view;
import static com.dralaro.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.StandIn;
import com.dralaro.apis.BaseAPI;
import com.dralaro.apis.ShouCangAPI;
import com.dralaro.apis.ZuJiUploadAPI;
import com.dralaro.fragments.WodeListFragment;
import com.dralaro.services.LunBoService;
import com.dralaro.utils.ACache;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.PostInfo;
import com.dralaro.values.Values;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A1-A3, A6, A8: the splash, the five tabs, the splash ad, the ticks and appNear refresh, the main broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Permission names as plain strings; the splash asks for LOCATION, and the tests grant STORAGE
     * alone or both.
     */
    private static final String STORAGE = "android.permission.READ_EXTERNAL_STORAGE", LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    private final Application app = RuntimeEnvironment.getApplication();
    private StandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = new StandIn();
        // the config as the splash fills it
        shadowOf(Robolectric.buildActivity(ScreenActivity.class).create().get()).clearNextStartedActivities();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    private static void idle(int ms) {
        // idleFor runs every main-looper task due within ms, then settle runs; idle(0) runs only
        // the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        StandIn.settle();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private long sent(String action) {
        // Counts every broadcast with this action since the test began, not only the new ones.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    /** The tab fragments shown, and the label of the selected tab, after a tap on that tab. */
    private static String tap(MainActivity main, int id) {
        view(main, id).performClick();
        idle(0);
        String s = "";
        // Null slots, hidden fragments and fragments outside com.dralaro are skipped; each shown
        // name is followed by a space.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            s += f != null && f.getClass().getName().startsWith("com.dralaro") && !f.isHidden() ? f.getClass().getSimpleName() + " " : "";
        }
        for (int tab : new int[] {R.id.tv_tabOne, R.id.tv_tabTwo, R.id.tv_tabThree, R.id.tv_tabFour, R.id.tv_tabFive}) {
            TextView t = view(main, tab);
            // The selected tab is found by its text colour matching text_juhuang, so a result such
            // as "FuJinFragment 附近" means one fragment is shown and one tab is highlighted.
            s += t.getCurrentTextColor() == main.getResources().getColor(R.color.text_juhuang) ? t.getText() : "";
        }
        return s;
    }

    @Test
    public void splashWithoutNetworkShowsTheNoticeAndStays() {
        // A null active network makes the device look offline before the splash starts.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(STORAGE, LOCATION);
        ScreenActivity splash = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        // The dialog may appear after deferred work, so waitFor polls for it.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("网络不可用，请检查网络设置后重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // No next activity means the splash stays on screen.
        assertNull(next(splash));
    }

    @Test
    public void splashMakesFoldersAndOpensMainWithTheAdListThoughLocationIsRefused() {
        shadowOf(app).grantPermissions(STORAGE);
        ScreenActivity splash = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        // Only STORAGE was granted, so the splash requests LOCATION; the request is recorded, not
        // shown.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(LOCATION, asked.requestedPermissions[0]);
        next(splash); // the request itself
        // -1 is PackageManager.PERMISSION_DENIED, so this is the refusal path, after which the
        // splash still has to open MainActivity.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1});
        assertEquals("请在权限管理中设置定位权限，不然会影响正常使用", ShadowToast.getTextOfLatestToast());
        // Both folders exist even though location was refused.
        assertTrue(new File(Values.SDCARD_FILE("pic/wode")).isDirectory() && new File(Values.SDCARD_FILE(".JqData/menu")).isDirectory());
        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Intent main = next(splash);
        assertEquals(".MainActivity", main.getComponent().getShortClassName());
        // hasGuangGao is true, and the data extra carries the ad posts from the server.
        assertTrue(main.getBooleanExtra("hasGuangGao", false));
        assertEquals("Welcome to Inner Mongolia", ((List<PostInfo>) main.getSerializableExtra("data")).get(0).getTitle());
    }

    @Test
    public void cachedAdCountsDownHidesAndAsksForTheNearestPlaceOrATapOpensThePost() throws Exception {
        // The cached ad is post 17, and its picture is written below as pic + 17.jpg with a single
        // byte; when that file is gone, the end of the test expects no ad and no cache entry.
        ACache.get(app, "guanggao").put("guanggaoData", BaseAPI.toBean(new JSONObject("{\"id\":17,\"title\":\"Welcome\","
                + "\"titleImage\":{\"url\":\"" + Values.FILE_HOST() + "post-17.jpg\"}}"), PostInfo.class));
        File image = new File(Values.SDCARD_FILE("pic") + "17.jpg");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[] {1});
        // These coordinates have to appear in the AppNear request once the ad closes.
        LocationInfo.getInstance().setLat(40.26);
        LocationInfo.getInstance().setLng(109.98);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is swapped for a buffer to capture the request log; finally restores it even
        // if an idle throws.
        System.setOut(new PrintStream(log, true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        String count = "";
        try {
            // Four one-second steps read the countdown from 4 to 1; the extra 2000 ms runs it out
            // so the ad closes.
            for (int i = 0; i < 4; i++) {
                idle(1000);
                count += text(main.getWindow().getDecorView(), R.id.tv_daojishi) + " ";
            }
            idle(2000);
        } finally {
            System.setOut(out);
        }
        // Each reading is the label, two spaces and the number, joined here by single spaces.
        assertEquals("点击跳过  4 点击跳过  3 点击跳过  2 点击跳过  1 ", count);
        assertEquals(View.GONE, view(main, R.id.view_guanggao).getVisibility());
        // Closing the ad sends exactly one appNear broadcast, which leads to one AppNear request
        // with the device's latitude and longitude.
        assertEquals(1, sent("com.dralaro.appNear"));
        assertTrue(log.toString().contains("GET /AppNear?lat=40.26&lng=109.98 -> code 0"));

        // A second MainActivity shows the same cached ad; tapping it opens PostDetailActivity with
        // type 4 and rid 17.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        view(again, R.id.iv_guanggao).performClick();
        Intent post = next(again);
        assertEquals(".PostDetailActivity 4 17", post.getComponent().getShortClassName() + " " + post.getIntExtra("type", 0) + " " + post.getIntExtra("rid", 0));
        // its picture gone from the storage: no ad, the cache dropped
        image.delete();
        // Built after the delete: with the picture missing, the ad view stays GONE and the cache
        // key is cleared.
        assertEquals(View.GONE, view(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.view_guanggao).getVisibility());
        assertNull(ACache.get(app, "guanggao").getAsObject("guanggaoData"));
    }

    @Test
    public void lunBoTicksEveryFiveSecondsAndAsksForTheNearestPlaceEveryHalfHour() {
        // Only create() is called, so every broadcast counted below comes from timers started
        // there.
        Robolectric.buildService(LunBoService.class).create();
        idle(15000);
        // 15 s at one tick every 5 s gives 3 lunbo broadcasts, and no appNear yet.
        assertEquals("3 0", sent("com.dralaro.lunbo.neimenggu") + " " + sent("com.dralaro.appNear"));
        idle(30 * 60000 - 15000);
        // After 30 minutes in all, 1800 s / 5 s = 360 ticks and the first appNear.
        assertEquals("360 1", sent("com.dralaro.lunbo.neimenggu") + " " + sent("com.dralaro.appNear"));
    }

    @Test
    public void tabsSwitchMeAsksForLoginWhileSignedOutAndSignOutLeavesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("FuJinFragment 附近", tap(main, R.id.ll_tabTwo));
        assertEquals("ShiJingFragment 实景", tap(main, R.id.ll_tabThree));
        assertEquals("ChuanYueFragment 穿越", tap(main, R.id.ll_tabFour));
        // Signed out, tab five starts LoginActivity while the previous tab stays shown and
        // selected.
        assertEquals("ChuanYueFragment 穿越", tap(main, R.id.ll_tabFive)); // signed out: the login screen
        Intent login = next(main);
        assertEquals(".user.LoginActivity 2", login.getComponent().getShortClassName() + " " + login.getIntExtra("animType", 0));

        StandIn.signIn("guest@example.com", "guest123");
        assertEquals("WodeListFragment 我的", tap(main, R.id.ll_tabFive));
        // iv_setting sits on the me tab; tap is reused here just to click it and idle.
        tap(main, R.id.iv_setting);
        // SettingActivity is built from the intent main started, so it gets the same extras.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next(main)).setup().get();
        view(settings, R.id.bn_exit).performClick(); // sign out
        assertEquals("HomeFragment 首页", tap(main, R.id.ll_tabOne));
        tap(main, R.id.ll_tabFive);
        // Tab five asks for login again, which shows the sign-out reached MainActivity.
        assertEquals(".user.LoginActivity", next(main).getComponent().getShortClassName());
        // signed in again: one "me" fragment, the old one is gone from the screen
        StandIn.signIn("guest@example.com", "guest123");
        assertEquals("WodeListFragment 我的", tap(main, R.id.ll_tabFive));
        // After two sign-ins exactly one WodeListFragment is left in the manager, so the earlier
        // one was removed, not just hidden.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WodeListFragment).count());
    }

    private void broadcast(String action) {
        // Every broadcast carries type 4, the value the upload-done action uses; idle(0) delivers
        // it before the asserts.
        app.sendBroadcast(new Intent(action).putExtra("type", 4));
        idle(0);
    }

    @Test
    public void broadcastsReachTheTabs() {
        String token2 = StandIn.signIn("guest@example.com", "guest123").getToken2();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.ll_tabTwo);
        tap(main, R.id.ll_tabFive);
        ListView me = view(main, R.id.lv_wode);
        new ShouCangAPI(1, 1, token2, code -> { }).request(); // a favourite, a footprint added
        new ZuJiUploadAPI(token2, 0, "Dunes at noon", "seed-8.jpg", "Xiangshawan", 40.26, 109.98, null, code -> { }).request();
        // Both requests change only server data; the tab shows them after the broadcasts below.
        idle(0);
        broadcast("com.hollysmary.shoucang.my.neimenggu");
        // The favourite count reads 1 once the favourite broadcast refreshes the header.
        assertEquals("1", text(me, R.id.tv_shoucang_num));
        broadcast("com.dralaro.guangbo.action.picUpload"); // upload done, type 4
        assertEquals(5, me.getCount());

        StandIn.signIn("demo@example.com", "demo123");
        // The sign-in success broadcast makes the tab reload the user, now the one named Demo.
        broadcast("com.dralaro.success.neimenggu");
        assertEquals("Demo", text(me, R.id.tv_name));

        // DS, DS_ID and RangeFlag are set before the change broadcast because the home tab reads
        // them when it reloads.
        ConfigFiles c = ConfigFiles.getConfigFiles(); // the place switched, as the switch tab does
        c.setDS("xiangshawan");
        c.setDS_ID(21);
        c.setRangeFlag(2);
        broadcast("com.hollysmary.app.change.my.neimenggu");
        assertEquals("HomeFragment 首页", tap(main, R.id.ll_tabOne));
        // The home tab's name view now shows the newly switched place.
        assertEquals("会唱歌的沙丘", text(main.getWindow().getDecorView(), R.id.tv_name));
    }
}
