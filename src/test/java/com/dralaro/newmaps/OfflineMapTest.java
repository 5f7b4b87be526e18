package com.dralaro.newmaps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.dralaro.audio.CaiPlayerService;
import com.dralaro.newmaps.beans.AudioBean;
import com.dralaro.newmaps.beans.CrossAudioBean;
import com.dralaro.newmaps.beans.ViewPointBean;
import com.dralaro.newmaps.db.DBHelper;
import com.dralaro.newmaps.tileview.Cai_TileView;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.Values;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Narration of a view point through CaiPlayerService, and the offline map fitting its markers. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {

    private static Intent player(int msg) {
        return new Intent("com.dralaro.AudioBean.MUSIC_SERVICE").putExtra("MSG", msg);
    }

    private static List<String> broadcasts(Application app) {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            actions.add(i.getAction().replace("com.dralaro.action.", "") + (i.hasExtra("currentTime") ? i.getIntExtra("currentTime", -1) : ""));
        }
        shadowOf(app).clearBroadcastIntents();
        return actions;
    }

    @Test
    public void narrationPlaysTheRoutesCrossAudioThenThePointsAndReportsItsState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigFiles.getConfigFiles().setLixianAppkey("narration");
        File dir = new File(Values.SDCARD_FILE(".JqData") + "narration");
        dir.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, DBHelper.DB_NAME), null);
        TableUtils.createTable(new AndroidConnectionSource(db), AudioBean.class);
        TableUtils.createTable(new AndroidConnectionSource(db), CrossAudioBean.class);
        db.execSQL("INSERT INTO audio (id, view_point_id, file_name) VALUES (1, 7, 'gate.mp3'), (2, 8, 'lake.mp3')");
        db.execSQL("INSERT INTO cross_audio (id, route_id, oviewpoint_id, file_name) VALUES (1, 3, 7, 'to_gate.mp3'), (2, 4, 7, 'other.mp3')");
        db.close();
        Set<DataSource> played = new LinkedHashSet<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        Looper main = Looper.getMainLooper();

        ServiceController<CaiPlayerService> service = Robolectric.buildService(CaiPlayerService.class,
                player(1).putExtra("id", 7).putExtra("routeId", 3)).create().startCommand(0, 1);
        shadowOf(main).idleFor(Duration.ofMillis(3500));
        assertEquals(Arrays.asList("MUSIC_START", "MUSIC_CURRENT0", "MUSIC_CURRENT10", "MUSIC_CURRENT20", "MUSIC_CURRENT30"), broadcasts(app));

        // the bar let go at 3/4 of its way, pause, go on
        app.sendBroadcast(new Intent("com.dralaro.action.MUSIC_SEEKBAR").putExtra("progress", 75).putExtra("seekBarMax", 100));
        shadowOf(main).idle();
        service.withIntent(player(2)).startCommand(0, 2);
        service.withIntent(player(4)).startCommand(0, 3);
        shadowOf(main).idleFor(Duration.ofMillis(1500));
        assertEquals(Arrays.asList("MUSIC_SEEKBAR", "MUSIC_STOP", "MUSIC_START", "MUSIC_CURRENT75", "MUSIC_CURRENT85"), broadcasts(app));

        // the cross audio ends, the point's narration follows, then nothing is left
        shadowOf(main).idleFor(Duration.ofSeconds(13));
        List<String> actions = broadcasts(app);
        assertEquals(Arrays.asList("MUSIC_CURRENT95", "MUSIC_START"), actions.subList(0, 2));
        assertEquals("MUSIC_STOP", actions.get(actions.size() - 1));
        assertEquals(Arrays.asList(DataSource.toDataSource(dir + "/audio/to_gate.mp3"), DataSource.toDataSource(dir + "/audio/gate.mp3")), new ArrayList<>(played));
        service.destroy();
    }

    private static ViewPointBean at(double x, double y) {
        ViewPointBean bean = new ViewPointBean();
        bean.setPoint(new double[]{x, y});
        return bean;
    }

    @Test
    public void markersAreShownAtTheLargestScaleAtWhichTheyFit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Cai_TileView map = new Cai_TileView(activity);
        activity.setContentView(map);
        map.setSize(2000, 2000);
        map.defineBounds(100, 50, 120, 40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("320x" + map.getHeight(), 320, map.getWidth());

        // 100 x 350 px at scale 1 fit the screen, 400 x 100 px do not: 400 is wider than 320
        map.scrollToCenterWithMarkers(Arrays.asList(at(101, 49), at(102, 47.25)));
        assertEquals(1f, map.getScale(), 0);
        map.scrollToCenterWithMarkers(Arrays.asList(at(101, 49), at(105, 48.5)));
        assertEquals(0.5f, map.getScale(), 0);
    }
}
