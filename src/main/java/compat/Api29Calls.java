package compat;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.view.Window;

/** Foreground service and window calls of API 29 and 30. */
public final class Api29Calls {
    private Api29Calls() {
    }

    /** Starts the recording service in the foreground as a microphone service. */
    public static void startMicrophoneForeground(Service service, Notification notification) {
        service.startForeground(29793, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
    }

    /** Lets the status bar stay fully transparent. */
    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    /** Lets the navigation bar stay fully transparent. */
    public static void disableNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
