/*
 * Re-arms stored reminders when the receiver fires, logging the intent action as the reason. Under
 * the store lock it drops entries that are stale, saves the trimmed map, then arms an alarm for
 * each remaining entry.
 */
package app.tauri.local_notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class ReminderBootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    NotifyDiagnostics.INSTANCE.appendEvent(context, "alarms-rearm reason=" + intent.getAction(), "info");
    ReminderStore store = ReminderStore.INSTANCE;
    synchronized (store) {
      // Reminders more than a minute overdue are dropped; the rest are armed again.
      long horizon = System.currentTimeMillis() - 60000;
      LinkedHashMap<String, ReminderEntry> all = store.loadEntries(context);
      ArrayList<ReminderEntry> expired = new ArrayList<>();
      // Stale entries are gathered first and removed in a second loop, because removing from the
      // map while iterating its values would throw. With now at 1000000 the horizon is 940000, so
      // an entry at 950000 is kept and re-armed even though its time has passed.
      for (ReminderEntry entry : all.values())
        if (entry.at <= horizon) expired.add(entry);
      for (ReminderEntry entry : expired) all.remove(entry.key);
      // The trimmed map is saved before any alarm is armed, so dropped entries are never re-armed
      // by this receiver.
      store.saveEntries(context, all);

      for (ReminderEntry entry : all.values()) ReminderStore.armAlarm(context, entry);
    }
  }
}
