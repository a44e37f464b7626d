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

/**
 * Full-screen activity that shows one web view over the screen. Its views are kept in static
 * fields so the static closeWebView can reach them, and only the most recently created activity is
 * tracked.
 */
public class WebViewActivity extends Activity {
	private static WebViewActivity _instance = null;
	public static LinearLayout webViewLayout = null;
	public static ImageView imgCloseWebView = null;
	public static RelativeLayout webViewLayout2 = null;
	public static RelativeLayout videoLayout = null;
	public static WebView webview2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_instance = this;

		// 全屏显示
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int scrw = size.x;
		int scrh = size.y;

		// Scale 1.0 at origin 0,0 makes the web view fill the display size.
		_instance.showWebView(getIntent().getStringExtra("url"), 0, 0, scrw,
				scrh, 1.0f);

	}

	/**
	 * Back finishes the activity without closeWebView, so the views it left are released here and
	 * the next onCreate builds them in its own window.
	 */
	@Override
	protected void onDestroy() {
		if (_instance == this) {
			if (webview2 != null) {
				webview2.destroy();
			}
			webview2 = null;
			imgCloseWebView = null;
			webViewLayout2 = null;
			_instance = null;
		}
		super.onDestroy();
	}

	/**
	 * The first argument is the URL to load. x, y, w and h are multiplied by gameScale to get
	 * pixels: x 100, w 640 and gameScale 1.5 give leftMargin 150 and width 960. A null or empty
	 * URL returns before any view is touched.
	 */
	public void showWebView(final String videoId, final double x,
			final double y, final double w, final double h,
			final double gameScale) {
		float density = _instance.getResources().getDisplayMetrics().density;
		float density2 = _instance.getResources().getDisplayMetrics().scaledDensity;
		float density3 = _instance.getResources().getDisplayMetrics().densityDpi;
		float density4 = _instance.getResources().getDisplayMetrics().xdpi;
		float density5 = _instance.getResources().getDisplayMetrics().ydpi;
		float scrw = _instance.getResources().getDisplayMetrics().widthPixels;
		float scrh = _instance.getResources().getDisplayMetrics().heightPixels;

		Log.v("laya", "---showWebView 1" + " url=" + videoId + " x=" + x
				+ " y=" + y + " w=" + w + " h=" + h + " density=" + density
				+ " scaledDensity=" + density2 + " dpi=" + density3 + " xdpi="
				+ density4 + " ydpi=" + density5 + " size=" + scrw + "x"
				+ scrh + " gameScale=" + gameScale);
		if (videoId == null || "".equals(videoId)) {
			Log.v("laya", "---showWebView 1.1 videoId null");
			return;
		}

		// The body runs later on the UI thread, so "showWebView 2" is logged before "showWebView
		// 3".
		_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The container and web view are built once and reused. Later calls only move,
				// resize and reload them.
				if (webViewLayout2 == null) {
					webViewLayout2 = new RelativeLayout(_instance);
					_instance.addContentView(webViewLayout2,
							new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT));
				}
				double gw = gameScale;
				if (webview2 == null) {
					webview2 = new BaseWebView(_instance);
					webViewLayout2.addView(webview2);
				}
				// This cast holds because the view was added to a RelativeLayout.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webview2
						.getLayoutParams();
				params.leftMargin = (int) (x * gw);
				params.topMargin = (int) (y * gw);
				params.width = (int) (w * gw);
				params.height = (int) (h * gw);
				// 超出屏幕的处理逻辑
				if (params.leftMargin + params.width >= scrw) {
					if (params.leftMargin < 1) {
						params.leftMargin = 1;
					}
					params.width = (int) (scrw - params.leftMargin * 2);
				}
				webview2.setLayoutParams(params);
				webview2.setBackgroundColor(Color.BLACK);
				webview2.getSettings().setJavaScriptEnabled(true); // 设置支持Javascript
				webview2.getSettings().setMediaPlaybackRequiresUserGesture(
						false); // 自动播放
				webview2.loadUrl(videoId);
				Log.v("laya", "---showWebView 3");

				if (imgCloseWebView == null) {
					imgCloseWebView = new ImageView(_instance);
					imgCloseWebView
							.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
					webViewLayout2.addView(imgCloseWebView);
				}
				RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) imgCloseWebView
						.getLayoutParams();
				// The close button is 80 scaled by gameScale and pinned to the web view's
				// top-right corner, so it must be placed after params is final.
				params2.width = (int) (80 * gw);
				params2.height = (int) (80 * gw);
				params2.leftMargin = params.leftMargin + params.width
						- params2.width;
				params2.topMargin = params.topMargin;
				imgCloseWebView.setLayoutParams(params2);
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
	 * The null checks let this run when the views were never built. Statics are cleared so the
	 * next onCreate starts fresh.
	 */
	static public void closeWebView() {
		if (webview2 != null) {
			webview2.setVisibility(WebView.INVISIBLE);
			webview2.destroy();
			webViewLayout2.removeView(webview2);
			webview2 = null;
		}
		if (imgCloseWebView != null) {
			imgCloseWebView.setVisibility(ImageView.INVISIBLE);
			webViewLayout2.removeView(imgCloseWebView);
			imgCloseWebView = null;
		}
		_instance.finish();
		if (webViewLayout2 != null) {
			webViewLayout2 = null;
		}

		_instance = null;

		Log.v("laya", "--closeVideo 2 video removed");
	}

}
