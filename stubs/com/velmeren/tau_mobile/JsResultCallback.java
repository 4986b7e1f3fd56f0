// Stand-in for the Tauri runtime's script-result bridge: the runtime hands the value of a script
// that RustWebView evaluated to its Rust side under the script's id. That side is not in this
// project, so the value is kept under the id in results.
package com.velmeren.tau_mobile;

import android.webkit.ValueCallback;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class JsResultCallback implements ValueCallback<String> {
    public static final Map<Integer, String> results = new ConcurrentHashMap<>();

    public final int id;

    /** The script ran in webView; only its id is kept. */
    public JsResultCallback(RustWebView webView, int id) {
        this.id = id;
    }

    @Override
    public void onReceiveValue(String value) {
        results.put(id, String.valueOf(value));
    }
}
