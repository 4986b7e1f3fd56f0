package notifycompat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * API 26 and 36 calls of the live Pomodoro service: its notification builder, foreground start and
 * promoted notification. The API 36 ones are looked up at run time, as the build's SDK is 35.
 */
public final class ChannelHelper {
    private ChannelHelper() {
    }

    /** A builder on the live Pomodoro channel. */
    public static Notification.Builder createBuilder(Context context) {
        return new Notification.Builder(context, "tau_pomodoro_live");
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    /** Whether the user lets the app promote ongoing notifications (API 36). */
    public static boolean canPostPromotedNotifications(NotificationManager manager) {
        try {
            return (Boolean) NotificationManager.class.getMethod("canPostPromotedNotifications").invoke(manager);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The short text that a promoted notification shows in the status bar (API 36). */
    public static void setShortCriticalText(Notification.Builder builder, String text) {
        try {
            Notification.Builder.class.getMethod("setShortCriticalText", String.class).invoke(builder, text);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
