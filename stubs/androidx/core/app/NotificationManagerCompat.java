// Stand-in for androidx.core (Maven puts no AAR on a class path):
// NotificationManagerCompat on NotificationManager.
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {
    private final NotificationManager manager;

    private NotificationManagerCompat(Context context) {
        manager = context.getSystemService(NotificationManager.class);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public void cancel(int id) {
        manager.cancel(id);
    }

    public void cancel(String tag, int id) {
        manager.cancel(tag, id);
    }

    public void notify(int id, Notification notification) {
        manager.notify(id, notification);
    }

    public boolean areNotificationsEnabled() {
        return manager.areNotificationsEnabled();
    }
}
