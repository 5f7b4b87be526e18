/*
 * Drives an offline package download from start to finish. download asks DldataDownloadAPI for a
 * site's package description, builds three mirror zip URLs and the audio lists from it, and starts
 * LiXianDataDownloadService. It then waits until a result broadcast for that site appears. Other
 * test classes call download as their setup step. The tests check a successful unpack into the
 * data directory, with a saved description, menu entry and completion notification, and a failing
 * run in which an unknown site is refused and two missing zips, started on one service, both fail.
 */
package com.dralaro.services.lixiandata;

import static com.dralaro.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.dralaro.StandIn;
import com.dralaro.apis.DldataDownloadAPI;
import com.dralaro.utils.Utils;
import com.dralaro.values.AppInfo;
import com.dralaro.values.DataDownloadUrl;
import com.dralaro.values.DldataBean;
import com.dralaro.values.Values;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** K1: a scenic area's offline package downloaded by LiXianDataDownloadService. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePackageTest {
    private StandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = new StandIn();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    /** Asks for the package and downloads it as HomeMapView does the first time; the result broadcast. */
    public static Intent download(String site, String name, int id) {
        // A one-element array lets the callback lambda store its result, because a lambda can only
        // capture effectively final locals.
        Object[] got = {null};
        new DldataDownloadAPI(site, result -> got[0] = result).request();
        // If waitFor reports false, this assertion fails instead of a later cast.
        assertTrue(waitFor(() -> got[0] != null));
        DldataBean d = (DldataBean) got[0];
        DataDownloadUrl url = new DataDownloadUrl();
        // The same data path is used on each of the three hosts, giving three URLs for one zip in
        // host order.
        url.setZipUrl(new ArrayList<>(Arrays.asList(d.getHost1() + d.getDataUrl(), d.getHost2() + d.getDataUrl(),
                d.getHost3() + d.getDataUrl())));
        url.setBgA(d.getBackgroundAudioes());
        url.setBfA(d.getBriefAudioes());
        AppInfo app = new AppInfo();
        app.setId(id);
        app.setAppKey(site);
        app.setTitle(name);
        return run(site, name, d, url, app);
    }

    private static Intent run(String site, String name, DldataBean d, DataDownloadUrl url, AppInfo app) {
        // The work ends after startCommand returns, so completion is judged by the result
        // broadcast for this site.
        Robolectric.buildService(LiXianDataDownloadService.class, start(site, name, d, url, app)).create().startCommand(0, 1);
        assertTrue(waitFor(() -> result(site) != null));
        return result(site);
    }

    private static Intent start(String site, String name, DldataBean d, DataDownloadUrl url, AppInfo app) {
        return new Intent(LiXianConfig.ACTION_FU_LIXIAN).putExtra("appKey", site).putExtra("appName", name)
                .putExtra("dldata", d).putExtra("downloadUrl", url).putExtra("appInfo", app);
    }

    /**
     * Returns the first result broadcast whose appKey extra equals the site, or null while there
     * is none, which keeps two downloads in one test apart.
     */
    private static Intent result(String site) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (LiXianConfig.ACTION_GB_LIXIAN.equals(i.getAction())
                    && site.equals(i.getStringExtra(LiXianConfig.DOWNLOAD_APPKEY))) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void packageIsDownloadedAndUnpacked() {
        Intent result = download("xiangshawan", "响沙湾", 21);

        assertEquals(LiXianConfig.DOWNLOAD_SUCCESS, result.getIntExtra(LiXianConfig.DOWNLOAD_STATUS, 0));
        String s = Values.SDCARD_FILE(".JqData") + "xiangshawan/";
        assertTrue(new File(s + "data.db").length() > 0);
        for (String f : new String[]{"map/xiangshawan_25_0_0.png", "map/xiangshawan_100_3_2.png",
                "image/xiangshawan-1-2.jpg", "audio/xiangshawan-2.mp3", "backgroundAudioes/10001.mp3",
                "briefAudioes/20003.mp3"}) {
            assertTrue(f, new File(s + f).length() > 0);
        }
        // The package description is saved beside the data and read back with version 1.
        assertEquals("1", ((DldataBean) Utils.readFile2(s + "dldata")).getVersion());
        // The menu entry is named by the site's display name and holds its AppInfo.
        assertEquals("xiangshawan", ((AppInfo) Utils.readFile2(Values.SDCARD_FILE(".JqData/menu") + "响沙湾")).getAppKey());
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification is keyed by the site key as tag and the app id as id.
        Notification n = shadowOf(nm).getNotification("xiangshawan", 21);
        assertEquals("响沙湾,数据下载完成", n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void unknownSiteIsRefusedAndAMissingZipFailsTheDownload() {
        // Starts non-null so that the wait below can see the callback set it to null for an
        // unknown site.
        Object[] got = {"asked"};
        new DldataDownloadAPI("nowhere", result -> got[0] = result).request();
        assertTrue(waitFor(() -> got[0] == null));

        // two at once in one service: it is stopped once, as the last of them ends
        DldataBean d = new DldataBean();
        d.setSiteId(99);
        // One created service object receives both starts below.
        ServiceController<LiXianDataDownloadService> service = Robolectric.buildService(LiXianDataDownloadService.class).create();
        for (String site : new String[]{"nowhere", "elsewhere"}) {
            DataDownloadUrl url = new DataDownloadUrl();
            // Only one URL per site, so there is no second mirror to try.
            url.setZipUrl(new ArrayList<>(Arrays.asList(Values.FILE_HOST() + site + "-1.zip")));
            url.setBgA(new ArrayList<>());
            url.setBfA(new ArrayList<>());
            service.withIntent(start(site, site, d, url, new AppInfo())).startCommand(0, 1);
        }
        assertTrue(waitFor(() -> result("nowhere") != null && result("elsewhere") != null));
        // Two starts give exactly one recorded stop: the first call finds it and the second finds
        // none.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        Intent result = result("nowhere");

        assertEquals(LiXianConfig.DOWNLOAD_FAILED, result.getIntExtra(LiXianConfig.DOWNLOAD_STATUS, 0));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("下载失败"));
        // A failed download leaves no saved description and no menu entry.
        assertFalse(new File(Values.SDCARD_FILE(".JqData") + "nowhere/dldata").exists());
        assertEquals(0, Utils.readFileNum(Values.SDCARD_FILE(".JqData/menu")));
    }
}
