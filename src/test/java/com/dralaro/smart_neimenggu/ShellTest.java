/*
 * Robolectric tests of the splash-ad download service and the update check. The ad test turns JSON
 * into a PostInfo with BaseAPI.toBean and runs GuangGaoDownloadService on it. It then polls the
 * "guanggao" ACache until the ad id appears. The update test drives UpDateAPI on a bare Activity,
 * follows the dialog's positive button to a download link, and fetches that link over HTTP.
 */
package com.dralaro.smart_neimenggu;

import static com.dralaro.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dralaro.StandIn;
import com.dralaro.apis.BaseAPI;
import com.dralaro.apis.UpDateAPI;
import com.dralaro.services.guanggao.GuangGaoDownloadService;
import com.dralaro.utils.ACache;
import com.dralaro.values.PostInfo;
import com.dralaro.values.Values;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A4 splash-ad image download, A5 update check. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    private StandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = new StandIn();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    @Test
    public void adImageIsSavedAndTheAdCached() throws Exception {
        PostInfo ad = BaseAPI.toBean(new JSONObject("{\"id\":7,\"title\":\"Grassland festival\","
                + "\"titleImage\":{\"url\":\"" + Values.FILE_HOST() + "ad-7.jpg\"}}"), PostInfo.class);
        // The service is created, then given one startCommand with flags 0 and start id 1; it
        // receives the ad as the "data" extra.
        Robolectric.buildService(GuangGaoDownloadService.class, new Intent().putExtra("data", ad))
                .create().startCommand(0, 1);

        ACache cache = ACache.get(RuntimeEnvironment.getApplication(), "guanggao");
        assertTrue(waitFor(() -> cache.getAsObject("guanggaoID") != null));
        // The cached id must be an Integer, since assertEquals(Object, Object) compares it with a
        // boxed 7.
        assertEquals(7, cache.getAsObject("guanggaoID"));
        assertEquals("Grassland festival", ((PostInfo) cache.getAsObject("guanggaoData")).getTitle());
        // The file is named after the ad id (7.jpg), not after the image URL's own name, ad-7.jpg.
        assertTrue(new File(Values.SDCARD_FILE("pic") + "7.jpg").length() > 0);
    }

    @Test
    public void updateCheckTellsOfANewerVersion() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UpDateAPI(activity, false).request();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // "下载" opens the link of the answer, and the server serves that file
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        String url = shadowOf(activity).getNextStartedActivity().getDataString();
        // A real HTTP request to that link must answer 200.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }
}
