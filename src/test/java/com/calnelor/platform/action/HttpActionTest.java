/*
 * Tests HttpAction.doHttpAction and packGetUrl against a JDK HttpServer on loopback. call() posts
 * to a URL and turns the answer into the response body, or into the error code as text. The tests
 * show how status codes map: 200 gives the body, 408 gives 600, 204 gives 700, and no connection
 * gives 800.
 */
package com.calnelor.platform.action;

import static org.junit.Assert.assertEquals;

import com.calnelor.TestSupport;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpActionTest {
    private HttpServer server;
    private String base;

    /** Answers /status/N with status N, and echoes the request's content type. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when building base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A path such as "/status/408" splits into "", "status" and "408", so parts[2] is the
            // status to send.
            String[] parts = exchange.getRequestURI().getPath().split("/");
            // String.valueOf turns a missing header into the text "null" instead of failing.
            byte[] body = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"))
                .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(parts[2]), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort() + "/status/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String call(HttpAction action, String url) {
        String[] got = new String[1];
        action.doHttpAction(HttpAction.HTTP_METHOD_POST, url, new ActionCallBack() {
            @Override
            public void onComplete(String response) {
                got[0] = response;
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                got[0] = String.valueOf(errorCode);
            }
        });
        TestSupport.waitFor(() -> got[0] != null);
        return got[0];
    }

    private HttpAction action() {
        return new HttpAction(RuntimeEnvironment.getApplication());
    }

    @Test
    public void headersAndStatusCodes() {
        // Without headers of its own, the action sends Content-Type application/json. setHeaders
        // replaces it below.
        assertEquals("application/json", call(action(), base + "200"));
        HttpAction custom = action();
        custom.setHeaders(Collections.singletonMap("Content-Type", "text/plain"));
        assertEquals("text/plain", call(custom, base + "200"));

        assertEquals("600", call(action(), base + "408"));
        assertEquals("700", call(action(), base + "204"));
        // With the server stopped, the next call cannot connect.
        server.stop(0);
        assertEquals("800", call(action(), base + "200"));
    }

    @Test
    public void packGetUrl() {
        Map<String, String> query = new LinkedHashMap<>();
        // An empty map leaves the URL unchanged, with no "?" added.
        assertEquals("http://h/p", action().packGetUrl("http://h/p", query));
        query.put("a", "1");
        query.put("b", "x y");
        // Parameters keep the LinkedHashMap's insertion order, and values are not URL-encoded, so
        // the space stays.
        assertEquals("http://h/p?a=1&b=x y", action().packGetUrl("http://h/p", query));
    }
}
