// Stand-in for the Tauri mobile runtime (app.tauri.plugin): a JSON array.
package app.tauri.plugin;

import org.json.JSONArray;
import org.json.JSONException;

public class JSArray extends JSONArray {
    public JSArray() {
    }

    public JSArray(String json) throws JSONException {
        super(json);
    }
}
