/*
 * Downloads one offline package while a StandIn runs, then drives LiXianActivity twice. A tap on
 * the package's row must write its appkey and id into ConfigFiles, broadcast the place-change
 * action and finish the screen. A delete tap on a fresh instance must then empty the list, show
 * the no-data view and remove the package folder and its menu files.
 */
package com.dralaro.smart_neimenggu;

import static com.dralaro.StandIn.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.StandIn;
import com.dralaro.services.lixiandata.OfflinePackageTest;
import com.dralaro.utils.Utils;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.Values;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H5: the downloaded offline packages; open one (switch place), delete one. */
@RunWith(RobolectricTestRunner.class)
public class LiXianActivityTest {

    @Test
    public void listsADownloadedPackageOpensAndDeletesIt() throws Exception {
        StandIn standIn = new StandIn();
        try {
            OfflinePackageTest.download("zhaojunmu", "昭君墓", 23);
        } finally {
            // The server is needed only for the download, so the finally block stops it even if
            // the download throws.
            standIn.stop();
        }
        LiXianActivity list = Robolectric.buildActivity(LiXianActivity.class).setup().get();
        ListView lv = view(list, R.id.lv_lixian);
        assertEquals(1, lv.getAdapter().getCount());
        // A null convertView makes the adapter inflate a new row, so the click listener the
        // adapter binds is on this row.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("昭君墓", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        row.performClick();
        assertEquals("zhaojunmu", ConfigFiles.getConfigFiles().getLixianAppkey());
        assertEquals(23, ConfigFiles.getConfigFiles().getDS_ID());
        boolean told = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // |= keeps told true once any broadcast with the change action is found.
            told |= "com.hollysmary.app.change.my.neimenggu".equals(i.getAction());
        }
        assertTrue(told);
        assertTrue(list.isFinishing());

        // A new instance is built because the first one finished after the row tap.
        list = Robolectric.buildActivity(LiXianActivity.class).setup().get();
        lv = view(list, R.id.lv_lixian);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_delete).performClick();
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, view(list, R.id.tv_nodata).getVisibility());
        assertFalse(new File(Values.SDCARD_FILE(".JqData") + "zhaojunmu").exists());
        assertEquals(0, Utils.readFileNum(Values.SDCARD_FILE(".JqData/menu")));
    }
}
