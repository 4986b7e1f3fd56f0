package D;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** Foreground service call of API 30. */
public final class b_2 {
    private b_2() {
    }

    /** Starts the recording service in the foreground as a microphone service. */
    public static void p(Service service, Notification notification) {
        service.startForeground(29793, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
    }
}
