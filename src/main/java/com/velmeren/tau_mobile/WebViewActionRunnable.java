/*
 * Applies one string to a WebView on whatever thread runs it. Action 0 evaluates the text as
 * JavaScript and ignores the result, and every other action loads the text as a URL.
 * PermissionAndInsetsCallback posts it with action 0 to set CSS variables in the page.
 */
package com.velmeren.tau_mobile;

import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

public final class WebViewActionRunnable implements Runnable {
    public final int action;
    public final String text;
    public final WebView webView;

    public WebViewActionRunnable(WebView webView, String text, int action) {
        this.action = action;
        this.webView = webView;
        this.text = text;
    }

    @Override
    public final void run() {
        int action = this.action;
        String js = this.text;
        WebView webView = this.webView;
        switch (action) {
            case 0:
                Intrinsics.checkNotNullParameter(js, "$js");
                webView.evaluateJavascript(js, null);
                return;
            default:
                Intrinsics.checkNotNullParameter(webView, "$view");
                Intrinsics.checkNotNullParameter(js, "$it");
                webView.loadUrl(js);
                return;
        }
    }
}
