package A;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import java.util.ArrayList;

/** A notification builder: t holds the icon and time, the fields the rest. */
public final class o_2 {
    private final Context context;
    private final String channelId;
    public final ArrayList<m_2> b = new ArrayList<>();
    public CharSequence e;
    public CharSequence f;
    public PendingIntent g;
    public int h;
    public boolean i;
    public boolean j = true;
    public String m;
    /** Visibility on the lock screen. */
    public int o;
    /** Custom layouts: the collapsed and the expanded one. */
    public android.widget.RemoteViews p;
    public android.widget.RemoteViews q;
    /** Local to this device (not bridged to wearables). */
    public boolean u;
    public CharSequence subText;
    private q_2 style;
    public final Notification t = new Notification();
    private int flags;

    public o_2(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        t.when = System.currentTimeMillis();
    }

    /** Text limited to 5120 characters. */
    public static CharSequence b(CharSequence text) {
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    /** Sets the style that frames a custom layout. */
    public void d(q_2 style) {
        this.style = style;
    }

    /** Sets a notification flag. */
    public void c(int flag) {
        flags |= flag;
    }

    @SuppressWarnings("deprecation")
    public Notification a() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
            .setSmallIcon(t.icon)
            .setContentTitle(e)
            .setContentText(f)
            .setContentIntent(g)
            .setPriority(h)
            .setUsesChronometer(i)
            .setShowWhen(j)
            .setWhen(t.when)
            .setCategory(m)
            .setOngoing((flags & Notification.FLAG_ONGOING_EVENT) != 0)
            .setOnlyAlertOnce((flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
            .setAutoCancel((flags & Notification.FLAG_AUTO_CANCEL) != 0)
            .setSubText(subText)
            .setVisibility(o)
            .setLocalOnly(u)
            .setCustomContentView(p)
            .setCustomBigContentView(q);
        if (style != null) builder.setStyle(style.a());
        for (m_2 action : b) builder.addAction(new Notification.Action.Builder(null, action.title, action.intent).build());
        return builder.build();
    }
}
