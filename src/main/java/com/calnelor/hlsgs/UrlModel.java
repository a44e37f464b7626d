/*
 * Pairs one link's character range with its three spans. It has no logic, so whoever builds the
 * text sets and reads every field directly.
 */
package com.calnelor.hlsgs;

import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

/**
 * One privacy link in the dialog text: its range and the spans set over it.
 */
public class UrlModel {
    public int start;
    public int over;
    public URLSpan span;
    public UnderlineSpan underlineSpan;
    public ForegroundColorSpan foregroundColorSpan;
}
