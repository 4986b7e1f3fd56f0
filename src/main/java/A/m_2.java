package A;

import android.app.PendingIntent;

/** A notification action. */
public final class m_2 {
    public final CharSequence title;
    public final PendingIntent intent;

    public m_2(CharSequence title, PendingIntent intent) {
        this.title = title;
        this.intent = intent;
    }
}
