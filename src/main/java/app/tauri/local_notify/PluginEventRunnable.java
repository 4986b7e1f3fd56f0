/*
 * Fires one plugin event with an empty payload. Kind 0 triggers "action" and every other kind
 * triggers "pomodoroChanged". The kind is fixed at construction, so an instance fires the same
 * event each time it runs.
 */
package app.tauri.local_notify;

import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

public final class PluginEventRunnable implements Runnable {
    public final int kind;
    public final LocalNotifyPlugin plugin;

    public PluginEventRunnable(LocalNotifyPlugin plugin, int kind) {
        this.kind = kind;
        this.plugin = plugin;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Plugin plug = this.plugin;
                plug.trigger("action", new JSObject());
                return;
            }
            default: {
                Plugin plug = this.plugin;
                plug.trigger("pomodoroChanged", new JSObject());
                return;
            }
        }
    }
}
