package app.ui;

import android.content.Intent;
import androidx.activity.result.ActivityResult;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity-result registry: request codes to keys, keys whose request is under way, their
 * registrations, and results that arrived with no callback, parsed and pending.
 */
public class ResultRegistry {
    public final Map<Integer, String> requestCodeKeys = new HashMap<>();
    public final ArrayList<String> launchedKeys = new ArrayList<>();
    public final Map<String, ResultRegistration> registrations = new HashMap<>();
    public final Map<String, Object> parsedResults = new HashMap<>();
    public final Map<String, ActivityResult> pendingResults = new HashMap<>();

    /** Delivers an activity result to the callback of its request code; false when the code is unknown. */
    public boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = requestCodeKeys.get(requestCode);
        if (key == null) return false;
        ResultRegistration registration = registrations.get(key);
        if (registration != null && registration.callback != null && launchedKeys.remove(key)) {
            registration.callback.onActivityResult(registration.parser.apply(resultCode, data));
        } else {
            parsedResults.remove(key);
            pendingResults.put(key, new ActivityResult(resultCode, data));
        }
        return true;
    }
}
