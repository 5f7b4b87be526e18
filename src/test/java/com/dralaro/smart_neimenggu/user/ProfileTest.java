/*
 * Tests the profile and settings screens under Robolectric: before each test a new StandIn is made
 * and the demo account is signed in, and StandIn is stopped after each test. Each test builds real
 * activities, clicks their views by id and feeds in activity results by hand where another screen
 * or the camera would answer. Asynchronous work is awaited through waitFor, whose boolean result
 * is asserted. Checks then read the screen, the cached user, a fresh sign-in or the feedback kept
 * by the StandIn server.
 */
package com.dralaro.smart_neimenggu.user;

import static com.dralaro.StandIn.view;
import static com.dralaro.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.dralaro.StandIn;
import com.dralaro.smart_neimenggu.AboutActivity;
import com.dralaro.smart_neimenggu.AddPicActivity;
import com.dralaro.smart_neimenggu.FanKuiActivity;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.smart_neimenggu.SettingActivity;
import com.dralaro.utils.loctionpic.ImageItem;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;

/** B5-B9: avatar, nickname, gender, password, settings; a field left alone keeps its value. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Made anew for each test; its server field gives the feedback store, and it must be stopped
     * after every test.
     */
    private StandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = new StandIn();
        StandIn.signIn("demo@example.com", "demo123");
    }

    @After
    public void stop() {
        standIn.stop();
    }

    /**
     * Calls equals on the expected text, so a missing toast (null) gives false instead of
     * throwing, and waitFor can keep polling.
     */
    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void avatarPickedCroppedUploadedAndShown() throws Exception {
        GeRenActivity geRen = Robolectric.buildActivity(GeRenActivity.class).setup().get();
        view(geRen, R.id.rl_touxiang).performClick();
        // Taking the started intent off the queue here means the next call further down sees the
        // crop request, not this pick request.
        ShadowActivity.IntentForResult pick = shadowOf(geRen).getNextStartedActivityForResult();
        assertEquals(AddPicActivity.class.getName(), pick.intent.getComponent().getClassName());

        // A real 300x200 JPEG is written so that the picked path points at a readable image file.
        File photo = new File(Values.SDCARD_FILE("pic/wode") + "album.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(new ImageItem(photo.getPath()));
        // Hands back the picker's answer the way this screen reads it: request intent, result code
        // 2 and an ArrayList of ImageItem under "picPath".
        shadowOf(geRen).receiveResult(pick.intent, 2, new Intent().putExtra("picPath", picked));

        ShadowActivity.IntentForResult crop = shadowOf(geRen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // -1 is Activity.RESULT_OK; the cropped 150x150 bitmap arrives inline under "data", as the
        // crop action returns it.
        shadowOf(geRen).receiveResult(crop.intent, -1,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));

        String before = "avatar-demo.jpg";
        // The cached avatar URL ends with the demo file name until the upload's new URL replaces
        // it, so waiting for that change shows the upload finished.
        assertTrue(waitFor(() -> !StandIn.cachedUser().getAvatar().endsWith(before)));
        // Downloads the new URL to prove the server serves the uploaded image with a non-empty
        // body.
        try (Response served = new OkHttpClient().newCall(new Request.Builder().url(StandIn.cachedUser().getAvatar()).build()).execute()) {
            assertEquals(200, served.code());
            assertTrue(served.body().bytes().length > 0);
        }
    }

    @Test
    public void nicknameAndGenderChangesKeepTheOtherFieldAndShowOnTheProfile() {
        GeRenActivity geRen = Robolectric.buildActivity(GeRenActivity.class).setup().get();

        // The profile activity stays open, so its text views show whether saved changes reach a
        // profile that is already on screen.
        UserNickActivity nick = Robolectric.buildActivity(UserNickActivity.class).setup().get();
        ((EditText) view(nick, R.id.ed_nick)).setText("Rider");
        view(nick, R.id.bn_save).performClick();
        assertTrue(waitFor(nick::isFinishing));
        assertEquals("Rider", ((TextView) view(geRen, R.id.tv_nickname)).getText().toString());

        UserGenderActivity gender = Robolectric.buildActivity(UserGenderActivity.class).setup().get();
        view(gender, R.id.rl_nv).performClick();
        view(gender, R.id.bn_save).performClick();
        assertTrue(waitFor(gender::isFinishing));
        assertEquals("女", ((TextView) view(geRen, R.id.tv_xingbie)).getText().toString());
        // Read again after the gender save, to show that the second save left the nickname
        // unchanged.
        assertEquals("Rider", ((TextView) view(geRen, R.id.tv_nickname)).getText().toString());

        // what the server keeps, read back with a fresh sign-in
        UserInfo again = StandIn.signIn("demo@example.com", "demo123");
        assertEquals("Rider", again.getNickname());
        // Gender 2 is the value the server stores for the "女" choice shown on the profile above.
        assertEquals(2, again.getGender());
    }

    @Test
    public void passwordChangeChecksTheOldOne() {
        UserPasswordActivity password = Robolectric.buildActivity(UserPasswordActivity.class).setup().get();
        ((EditText) view(password, R.id.ed_password)).setText("wrong12");
        ((EditText) view(password, R.id.ed_newPassword)).setText("newpass1");
        ((EditText) view(password, R.id.ed_aginPassword)).setText("newpass1");
        view(password, R.id.bn_save).performClick();
        // No success toast is awaited after a wrong old password, so settle lets pending work run
        // before checking that the screen stayed open.
        StandIn.settle();
        assertTrue(!password.isFinishing());

        ((EditText) view(password, R.id.ed_password)).setText("demo123");
        view(password, R.id.bn_save).performClick();
        assertTrue(waitFor(() -> toast("密码修改成功")));
        // Signing in with the new password succeeds and still yields the account's nickname, so
        // only the password changed.
        assertEquals("Demo", StandIn.signIn("demo@example.com", "newpass1").getNickname());
    }

    @Test
    public void settingsShowSizeAndVersionOpenAboutAndFeedbackAndSignOut() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The cache size is filled in asynchronously; the pattern accepts values such as "1.5MB",
        // "0B" or "无".
        assertTrue(waitFor(() -> ((TextView) view(setting, R.id.tv_clear)).getText().toString().matches("[0-9.]+[KMG]?B|无|0B")));
        assertEquals("v1.0", ((TextView) view(setting, R.id.tv_verson)).getText().toString());

        view(setting, R.id.rl_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        view(setting, R.id.rl_fankui).performClick();
        assertEquals(FanKuiActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        FanKuiActivity fanKui = Robolectric.buildActivity(FanKuiActivity.class).setup().get();
        view(fanKui, R.id.bn_send).performClick();
        // Sending with an empty text box must not reach the server, so no feedback entry is
        // stored.
        assertEquals(0, standIn.server.domain(Accounts.class).feedback().size());
        ((EditText) view(fanKui, R.id.ed_fankui)).setText("The map is great");
        view(fanKui, R.id.bn_send).performClick();
        assertTrue(waitFor(fanKui::isFinishing));
        // The first stored entry holds the text, since the empty send above stored nothing.
        assertEquals("The map is great", standIn.server.domain(Accounts.class).feedback().get(0).content);

        view(setting, R.id.bn_exit).performClick();
        assertNull(StandIn.cachedUser());
        assertTrue(setting.isFinishing());
        // Signing out clears the cached user, finishes the screen and, as its last broadcast,
        // sends this exit-login action.
        assertEquals("com.dralaro.exitLogin.neimenggu",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                        shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());
    }
}
