package foreground;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** The foreground start of API 34, which names the service's type. */
public final class ForegroundCompat {
    private ForegroundCompat() {
    }

    /** Shows the live Pomodoro notification as a special-use foreground service. */
    public static void startForegroundCompat(Service service, Notification notification) {
        service.startForeground(7368557, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
    }
}
