/*
 * Drives SdkHttpClient against a local HttpServer on a free loopback port, and checks both what
 * reaches the server and what reaches the callback. The server handler stores the method, URI,
 * headers and body in fields. It then answers 404 for /missing, 503 for /broken, a JSON object for
 * /json and "hello <METHOD>" for anything else. Each test sends a request and calls await, which
 * pumps the main looper until the callback fills success or error. start clears the signed-in
 * player and the recorded analytics events, then builds MainActivity so the Volley queues exist
 * before any request is sent.
 */
package com.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.games.sdk.base.util.ClientInfo;
import com.games.sdk.base.util.SdkAdapter;
import com.games.sdk.base.util.SdkVolley;
import com.games.sdk.vo.UserInfo;
import com.garvetia.mfnmstw.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkHttpClientTest {

    private HttpServer server;
    private String base;
    /** What the server last saw: method, URI, headers and body. */
    private String method;
    private String uri;
    private Headers headers;
    private String body;
    private String success;
    private VolleyError error;

    /**
     * One callback serves every request in a test and only stores what arrives. A test that sends
     * twice must clear success between requests, or the second await returns at once.
     */
    private final SdkHttpClient.HttpCallback callback = new SdkHttpClient.HttpCallback() {
        @Override
        public void onSuccess(String response) {
            success = response;
        }

        @Override
        public void onError(VolleyError volleyError) {
            error = volleyError;
        }
    };

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, so base is built from the port actually bound
        // once the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            uri = exchange.getRequestURI().toString();
            headers = exchange.getRequestHeaders();
            body = new String(exchange.getRequestBody().readAllBytes());
            String path = exchange.getRequestURI().getPath();
            // Status is chosen from the path alone, not the query: /json?v=2 still gets 200 and
            // the JSON reply.
            int status = path.equals("/missing") ? 404 : path.equals("/broken") ? 503 : 200;
            // Only /json answers JSON; a GET to /api answers "hello GET", so the tests can tell
            // which method arrived.
            byte[] reply = (path.equals("/json") ? "{\"ok\":true}" : "hello " + method).getBytes();
            // The declared length is the reply's byte count, so the client reads exactly the
            // reply.
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Static state left by earlier tests is reset here. With no player, no player-token header
        // is expected, and the analytics assertions compare the whole event list.
        SdkAdapter.playerMe = null;
        FirebaseAnalytics.events.clear();
        // The game shell starts the SDK, which starts the queues this client sends on.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper, where Volley answers, until the callback has been called. */
    private void await() throws InterruptedException {
        // The loop is bounded to 1000 rounds of about 5 ms, roughly five seconds, so a callback
        // that never comes fails on the assertions instead of hanging. The network work runs off
        // the main thread, hence the sleep between idles.
        for (int i = 0; i < 1000 && success == null && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void getSendsClientInfoAndPlayerToken() throws Exception {
        UserInfo player = new UserInfo();
        player.token = "tok-1";
        SdkAdapter.playerMe = player;
        // The query in the given URL reaches the server unchanged. The player-token header carries
        // the token of SdkAdapter.playerMe.
        new SdkHttpClient(base + "/api?x=1", null, callback).sendGet();
        await();
        assertEquals("hello GET", success);
        assertEquals("GET /api?x=1", method + " " + uri);
        // The client-info header is the whole ClientInfo JSON, and its appId is this app's
        // package.
        assertEquals(ClientInfo.getInstance().toJsonString(), headers.getFirst("client-info"));
        assertEquals("com.garvetia.mfnmstw", new JSONObject(headers.getFirst("client-info")).getString("appId"));
        assertEquals("tok-1", headers.getFirst("player-token"));
    }

    @Test
    public void postSendsFormParamsWithoutTokenWhenNoPlayer() throws Exception {
        new SdkHttpClient(base + "/login", Map.of("user", "ann"), callback).sendRequest(Request.Method.POST);
        await();
        assertEquals("hello POST", success);
        // Form encoding may end with an ampersand, so both "user=ann" and "user=ann&" pass.
        assertTrue(body, body.matches("user=ann&?"));
        assertTrue(headers.getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertTrue(headers.containsKey("client-info"));
        assertNull(headers.getFirst("player-token"));
    }

    @Test
    public void postJsonAddsTimeAndAnswersJson() throws Exception {
        // postJson adds a time parameter made of digits. It uses ? when the URL has no query and &
        // when it has one, as the second request with v=2 shows.
        new SdkHttpClient(base + "/json", null, callback).postJson(new JSONObject().put("n", 1));
        await();
        assertEquals("{\"ok\":true}", success);
        assertTrue(uri, uri.matches("/json\\?time=\\d+"));
        assertEquals("{\"n\":1}", body);
        assertEquals("application/json", headers.getFirst("Accept"));
        assertTrue(headers.getFirst("Content-Type").startsWith("application/json"));
        // success is cleared so the second await waits for the second answer instead of returning
        // on the first.
        success = null;
        new SdkHttpClient(base + "/json?v=2", null, callback).postJson(new JSONObject());
        await();
        assertTrue(uri, uri.matches("/json\\?v=2&time=\\d+"));
    }

    @Test
    public void clientErrorReachesOnErrorWithoutAnalytics() throws Exception {
        new SdkHttpClient(base + "/missing", null, callback).sendGet();
        await();
        // A 4xx error still carries its network response, and no analytics event is logged for it.
        assertEquals(404, error.networkResponse.statusCode);
        assertEquals(List.of(), FirebaseAnalytics.events);
    }

    @Test
    public void serverErrorAlsoLogsAnalytics() throws Exception {
        new SdkHttpClient(base + "/broken", null, callback).postJson(new JSONObject());
        await();
        assertEquals(503, error.networkResponse.statusCode);
        ClientInfo info = ClientInfo.getInstance();
        // A 5xx logs two events in this order. The first joins app id, network type, status and
        // host with bars; the second carries the user IP.
        assertEquals(List.of("sdk_network_status Bundle[{network_info=" + info.appId + "|" + info.networkType + "|503|127.0.0.1}]",
                "sdk_network_ip Bundle[{user_ip=" + info.userIp + "}]"), FirebaseAnalytics.events);
    }

    @Test
    public void noQueueGivesErrorAtOnce() throws Exception {
        // Both static queues of SdkVolley are cleared by reflection, so each send fails before it
        // returns and no await is needed.
        for (String queue : new String[]{"sRequestQueue", "sJsonRequestQueue"}) {
            Field field = SdkVolley.class.getDeclaredField(queue);
            field.setAccessible(true);
            field.set(null, null);
        }
        new SdkHttpClient(base + "/api", null, callback).sendGet();
        assertEquals("SDK Volley is null", error.getMessage());
        error = null;
        new SdkHttpClient(base + "/api", null, callback).postJson(new JSONObject());
        assertEquals("SDK Volley is null", error.getMessage());
        // method stays null because the server never received a request.
        assertNull(method);
    }
}
