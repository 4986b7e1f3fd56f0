package A;

import android.app.NotificationManager;

/** Notification checks. */
public final class B_2 {
    private B_2() {
    }

    /** Whether the user lets the app post notifications. */
    public static boolean a(NotificationManager manager) {
        return manager.areNotificationsEnabled();
    }
}
