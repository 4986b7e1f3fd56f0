package timers;

import android.os.SystemClock;

import app.tauri.local_notify.LocalNotifyPlugin;
import app.tauri.local_notify.NotifyDiagnostics;
import app.tauri.local_notify.PomodoroLiveService;
import kotlin.jvm.internal.Ref;

/**
 * The live service's minute tick (kind 1), run on its executor: logs how long the device slept
 * since the last tick (elapsed time that uptime did not see), then settles pomodoro reminders that
 * came due: directly while the app is on screen, otherwise through the settle_due action, which
 * settles them and asks the native side to settle too.
 */
public final class MinuteTickRunnable implements Runnable {
    public final PomodoroLiveService service;
    public final Ref.LongRef lastElapsedMs;
    public final Ref.LongRef lastUptimeMs;
    public final int kind;

    public MinuteTickRunnable(PomodoroLiveService service, Ref.LongRef lastElapsedMs, Ref.LongRef lastUptimeMs, int kind) {
        this.service = service;
        this.lastElapsedMs = lastElapsedMs;
        this.lastUptimeMs = lastUptimeMs;
        this.kind = kind;
    }

    @Override
    public final void run() {
        long elapsed = SystemClock.elapsedRealtime();
        long uptime = SystemClock.uptimeMillis();
        long sleptMs = (elapsed - lastElapsedMs.element) - (uptime - lastUptimeMs.element);
        lastElapsedMs.element = elapsed;
        lastUptimeMs.element = uptime;
        service.lastElapsedRealtime = elapsed;
        LocalNotifyPlugin plugin = LocalNotifyPlugin.instance;
        if (plugin == null || !plugin.isScreenInteractive()) {
            NotifyDiagnostics.INSTANCE.appendEvent(service, "pomodoro-live-tick sleep_ms=" + sleptMs + " route=native", "info");
            // The settle_due action settles the due reminders itself before it asks the native side.
            PomodoroLiveService.dispatchNative(service, "settle_due", null, 6);
            return;
        }
        int settled = service.settleOverdueReminders();
        NotifyDiagnostics.INSTANCE.appendEvent(service,
                "pomodoro-live-tick sleep_ms=" + sleptMs + " entries=" + settled, "info");
    }
}
