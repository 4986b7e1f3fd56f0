/*
 * Handles a notification action broadcast. It reads the reminder key and action from the intent
 * extras and cancels the notification whose id is the key's hashCode. For a "snooze" action it
 * also finds the entry and passes it to LocalNotifyPlugin.Companion.snoozeEntry. The entry comes
 * from ReminderStore's saved entries or, failing that, from the "shown" list in the
 * "tau_local_notify" preferences.
 */
package app.tauri.local_notify;

import androidx.core.app.NotificationManagerCompat;
import kotlin.jvm.internal.Intrinsics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReminderActionReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            String key = intent.getStringExtra("tau_reminder_key");
            if (key == null) return;
            String action = intent.getStringExtra("tau_reminder_action");
            if (action == null) return;
            NotificationManagerCompat notifications = NotificationManagerCompat.from(context);
            ReminderStore store = ReminderStore.INSTANCE;
            // The cancel runs before the action test, so every action dismisses the notification,
            // not only snooze.
            notifications.cancel(null, key.hashCode());
            if (!action.equals("snooze")) return;
            ReminderEntry entry = store.loadEntries(context).get(key);
            if (entry == null) {
                // No longer scheduled: look it up among the shown notifications, newest first.
                synchronized (store) {
                    String shownJson = context.getSharedPreferences("tau_local_notify", Context.MODE_PRIVATE).getString("shown", "[]");
                    JSONArray array = new JSONArray(shownJson != null ? shownJson : "[]");
                    // The scan runs backward, so when a key appears more than once, the last
                    // stored match is used.
                    for (int index = array.length() - 1; -1 < index; index--) {
                        JSONObject entryJson = array.getJSONObject(index);
                        if (Intrinsics.areEqual(entryJson.optString("key"), key)) {
                            entry = ReminderEntry.Companion.fromJson(entryJson);
                            break;
                        }
                    }
                }
                // If the entry is found nowhere there is nothing to snooze, and the notification
                // has already been cancelled.
                if (entry == null) return;
            }
            LocalNotifyPlugin.Companion.snoozeEntry(context, entry);
        } catch (Throwable thrown) {
            // Checked exceptions such as JSONException propagate out of onReceive unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
