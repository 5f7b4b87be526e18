package com.dralaro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dralaro.apis.TokenAPI;
import com.dralaro.apis.UserLoginAPI;
import com.dralaro.db.DatabaseHelper;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.utils.ACache;
import com.dralaro.values.AppInfo;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.j256.ormlite.table.TableUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import standin.Server;

/**
 * Test helper: the stand-in server in-process with the app pointed at it and the config the
 * splash fills, waiting on the main looper, typing, and a signed-in user.
 */
public class StandIn {
    public final Server server;

    public StandIn() throws IOException {
        server = Server.start(0, new File("stubs/server/data"));
        // each test has its own storage folder
        Values.SDCARD_DIR = Environment.getExternalStorageDirectory() + "/TravelGuide";
        Values.HOST = "http://127.0.0.1:" + server.port() + "/";
        ConfigFiles.getConfigFiles().setAPPKEY(RuntimeEnvironment.getApplication().getString(R.string.appKey));
        // the app's database helper outlives a test: each test starts with no stored places
        try {
            TableUtils.clearTable(DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getConnectionSource(), AppInfo.class);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /** Lets running requests answer first: a callback left on the main looper would run in the next test's setup. */
    public void stop() {
        settle();
        server.stop();
    }

    /** Runs the main looper until done (at most 30 s); true when done. */
    public static boolean waitFor(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!done.call() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            return done.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until no request is running and its answer has been handed on. */
    public static void settle() {
        waitFor(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
    }

    /** Types into a field and leaves it, as a user moving to the next field. */
    public static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    public static <T extends View> T view(android.app.Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /** Signs in through the login APIs and caches the user, as the login screen does. */
    public static UserInfo signIn(String email, String password) {
        final UserInfo[] user = new UserInfo[1];
        new UserLoginAPI(email, password, new MyInterface.LoginIF() {
            @Override
            public void isDone(int code, UserInfo userInfo) {
                if (code == 0) {
                    new TokenAPI(userInfo, this).request();
                } else {
                    user[0] = userInfo;
                }
            }
        }).request();
        waitFor(() -> user[0] != null);
        ACache.get(RuntimeEnvironment.getApplication(), "user").put("userInfo", user[0]);
        return user[0];
    }

    public static UserInfo cachedUser() {
        return (UserInfo) ACache.get(RuntimeEnvironment.getApplication(), "user").getAsObject("userInfo");
    }
}
