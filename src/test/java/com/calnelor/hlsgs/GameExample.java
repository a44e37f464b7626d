/*
 * Runs a login and then a purchase against the stub server, printing the first result each
 * listener receives.
 */
package com.calnelor.hlsgs;

import com.calnelor.TestSupport;
import com.calnelor.platform.PaymentInterface;
import com.calnelor.platform.PlatformSdk;
import com.calnelor.platform.UserInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the engine's part (see the README): with MainActivity started, it logs in and pays through
 * the channel SDK layer and prints the codes that come back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void loginAndPay() {
        TestSupport.startServer();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.Recorder game = new TestSupport.Recorder();
        // Registered after setup, which has already run MainActivity's own setListener in
        // onCreate.
        PlatformSdk.setListener(game);

        TestSupport.Recorder login = new TestSupport.Recorder();
        // Login results go to their own recorder; the payment result is awaited on game.
        UserInterface.getInstance().thirdLogin(login);
        System.out.println("== login: " + login.awaitResult());

        PaymentInterface.getInstance().payForProduct("cp-1001", "gold_60", "60 元宝", "6.00", "1", "role-1",
            "玩家", "10", "0", "server-1", "http://paytest.example/game/notify", "");
        System.out.println("== pay: " + game.awaitResult());
    }
}
