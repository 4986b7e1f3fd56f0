// Stand-in for the Tauri mobile runtime (app.tauri.plugin): a JSON object without checked puts.
package app.tauri.plugin;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
    public JSObject() {
    }

    public JSObject(String json) throws JSONException {
        super(json);
    }

    @Override
    public JSObject put(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public JSObject put(String key, boolean value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, int value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, long value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, double value) {
        return put(key, (Object) value);
    }

    /** The boolean of a key, or the fallback for a missing key. */
    public boolean getBoolean(String key, boolean fallback) {
        return optBoolean(key, fallback);
    }

    /** A copy of this object. */
    public JSObject copy() throws JSONException {
        return new JSObject(toString());
    }

    /** getString with a default for a missing key. */
    public String getString(String key, String fallback) {
        return has(key) && !isNull(key) ? optString(key) : fallback;
    }
}
