/*
 * These Robolectric tests cover the me-tab list fragment, hosted in a bare FragmentActivity. start
 * signs a user in through StandIn, creates two empty entries under the downloads directory,
 * attaches a WodeListFragment, builds the list's header view and settles pending work. The tests
 * read rows straight from the list adapter, click views and read the intent the host was asked to
 * start, and count the overlays on the header's Baidu map. stop calls standIn.stop after each
 * test; the album test calls it early so that later loads fail.
 */
package com.dralaro.fragments;

import static com.dralaro.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.dralaro.StandIn;
import com.dralaro.smart_neimenggu.MapZJActivity;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.values.Values;
import com.dralaro.values.ZuJiDataBean;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Footprints;

/** H1-H3: the me tab's header, its footprints and album with their map, the cluster map. */
@RunWith(RobolectricTestRunner.class)
public class WodeTest {
    /**
     * Created fresh in each start; its server field is queried for the footprints stored after a
     * delete.
     */
    private StandIn standIn;
    private FragmentActivity host;
    private ListView list;
    /**
     * Adapter position 0, built once in start and reused, so clicks on its tabs and map button act
     * on the live fragment.
     */
    private View header;

    @Before
    public void start() throws Exception {
        standIn = new StandIn();
        StandIn.signIn("guest@example.com", "guest123");
        // Two empty entries here are what the header's download count, asserted as 2, has to show.
        File downloads = new File(Values.SDCARD_FILE(".JqData/menu"));
        downloads.mkdirs();
        new File(downloads, "xiangshawan").createNewFile();
        new File(downloads, "gegentala").createNewFile();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WodeListFragment me = new WodeListFragment();
        // commitNow rather than commit, so the fragment's view exists before getView is called on
        // the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        list = me.getView().findViewById(R.id.lv_wode);
        header = list.getAdapter().getView(0, null, list);
        StandIn.settle();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    /** Row i of the list below the header. */
    private View row(int i) {
        // Position 0 is the header, so row(0) is adapter position 1; each call inflates a new view
        // because no convertView is passed.
        return list.getAdapter().getView(i + 1, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity consumes the intent it returns and gives null when nothing was
     * started, so each tap sees only its own launch.
     */
    private Intent tap(View v, int id) {
        v.findViewById(id).performClick();
        StandIn.settle();
        return shadowOf(host).getNextStartedActivity();
    }

    private BaiduMap map() {
        return ((MapView) header.findViewById(R.id.bmapView)).getMap();
    }

    @Test
    public void headerShowsTheUserAndCountsAndLinks() {
        // Name, favourites 0, comments 8 and downloads 2, joined with spaces so one assertion
        // shows every mismatch.
        assertEquals("Guest 0 8 2", text(header, R.id.tv_name) + " " + text(header, R.id.tv_shoucang_num) + " "
                + text(header, R.id.tv_dianping_num) + " " + text(header, R.id.tv_xiazai_num));
        assertEquals(".CommentMyActivity", tap(header, R.id.ll_dianping).getComponent().getShortClassName());
        assertEquals(".LiXianActivity", tap(header, R.id.ll_xiazai).getComponent().getShortClassName());
        Intent favourites = tap(header, R.id.ll_soucang);
        // The favourites screen must receive the cached user's token2 under the "token" extra.
        assertEquals(".ShouCangListActivity " + StandIn.cachedUser().getToken2(), favourites.getComponent().getShortClassName() + " " + favourites.getStringExtra("token"));
        // The settings icon is looked up from the content root, not from the header view.
        assertEquals(".SettingActivity", tap(host.findViewById(android.R.id.content), R.id.iv_setting).getComponent().getShortClassName());
    }

    @Test
    public void footprintsByDayDeleteEditAndADeleteOfOneAlreadyGone() {
        // 4 is the header plus three footprints.
        assertEquals(4, list.getCount());
        assertEquals("2024-05-02 Yurts and a long sunset", text(row(0), R.id.tv_date) + " " + text(row(0), R.id.tv_brief));
        // The second footprint shares the first one's day, so its date label is GONE and the day
        // shows once.
        assertEquals(View.GONE, row(1).findViewById(R.id.tv_date).getVisibility());
        assertEquals("2024-04-20", text(row(2), R.id.tv_date));
        // One overlay per footprint, 3 in all.
        assertEquals(3, map().getOverlays().size());

        // The same row view is clicked twice, so the second delete targets the footprint the first
        // already removed.
        View second = row(1);
        for (int i = 0; i < 2; i++) { // 删除, and again before the answer: the second finds it gone
            second.findViewById(R.id.ib_gengduo).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        // One toast per delete: success for the first, failure for the second.
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 2));
        assertTrue(ShadowToast.showedToast("足迹删除成功") && ShadowToast.showedToast("足迹删除失败，请稍后重试"));
        // Header plus the two footprints left; the former third row moves up to row(1).
        assertEquals(3, list.getCount());
        assertEquals("Riding and first snow", text(row(1), R.id.tv_brief));
        assertEquals(2, standIn.server.domain(Footprints.class).footprints("guest@example.com").size());

        row(1).findViewById(R.id.ib_gengduo).performClick();
        // Menu item 1 opens the editor, which gets the footprint's bean under "data".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 编辑
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(".ZuJiBianjiActivity", edit.getComponent().getShortClassName());
        assertEquals("Riding and first snow", ((ZuJiDataBean) edit.getSerializableExtra("data")).getDescription());
    }

    @Test
    public void albumInRowsOfThreeWithItsMarkers() {
        header.findViewById(R.id.ll_right).performClick();
        // Five photos in rows of three need two rows, plus the header.
        assertEquals(3, list.getCount()); // five photos: 3 + 2
        // The second row holds two photos, so its third slot stays INVISIBLE and keeps its space.
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.iv_xiangce3).getVisibility());
        // One marker per photo, 5.
        assertEquals(5, map().getOverlays().size());
        Intent photo = tap(row(1), R.id.iv_xiangce2);
        // The second image of the second row is photo 3*1+1 = 4 counted from zero; the viewer gets
        // all 5 photos and that index.
        assertEquals(".PicDetail2Activity 4 5", photo.getComponent().getShortClassName() + " " + photo.getIntExtra("index", -1) + " "
                + ((List<?>) photo.getSerializableExtra("infos")).size());
        Intent map = tap(header, R.id.ib_map);
        assertEquals(".MapZJActivity 5", map.getComponent().getShortClassName() + " " + ((List<?>) map.getSerializableExtra("data")).size());

        // the album cannot be loaded again (no server): no list, and no markers nor photos of the old one
        standIn.stop();
        header.findViewById(R.id.ll_left).performClick();
        ((WodeListFragment) host.getSupportFragmentManager().getFragments().get(0)).refreshData();
        waitFor(() -> list.getCount() == 1);
        // With the server gone the album answers nothing: only the header remains, the map is
        // cleared and the map screen gets an empty list.
        header.findViewById(R.id.ll_right).performClick();
        assertEquals(1, list.getCount());
        assertEquals(0, map().getOverlays().size());
        assertEquals(0, ((List<?>) tap(header, R.id.ib_map).getSerializableExtra("data")).size());
    }

