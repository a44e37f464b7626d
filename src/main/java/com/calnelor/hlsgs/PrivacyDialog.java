/*
 * Full-screen agreement dialog with an agree button, a cancel button and a text view whose link
 * spans can be tapped. It holds no decision logic: the caller attaches both click listeners and
 * may replace the text at any time with setPrivacyContent. When created, it hides the system bars
 * and, from API 28, lets the window draw into the display cutout.
 */
package com.calnelor.hlsgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class PrivacyDialog extends Dialog{
    private Context mContext;
    private Button mAgreeButton;
    private Button mCancelButton;
    private TextView mPrivacyContent;

    public PrivacyDialog(Context context) {
        super(context,R.style.Privacy);
        mContext = context;

        // Views are inflated and looked up in the constructor, so the setters work before show.
        View view = View.inflate(context,R.layout.privacy_dialog,null);
        setContentView(view);

        mAgreeButton = view.findViewById(R.id.privacy_agree);
        mCancelButton = view.findViewById(R.id.privacy_cancel);
        mPrivacyContent = view.findViewById(R.id.privacy_content);
        // Without LinkMovementMethod, taps on URLSpan links in the content would not fire.
        mPrivacyContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 28+, adjustFullScreen adds its layout flags to these.
        hideNavigationBar();
        adjustFullScreen(getWindow());
    }

    private void hideNavigationBar() {
        // The flags below replace the decor view's current visibility bits rather than adding to
        // them.
        View decorView = getWindow().getDecorView();
        // Hide the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE
            // Do not let system steal touches fo showing navbar so user can interact with app
            |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            // Hide nav bar
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            // Keep the layout stable while the bars are hidden
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * 刘海屏全屏显示FLAG
     *
     * @param window 当前的Window
     */
    public static void adjustFullScreen(Window window) {
        // A null window is ignored, and below API 28 the call does nothing.
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // SHORT_EDGES lets content extend into the cutout along the short screen edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // ORs onto the current flags, so bars hidden earlier stay hidden.
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | flags);
        }
    }

    public void setAgreeListener(View.OnClickListener listener){
        // Each call replaces the button's previous listener.
        mAgreeButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener){
        mCancelButton.setOnClickListener(listener);
    }

    public void setPrivacyContent(CharSequence content){
        // Replaces the whole text, including the text set in the layout.
        mPrivacyContent.setText(content);
    }

    @Override
    public void show() {
        super.show();
    }
}
