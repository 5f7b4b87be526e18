/*
 * These Robolectric tests cover the offline map activity, the view-point detail activity and the
 * guide card activity. Each runs on a package that OfflinePackageTest.download puts in place, or
 * that the card itself fetches, with the appkey set in ConfigFiles before the activity is built. A
 * ShadowMediaPlayer info provider records every data source prepared and gives each one a length
 * of 10 s. The helpers advance the main looper clock in 16 ms steps and drain the services started
 * so far. The captured intents for the audio player, location tracking and download services are
 * then fed to services built directly, which drives the next step.
 */
package com.dralaro.newmaps;

import static com.dralaro.StandIn.view;
import static com.dralaro.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralaro.StandIn;
import com.dralaro.apis.CommentPostAPI;
import com.dralaro.audio.CaiPlayerService;
import com.dralaro.newmaps.beans.RouteBean;
import com.dralaro.newmaps.db.DBHelper;
import com.dralaro.newmaps.tileview.Cai_TileView;
import com.dralaro.services.LocationService;
import com.dralaro.services.lixiandata.LiXianDataDownloadService;
import com.dralaro.services.lixiandata.OfflinePackageTest;
import com.dralaro.services.lixianloction.MyLoctionService;
import com.dralaro.smart_neimenggu.JQDetailActivity;
import com.dralaro.smart_neimenggu.MapJQNewActivity;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.smart_neimenggu.UnitJqActivity;
import com.dralaro.smart_neimenggu.user.LoginActivity;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.DataDownloadUrl;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.Values;
import com.j256.ormlite.dao.Dao;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** K2 the offline scenic map, K3 a view point's detail, E8 the offline guide card, on downloaded packages. */
@RunWith(RobolectricTestRunner.class)
public class OfflineGuideTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Insertion order with no repeats, so the assertion on played lists each source once, in the
     * order first prepared.
     */
    private final Set<DataSource> played = new LinkedHashSet<>();
    private StandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = new StandIn();
        // Set before each test: every source reports 10000 ms and is prepared with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
    }

    @After
    public void stop() {
        standIn.stop();
    }

    /** Moves the clock a frame at a time, so animations run through. */
    private static void run(int ms) {
        // Steps are 16 ms, so a span that is not a multiple of 16 is rounded up: run(100) idles 7
        // steps, 112 ms.
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void tap(View v) {
        v.performClick();
        run(1000);
    }

    private static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        run(1000);
    }

    /** The services started with this action since the last look. */
    private List<Intent> started(String action) {
        List<Intent> list = new ArrayList<>();
        // getNextStartedService consumes each intent, so intents with other actions are dropped
        // and later calls see only newer starts.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (action.equals(i.getAction())) {
                list.add(i);
            }
        }
        return list;
    }

    /** The last narration asked for. */
    private Intent narration() {
        List<Intent> asked = started("com.dralaro.AudioBean.MUSIC_SERVICE");
        // Throws IndexOutOfBoundsException when no narration has been asked for since the last
        // drain.
        return asked.get(asked.size() - 1);
    }

    private static String asks(Intent i) {
        // MSG, id and routeId, each 0 when the extra is absent.
        return i.getIntExtra("MSG", 0) + " " + i.getIntExtra("id", 0) + " " + i.getIntExtra("routeId", 0);
    }

    private static int icon(View v) {
        // Identifies an icon by the resource id its drawable was created from.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void offlineMapNarratesATappedPointOfTheChosenRoute() {
        OfflinePackageTest.download("gegentala", "格根塔拉草原", 22);
        String dir = Values.SDCARD_FILE(".JqData") + "gegentala/";
        // frames only as the clock moves: the music icon turns for as long as the music plays
        ShadowChoreographer.setPaused(true);
        ConfigFiles.getConfigFiles().setLixianAppkey("gegentala");
        MapJQNewActivity map = Robolectric.buildActivity(MapJQNewActivity.class,
                new Intent().putExtra("title", "格根塔拉草原")).setup().get();
        run(500);
        Cai_TileView tiles = view(map, R.id.map);
        ViewGroup markers = (ViewGroup) tiles.getChildAt(0);
        // Three view points of the package, one marker each.
        assertEquals(3, markers.getChildCount());
        // it draws the package's tiles: first the top left one of the level for its scale
        List<Integer> drawn = new ArrayList<>();
        // The canvas subclass records the first pixel of each tile drawn instead of drawing it.
        tiles.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint paint) {
                drawn.add(b.getPixel(0, 0));
            }
        });
        // The first tile drawn is the top left tile of level 25.
        assertEquals(BitmapFactory.decodeFile(dir + "map/gegentala_25_0_0.png").getPixel(0, 0), (int) drawn.get(0));
        // The background music player is reached through two private fields.
        MediaPlayer music = ReflectionHelpers.getField(ReflectionHelpers.getField(map, "bgMediaPlayer"), "player");
        assertTrue(music.isPlaying());

        tap(view(map, R.id.suoxiao)); // already as small as it goes
        assertEquals("已经是最小级别", ShadowToast.getTextOfLatestToast());

        // the route: its stops marked from start to end, tracking and a welcome for it
        tap(view(map, R.id.ib_map_luxian));
        Gallery routes = view(map, R.id.gy_route);
        // Selecting the route shows its name as the title and turns its first stop's marker into
        // the start icon.
        routes.setSelection(1);
        run(500);
        assertEquals("草原一日", text(view(map, R.id.tv_map_title)));
        assertEquals(R.mipmap.qidian, icon(markers.getChildAt(0)));
        // Confirming the route starts tracking for route 1.
        routes.performItemClick(routes.getSelectedView(), 1, 0);
        run(1000);
        assertEquals(1, started("com.dralaro.action.lixain_start").get(0).getIntExtra("routeId", 0));

        View m = markers.getChildAt(1);
        // The marker's position is shifted 20 px inward and converted to the tile view's on-screen
        // coordinates by subtracting its scroll.
        touch(tiles, m.getLeft() + 20 - tiles.getScrollX(), m.getTop() + 20 - tiles.getScrollY());
        View card = ((Gallery) view(map, R.id.gy_main_detail)).getSelectedView();
        assertEquals("2敖包", text(card.findViewById(R.id.tv_num)) + text(card.findViewById(R.id.tv_name)));
        assertEquals(R.mipmap.jingqu_huang, icon(m));
        Intent play = narration();
        // MSG 1 asks for view point 2 on route 1.
        assertEquals("1 2 1", asks(play));
        // The player service is fed the asked-for intent by hand; the later startCommand calls use
        // rising start ids 2 and 3.
        ServiceController<CaiPlayerService> player = Robolectric.buildService(CaiPlayerService.class, play).create().startCommand(0, 1);
        run(1000);
        ImageView button = card.findViewById(R.id.ib_player);
        // While the narration plays, the card shows the pause icon and the background music stops.
        assertEquals(R.mipmap.zanting, icon(button));
        assertFalse(music.isPlaying());

        // ten forward, pause (the music goes on), go on
        SeekBar bar = card.findViewById(R.id.skbProgress);
        int at = bar.getProgress();
        tap(card.findViewById(R.id.ib_kuaijing));
        assertEquals(at + 20, bar.getProgress(), 1); // 10 skipped, 10 played
        tap(button);
        // Each tap of the button only asks the service, so its intent has to be passed on before
        // the icon changes.
        player.withIntent(narration()).startCommand(0, 2);
        run(100);
        assertEquals(R.mipmap.bofang, icon(button));
        assertTrue(music.isPlaying());
        tap(button);
        player.withIntent(narration()).startCommand(0, 3);
        run(100);
        assertEquals(R.mipmap.zanting, icon(button));

        // the way to the point, then the point itself; then nothing is left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(R.mipmap.bofang, icon(button));
        // The background music, a brief, the route's way to point 2, then point 2 itself.
        assertEquals(Arrays.asList(toDataSource(dir + "backgroundAudioes/10001.mp3"), toDataSource(dir + "briefAudioes/20002.mp3"),
                toDataSource(dir + "audio/gegentala-r1-2.mp3"), toDataSource(dir + "audio/gegentala-2.mp3")), new ArrayList<>(played));

        tap(card.findViewById(R.id.ll_detail));
        Intent detail = shadowOf(map).getNextStartedActivity();
        // The detail screen is opened with enterType 3 for view point 2.
        assertEquals("3 2", detail.getIntExtra("enterType", 0) + " " + detail.getIntExtra("tagId", 0));
        tap(view(map, R.id.ll_yinyue));
        assertEquals(R.mipmap.yinyue_icon, icon(view(map, R.id.iv_yinyu)));

        // locate: the largest scale, centred on the device in the middle of the map
        LocationInfo.getInstance().setGlat(41.7667);
        LocationInfo.getInstance().setGlng(111.8667);
        tap(view(map, R.id.dingwei));
        assertEquals(R.mipmap.me01, icon(markers.getChildAt(markers.getChildCount() - 1)));
        // Locating jumps to scale 2, and the map's horizontal centre lands within 2 px of x 1024.
        assertEquals(2f, tiles.getScale(), 0);
        assertEquals(1024, tiles.getScrollX() + tiles.getWidth() / 2, 2);
        player.destroy();
    }

    @Test
    public void aRouteWithoutUnitsIsLeftOutOfTheRoutes() throws Exception {
        OfflinePackageTest.download("xiangshawan", "响沙湾", 21);
        Dao<RouteBean, Integer> routes = DBHelper.getInstance("xiangshawan").getDao(RouteBean.class);
        // Route 1's units are emptied, so the route list keeps only its one other entry.
        routes.updateRaw("UPDATE route SET route_data = ? WHERE id = ?", "{}", "1");
        ShadowChoreographer.setPaused(true);
        ConfigFiles.getConfigFiles().setLixianAppkey("xiangshawan");
        MapJQNewActivity map = Robolectric.buildActivity(MapJQNewActivity.class,
                new Intent().putExtra("title", "响沙湾")).setup().get();
        tap(view(map, R.id.ib_map_luxian));
        assertEquals(1, ((Gallery) view(map, R.id.gy_route)).getCount()); // the free tour alone
    }

    @Test
    public void viewPointDetailNarratesAndTakesACommentOnceSignedIn() {
        OfflinePackageTest.download("xiangshawan", "响沙湾", 21);
        ConfigFiles.getConfigFiles().setLixianAppkey("xiangshawan");
        JQDetailActivity d = Robolectric.buildActivity(JQDetailActivity.class,
                new Intent().putExtra("enterType", 3).putExtra("routeId", 1).putExtra("tagId", 1)).setup().get();
        StandIn.settle();
        run(300);
        assertEquals("沙漠入口: 乘索道进入沙漠的地方。", text(view(d, R.id.tv_detail_title)) + ": " + text(view(d, R.id.tv_detail)));
        assertEquals(2, ((ViewGroup) view(d, R.id.ll_point)).getChildCount());
        assertEquals(2, ((RecyclerView) view(d, R.id.rv_meijing)).getAdapter().getItemCount());
        assertEquals("1 1 1", asks(narration()));
        tap(view(d, R.id.ll_sound));
        // The sound button asks with MSG 2 and neither a point nor a route id.
        assertEquals("2 0 0", asks(narration()));

        // signed out, the comment field opens the login screen; signed in there, a comment is sent and shown
        tap(view(d, R.id.ed_comment));
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        StandIn.signIn("demo@example.com", "demo123");
        // The broadcast tells the open activity that a sign-in succeeded, so the comment field
        // then takes text instead of opening the login screen.
        d.sendBroadcast(new Intent("com.dralaro.success.neimenggu"));
        run(100);
        StandIn.type(view(d, R.id.ed_comment), "Loud sand today");
        tap(view(d, R.id.bn_faSong));
        StandIn.settle();
        assertTrue(waitFor(() -> ((TextView) view(d, R.id.tv_comment)).getText().toString().equals("Loud sand today")));
    }

    @Test
    public void routeWithAStopOffTheMapPicksTheTappedPoint() {
        OfflinePackageTest.download("xiangshawan", "响沙湾", 21);
        // the route's first stop, the entrance, becomes a service point with no place on the map
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Values.SDCARD_FILE(".JqData") + "xiangshawan/data.db", null, SQLiteDatabase.OPEN_READWRITE);
        // The database is edited in place before the activity reads it.
        db.execSQL("UPDATE viewpoints SET mapCoordinate = NULL, type = '2' WHERE id = 1");
        db.close();
        ShadowChoreographer.setPaused(true); // frames only as the clock moves, as above
        ConfigFiles.getConfigFiles().setLixianAppkey("xiangshawan");
        MapJQNewActivity map = Robolectric.buildActivity(MapJQNewActivity.class,
                new Intent().putExtra("title", "响沙湾")).setup().get();
        run(500);
        tap(view(map, R.id.ib_map_luxian));
        Gallery routes = view(map, R.id.gy_route);
        routes.setSelection(1);
        run(500);
        routes.performItemClick(routes.getSelectedView(), 1, 0);
        run(1000);
        Cai_TileView tiles = view(map, R.id.map);
        View m = ((ViewGroup) tiles.getChildAt(0)).getChildAt(0); // the sand slope
        touch(tiles, m.getLeft() + 20 - tiles.getScrollX(), m.getTop() + 20 - tiles.getScrollY());
        View card = ((Gallery) view(map, R.id.gy_main_detail)).getSelectedView();
        // The card shows the point that was tapped, not the route's first stop.
        assertEquals("响沙坡", text(card.findViewById(R.id.tv_name)));
    }

    @Test
    public void viewPointDetailKnowsWhoIsSignedIn() {
        OfflinePackageTest.download("xiangshawan", "响沙湾", 21);
        ConfigFiles.getConfigFiles().setLixianAppkey("xiangshawan");
        String token = StandIn.signIn("demo@example.com", "demo123").getToken();
        // The comment is posted before the screen opens, so the list it loads already holds this
        // user's own comment.
        new CommentPostAPI(token, "point", 1, "Windy", code -> { }).request();
        StandIn.settle();
        // Only the tag id is passed, with no enterType or route.
        JQDetailActivity d = Robolectric.buildActivity(JQDetailActivity.class, new Intent().putExtra("tagId", 1)).setup().get();
        StandIn.settle();
        assertEquals(View.VISIBLE, view(d, R.id.tv_del).getVisibility()); // one's own comment can be deleted
    }

    @Test
    public void guideCardOffersTheDownloadThenFollowsYouAndNarratesTheSpotYouEnter() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        UnitJqActivity spot = Robolectric.buildActivity(UnitJqActivity.class,
                new Intent().putExtra("unitId", 203).putExtra("appkey", "zhaojunmu")).setup().get();
        StandIn.settle();
        View download = view(spot, R.id.iv_dif_map);
        assertEquals(View.VISIBLE, download.getVisibility());

        // tapped twice: the second tap, while the first is under way, does nothing
        touch(download, 10, 10);
        touch(download, 10, 10);
        List<Intent> asked = new ArrayList<>();
        // Polls until at least one download intent has been started; addAll gives false when a
        // poll finds none, so the second check keeps the ones already found.
        assertTrue(waitFor(() -> asked.addAll(started("com.dralaro.fuwu.action.lixianDownload")) || !asked.isEmpty()));
        // a package that cannot be had: the button can be tapped again
        DataDownloadUrl none = new DataDownloadUrl();
        // A zip address that cannot be fetched, with empty background and brief audio lists.
        none.setZipUrl(new ArrayList<>(Arrays.asList(Values.HOST + "files/none.zip")));
        none.setBgA(new ArrayList<>());
        none.setBfA(new ArrayList<>());
        Robolectric.buildService(LiXianDataDownloadService.class, new Intent(asked.get(0)).putExtra("downloadUrl", none)).create().startCommand(0, 1);
        assertTrue(waitFor(download::isEnabled));
        // The service then runs on the card's own intent, after which the button is hidden.
        Robolectric.buildService(LiXianDataDownloadService.class, asked.get(0)).create().startCommand(0, 1);
        assertTrue(waitFor(() -> download.getVisibility() == View.GONE));
        // Two taps asked for one download.
        assertEquals(1, asked.size());
        Cai_TileView map = view(spot, R.id.map);
        ViewGroup markers = (ViewGroup) map.getChildAt(0);
        assertEquals(3, markers.getChildCount());
        run(100);
        // The card's map is 200 dp tall, converted to px with the display density.
        assertEquals(Math.round(200 * app.getResources().getDisplayMetrics().density), map.getHeight()); // the card's 200dp

        // the tracking the card started, fed by the device's position: at the tomb
        Robolectric.buildService(MyLoctionService.class, started("com.dralaro.action.lixain_start").get(0)).create().startCommand(0, 1);
        Robolectric.buildService(LocationService.class).create();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(40.7372);
        l.setLongitude(111.6456);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // A GPS fix at the tomb's coordinates, stamped now so it counts as fresh.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        run(1000);
        assertEquals(R.mipmap.me01, icon(markers.getChildAt(3)));
        // Entering the spot narrates point 2 with no route.
        assertEquals("1 2 0", asks(narration()));
    }
}
