/*
 * The WebView's client: pages and links open inside the app's WebView.
 */
package com.velmeren.tau_mobile;

import android.webkit.WebViewClient;

public class RustWebViewClient extends WebViewClient {
}
