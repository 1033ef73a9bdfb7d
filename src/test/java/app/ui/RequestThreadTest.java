/*
 * Checks that RequestThread sends form parameters and hands the answer back on the main thread. A
 * loopback server answers /ok by keeping the request body in received and replying with a fixed
 * UTF-8 text, and answers /broken with status 500. The callback records which method ran and
 * whether it ran on the main looper. Each test joins the request thread, then idles the main
 * looper so posted callbacks run before the assertions; the last test pins HashUtils and
 * UrlResolver results.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import app.common.HashUtils;
import app.net.UrlResolver;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RequestThreadTest {
    HttpServer server;
    String base;
    /**
     * Set by the /ok handler before it replies, so it is filled in by the time the joined request
     * thread has read the answer.
     */
    String received;
    PermissionActivity activity;
    final List<String> results = new ArrayList<>();
    /**
     * Records each outcome together with whether it ran on the main looper, so one assertion
     * checks both result and thread.
     */
    final RequestCallback callback = new RequestCallback() {
        @Override
        public void onFailure() {
            results.add("failure on main " + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        public void onSuccess(String response) {
            results.add(response + " on main " + (Looper.myLooper() == Looper.getMainLooper()));
        }
    };

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ok", exchange -> {
            received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The declared length must be in bytes, not characters: these two characters take 6
            // bytes in UTF-8.
            byte[] body = "你好".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/broken", exchange -> {
            // Length -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void answerReachesOnSuccessOnTheMainThread() throws Exception {
        // LinkedHashMap keeps insertion order, so the encoded body has a predictable field order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("city", "杭州");
        // The "&" inside a value must come out as %26, or it would split the field in two.
        params.put("n", "1&2");
        RequestThread thread = new RequestThread(base + "/ok", params, activity, callback);
        thread.start();
        thread.join();
        // The answer is posted to the main looper, so it only arrives once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("你好 on main true"), results);
        // Expects UTF-8 form encoding: each of the two CJK characters becomes three
        // percent-escaped bytes.
        assertEquals("city=%E6%9D%AD%E5%B7%9E&n=1%262", received);
    }

    @Test
    public void failedRequestShowsDialogWhoseButtonCallsOnFailure() throws Exception {
        // Null parameters are accepted and send an empty body.
        RequestThread thread = new RequestThread(base + "/broken", null, activity, callback);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A failed request shows this dialog first, and onFailure waits until its button is
        // pressed.
        assertEquals("网络异常，请检查网络是否连接！", shadowOf(dialog).getMessage().toString());
        assertTrue(results.isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failure on main true"), results);
    }

    @Test
    public void fallbackFailureCallsOnFailureWithoutDialog() throws Exception {
        // Stopping the server before the request makes the connection fail.
        server.stop(0);
        // The fallback variant reports failure straight to onFailure, with no dialog.
        FallbackRequestThread thread = new FallbackRequestThread(base + "/ok", null, activity, callback);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failure on main true"), results);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void hashAndUrlRules() {
        // Pins the hex digest HashUtils produces for this input.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", HashUtils.hash("123456"));
        // A bare name is appended to the base directory, a leading slash resolves from the host
        // root, and an absolute URL is returned unchanged.
        assertEquals("http://h/a/b.png", UrlResolver.resolve("http://h/a/", "b.png"));
        assertEquals("http://h/c.png", UrlResolver.resolve("http://h/a/", "/c.png"));
        assertEquals("https://o/d.png", UrlResolver.resolve("http://h/a/", "https://o/d.png"));
    }
}
