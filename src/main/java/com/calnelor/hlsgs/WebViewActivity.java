/*
 * Hosts a full-screen web page in its own activity. onCreate removes the title bar, measures the
 * display and passes the intent's "url" extra to showWebView. On the UI thread, showWebView lazily
 * creates a container, a BaseWebView and a close icon, sizes them by gameScale and loads the page.
 * The views live in static fields that the static closeWebView shares; it destroys them and
 * finishes the activity, while onDestroy clears them when the activity ends some other way.
 */
package com.calnelor.hlsgs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import h5.sgs.plugin.BaseWebView;

public class WebViewActivity extends Activity {
	/**
	 * Points at the activity now showing the page. The showWebView runnable and closeWebView reach
	 * the window through it, so it is set before showWebView is called.
	 */
	private static WebViewActivity _instance = null;
	public static LinearLayout webViewLayout = null;
	public static ImageView imgCloseWebView = null;
	public static RelativeLayout webViewContainer = null;
	public static RelativeLayout videoLayout = null;
	public static WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_instance = this;

		// 全屏显示
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Together with the no-title request above, this must take effect before showWebView adds
		// the container, because window features can't be requested once content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		// The display size in pixels becomes the page's width and height, with offset 0,0 and
		// scale 1.0, so the page fills the screen.
		display.getSize(size);
		int scrw = size.x;
		int scrh = size.y;

		_instance.showWebView(getIntent().getStringExtra("url"), 0, 0, scrw,
				scrh, 1.0f);

	}

	/**
	 * Back finishes the activity without closeWebView, so the views it left are released here and
	 * the next onCreate builds them in its own window.
	 */
	@Override
	protected void onDestroy() {
		// The identity check stops an older instance that is destroyed late from clearing views a
		// newer instance now owns. After closeWebView, _instance is already null, so this branch
		// is skipped.
		if (_instance == this) {
			if (webView != null) {
				webView.destroy();
			}
			webView = null;
			imgCloseWebView = null;
			webViewContainer = null;
			_instance = null;
		}
		super.onDestroy();
	}

	public void showWebView(final String url, final double x,
			final double y, final double w, final double h,
			final double gameScale) {
		// Apart from widthPixels, these metrics only feed the log line below. The overflow check
		// compares the scaled right edge against widthPixels.
		float density = _instance.getResources().getDisplayMetrics().density;
		float scaledDensity = _instance.getResources().getDisplayMetrics().scaledDensity;
		float densityDpi = _instance.getResources().getDisplayMetrics().densityDpi;
		float xdpi = _instance.getResources().getDisplayMetrics().xdpi;
		float ydpi = _instance.getResources().getDisplayMetrics().ydpi;
		float scrw = _instance.getResources().getDisplayMetrics().widthPixels;
		float scrh = _instance.getResources().getDisplayMetrics().heightPixels;

		Log.v("laya", "---showWebView 1" + " url=" + url + " x=" + x
				+ " y=" + y + " w=" + w + " h=" + h + " density=" + density
				+ " scaledDensity=" + scaledDensity + " dpi=" + densityDpi + " xdpi="
				+ xdpi + " ydpi=" + ydpi + " size=" + scrw + "x"
				+ scrh + " gameScale=" + gameScale);
		// Returns before posting anything, so no container or web view is created for a null or
		// empty url.
		if (url == null || "".equals(url)) {
			Log.v("laya", "---showWebView 1.1 videoId null");
			return;
		}

		// Activity.runOnUiThread runs the task at once when already on the UI thread, as it is
		// from onCreate, so "3" is logged before "2". From another thread the view work is queued,
		// and "2" may come first.
		_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Existing container and web view are reused, so a second call only repositions
				// the page and loads the new url.
				if (webViewContainer == null) {
					webViewContainer = new RelativeLayout(_instance);
					_instance.addContentView(webViewContainer,
							new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT));
				}
				if (webView == null) {
					webView = new BaseWebView(_instance);
					webViewContainer.addView(webView);
				}
				// The cast holds because addView without explicit params gives the child
				// RelativeLayout.LayoutParams from its RelativeLayout parent.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView
						.getLayoutParams();
				// Game coordinates are multiplied by gameScale; for example x=100 and w=600 at
				// scale 1.5 give leftMargin 150 and width 900.
				params.leftMargin = (int) (x * gameScale);
				params.topMargin = (int) (y * gameScale);
				params.width = (int) (w * gameScale);
				params.height = (int) (h * gameScale);
				// 超出屏幕的处理逻辑
				if (params.leftMargin + params.width >= scrw) {
					// When the right edge reaches the screen width, the page keeps its left margin
					// (at least 1) on both sides. For example, scrw 1080, leftMargin 0 and width
					// 1080 give leftMargin 1 and width 1078.
					if (params.leftMargin < 1) {
						params.leftMargin = 1;
					}
					params.width = (int) (scrw - params.leftMargin * 2);
				}
				webView.setLayoutParams(params);
				webView.setBackgroundColor(Color.BLACK);
				webView.getSettings().setJavaScriptEnabled(true); // 设置支持Javascript
				webView.getSettings().setMediaPlaybackRequiresUserGesture(
						false); // 自动播放
				webView.loadUrl(url);
				Log.v("laya", "---showWebView 3");

				if (imgCloseWebView == null) {
					imgCloseWebView = new ImageView(_instance);
					imgCloseWebView
							.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
					webViewContainer.addView(imgCloseWebView);
				}
				RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) imgCloseWebView
						.getLayoutParams();
				// The close icon is 80 units scaled by gameScale and sits at the page's top-right
				// corner. With leftMargin 1, width 1078 and scale 1.0, its leftMargin is 999.
				closeParams.width = (int) (80 * gameScale);
				closeParams.height = (int) (80 * gameScale);
				closeParams.leftMargin = params.leftMargin + params.width
						- closeParams.width;
				closeParams.topMargin = params.topMargin;
				imgCloseWebView.setLayoutParams(closeParams);
				// A listener is set on every call, each replacing the last, and all of them end in
				// closeWebView.
				imgCloseWebView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeWebView();
					}
				});
			}
		});

		Log.v("laya", "---showWebView 2");
	}

	/**
	 * Touches views, so it must run on the UI thread, and it needs _instance set because it calls
	 * finish on it. Each view is hidden, detached and dropped before finish, so onDestroy later
	 * finds _instance null and skips its own cleanup.
	 */
	static public void closeWebView() {
		if (webView != null) {
			webView.setVisibility(WebView.INVISIBLE);
			webView.destroy();
			webViewContainer.removeView(webView);
			webView = null;
		}
		if (imgCloseWebView != null) {
			imgCloseWebView.setVisibility(ImageView.INVISIBLE);
			webViewContainer.removeView(imgCloseWebView);
			imgCloseWebView = null;
		}
		_instance.finish();
		if (webViewContainer != null) {
			webViewContainer = null;
		}

		_instance = null;

		Log.v("laya", "--closeVideo 2 video removed");
	}

}
