/*
 * Serves two unrelated callback roles fixed at construction: target is cast to RustWebChromeClient
 * in onActivityResult and to MainActivity in onApplyWindowInsets. In onActivityResult, code 0
 * reduces a permission-result map to one flag for the client's permissionListener, and any other
 * code forwards an activity result to its activityResultListener. onApplyWindowInsets handles
 * window insets: it posts a keyboard inset to the WebView and,
 * only when the top and bottom insets differ from the last ones seen, posts JavaScript that sets
 * two safe-area CSS variables. The insets are returned as received.
 */
package com.velmeren.tau_mobile;

import android.view.View;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import app.ui.TaskRunnable;

import java.util.Iterator;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PermissionAndInsetsCallback implements ActivityResultCallback, OnApplyWindowInsetsListener {
    public final int action;

    public final Object target;

    /**
     * Only one method fits a given target: onActivityResult needs a RustWebChromeClient and onApplyWindowInsets needs a
     * MainActivity; calling the other throws ClassCastException.
     */
    public PermissionAndInsetsCallback(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onActivityResult(Object result) {
        int action = this.action;
        RustWebChromeClient client = (RustWebChromeClient) this.target;

        switch (action) {
            case 0:
                Map isGranted = (Map) result;
                Intrinsics.checkNotNullParameter(isGranted, "isGranted");
                // With no listener the result is dropped. An empty map counts as all granted, and
                // one false entry makes the flag false without stopping the loop; for example
                // {A=true, B=false} reports false.
                if (client.permissionListener != null) {
                    boolean allGranted = true;
                    Iterator it = isGranted.entrySet().iterator();
                    while (it.hasNext()) {
                        if (!((Boolean)((Map.Entry)it.next()).getValue())) {
                            allGranted = false;
                        }
                    }

                    RustWebChromeClient.PermissionListener listener = client.permissionListener;
                    Intrinsics.checkNotNull(listener);
                    listener.onPermissionResult(allGranted);
                }
                break;
            default:
                ActivityResult result1 = (ActivityResult) result;
                Intrinsics.checkNotNullParameter(result1, "result");
                RustWebChromeClient.ActivityResultListener listener2 = client.activityResultListener;
                // With no listener the activity result is dropped.
                if (listener2 != null) {
                    listener2.onActivityResult(result1);
                }
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        MainActivity mainActivity = (MainActivity) this.target;
        Intrinsics.checkNotNullParameter(view, "<anonymous parameter 0>");
        boolean visible = windowInsets.isVisible(8);
        int imeBottom = windowInsets.getInsets(8).bottom;

        // A negative imeBottom clamps to 0, and the inset is 0 whenever visible is false, whatever
        // imeBottom holds.
        int keyboardInset = visible ? Math.max(0, imeBottom) : 0;
        WebView webView = mainActivity.findWebView();

        if (webView != null) {
            // This post happens on every call, even when the inset value has not changed.
            webView.post(new TaskRunnable(webView, mainActivity, keyboardInset, 2));
        }

        Insets systemCutoutInsets = windowInsets.getInsets(135);
        Intrinsics.checkNotNullExpressionValue(systemCutoutInsets, "getInsets(...)");
        int systemCutoutTop = systemCutoutInsets.top;
        int systemCutoutBottom = systemCutoutInsets.bottom;
        // The key takes the form top:bottom, for example 96:48; only this string is compared, so
        // changes in the left or right insets never post the script again.
        String insets = systemCutoutTop + ":" + systemCutoutBottom;
        // Only push the safe-area CSS variables when the insets changed
        if (!Intrinsics.areEqual(insets, mainActivity.lastSafeAreaInsets)) {
            // lastSafeAreaInsets is updated before the post, so if no WebView exists yet, the
            // variables are not sent again until the insets change.
            mainActivity.lastSafeAreaInsets = insets;
            // The page divides the pixel values by devicePixelRatio, taken as at least 1, and
            // rounds the result; a top of 96 at ratio 3 sets --native-safe-top to 32px.
            String js = StringsKt.trimIndent(
                "\n      (function () {\n        try {\n          var dpr = Math.max(1, Number(window.devicePixelRatio || 1));\n          var root = document.documentElement;\n          root.style.setProperty('--native-safe-top', Math.round(" + systemCutoutTop + " / dpr) + 'px');\n          root.style.setProperty('--native-safe-bottom', Math.round(" + systemCutoutBottom + " / dpr) + 'px');\n        } catch (_) {}\n      })();\n    "
            );
            WebView webView2 = mainActivity.findWebView();
            if (webView2 != null) {
                webView2.post(new WebViewActionRunnable(webView2, js, 0));
            }
        }

        return windowInsets;
    }
}
