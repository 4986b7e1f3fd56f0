package D;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.view.Window;

/** Foreground service and window calls of API 29 and 30. */
public final class b_2 {
    private b_2() {
    }

    /** Starts the recording service in the foreground as a microphone service. */
    public static void p(Service service, Notification notification) {
        service.startForeground(29793, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
    }

    /** Lets the status bar stay fully transparent. */
    public static void l(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    /** Lets the navigation bar stay fully transparent. */
    public static void u(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
