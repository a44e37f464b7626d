/*
 * Tests PaymentInterface.payForProduct, which first creates an order on StubServer and then pays
 * on the MiCommplatform channel. The outcome reaches the listener set through
 * PlatformSdk.setListener as "code|message". MiCommplatform is a shared singleton, so tearDown
 * puts its pay answer back to failure for the next test.
 */
package com.calnelor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.calnelor.TestSupport;
import com.calnelor.hlsgs.MainActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.net.InetAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentInterfaceTest {
    private static final String ORDER = "/pay/createOrder";
    private TestSupport.Recorder recorder;

    @Before
    public void setUp() {
        TestSupport.startServer();
        launch();
    }

    /**
     * Builds MainActivity and registers a fresh recorder, so each start begins with no collected
     * results.
     */
    private void launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
        recorder = new TestSupport.Recorder();
        PlatformSdk.setListener(recorder);
    }

    @After
    public void tearDown() {
        MiCommplatform.getInstance().setPayResult(MiCommplatform.PAY_FAILURE);
    }

    private String pay() {
        PaymentInterface.getInstance().payForProduct("cp-1", "p1", "元宝", "0.01", "1", "r1", "角色", "10",
            "0", "s1", "http://paytest.example/game/notify", "ext");
        return recorder.awaitResult();
    }

    @Test
    public void payGetsAServerOrderThenPaysOnTheChannel() {
        ShadowLog.clear();
        // With the channel's default answer of -18003, the pay fails with 201, but a progress
        // dialog has already been shown and a server order exists.
        assertEquals("201|支付失败", pay());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        String tradeCode = PaymentInterface.getInstance().getOrderId();
        assertEquals("cp-1", StubServer.orders.get(tradeCode).get("order_id"));
        // The log shows that the trade code from the server was passed to the channel as
        // cpOrderId.
        assertEquals("miUniPay cpOrderId=" + tradeCode + " cpUserInfo=示例公司 amount=1 -> -18003",
            ShadowLog.getLogsForTag("MiCommplatform").get(0).msg);

        // The previous payment's result is dropped before the next payment.
        recorder.results.clear();
        MiCommplatform.getInstance().setPayResult(0);
        String paid = pay();
        assertEquals("200|" + PaymentInterface.getInstance().getOrderId(), paid);

        recorder.results.clear();
        MiCommplatform.getInstance().setPayResult(-18004);
        assertEquals("202|支付取消", pay());
    }

    @Test
    public void timeoutIsRetriedOnceThroughThePayIp() throws Exception {
        String ip = InetAddress.getLoopbackAddress().getHostAddress();
        PaymentInterface.getInstance().setAliYunIps(Arrays.asList(ip));
        MiCommplatform.getInstance().setPayResult(0);
        // Only the next request to the order path times out (408). It is then retried through the
        // given loopback IP and succeeds.
        StubServer.replyNext(ORDER, 408, "", 1);
        assertTrue(pay().startsWith("200|T"));
        // The retried request is recorded with the IP as its host.
        assertTrue(StubServer.requests.contains("POST " + ip + ORDER));

        // A new start clears the retry flag that the success above left set.
        launch();
        // Two 408s in a row, so the retry also times out and the result is 600.
        StubServer.replyNext(ORDER, 408, "", 2);
        assertEquals("201|600|client timeout", pay());

        recorder.results.clear();
        // One 500 answer ends as 700, not as a timeout.
        StubServer.replyNext(ORDER, 500, "", 1);
        assertEquals("201|700|connection code not 200", pay());
    }
}
