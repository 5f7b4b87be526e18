/*
 * Runs the app's launch end to end under Robolectric against a local Server, which is started on a
 * free port from stubs/server/data unless the host system property names one, with Values.HOST
 * pointed at it. The splash runs with its two permissions granted until it starts MainActivity,
 * and the main screen is then built from that same intent. Once images have had time to load, the
 * main screen's text views are printed in tree order and its decor view is saved as
 * target/screens/main.png. A server started here is stopped in the finally block, even when an
 * assertion fails.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralaro.StandIn;
import com.dralaro.smart_neimenggu.MainActivity;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.smart_neimenggu.ScreenActivity;
import com.dralaro.values.Values;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.internal.SandboxTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Server;

/**
 * The start: the stand-in server in-process (unless -Dhost=URL names a running one), the splash
 * with its permissions granted, followed to MainActivity; prints what the screen shows and writes
 * target/screens/main.png.   mvn -q test -Dtest=AppStart
 */
@RunWith(AppStart.Runner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

    /** Robolectric with NATIVE graphics (a real picture) where its native runtime has this machine's library. */
    public static class Runner extends RobolectricTestRunner {
        /**
         * The Properties object built below is bound into Robolectric's injector, so the graphics
         * mode is chosen for this machine before the sandbox starts.
         */
        public Runner(Class<?> test) throws InitializationError {
            super(test, SandboxTestRunner.defaultInjector().bind(Properties.class, properties()).build());
        }

        /**
         * Copies every system property and adds robolectric.graphicsMode=NATIVE only when the
         * native runtime library for this OS and CPU is on the test classpath; otherwise
         * Robolectric's default mode stays. For example, on Linux with os.arch amd64 it looks for
         * native/linux/x86_64/librobolectric-nativeruntime.so.
         */
        private static Properties properties() {
            String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
            String lib = os.startsWith("mac") ? "mac/%s/librobolectric-nativeruntime.dylib"
                    : os.startsWith("windows") ? "windows/%s/robolectric-nativeruntime.dll" : "linux/%s/librobolectric-nativeruntime.so";
            // The JVM reports 64-bit Intel as amd64, while the library folders use x86_64; any
            // other architecture name passes through unchanged.
            String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
            Properties p = new Properties();
            p.putAll(System.getProperties());
            if (Runner.class.getClassLoader().getResource("native/" + String.format(lib, arch)) != null) {
                p.setProperty("robolectric.graphicsMode", "NATIVE");
            }
            return p;
        }
    }

    @Test
    public void start() throws Exception {
        String host = System.getProperty("host");
        // Port 0 lets the server pick a free port, which port() reads back. When -Dhost is given,
        // server stays null and the finally block has nothing to stop.
        Server server = host == null ? Server.start(0, new File("stubs/server/data")) : null;
        try {
            Values.HOST = host == null ? "http://127.0.0.1:" + server.port() + "/" : host.replaceFirst("/?$", "/");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            ScreenActivity splash = Robolectric.buildActivity(ScreenActivity.class).setup().get();
            // The splash moves on asynchronously, so the main looper is pumped (for at most 30 s)
            // until some activity has been started; that intent is then taken off the queue and
            // checked.
            assertTrue(StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

            // MainActivity is built from the exact intent the splash sent, so the extras it
            // received are the ones it gets here.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
            StandIn.settle();
            // Both clocks must advance: network answers arrive on other threads in wall-clock
            // time, while the looper's posted work only advances with its virtual clock. Thirty
            // rounds give about 3 s of each.
            for (int i = 0; i < 30; i++) { // the pictures arrive and fade in
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View screen = main.getWindow().getDecorView();
            System.out.println("MainActivity shows:");
            print(screen);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("and a dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            }
            assertEquals("草原、沙漠与森林", ((TextView) main.findViewById(R.id.tv_name)).getText().toString()); // the place

            // The screen is drawn twice: the first draw starts the fade-ins, one second of looper
            // time finishes them, and the second draw captures the settled frame.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture)); // the pictures' fade-ins start at a first drawing
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            screen.draw(new Canvas(picture));
            File png = new File("target/screens/main.png");
            // FileOutputStream does not create missing folders, so the parent directory must exist
            // first.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so Android ignores the quality argument here.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + png);
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /** The text of every shown text view, top to bottom. */
    private static void print(View v) {
        // The recursion is depth-first, so lines come out in layout-tree order. isShown() drops
        // views hidden by themselves or by any ancestor, and empty texts are skipped.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        // The instanceof check sits in the loop condition, so leaf views never enter the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            print(((ViewGroup) v).getChildAt(i));
        }
    }
}
