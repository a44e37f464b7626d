/*
 * Tests request actions against StubServer: creating an order and then querying it, notifying the
 * game, and fetching the Huawei key set. Outcome registers itself as an observer of an action and
 * stores its answer. run() attaches the observer before starting the request and waits until an
 * answer arrives. The query test needs the trade code that the order request produced.
 */
package com.calnelor.platform.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calnelor.TestSupport;
import com.calnelor.hlsgs.MainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    private Activity activity;

    /** Keeps the outcome of one action: its data on success, "code|message" on failure. */
    static class Outcome extends PlatformObserver {
        /**
         * Volatile so that a write made on another thread is seen by the polling in await().
         */
        volatile Object result;

        /**
         * The observer must be attached before beginDoRequest is called, so that no answer is
         * missed.
         */
        Outcome(BaseAction action) {
            super(action);
            action.addObserver(this);
        }

        @Override
        public void onSuccess(Object data) {
            result = data;
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            result = errorCode + "|" + errorMessage;
        }

        Object await() {
            TestSupport.waitFor(() -> result != null);
            return result;
        }
    }

    @Before
    public void setUp() {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Object run(BaseAction action) {
        Outcome outcome = new Outcome(action);
        action.beginDoRequest();
        return outcome.await();
    }

    @Test
    public void queryOrderAnswersTheOrder() throws Exception {
        Map<String, String> order = new HashMap<>();
        order.put("order_id", "cp-9");
        RequestOrderAction request = new RequestOrderAction(activity);
        request.putCustomData(order);
        run(request);
        // RequestOrderAction writes the server's trade_code back into the map it was given.
        String tradeCode = order.get("trade_code");

        QueryOrderAction query = new QueryOrderAction(activity);
        Map<String, String> extras = new HashMap<>();
        extras.put("sign", "abc");
        query.putCustomData(tradeCode, extras);
        JSONObject answer = (JSONObject) run(query);
        assertEquals(0, answer.getInt(QueryOrderAction.ORDER_RESULT));
        assertEquals("created", answer.getString(QueryOrderAction.ORDER_CHECK_STATUS));
        assertTrue(answer.has(QueryOrderAction.ORDER_RSA_CHECK_RESULT));
        String sent = StubServer.requests.get(StubServer.requests.size() - 1);
        // The query is sent as a GET. The path holds 1001 and 1, the same app and config ids that
        // PlatformSdkTest reads from meta-data, and the extras are sent as query parameters.
        assertTrue(sent, sent.startsWith("GET pay.example/pay/anySdkNotify/1001/1/10038?"));
        assertTrue(sent, sent.contains("orderid=" + tradeCode) && sent.contains("sign=abc"));

        QueryOrderAction unknown = new QueryOrderAction(activity);
        unknown.putCustomData("no-such-order");
        // An unknown trade code is still a success, with "unknown order" as its check status.
        assertEquals("unknown order", ((JSONObject) run(unknown)).getString(QueryOrderAction.ORDER_CHECK_STATUS));
    }

    @Test
    public void notifyGameSendsTheOrder() throws Exception {
        Object ok = run(new RequestNotifyGameAction(activity, "http://paytest.example/game/notify", "cp-7", "6"));
        assertEquals("{\"status\":\"OK\"}", ok.toString());
        assertEquals("6", StubServer.notifications.get("cp-7"));

        // Nothing listens on localhost port 1, so the connection fails with 800.
        Object failed = run(new RequestNotifyGameAction(activity, "http://localhost:1/game/notify", "cp-8", "6"));
        assertEquals("800|connection fail", failed);
    }

    @Test
    public void huaweiKeySetHandedOnRaw() throws Exception {
        String[] got = new String[1];
        PlatformCallBack callBack = new PlatformCallBack() {
            @Override
            public void onSuccess(String result) {
                got[0] = result;
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                got[0] = errorCode + "|" + errorMessage;
            }
        };
        new HuaWeiKeyAction(activity, callBack).beginDoRequest();
        TestSupport.waitFor(() -> got[0] != null);
        // The expected body is the file read from the working directory with its newlines removed,
        // which shows the action hands the response on unparsed.
        String file = new String(Files.readAllBytes(Paths.get("stubs/huawei-certs.json")), "UTF-8");
        assertEquals(file.replace("\n", ""), got[0]);

        got[0] = null;
        // One 503 from the certs path gives 700 through onFail.
        StubServer.replyNext("/oauth2/v3/certs", 503, "", 1);
        new HuaWeiKeyAction(activity, callBack).beginDoRequest();
        TestSupport.waitFor(() -> got[0] != null);
        assertEquals("700|connection code not 200", got[0]);
    }
}
