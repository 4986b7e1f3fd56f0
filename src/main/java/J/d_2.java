package J;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** Notification channel and service calls of API 26, for the recording service. */
public final class d_2 {
    private d_2() {
    }

    /** The recording channel, or null. */
    public static NotificationChannel B(NotificationManager manager) {
        return manager.getNotificationChannel("tau-recording");
    }

    /** Fails below API 26, where channels do not exist. */
    public static void o() {
        if (Build.VERSION.SDK_INT < 26) throw new IllegalStateException("notification channels need API 26");
    }

    /** A new recording channel. */
    public static NotificationChannel d() {
        return new NotificationChannel("tau-recording", "录音", NotificationManager.IMPORTANCE_LOW);
    }

    /** Keeps the recording channel silent. */
    public static void p(NotificationChannel channel) {
        channel.setSound(null, null);
        channel.setShowBadge(false);
    }

    public static void s(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
