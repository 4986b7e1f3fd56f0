package A;

import android.app.Service;

/** Service helpers. */
public final class I_2 {
    private I_2() {
    }

    /** Leaves the foreground with the given stop flags. */
    public static void a(Service service, int flags) {
        service.stopForeground(flags);
    }
}
