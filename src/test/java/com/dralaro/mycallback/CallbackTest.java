/*
 * These tests run TokenCallback and YanZhengmaCallback against a local JDK HttpServer. startServer
 * encodes a 30x12 JPEG and registers three paths; each answers 200 with a fixed content type and
 * body, and two of them add an x-auth-token header. fetch sends a GET through OkHttpUtils, then
 * idles the Robolectric main looper until a callback has added to results or ten seconds pass, and
 * it requires exactly one result. Each callback stores either its response or its exception, so an
 * error makes the later cast or assertion fail.
 */
package com.dralaro.mycallback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.dralaro.values.TokenStringInfo;
import com.dralaro.values.YanZhengMaInfo;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.Call;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The token and captcha callbacks on real HTTP answers. */
@RunWith(RobolectricTestRunner.class)
public class CallbackTest {
    private HttpServer server;
    /**
     * Shared by the callbacks and fetch; since fetch demands exactly one entry, a test that
     * fetches twice must clear it in between.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // A 30 px wide image, so the decoded bitmap's width can be checked against it.
        BufferedImage image = new BufferedImage(30, 12, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        // Port 0 lets the system pick a free port, which fetch reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/login", "application/json", "t-1", "{\"code\":0}".getBytes("UTF-8"));
        answer("/captcha", "image/jpeg", "c-9", jpeg.toByteArray());
        // Sent with no token header and not as a JPEG, for the case where no image is decoded.
        answer("/text", "text/plain", null, "no image".getBytes("UTF-8"));
        server.start();
    }

    private void answer(String path, final String type, final String token, final byte[] body) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Content-Type", type);
            if (token != null) {
                exchange.getResponseHeaders().add("x-auth-token", token);
            }
            // The content length is fixed to the body size, and headers must be sent before the
            // body is written; closing the stream ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private <T> T fetch(String path, Callback<T> callback) throws InterruptedException {
        // execute runs asynchronously; the loop below idles the main looper so any callback posted
        // to it can run.
        OkHttpUtils.get().url("http://127.0.0.1:" + server.getAddress().getPort() + path).build().execute(callback);
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, results.size());
        // Unchecked cast: the caller's type must match what its callback stored.
        return (T) results.get(0);
    }

    @Test
    public void tokenCallbackPairsTheHeaderWithTheBody() throws Exception {
        TokenStringInfo info = fetch("/login", new TokenCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                results.add(e);
            }

            @Override
            public void onResponse(TokenStringInfo response, int id) {
                results.add(response);
            }
        });
        // The token comes from the x-auth-token header and the result is the body as text.
        assertEquals("t-1", info.getToken());
        assertEquals("{\"code\":0}", info.getResult());
    }

    private class Captcha extends YanZhengmaCallback {
        Captcha() {
            super(null, null);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            results.add(e);
        }

        @Override
        public void onResponse(YanZhengMaInfo response, int id) {
            // A null response is stored as "none" so fetch still finds one result and returns it.
            results.add(response == null ? "none" : response);
        }
    }

    @Test
    public void captchaCallbackDecodesOnlyJpegAnswers() throws Exception {
        YanZhengMaInfo info = fetch("/captcha", new Captcha());
        assertEquals("c-9", info.getToken());
        Bitmap bitmap = info.getBitmap();
        assertEquals(30, bitmap.getWidth());

        results.clear();
        // The text/plain answer gives a null response, seen here as "none".
        assertEquals("none", fetch("/text", new Captcha()));
    }
}
