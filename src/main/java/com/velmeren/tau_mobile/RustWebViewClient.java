/*
 * The WebView's client: pages and links open inside the app's WebView.
 */
package com.velmeren.tau_mobile;

import android.webkit.WebViewClient;

public class RustWebViewClient extends WebViewClient {
    /** Read by WebViewActionRunnable when it runs; it carries no setting. */
    public static final int DEFAULT_VALUE = 0;
}
