/*
 * Packs a target, an extra object and an int so different deferred jobs can be posted as one
 * Runnable type, with run casting target and extra according to kind. Kinds 0 and 1 act on a k_2
 * registry keyed by arg, kind 2 pushes keyboard metrics into a WebView, and kind 3 evaluates a
 * script with a JsResultCallback built from arg. Any other kind forwards arg and extra through
 * f0.a_2.
 */
package app.ui;

import android.content.Intent;
import android.content.IntentSender;
import android.webkit.WebView;

import app.ui.k_2;

import com.velmeren.tau_mobile.JsResultCallback;
import com.velmeren.tau_mobile.MainActivity;
import com.velmeren.tau_mobile.RustWebView;
import kotlin.Pair;
import kotlin.text.StringsKt;

// Runs one of several deferred tasks; kind selects which one.
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final Object extra;
    /**
     * Meaning depends on kind: the lookup index for kinds 0 and 1, the raw keyboard height for
     * kind 2, and the value given to JsResultCallback for kind 3.
     */
    public final int arg;
    public final int kind;

    public TaskRunnable(int arg, int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.extra = extra;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object extra = this.extra;
        int arg = this.arg;
        Object target = this.target;
        d.b_2 callback;
        switch (kind) {
            case 0: {
                k_2 resultRegistry = (k_2) target;
                Object value = ((e.a_2) extra).a;
                String key = (String) resultRegistry.a.get(arg);
                if (key != null) {
                    d.d_2 registration = (d.d_2) resultRegistry.e.get(key);
                    // With no callback registered for the key, the value is parked in f and
                    // removed from g instead of being delivered.
                    if ((registration != null ? registration.a : null) == null) {
                        resultRegistry.g.remove(key);
                        resultRegistry.f.put(key, value);
                    } else {
                        callback = registration.a;
                        // The callback runs only if the key was still present in d, so a value is
                        // not delivered twice for the same key.
                        if (resultRegistry.d.remove(key)) {
                            callback.a(value);
                        }
                    }
                }
                break;
            }
            case 1: {
                k_2 resultRegistry2 = (k_2) target;
                IntentSender.SendIntentException sendIntentException = (IntentSender.SendIntentException) extra;
                // Failure to launch an IntentSender is reported as a result whose intent carries
                // the androidx INTENT_SENDER_REQUEST action and the exception extra.
                resultRegistry2.a(arg, 0, new Intent()
                        .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", sendIntentException));
                break;
            }
            case 2: {
                WebView webView = (WebView) target;
                MainActivity mainActivity = (MainActivity) extra;
                int[] location = new int[2];
                webView.getLocationInWindow(location);
                // Distance from the WebView's top to the keyboard's top, clamped at 0; e.g. decor
                // height 2400, keyboard 900 and WebView top 100 give 1400.
                int keyboardTop = Math.max(0, mainActivity.getWindow().getDecorView().getHeight() - arg - location[1]);
                Pair keyboardInset = new Pair(Integer.valueOf(arg), Integer.valueOf(keyboardTop));
                // Script injection happens only when height or top changed, so repeated layout
                // passes do not dispatch duplicate events.
                if (!keyboardInset.equals(mainActivity.insetsState)) {
                    mainActivity.insetsState = keyboardInset;
                    // Raw pixels are divided by devicePixelRatio (at least 1) to get CSS pixels,
                    // e.g. 900 at dpr 3 gives a height of 300.
                    String script = StringsKt.trimIndent("\n        (function () {\n          var dpr = Math.max(1, Number(window.devicePixelRatio || 1));\n          var cssHeight = Math.round(" + arg + " / dpr);\n          window.__TAU_NATIVE_KB_HEIGHT_RAW = " + arg + ";\n          window.__TAU_NATIVE_KB_HEIGHT = cssHeight;\n          window.__TAU_NATIVE_KB_TOP = Math.round(" + keyboardTop + " / dpr);\n          window.dispatchEvent(new CustomEvent('tau:native-kb-height', { detail: { height: cssHeight, rawHeight: " + arg + ", dpr: dpr } }));\n        })();\n      ");

                    webView.evaluateJavascript(script, null);
                }
                break;
            }
            case 3: {
                RustWebView rustWebView = (RustWebView) target;
                String script = (String) extra;
                rustWebView.evaluateJavascript(script, new JsResultCallback(rustWebView, arg));
                break;
            }
            default:
                f0.a_2 eventBridge = (f0.a_2) target;
                eventBridge.b.r(arg, extra);
                break;
        }
    }

    /**
     * Same fields as the other constructor, taking a WebView as target with the arguments in a
     * different order.
     */
    public TaskRunnable(WebView webView, Object extra, int arg, int kind) {
        this.kind = kind;
        this.target = webView;
        this.extra = extra;
        this.arg = arg;
    }
}
