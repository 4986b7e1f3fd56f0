package A;

import android.app.NotificationManager;
import android.content.Context;

/** The notification manager of a context, in b. */
public final class G {
    public final NotificationManager b;

    public G(Context context) {
        b = context.getSystemService(NotificationManager.class);
    }
}
