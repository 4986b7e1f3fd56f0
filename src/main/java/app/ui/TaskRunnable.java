/*
 * Packs a target, an extra object and an int so different deferred jobs can be posted as one
 * Runnable type, with run casting target and extra according to kind. Kinds 0 and 1 act on a
 * ResultRegistry keyed by arg, kind 2 pushes keyboard metrics into a WebView, and kind 3 evaluates a
 * script with a JsResultCallback built from arg. Any other kind forwards arg and extra through
 * a ResultForwarder.
 */
package app.ui;

import android.content.Intent;
import android.content.IntentSender;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;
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
        ActivityResultCallback callback;
        switch (kind) {
            case 0: {
                ResultRegistry resultRegistry = (ResultRegistry) target;
                Object value = ((ActivityResultContract.SynchronousResult) extra).getValue();
                String key = resultRegistry.requestCodeKeys.get(arg);
                if (key != null) {
                    ResultRegistration registration = resultRegistry.registrations.get(key);
                    // With no callback registered for the key, the value is parked in parsedResults
                    // and removed from pendingResults instead of being delivered.
                    if ((registration != null ? registration.callback : null) == null) {
                        resultRegistry.pendingResults.remove(key);
                        resultRegistry.parsedResults.put(key, value);
                    } else {
                        callback = registration.callback;
                        // The callback runs only if the key was still among the launched keys, so a value is
                        // not delivered twice for the same key.
                        if (resultRegistry.launchedKeys.remove(key)) {
                            callback.onActivityResult(value);
                        }
                    }
                }
                break;
            }
            case 1: {
                ResultRegistry resultRegistry2 = (ResultRegistry) target;
                IntentSender.SendIntentException sendIntentException = (IntentSender.SendIntentException) extra;
                // Failure to launch an IntentSender is reported as a result whose intent carries
                // the androidx INTENT_SENDER_REQUEST action and the exception extra.
                resultRegistry2.dispatchResult(arg, 0, new Intent()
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
                ResultForwarder eventBridge = (ResultForwarder) target;
                eventBridge.receiver.receive(arg, extra);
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
