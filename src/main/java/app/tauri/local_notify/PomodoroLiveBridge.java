/*
 * Passes an action string and the device's default time-zone ID to the native mobile_lib library
 * and parses its JSON reply into a PomodoroLiveResponse. Every failure, from loading the library
 * to parsing the reply, comes back as null instead of an exception.
 */
package app.tauri.local_notify;

import java.util.TimeZone;

import org.json.JSONObject;

public final class PomodoroLiveBridge {
    /**
     * Set only after a successful load. A failed load is not remembered, so every dispatch tries
     * loading again.
     */
    private static volatile boolean loaded;
    public static final PomodoroLiveBridge INSTANCE = new PomodoroLiveBridge();

    private static final native String nativeDispatch(String action, String timeZoneId);

    private PomodoroLiveBridge() {
    }

    private final boolean ensureLoaded() {
        if (loaded) return true;
        try {
            System.loadLibrary("mobile_lib");
            loaded = true;
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    public final PomodoroLiveResponse dispatch(String action) {
        if (!ensureLoaded()) {
            return null;
        }
        String timeZoneId = TimeZone.getDefault().getID();
        // Falls back to "UTC" so the native side always receives a zone ID.
        if (timeZoneId == null) {
            timeZoneId = "UTC";
        }
        String responseJson;
        try {
            responseJson = nativeDispatch(action, timeZoneId);
        } catch (Throwable th) {
            return null;
        }
        if (responseJson == null) return null;
        try {
            return PomodoroLiveResponse.Companion.fromJson(new JSONObject(responseJson));
        } catch (Exception e) {
            return null;
        }
    }
}
