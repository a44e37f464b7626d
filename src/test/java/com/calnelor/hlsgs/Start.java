/*
 * Drives a first launch from PrivacyActivity and prints the steps instead of asserting them. It
 * waits for the privacy dialog's text to become a Spanned, then prints each link's text with its
 * URL and the two button labels. It clicks agree, prints the permission hint and the permission
 * that was asked for, and answers that request as granted. It then waits for the activity to
 * finish and prints every activity it started.
 */
package com.calnelor.hlsgs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.calnelor.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric from its launcher, PrivacyActivity, on a first run, and prints
 * what the screen shows as a user agrees and grants the permission (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        TestSupport.startServer();
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // Relies on setup() having shown the privacy dialog as the latest dialog; its views are
        // looked up through it below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = (TextView) dialog.findViewById(R.id.privacy_content);
        // The dialog shows its layout text until the privacy config arrives with the links.
        TestSupport.waitFor(() -> content.getText() instanceof Spanned);
        Spanned links = (Spanned) content.getText();
        System.out.println("== privacy dialog:" + links);
        // Each URLSpan is printed as the text it covers, cut out by its start and end offsets,
        // followed by its target URL.
        for (URLSpan span : links.getSpans(0, links.length(), URLSpan.class)) {
            System.out.println("   " + links.subSequence(links.getSpanStart(span), links.getSpanEnd(span))
                + " -> " + span.getURL());
        }
        System.out.println("== buttons: " + ((TextView) dialog.findViewById(R.id.privacy_cancel)).getText()
            + " / " + ((TextView) dialog.findViewById(R.id.privacy_agree)).getText());

        dialog.findViewById(R.id.privacy_agree).performClick();
        System.out.println("== agreed; permission hint: "
            + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.perm_hint_text)).getText());
        System.out.println("== permission asked: "
            + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Robolectric records permission requests but never answers them, so the grant is
        // delivered by calling the callback directly with code 100.
        activity.onRequestPermissionsResult(100, new String[] { Manifest.permission.READ_PHONE_STATE },
            new int[] { PackageManager.PERMISSION_GRANTED });
        TestSupport.waitFor(activity::isFinishing);
        Intent next;
        // getNextStartedActivity removes each intent as it returns it, so this loop prints all
        // started activities in order and stops at null.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("== started: " + next);
        }
    }
}
