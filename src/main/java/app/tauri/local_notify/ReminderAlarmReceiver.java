/*
 * Handles a fired reminder alarm by taking its entry out of the shared ReminderStore and deciding
 * how to show it. Timing figures taken from the intent extras are written to NotifyDiagnostics
 * before and after the store is touched. A found entry goes to the running plugin when
 * deliverIfForeground accepts it, and otherwise becomes a system notification. For pomodoro
 * entries the broadcast is kept open with goAsync, and its completion is handed to the
 * PomodoroLiveService settle step so the broadcast ends only when that work does.
 */
package app.tauri.local_notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.LinkedHashMap;

public final class ReminderAlarmReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // Elapsed realtime is taken first so the later take_ms figure covers the diagnostics write and
    // the store round trip.
    long started = SystemClock.elapsedRealtime();
    String key = intent.getStringExtra("tau_reminder_key");
    if (key == null) return;

    Number at =
            intent.hasExtra("tau_reminder_at")
              ? Long.valueOf(intent.getLongExtra("tau_reminder_at", 0))
              : null;
    // Elapsed realtime counts deep sleep and uptime does not, so the gap between the two arm
    // deltas is time spent asleep. For example, an elapsed delta of 60000 and an uptime delta of
    // 45000 log sleep_since_arm_ms=15000. A missing extra leaves the value null, and it prints as
    // "null".
    Long sinceArm =
            intent.hasExtra("tau_reminder_armed_elapsed")
              ? Long.valueOf(started - intent.getLongExtra("tau_reminder_armed_elapsed", 0))
              : null;
    Long uptimeSinceArm =
            intent.hasExtra("tau_reminder_armed_uptime")
              ? Long.valueOf(SystemClock.uptimeMillis() - intent.getLongExtra("tau_reminder_armed_uptime", 0))
              : null;
    NotifyDiagnostics.INSTANCE.appendEvent(
      context,
      "alarm-receive-enter key=" + key + " at=" + at + " delay_ms=" +
        (at != null ? System.currentTimeMillis() - at.longValue() : null) + " since_arm_ms=" + sinceArm +
        " sleep_since_arm_ms=" +
          (sinceArm != null && uptimeSinceArm != null
              ? (sinceArm.longValue() - uptimeSinceArm.longValue())
              : null),
      "info"
    );

    ReminderStore store = ReminderStore.INSTANCE;
    ReminderEntry entry;
    // Locking on the store makes load, remove and save one step against ReminderBootReceiver,
    // which locks the same object. Saving only when the key was present means a repeated or stale
    // alarm logs found=false and changes nothing.
    synchronized (store) {
      LinkedHashMap<String, ReminderEntry> all = store.loadEntries(context);
      entry = all.remove(key);
      if (entry != null) store.saveEntries(context, all);
    }

    NotifyDiagnostics.INSTANCE.appendEvent(
      context,
      "alarm-received key=" + key + " found=" + (entry != null) + " at=" +
        (entry != null ? Long.valueOf(entry.at) : at) + " take_ms=" + (SystemClock.elapsedRealtime() - started) +
        " " + NotifyDiagnostics.runtimeStateSummary(context),
      "info"
    );
    ReminderEntry delivered = entry;
    if (delivered != null) {
      LocalNotifyPlugin plugin = LocalNotifyPlugin.instance;
      // With no live plugin instance the route is always "system".
      boolean foreground = plugin != null && plugin.deliverIfForeground(delivered);
      NotifyDiagnostics.INSTANCE.appendEvent(
        context,
        "notification-route key=" + key + " route=" + (foreground ? "in-app" : "system"),
        "info"
      );
      if (!foreground) {
        store.postNotification(context, delivered);
        if (delivered.kind.equals("pomodoro")) {
          // goAsync keeps the broadcast alive past onReceive; every path after this point must
          // call completion exactly once.
          PendingResult pendingResult = goAsync();
          PendingResultCompletion completion = new PendingResultCompletion(pendingResult);
          PomodoroLiveService service = PomodoroLiveService.instance;
          NotifyDiagnostics.INSTANCE.appendEvent(
            context,
            "pomodoro-live-alarm-enter service=" + (service != null),
            "info"
          );
          if (service == null) {
            NotifyDiagnostics.INSTANCE.appendEvent(context, "pomodoro-live-settle-skipped reason=no-service", "info");
            // Nothing will settle, so release the async broadcast right away.
            completion.invoke();
            return;
          }
          // From here the completion belongs to the settle call, so this method does not finish
          // the broadcast itself.
          service.completeElapsedPhase();
          PomodoroLiveService.dispatchNative(service, "settle_due", completion::invoke, 2);
        }
      }
    }
  }

}
