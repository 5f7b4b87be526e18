/*
 * Robolectric tests of email login, SNS login, registration and password reset, run against
 * StandIn's server. The login and registration screens check the email as it is typed and record
 * the result in private fields (emailTag, nickTag). The tests poll those fields by reflection and
 * wait for the value the next tap needs. Registration gets the captcha answer from the server's
 * Accounts domain, and password reset reads the code from the server's outbox. After a successful
 * login the user is found in StandIn.cachedUser().
 */
package com.dralaro.smart_neimenggu.user;

import static com.dralaro.StandIn.type;
import static com.dralaro.StandIn.view;
import static com.dralaro.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.dralaro.StandIn;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.values.UserInfo;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Accounts;

/** B1-B4: email and SNS login, registration with captcha, password reset by mailed code. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private StandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = new StandIn();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    private static boolean toast(String text) {
        // The comparison runs as text.equals(latest), so when no toast has been shown yet (null)
        // it gives false instead of throwing.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Types the email and waits until emailTag reaches 1, then fills in the password and taps
     * login. The caller is left to await the outcome.
     */
    private LoginActivity loginWith(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(view(login, R.id.ed_email), email);
        waitFor(() -> (int) ReflectionHelpers.getField(login, "emailTag") == 1);
        ((EditText) view(login, R.id.ed_password)).setText(password);
        view(login, R.id.ll_login).performClick();
        return login;
    }

    @Test
    public void emailLoginChecksTheEmailThenSignsInWithBothTokens() {
        LoginActivity wrong = loginWith("demo@example.com", "wrong1");
        // A wrong password shows the failure toast, clears the password field, and caches no user.
        assertTrue(waitFor(() -> toast("登录失败,请重新登录")));
        assertEquals("", ((EditText) view(wrong, R.id.ed_password)).getText().toString());
        assertNull(StandIn.cachedUser());

        LoginActivity unknown = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(view(unknown, R.id.ed_email), "nobody@example.com");
        ((EditText) view(unknown, R.id.ed_password)).setText("demo123");
        // There is no wait before this tap, and the unknown-email toast is asserted right after
        // it, without waitFor.
        view(unknown, R.id.ll_login).performClick();
        assertTrue(toast("此邮箱不存在"));

        LoginActivity login = loginWith("demo@example.com", "demo123");
        assertTrue(waitFor(() -> toast("登录成功")));
        UserInfo user = StandIn.cachedUser();
        assertEquals("Demo", user.getNickname());
        assertNotNull(user.getToken());
        assertNotNull(user.getToken2());
        // A successful login finishes the login screen, and the last broadcast sent is the login
        // one with the neimenggu suffix.
        assertTrue(login.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.dralaro.success.neimenggu", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void snsLoginMakesOneAccountPerPlatformAccount() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        view(login, R.id.ll_qq).performClick();
        assertTrue(waitFor(() -> toast("登录成功")));
        UserInfo first = StandIn.cachedUser();
        // An account made through QQ gets user type 20003.
        assertEquals(20003, first.getUserType());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        view(again, R.id.ll_qq).performClick();
        // A second QQ login gives a new token but the same nickname, so it signs in to the same
        // account instead of creating another.
        assertTrue(waitFor(() -> StandIn.cachedUser().getToken() != null && !StandIn.cachedUser().getToken().equals(first.getToken())));
        assertEquals(first.getNickname(), StandIn.cachedUser().getNickname());
    }

    @Test
    public void registerNeedsTheCaptchaShownThenReturnsTheEmailToLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        view(login, R.id.bn_zhuce).performClick();
        // Registration is started for a result, and ZhuCeActivity is built from that very intent
        // so the result can be routed back below.
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        ZhuCeActivity zhuCe = Robolectric.buildActivity(ZhuCeActivity.class, started).setup().get();
        assertTrue(waitFor(() -> ((ImageView) view(zhuCe, R.id.iv_yanzhengma)).getDrawable() != null));

        type(view(zhuCe, R.id.ed_email), "new@example.com");
        type(view(zhuCe, R.id.ed_nickName), "Newbie");
        ((EditText) view(zhuCe, R.id.ed_password)).setText("secret1");
        ((EditText) view(zhuCe, R.id.ed_password_again)).setText("secret1");
        ((EditText) view(zhuCe, R.id.ed_yanzhengma)).setText("????");
        // The email and nickname checks must both reach 0 before the tap; here registration waits
        // for 0, whereas login waits for 1.
        waitFor(() -> (int) ReflectionHelpers.getField(zhuCe, "emailTag") == 0 && (int) ReflectionHelpers.getField(zhuCe, "nickTag") == 0);
        view(zhuCe, R.id.ll_zhuce).performClick();
        assertTrue(waitFor(() -> toast("验证码错误")));

        // The correct answer is looked up on the server using the screen's private captcha token,
        // so the test never has to read the image.
        String token = ReflectionHelpers.getField(zhuCe, "yzmToken");
        ((EditText) view(zhuCe, R.id.ed_yanzhengma)).setText(standIn.server.domain(Accounts.class).captchaCode(token));
        view(zhuCe, R.id.ll_zhuce).performClick();
        assertTrue(waitFor(zhuCe::isFinishing));
        assertEquals("Newbie", StandIn.cachedUser().getNickname());

        // back on the login screen the returned email is checked again, so login goes through
        shadowOf(login).receiveResult(started, 1, shadowOf(zhuCe).getResultIntent());
        ((EditText) view(login, R.id.ed_password)).setText("secret1");
        waitFor(() -> (int) ReflectionHelpers.getField(login, "emailTag") == 1);
        view(login, R.id.ll_login).performClick();
        assertTrue(waitFor(() -> toast("登录成功")));
    }

    @Test
    public void resetPasswordWithTheMailedCode() {
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        ((EditText) view(find, R.id.ed_email)).setText("guest@example.com");
        view(find, R.id.bn_yanzhengma).performClick();
        assertTrue(waitFor(() -> toast("验证码发送成功")));
        String mail = standIn.server.outbox().get(standIn.server.outbox().size() - 1);
        // The code is whatever follows the last '=' in the newest mail.
        String code = mail.substring(mail.lastIndexOf('=') + 1);

        ((EditText) view(find, R.id.ed_yanzhengma)).setText("000000".equals(code) ? "111111" : "000000");
        ((EditText) view(find, R.id.ed_password)).setText("fresh12");
        ((EditText) view(find, R.id.ed_password_again)).setText("fresh12");
        view(find, R.id.ll_wancheng).performClick();
        assertTrue(waitFor(() -> toast("密码重置失败，请检查验证码是否正确")));

        ((EditText) view(find, R.id.ed_yanzhengma)).setText(code);
        view(find, R.id.ll_wancheng).performClick();
        assertTrue(waitFor(find::isFinishing));
        // The finished screen returns the email as a result extra, and the new password then signs
        // in as Guest.
        assertEquals("guest@example.com", shadowOf(find).getResultIntent().getStringExtra("email"));
        assertEquals("Guest", StandIn.signIn("guest@example.com", "fresh12").getNickname());
    }
}
