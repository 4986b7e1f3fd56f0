/*
 * Fires one of three fixed DOM events in a WebView page by evaluating a dispatchEvent call. The
 * action code picks the event: 0 an incoming file, 1 an incoming share, and anything else a quick
 * action. IncomingShareRunnable posts it onto the WebView, so in that case the evaluation runs on
 * the view's UI thread.
 */
package com.velmeren.tau_mobile;

import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

public final class DispatchEventRunnable implements Runnable {
    public final int action;
    public final WebView webView;

    public DispatchEventRunnable(WebView webView, int action) {
        this.action = action;
        this.webView = webView;
    }

    @Override
    public final void run() {
        int action = this.action;
        WebView webView = this.webView;
        switch (action) {
            case 0:
                Intrinsics.checkNotNullParameter(webView, "$webView");
                // The null callback discards the script's return value, and the event carries no
                // payload.
                webView.evaluateJavascript("window.dispatchEvent(new Event('tau:incoming-file'))", null);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(webView, "$webView");
                webView.evaluateJavascript("window.dispatchEvent(new Event('tau:incoming-share'))", null);
                return;
            // Any code other than 0 or 1 ends up here, not only 2.
            default:
                Intrinsics.checkNotNullParameter(webView, "$webView");
                webView.evaluateJavascript("window.dispatchEvent(new Event('tau:quick-action'))", null);
                return;
        }
    }
}
