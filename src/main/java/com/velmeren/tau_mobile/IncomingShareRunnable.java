/*
 * Tells the page in MainActivity's current WebView how an incoming share ended: action 0 signals
 * success and any other action signals an error. The activity is read from
 * MainActivity.activityRef on each run, and nothing happens if it is gone or has no WebView.
 */
package com.velmeren.tau_mobile;

import android.webkit.WebView;

public final class IncomingShareRunnable implements Runnable {
    public final int action;

    public IncomingShareRunnable(int action) {
        this.action = action;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                MainActivity mainActivity = MainActivity.activityRef.get();
                WebView webView = mainActivity != null ? mainActivity.findWebView() : null;
                if (webView != null) {
                    // The success event is posted a second time onto the WebView, while the error
                    // path evaluates directly on the current thread.
                    webView.post(new DispatchEventRunnable(webView, 1));
                }
                return;
            default:
                MainActivity mainActivity2 = MainActivity.activityRef.get();
                WebView webView2 = mainActivity2 != null ? mainActivity2.findWebView() : null;
                if (webView2 != null) {
                    webView2.evaluateJavascript("window.dispatchEvent(new Event('tau:incoming-share-error'))", null);
                }
                return;
        }
    }
}
