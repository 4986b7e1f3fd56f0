package channelcompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/** API 26 notification channels of the reminders and of the live Pomodoro notification. */
public final class ChannelHelper {
    private ChannelHelper() {
    }

    /** Fails below API 26, where channels do not exist. */
    public static void prepareChannelApi() {
        if (Build.VERSION.SDK_INT < 26) throw new UnsupportedOperationException("notification channels need API 26");
    }

    /** A reminder channel: reminders sound and pop up. */
    public static NotificationChannel newChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel findLiveChannel(NotificationManager manager) {
        return manager.getNotificationChannel("tau_pomodoro_live");
    }

    /** The live countdown's channel: shown quietly, as it is updated all along. */
    public static NotificationChannel newLiveChannel(String name) {
        return new NotificationChannel("tau_pomodoro_live", name, NotificationManager.IMPORTANCE_LOW);
    }

    public static void configureSound(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void configureVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void configureBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void configureLockscreen(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }
}
