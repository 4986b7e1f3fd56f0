/*
 * Runnable that carries out the pomodoro live service's work according to its kind: 0 stops the
 * session, 1 hands the job to the service executor as kind 2, and any other kind settles due
 * pomodoro reminders. Settling runs in three steps. First, due entries are removed from
 * ReminderStore under its lock and their alarms are cancelled. Next, each entry is delivered to
 * the foreground plugin or posted as a notification. Last, when the app is not in the foreground,
 * the bridge is asked to "settle_due". A non-null reply then replaces the pomodoro alarms, tells
 * the plugin the pomodoro changed, and refreshes or stops the live notification through
 * PomodoroSnapshotTask.
 */
package app.tauri.local_notify;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PomodoroLiveTask implements Runnable {
    public final int kind;
    public final PomodoroLiveService service;

    public PomodoroLiveTask(PomodoroLiveService pomodoroLiveService, int kind) {
        this.kind = kind;
        this.service = pomodoroLiveService;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                PomodoroLiveService pomodoroLiveService = this.service;
                boolean running = PomodoroLiveService.instance != null;
                pomodoroLiveService.stopSession();
                return;
            case 1:
                PomodoroLiveService pomodoroLiveService2 = this.service;
                boolean running2 = PomodoroLiveService.instance != null;
                // Queues the settling work (kind 2) on the service executor, so the store and
                // bridge calls run there rather than on the thread that ran this task.
                pomodoroLiveService2.executor.execute(new PomodoroLiveTask(pomodoroLiveService2, 2));
                return;
            default:
                PomodoroLiveService pomodoroLiveService3 = this.service;
                boolean running3 = PomodoroLiveService.instance != null;
                long now = System.currentTimeMillis();
                ReminderStore store = ReminderStore.INSTANCE;
                // Due means scheduled no later than one second from now: with now at 10000, an
                // entry at 10800 is taken and one at 11500 stays.
                long cutoff = now + 1000;
                List due;
                // Take due pomodoro reminders out of the store and cancel their alarms
                synchronized (store) {
                    LinkedHashMap entries = store.loadEntries(pomodoroLiveService3);
                    ArrayList list = new ArrayList();
                    due = list;
                    for (Object obj : entries.values()) {
                        ReminderEntry entry = (ReminderEntry) obj;
                        if (entry.kind.equals("pomodoro") && entry.at <= cutoff) {
                            list.add(obj);
                        }
                    }
                    // With nothing due, nothing is saved and no alarm is cancelled, and the
                    // delivery loop below runs zero times.
                    if (list.isEmpty()) {
                        due = CollectionsKt.emptyList();
                    } else {
                        for (Object obj2 : list) {
                            ReminderEntry entry = (ReminderEntry) obj2;
                            entries.remove(entry.key);
                            ReminderStore.cancelAlarm(pomodoroLiveService3, entry.key);
                        }
                        // Saved once after all removals, so the store no longer holds the entries
                        // whose alarms were just cancelled.
                        store.saveEntries(pomodoroLiveService3, entries);
                    }
                }
                LocalNotifyPlugin localNotifyPlugin = LocalNotifyPlugin.instance;
                Iterator it = due.iterator();
                while (it.hasNext()) {
                    ReminderEntry entry = (ReminderEntry) it.next();
                    // Delivery happens outside the lock; an entry becomes a system notification
                    // when no plugin exists or the plugin declines it because the app is not in
                    // the foreground.
                    if (localNotifyPlugin == null || !localNotifyPlugin.deliverIfForeground(entry)) {
                        store.postNotification(pomodoroLiveService3, entry);
                    }
                }
                // The bridge settle step runs only when no plugin exists or the app is in the
                // background.
                if (localNotifyPlugin == null || !localNotifyPlugin.getForeground()) {
                    PomodoroLiveResponse response = PomodoroLiveBridge.INSTANCE.dispatch("settle_due");
                    // A null reply leaves alarms and the live notification untouched.
                    if (response != null) {
                        PomodoroLiveUi ui = ReminderStore.loadPomodoroUi(pomodoroLiveService3);
                        // The alarms from the reply are applied with the pomodoro UI settings
                        // loaded from storage.
                        store.replacePomodoroAlarms(pomodoroLiveService3, response.alarms, ui);
                        LocalNotifyPlugin plugin2 = LocalNotifyPlugin.instance;
                        if (plugin2 != null) {
                            // Kind 1 raises "pomodoroChanged" on the plugin's main thread.
                            plugin2.getMainHandler().post(new LocalNotifyEventTask(plugin2, 1));
                        }
                        // Rendering or stopping the live notification is posted to the service
                        // main handler, not done on the executor thread.
                        pomodoroLiveService3.mainHandler.post(new PomodoroSnapshotTask(response, pomodoroLiveService3, 1));
                    }
                }
                return;
        }
    }
}
