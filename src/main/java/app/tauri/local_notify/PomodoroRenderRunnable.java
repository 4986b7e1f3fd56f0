/*
 * Applies one queued live-session update to the notification. The update is applied only if the
 * captured service is still PomodoroLiveService.instance. In that case it logs how long the task
 * waited, then either stops the session (when the response has no live snapshot) or renders the
 * snapshot. It can also post a plugin event. The completion callback runs on every path, so
 * whoever queued the render always hears back, even for a stale service.
 */
package app.tauri.local_notify;


import android.os.SystemClock;
import kotlin.jvm.functions.Function0;

public final class PomodoroRenderRunnable implements Runnable {
    public final PomodoroLiveService service;
    public final String action;
    public final long queuedAtMs;
    public final PomodoroLiveResponse response;
    public final boolean foreground;
    public final Function0 completion;

    public PomodoroRenderRunnable(PomodoroLiveService service, String action, long queuedAtMs,
            PomodoroLiveResponse response, boolean foreground, Function0 completion) {
        this.service = service;
        this.action = action;
        this.queuedAtMs = queuedAtMs;
        this.response = response;
        this.foreground = foreground;
        this.completion = completion;
    }

    @Override
    public final void run() {
        PomodoroLiveService service = this.service;
        String action = this.action;
        long queuedAtMs = this.queuedAtMs;
        PomodoroLiveResponse response = this.response;
        boolean foregroundAfterCommand = this.foreground;
        Function0 callback = this.completion;
        try {
            // Only render while this service is still the active instance
            if (PomodoroLiveService.instance == service) {
                // queue_ms is elapsedRealtime minus queuedAtMs, so queuedAtMs must come from the
                // same clock. A task queued at 5000 and run at 5120 logs queue_ms=120.
                NotifyDiagnostics.INSTANCE.appendEvent(service, "pomodoro-live-render-start action=" + action + " queue_ms=" + (SystemClock.elapsedRealtime() - queuedAtMs), "info");
                PomodoroLiveSnapshot live = response.live;
                if (live == null) {
                    service.stopSession();
                } else {
                    service.renderNotification(live);
                }
                // The follow-up event goes onto the plugin's handler rather than being sent
                // inline. When no plugin instance exists, the event is skipped.
                if (foregroundAfterCommand) {
                    LocalNotifyPlugin plugin = LocalNotifyPlugin.instance;
                    if (plugin != null) {
                        plugin.getMainHandler().post(new PluginEventRunnable(plugin, 1));
                    }
                }
            }
        } finally {
            // Placed in finally so the callback fires once per run, even when rendering throws or
            // the service was replaced.
            callback.invoke();
        }
    }
}
