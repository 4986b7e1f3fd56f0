package app.tauri.native_record;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** Notification channel and service calls of API 26, for the recording service. */
public final class RecordingChannel {
    private RecordingChannel() {
    }

    /** The recording channel, or null. */
    public static NotificationChannel findChannel(NotificationManager manager) {
        return manager.getNotificationChannel("tau-recording");
    }

    /** Fails below API 26, where channels do not exist. */
    public static void prepareChannelApi() {
        if (Build.VERSION.SDK_INT < 26) throw new IllegalStateException("notification channels need API 26");
    }

    /** A new recording channel. */
    public static NotificationChannel newChannel() {
        return new NotificationChannel("tau-recording", "录音", NotificationManager.IMPORTANCE_LOW);
    }

    /** Keeps the recording channel silent. */
    public static void configureSilent(NotificationChannel channel) {
        channel.setSound(null, null);
        channel.setShowBadge(false);
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
