/*
 * Tests WebViewActivity, which keeps its web view, close image and container in static fields that
 * these tests read directly. The tests cover loading a page with its layout and close button,
 * reopening after back, and starting without a url. The statics are cleared on close and rebuilt
 * on each start, and every test depends on that.
 */
package com.calnelor.hlsgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import h5.sgs.plugin.BaseWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Test
    public void showsThePageWithACloseButton() {
        String url = "https://config.example/res/apk/user.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertTrue(WebViewActivity.webView instanceof BaseWebView);
        assertEquals(url, shadowOf(WebViewActivity.webView).getLastLoadedUrl());
        assertTrue(WebViewActivity.webView.getSettings().getJavaScriptEnabled());
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        RelativeLayout.LayoutParams page = (RelativeLayout.LayoutParams) WebViewActivity.webView.getLayoutParams();
        // The page fills the screen height. Its width is the screen width minus 2; for example, a
        // 480-pixel screen gives 478 with a left margin of 1.
        assertEquals(size.y, page.height);
        // A page as wide as the screen is pulled in by one pixel on each side.
        assertEquals(1, page.leftMargin);
        assertEquals(size.x - 2, page.width);
        RelativeLayout.LayoutParams close = (RelativeLayout.LayoutParams) WebViewActivity.imgCloseWebView.getLayoutParams();
        assertEquals(80, close.width);
        assertEquals(80, close.height);
        // The 80x80 close button is placed at the page's right edge minus its own width, level
        // with the page's top. With margin 1 and width 478 its left margin is 399.
        assertEquals(page.leftMargin + page.width - 80, close.leftMargin);
        assertEquals(page.topMargin, close.topMargin);

        WebViewActivity.imgCloseWebView.performClick();
        assertTrue(activity.isFinishing());
        // Closing must null every static, or a later start would see views from a finished
        // activity.
        assertNull(WebViewActivity.webView);
        assertNull(WebViewActivity.imgCloseWebView);
        assertNull(WebViewActivity.webViewContainer);
    }

    @Test
    public void reopenedAfterBackShowsThePageAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
            .putExtra("url", "https://config.example/res/apk/user.html");
        ActivityController<WebViewActivity> first = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // A reference is kept because the static is replaced later, and destroy() is checked on
        // this old page.
        WebView oldPage = WebViewActivity.webView;
        first.get().onBackPressed();
        first.pause().stop().destroy();
        assertTrue(shadowOf(oldPage).wasDestroyCalled());

        ActivityController<WebViewActivity> again = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // After a reopen, the static container must belong to the new activity and hang from its
        // content view, not from the destroyed one.
        assertSame(again.get(), WebViewActivity.webViewContainer.getContext());
        assertSame(again.get().findViewById(android.R.id.content), WebViewActivity.webViewContainer.getParent());
        assertSame(WebViewActivity.webViewContainer, WebViewActivity.webView.getParent());
        again.pause().stop().destroy();
    }

    @Test
    public void withoutUrlNothingIsBuilt() {
        // This intent has no "url" extra.
        Robolectric.buildActivity(WebViewActivity.class).setup();
        assertNull(WebViewActivity.webView);
        assertNull(WebViewActivity.webViewContainer);
    }
}
