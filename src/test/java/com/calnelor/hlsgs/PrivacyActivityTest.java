/*
 * Drives PrivacyActivity under Robolectric, with the stub server answering the privacy config
 * fetch and the "sp" preferences file holding its flags. The tests cover the first-run dialog and
 * its link spans, and how each config reply shapes the dialog text. They follow the agree path
 * through the permission hint and request code 100 to starting MainActivity, and the cancel path
 * that exits the process. They also cover the 48-hour window after a denial, in which the
 * permission prompt is skipped.
 */
package com.calnelor.hlsgs;

import static com.calnelor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.calnelor.TestSupport;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    /**
     * The request path whose replies the tests set with StubServer.replyNext.
     */
    private static final String CONFIG = "/res/apk/privacyconfig.json";
    private static final String[] PHONE = { Manifest.permission.READ_PHONE_STATE };
    private static final long HOUR = 3600 * 1000L;

    private SharedPreferences sp;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // The tests seed and read PrivacyActivity's flags through this file.
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    private PrivacyActivity launch() {
        // setup runs create, start and resume, so anything shown or requested on launch already
        // exists when this returns.
        return Robolectric.buildActivity(PrivacyActivity.class).setup().get();
    }

    private TextView content(Dialog dialog) {
        return (TextView) dialog.findViewById(R.id.privacy_content);
    }

    /**
     * Uses commit, which writes synchronously, so both values are in place before launch reads
     * them.
     */
    private PrivacyActivity returning(long lastDeny) {
        sp.edit().putBoolean(PrivacyActivity.RCD_U_PRIVACY_ACCEPTED, false)
            .putLong(PrivacyActivity.RCD_K_LAST_DENY_TIMESTAMP, lastDeny).commit();
        return launch();
    }

    private boolean startedGame(PrivacyActivity activity) {
        // Each getNextStartedActivity call removes the intent it returns, so this consumes intents
        // until one targets MainActivity.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstRunDrawsTheConfigLinksAndOpensThem() {
        PrivacyActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        String links = " 《用户协议》   《隐私政策》   《儿童隐私保护指引》  ";
        // The linked text appears only after the config fetch completes on another thread, so the
        // test polls until it matches.
        waitFor(() -> content(dialog).getText().toString().equals(links));

        Spanned text = (Spanned) content(dialog).getText();
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(3, spans.length);
        // 《隐私政策》 is 6 characters, and its span is 8: it starts one character before the title and
        // ends one after.
        int start = links.indexOf("《隐私政策》") - 1;
        assertEquals(start, text.getSpanStart(spans[1]));
        assertEquals(start + 8, text.getSpanEnd(spans[1]));
        assertEquals(3, text.getSpans(0, text.length(), UnderlineSpan.class).length);
        assertEquals(3, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);

        // A URLSpan click starts an ACTION_VIEW intent for its URL, which the shadow records
        // instead of opening.
        spans[1].onClick(content(dialog));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://config.example/res/apk/privacy.html", view.getDataString());
    }

    @Test
    public void privacyConfigReplies() {
        // A failed fetch, or a reply with no rule list, leaves the layout text and both buttons.
        for (String[] reply : new String[][] { { "500", "{}" }, { "200", "" }, { "200", "{\"Tool\":\"t\"}" } }) {
            StubServer.replyNext(CONFIG, Integer.parseInt(reply[0]), reply[1], 1);
            // Counting requests before launch lets the wait below tell when this launch's fetch
            // has arrived.
            int served = StubServer.requests.size();
            launch();
            Dialog dialog = ShadowDialog.getLatestDialog();
            waitFor(() -> StubServer.requests.size() > served);
            try {
                // After the request is seen, the sleep gives the reply time to be handled.
                // waitFor(() -> true) then idles the main looper once, so any posted text change
                // lands before the check.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            waitFor(() -> true);
            // Compared with the string resource, so the dialog must still show the layout's own
            // text.
            String layoutText = RuntimeEnvironment.getApplication().getString(R.string.privacy_content);
            assertEquals(layoutText, content(dialog).getText().toString());
            assertNotNull(dialog.findViewById(R.id.privacy_agree));
            assertNotNull(dialog.findViewById(R.id.privacy_cancel));
        }

        // A config without rules empties the text.
        StubServer.replyNext(CONFIG, 200, "{\"RuleConf\":[],\"Tool\":\"t\",\"Version\":\"1\"}", 1);
        launch();
        Dialog second = ShadowDialog.getLatestDialog();
        waitFor(() -> content(second).getText().length() == 0);
    }

    @Test
    public void agreeAsksPermissionThenStartsTheGame() {
        PrivacyActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_agree).performClick();
        // With true as the default, reading false shows the flag was written as false when agree
        // was clicked.
        assertFalse(sp.getBoolean(PrivacyActivity.RCD_U_PRIVACY_ACCEPTED, true));

        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof PermHintDlg && hint.isShowing());
        // The hint dialog appears together with the permission request and shows the phone-state
        // description.
        assertEquals(activity.getString(R.string.perm_desp_read_phone_state),
            ((TextView) hint.findViewById(R.id.perm_hint_text)).getText().toString());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

        // A grant with code 100 leads to MainActivity starting with the zoom-in transition. It
        // also resets the deny stamp to 0, sets RCD_K_PRIVACY_ACCEPTED, dismisses the hint and
        // finishes the activity.
        activity.onRequestPermissionsResult(100, PHONE, new int[] { PackageManager.PERMISSION_GRANTED });
        waitFor(() -> activity.isFinishing());
        assertTrue(startedGame(activity));
        assertEquals(R.anim.screen_zoom_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(0, sp.getLong(PrivacyActivity.RCD_K_LAST_DENY_TIMESTAMP, -1));
        assertTrue(sp.getBoolean(PrivacyActivity.RCD_K_PRIVACY_ACCEPTED, false));
        assertFalse(hint.isShowing());
    }

    @Test
    public void cancelEndsTheApp() {
        PrivacyActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SecurityManager before = System.getSecurityManager();
        // Turns System.exit into a SecurityException, so the test process survives and the exit
        // status can be checked; the empty checkPermission lets everything else through.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            dialog.findViewById(R.id.privacy_cancel).performClick();
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The exit call throws here, so the dialog closing and the activity finishing must both
        // happen before the app calls exit.
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void denialStampsTheTime() {
        PrivacyActivity activity = returning(0);
        // Read just before the denial, so it bounds the stamp from below; the upper bound is read
        // afterwards.
        long before = System.currentTimeMillis();
        activity.onRequestPermissionsResult(100, PHONE, new int[] { PackageManager.PERMISSION_DENIED });
        long stamp = sp.getLong(PrivacyActivity.RCD_K_LAST_DENY_TIMESTAMP, 0);
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
        waitFor(() -> activity.isFinishing());
    }

    @Test
    public void skipWindowAndRequestCodes() {
        // Within 48 h of a denial: straight to the game, no prompt.
        PrivacyActivity recent = returning(System.currentTimeMillis() - 47 * HOUR);
        assertNull(shadowOf(recent).getLastRequestedPermission());
        assertTrue(startedGame(recent));

        // An older denial prompts again; a result with another code is ignored.
        PrivacyActivity old = returning(System.currentTimeMillis() - 49 * HOUR);
        assertEquals(100, shadowOf(old).getLastRequestedPermission().requestCode);
        // Code 101 does not match the 100 the activity requested, so neither a game start nor a
        // finish follows.
        old.onRequestPermissionsResult(101, PHONE, new int[] { PackageManager.PERMISSION_GRANTED });
        waitFor(() -> true);
        assertFalse(startedGame(old));
        assertFalse(old.isFinishing());
    }

    @Test
    public void returningUserSkipsTheDialog() {
        PrivacyActivity activity = returning(0);
        // With the flag stored as false, no privacy dialog appears. A stamp of 0 lies far outside
        // the 48 h window, so the hint and request 100 come at once.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermHintDlg);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
