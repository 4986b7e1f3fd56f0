package app.ui;

import android.content.Intent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity-result registry: request codes to keys (a), keys whose request is under way (d),
 * their callbacks (e), results that arrived with no callback, read (f) and unread (g).
 */
public class k_2 {
    public final Map<Integer, String> a = new HashMap<>();
    public final ArrayList<String> d = new ArrayList<>();
    public final Map<String, d.d_2> e = new HashMap<>();
    public final Map<String, Object> f = new HashMap<>();
    public final Map<String, d.a_2> g = new HashMap<>();

    /** Delivers an activity result to the callback of its request code; false when the code is unknown. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        String key = a.get(requestCode);
        if (key == null) return false;
        d.d_2 registration = e.get(key);
        if (registration != null && registration.a != null && d.remove(key)) {
            registration.a.a(registration.b.apply(resultCode, data));
        } else {
            f.remove(key);
            g.put(key, new d.a_2(resultCode, data));
        }
        return true;
    }
}
