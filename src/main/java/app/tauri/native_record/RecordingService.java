/*
 * Android foreground service that shows the ongoing notification for a native recording and relays
 * taps on its pause or resume button. Companion.updateNotification sends an UPDATE intent with
 * title, paused and elapsedMs. onStartCommand rebuilds the notification from those extras and
 * starts or refreshes the foreground state. The notification's action sends a TOGGLE intent back
 * to this service, which only calls the static toggleListener. onDestroy leaves the foreground
 * state and removes the notification.
 */
package app.tauri.native_record;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import compat.Api29Calls;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;


import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public final class RecordingService extends Service {
    /**
     * Static and volatile, so a listener set from another thread is visible to onStartCommand;
     * while it is null, toggle taps do nothing.
     */
    public static volatile Function0 toggleListener;

    /**
     * Binding is not supported; the service is driven only by start intents.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        // STOP_FOREGROUND_REMOVE also removes the recording notification.
        ServiceCompat.stopForeground(this, Service.STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        PendingIntent pendingIntent;
        // The notification's toggle action pauses or resumes the active recording
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "app.tauri.native_record.TOGGLE")) {
            Function0 listener = toggleListener;
            if (listener != null) {
                listener.invoke();
            }
            // A toggle returns before rebuilding the notification. START_NOT_STICKY: the system
            // does not recreate the service after killing it.
            return START_NOT_STICKY;
        }
        // With no intent or missing extras, the title falls back to the default text, paused to
        // false and elapsed time to 0.
        String stringExtra = intent != null ? intent.getStringExtra("title") : null;
        if (stringExtra == null) {
            stringExtra = "录音";
        }
        boolean booleanExtra = intent != null ? intent.getBooleanExtra("paused", false) : false;
        long longExtra = intent != null ? intent.getLongExtra("elapsedMs", 0) : 0;
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Channels exist only from API 26. "tau-recording" is created once when it is missing and
        // made silent, and the builder below uses the same id.
        if (Build.VERSION.SDK_INT >= 26 && RecordingChannel.findChannel(notificationManager) == null) {
            RecordingChannel.prepareChannelApi();
            NotificationChannel channel = RecordingChannel.newChannel();
            RecordingChannel.configureSilent(channel);
            notificationManager.createNotificationChannel(channel);
        }
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Without a launch intent the notification gets no content intent, and tapping it opens
        // nothing.
        if (launchIntentForPackage != null) {
            pendingIntent = PendingIntent.getActivity(this, 0, launchIntentForPackage, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = null;
        }
        // Request code 1 keeps this toggle PendingIntent apart from the launch one with code 0,
        // and FLAG_UPDATE_CURRENT reuses it across rebuilds.
        PendingIntent service = PendingIntent.getService(this, 1, new Intent(this, RecordingService.class).setAction("app.tauri.native_record.TOGGLE"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "tau-recording");
        builder.setSmallIcon(getApplicationInfo().icon);
        builder.setContentTitle(booleanExtra ? "录音已暂停" : "正在录音");
        builder.setContentText(stringExtra);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setCategory("service");
        builder.setContentIntent(pendingIntent);
        builder.setShowWhen(!booleanExtra);
        // Chronometer starts from the already elapsed recording time
        builder.setWhen(System.currentTimeMillis() - longExtra);
        // With elapsedMs 65000, when is set to now minus 65000 and the chronometer opens at 1:05;
        // while paused, both the time and the chronometer are hidden.
        builder.setUsesChronometer(!booleanExtra);
        builder.addAction(0, booleanExtra ? "继续" : "暂停", service);
        Notification notification = builder.build();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        // From API 30 the notification goes to Api29Calls.startMicrophoneForeground; older
        // versions call startForeground directly with notification id 29793.
        if (Build.VERSION.SDK_INT >= 30) {
            Api29Calls.startMicrophoneForeground(this, notification);
        } else {
            startForeground(29793, notification);
        }
        return START_NOT_STICKY;
    }

    public static final class Companion {
        public static void updateNotification(Context context, String str, boolean paused, long elapsedMs) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(str, "title");
            // The extras set here are the title, paused and elapsedMs that onStartCommand reads.
            Intent putExtra = new Intent(context, RecordingService.class).setAction("app.tauri.native_record.UPDATE").putExtra("title", str).putExtra("paused", paused).putExtra("elapsedMs", elapsedMs);
            Intrinsics.checkNotNullExpressionValue(putExtra, "putExtra(...)");
            if (Build.VERSION.SDK_INT >= 26) {
                // From API 26 the intent is sent as a foreground-service start, and onStartCommand
                // answers an UPDATE by calling startForeground.
                RecordingChannel.startForegroundService(context, putExtra);
            } else {
                context.startService(putExtra);
            }
        }
    }
}
