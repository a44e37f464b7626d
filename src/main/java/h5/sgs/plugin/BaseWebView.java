/*
 * The default WebViewClient set at construction keeps URL loads in this view rather than handing
 * them to another app.
 */
package h5.sgs.plugin;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's web view: pages and their links open inside it.
 */
public class BaseWebView extends WebView {
    public BaseWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient());
    }
}
