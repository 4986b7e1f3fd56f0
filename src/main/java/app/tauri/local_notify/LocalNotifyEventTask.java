/*
 * Runnable that raises one of two events on the local notification plugin, each with an empty
 * JSObject payload, chosen by the kind given at construction. PomodoroLiveTask posts kind 1 to the
 * plugin's main handler after pomodoro alarms are replaced, so listeners learn of the pomodoro
 * change.
 */
package app.tauri.local_notify;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

public final class LocalNotifyEventTask implements Runnable {
    /**
     * Selects the event; the switch treats every value other than 0 alike.
     */
    public final int kind;
    public final LocalNotifyPlugin plugin;

    public LocalNotifyEventTask(LocalNotifyPlugin plugin, int kind) {
        this.kind = kind;
        this.plugin = plugin;
    }

    public final void run() {
        // 0 signals an action event, anything else a pomodoro change
        switch (this.kind) {
            case 0:
                Plugin plugin = this.plugin;
                // Throws at once if the plugin field is null, before any event is raised.
                Intrinsics.checkNotNullParameter(plugin, "$plugin");
                plugin.trigger("action", new JSObject());
                return;
            default:
                Plugin plugin2 = this.plugin;
                Intrinsics.checkNotNullParameter(plugin2, "$plugin");
                plugin2.trigger("pomodoroChanged", new JSObject());
                return;
        }
    }
}
