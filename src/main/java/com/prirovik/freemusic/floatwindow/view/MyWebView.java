package com.prirovik.freemusic.floatwindow.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that hosts the player page in the float window.
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }
}
