// Stand-in for androidx.core (Maven puts no AAR on a class path):
// ServiceCompat on the platform Service API.
package androidx.core.app;

import android.app.Service;

public final class ServiceCompat {
    private ServiceCompat() {
    }

    /** Leaves the foreground with the given stop flags. */
    public static void stopForeground(Service service, int flags) {
        service.stopForeground(flags);
    }
}
