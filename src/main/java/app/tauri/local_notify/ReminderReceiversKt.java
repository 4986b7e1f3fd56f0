/*
 * Handles an incoming reminder alarm intent. It logs timing diagnostics, atomically takes the
 * matching entry out of ReminderStore, and routes it to the running plugin or to a system
 * notification. Both the store lookup and the removal happen under the ReminderStore lock, so only
 * one delivery consumes a given key.
 */
package app.tauri.local_notify;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.LinkedHashMap;

public final class ReminderReceiversKt {
  // Returns true only when a pomodoro reminder was handed to the system notification route.
  public static final boolean handleReminderIntent(Context context, Intent intent) {
    boolean isPomodoroAlarm = Intrinsics.areEqual(intent.getAction(), "app.tauri.local_notify.POMO_ALARM");
    // The source value only labels the log line and does not change the handling.
    String source = isPomodoroAlarm ? "service" : "broadcast";
    long startElapsed = SystemClock.elapsedRealtime();
    String key = intent.getStringExtra("tau_reminder_key");
    ReminderEntry reminderEntry = null;
    // An intent without a reminder key returns before anything is logged.
    if (key == null) {
      return false;
    }
    Long at = intent.hasExtra("tau_reminder_at") ? Long.valueOf(intent.getLongExtra("tau_reminder_at", 0L)) : null;
    // Each timing figure is null when its extra is absent. For example, armed elapsed 1000 and
    // current elapsed 61000 give sinceArm 60000. An uptime gap of 45000 then logs
    // sleep_since_arm_ms 15000.
    Long sinceArm =
        intent.hasExtra("tau_reminder_armed_elapsed")
            ? Long.valueOf(startElapsed - intent.getLongExtra("tau_reminder_armed_elapsed", 0L))
            : null;
    Long uptimeSinceArm =
        intent.hasExtra("tau_reminder_armed_uptime")
            ? Long.valueOf(SystemClock.uptimeMillis() - intent.getLongExtra("tau_reminder_armed_uptime", 0L))
            : null;
    // Elapsed time counts deep sleep while uptime does not, so their difference is the time spent asleep.
    NotifyDiagnostics.INSTANCE.appendEvent(
        context,
        "alarm-receive-enter source="
            + source
            + " key="
            + key
            + " at="
            + at
            + " delay_ms="
            + (at != null ? Long.valueOf(System.currentTimeMillis() - at.longValue()) : null)
            + " since_arm_ms="
            + sinceArm
            + " sleep_since_arm_ms="
            + (sinceArm != null && uptimeSinceArm != null ? Long.valueOf(sinceArm.longValue() - uptimeSinceArm.longValue()) : null),
        "info");
    ReminderStore reminderStore = ReminderStore.INSTANCE;
    synchronized (reminderStore) {
      LinkedHashMap entries = reminderStore.loadEntries(context);
      ReminderEntry storedEntry = (ReminderEntry) entries.get(key);
      if (storedEntry != null) {
        // Non-pomodoro entries are always consumed. A pomodoro entry is consumed only once its at
        // time has passed. An early pomodoro alarm leaves the entry stored and posts nothing.
        if (!storedEntry.kind.equals("pomodoro") || storedEntry.at <= System.currentTimeMillis()) {
          if (storedEntry.kind.equals("pomodoro")) {
            ReminderStore.cancelAlarm(context, key);
          }
          entries.remove(key);
          // The entry is removed and saved while the lock is still held, so a repeated intent for
          // the same key finds nothing and shows no second notification.
          reminderStore.saveEntries(context, entries);
          reminderEntry = storedEntry;
        }
      }
    }
    NotifyDiagnostics.INSTANCE.appendEvent(
        context,
        "alarm-received key="
            + key
            + " found="
            + (reminderEntry != null)
            + " at="
            + (reminderEntry != null ? Long.valueOf(reminderEntry.at) : at)
            + " take_ms="
            + (SystemClock.elapsedRealtime() - startElapsed)
            + " "
            + NotifyDiagnostics.runtimeStateSummary(context),
        "info");
    if (reminderEntry != null) {
      LocalNotifyPlugin localNotifyPlugin = LocalNotifyPlugin.instance;
      // When no plugin instance exists, the reminder always falls back to the system notification.
      boolean deliveredInApp = localNotifyPlugin != null ? localNotifyPlugin.deliverIfForeground(reminderEntry) : false;
      NotifyDiagnostics.INSTANCE.appendEvent(
          context,
          "notification-route key="
              + key
              + " route="
              + (deliveredInApp ? "in-app" : "system"),
          "info");
      if (!deliveredInApp) {
        reminderStore.postNotification(context, reminderEntry);
        // A reminder delivered in-app returns false, even when it is a pomodoro.
        return reminderEntry.kind.equals("pomodoro");
      }
    }
    return false;
  }
}
