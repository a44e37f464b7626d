/*
 * Tests sign-in through UserInterface.thirdLogin and a UserExecutor. The result comes from the
 * MiCommplatform singleton's preset login answer and is read back as "code|json". tearDown resets
 * that answer to failure so tests don't leak accounts into each other.
 */
package com.calnelor.platform;

import static org.junit.Assert.assertEquals;

import com.calnelor.TestSupport;
import com.calnelor.hlsgs.MainActivity;
import com.calnelor.platform.executor.UserExecutor;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInterfaceTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        MiCommplatform.getInstance().setLoginResult(MiCommplatform.LOGIN_FAILURE, null);
    }

    private String login() {
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        UserInterface.getInstance().thirdLogin(recorder);
        return recorder.awaitResult();
    }

    @Test
    public void loginReportsTheAccount() throws Exception {
        MiCommplatform.getInstance().setLoginResult(0, new MiAccountInfo("u42", "s42", "玩家"));
        // A limit of 2 splits only at the first '|', so the JSON part stays whole.
        String[] result = login().split("\\|", 2);
        assertEquals("102", result[0]);
        JSONObject account = new JSONObject(result[1]);
        assertEquals("u42", account.getString("uid"));
        assertEquals("s42", account.getString("sessionid"));
        assertEquals("玩家", account.getString("username"));
    }

    @Test
    public void platformLoginMessageNamesTheIds() throws Exception {
        // An executor with userPlatformLoginMsg turned on reports 603 with platform_openid and
        // platform_sessionid instead of 102 with uid, sessionid and username.
        UserExecutor channel = new UserExecutor() {
            @Override
            public boolean userPlatformLoginMsg() {
                return true;
            }
        };
        MiCommplatform.getInstance().setLoginResult(0, new MiAccountInfo("u42", "s42", "玩家"));
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        channel.thirdLogin(recorder);
        String[] result = recorder.awaitResult().split("\\|", 2);
        assertEquals("603", result[0]);
        JSONObject ids = new JSONObject(result[1]);
        assertEquals("u42", ids.getString("platform_openid"));
        assertEquals("s42", ids.getString("platform_sessionid"));
    }

    @Test
    public void loginCancelAndFailure() {
        // The default LOGIN_FAILURE answer gives 106 with "登录失败". Code -12 gives 106 with "取消登录"
        // instead.
        assertEquals("106|登录失败", login());
        MiCommplatform.getInstance().setLoginResult(-12, null);
        assertEquals("106|取消登录", login());
    }
}
