/*
 * A dialog built from the perm_hint_dialog layout in the Privacy style; its one text view shows
 * whatever setHintText was last given.
 */
package com.calnelor.hlsgs;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Tells the user why the permission being requested is needed.
 */
public class PermHintDlg extends Dialog {
    private TextView mHintText;

    public PermHintDlg(Context context) {
        super(context, R.style.Privacy);
        setContentView(R.layout.perm_hint_dialog);
        mHintText = findViewById(R.id.perm_hint_text);
    }

    public void setHintText(String text) {
        mHintText.setText(text);
    }
}