    @Test
    public void clusterMapOpensTheGridForAGroupAndTheBigPictureForOne() {
        // Built from the intent the header's map button starts, so the cluster map receives the
        // album's photos.
        MapZJActivity zj = Robolectric.buildActivity(MapZJActivity.class, tap(header, R.id.ib_map)).setup().get();
        BaiduMap map = ((MapView) zj.findViewById(R.id.bmapView)).getMap();
        // Each poll advances the main looper's clock by 100 ms so the map's delayed work can run.
        assertTrue(waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return map.getOverlays().size() == 3; // four photos: two taken at one place
        }));
        // Markers are told apart by latitude: 49.2 is the place with two photos, 43.93 the single
        // one.
        Marker group = null, one = null;
        for (Overlay o : map.getOverlays()) {
            double lat = ((Marker) o).getPosition().latitude;
            group = lat == 49.2 ? (Marker) o : group;
            one = lat == 43.93 ? (Marker) o : one;
        }
        // The click listener is called directly, with no touch on the map.
        map.getOnMarkerClickListener().onMarkerClick(group);
        Intent grid = shadowOf(zj).getNextStartedActivity();
        assertEquals(".WangGePicActivity 2", grid.getComponent().getShortClassName() + " " + ((List<?>) grid.getSerializableExtra("infos")).size());
        map.getOnMarkerClickListener().onMarkerClick(one);
        Intent big = shadowOf(zj).getNextStartedActivity();
        assertEquals(".BigPicActivity 1", big.getComponent().getShortClassName() + " " + ((List<?>) big.getSerializableExtra("infos")).size());
    }
}
