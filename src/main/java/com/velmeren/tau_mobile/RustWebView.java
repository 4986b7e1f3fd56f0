/*
 * The WebView that runs the app's web UI: scripts on, and the app's page loaded by loadApp.
 */
package com.velmeren.tau_mobile;

import android.content.Context;
import android.webkit.WebView;

public class RustWebView extends WebView {
    public static final String APP_URL = "http://tauri.localhost/";

    public RustWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public void loadApp() {
        loadUrl(APP_URL);
    }
}
