package A;

import android.app.Notification;

/** The style that frames a custom notification layout with the system's header and actions. */
public final class q_2 {
    public Notification.Style a() {
        return new Notification.DecoratedCustomViewStyle();
    }
}
