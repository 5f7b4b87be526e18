/*
 * Robolectric tests of the scenic-spot screen UnitJqActivity and the panorama WebView screen
 * QuanJingWebActivity, run against StandIn's server. Each test gets a fresh StandIn in start() and
 * releases it in stop(). Most steps either call StandIn.settle() or poll with waitFor until the
 * screen shows a server answer. The first test adds a favourite through ShouCangAPI before opening
 * the screen, so that order matters. The spot helpers open, text, next and signIn come from
 * UnitDetailTest.
 */
package com.dralaro.smart_neimenggu;

import static com.dralaro.StandIn.view;
import static com.dralaro.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dralaro.StandIn;
import com.dralaro.apis.PicUploadAPI;
import com.dralaro.apis.ShouCangAPI;
import com.dralaro.smart_neimenggu.user.LoginActivity;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.PostInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** I4 scenic spot detail (UnitJqActivity) and I9 the panorama page. */
@RunWith(RobolectricTestRunner.class)
public class ScenicSpotTest {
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
    public void scenicSpotShowsGuidesAndPhotosAndKnowsItIsAFavourite() throws Exception {
        UserInfo user = StandIn.signIn("demo@example.com", "demo123");
        // A one-element array lets the lambda store the callback's code, since a lambda may only
        // capture effectively final locals; -1 marks that no answer has come yet.
        int[] added = {-1};
        new ShouCangAPI(202, 1, user.getToken2(), c -> added[0] = c).request();
        // The screen is opened only after the callback reports 1, so the favourite already exists
        // when the screen loads, and the cancel step below depends on that.
        waitFor(() -> added[0] == 1);

        UnitJqActivity a = UnitDetailTest.open(UnitJqActivity.class, 202, "Gegentala Grassland");
        assertEquals("Tickets ¥60, riding from ¥100 an hour", UnitDetailTest.text(a, R.id.tv_price));
        assertEquals(1, ((ViewGroup) view(a, R.id.fl_map)).getChildCount());
        // Opening spot 202 writes its key into the ConfigFiles singleton, which is process-wide
        // state, and the assertion reads it back from there.
        assertEquals("gegentala", ConfigFiles.getConfigFiles().getLixianAppkey());
        // The adapter keeps its guide list in a private field, postInfos, which is read by
        // reflection.
        List<PostInfo> guides = ReflectionHelpers.getField(((RecyclerView) view(a, R.id.rv_gonglue)).getAdapter(), "postInfos");
        assertEquals("Guide to Gegentala", guides.get(0).getTitle());
        assertEquals(2, guides.size());

        // a photo sent of the spot shows once the upload is reported
        RecyclerView photos = view(a, R.id.rv_meijing);
        assertEquals(View.GONE, photos.getVisibility());
        // An 8x8 JPEG written to the cache directory gives PicUploadAPI a real file path to send.
        File f = new File(a.getCacheDir(), "grass.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Type 2 matches the type of the broadcast below, 202 is the spot, and the photo goes with
        // the caption "Wide sky" and the user's getToken(), not getToken2().
        new PicUploadAPI(2, 202, null, f.getPath(), "Wide sky", null, user.getToken(), a).request();
        StandIn.settle();
        // The test sends the upload-finished broadcast itself. The screen is then expected to
        // reload its photos, which makes the list visible with exactly the one uploaded photo.
        a.sendBroadcast(new Intent("com.dralaro.guangbo.action.picUpload").putExtra("type", 2));
        assertTrue(waitFor(() -> photos.getVisibility() == View.VISIBLE && photos.getAdapter().getItemCount() == 1));

        // the favourite made before is known: a tap cancels it
        view(a, R.id.iv_shoucang).performClick();
        assertTrue(waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        // the bar is still clear over the pictures: the white icon
        assertEquals(R.mipmap.icon_shoucang_bai, shadowOf(((ImageView) view(a, R.id.iv_shoucang)).getDrawable()).getCreatedFromResId());

        // a second like is refused by the server and the count stays
        view(a, R.id.ll_detail_dianzan).performClick();
        assertTrue(waitFor(() -> "76".equals(UnitDetailTest.text(a, R.id.tv_detail_dianzan))));
        view(a, R.id.ll_detail_dianzan).performClick();
        assertTrue(waitFor(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("76", UnitDetailTest.text(a, R.id.tv_detail_dianzan));

        view(a, R.id.iv_fenxiang).performClick();
        // Item 0 of the share dialog is picked, and then the success toast is awaited.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void favouriteWorksOnceSignedInAndAPhotoIsTakenWhenTheDetailFailed() {
        // The screen is built directly with the unknown unit 9999 rather than through
        // UnitDetailTest.open, which would wait for a title that never arrives.
        UnitJqActivity a = Robolectric.buildActivity(UnitJqActivity.class, new Intent().putExtra("unitId", 9999)).setup().get();
        StandIn.settle(); // no such unit: the detail request fails
        view(a, R.id.iv_fenxiang).performClick(); // nothing to share
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        view(a, R.id.iv_shoucang).performClick();
        assertEquals(LoginActivity.class.getName(), UnitDetailTest.next(a).getComponent().getClassName());
        UnitDetailTest.signIn(a);
        // Once signIn has broadcast the login, the favourite button must be enabled even though
        // the detail never loaded.
        assertTrue(view(a, R.id.iv_shoucang).isEnabled());

        // This is the same upload broadcast as in the first test, but with no unit loaded the
        // photo list must stay hidden.
        a.sendBroadcast(new Intent("com.dralaro.guangbo.action.picUpload").putExtra("type", 2));
        StandIn.settle();
        assertEquals(View.GONE, view(a, R.id.rv_meijing).getVisibility());
    }

    @Test
    public void panoramaPageLoadsItsUrlAndKeepsItWhenTurned() {
        String url = Values.HOST + "files/pano.jpg";
        ActivityController<QuanJingWebActivity> c = Robolectric.buildActivity(QuanJingWebActivity.class,
                new Intent().putExtra("url", url)).setup();
        WebView web = view(c.get(), R.id.wv_map);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // A copy of the current configuration with only the orientation changed is handed to the
        // controller as a rotation.
        Configuration turned = new Configuration(c.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(turned);
        // This compares identity: getting the same WebView object after the change means the
        // activity was not recreated, so the page keeps the URL it loaded.
        assertTrue(web == view(c.get(), R.id.wv_map));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        c.destroy();
        // Destroying the screen through the controller must clear the WebView's cache.
        assertTrue(shadowOf(web).wasClearCacheCalled());
    }
}
