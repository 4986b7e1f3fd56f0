/*
 * Runs on the service executor after a phase expiry. It settles overdue reminders, then logs the
 * count along with how late the expiry was and how long the task was queued. Only when the app is
 * not interactive does it dispatch a settle_due action through the service. Failures are logged
 * rather than rethrown, and the wake lock passed in is released at the end in every case.
 */
package app.tauri.local_notify;

import android.os.PowerManager;
import android.os.SystemClock;

public final class PomodoroExpiryDispatch implements Runnable {
    public final PomodoroLiveService service;
    public final long expectedAtMs;
    public final long queuedAtMs;
    public final PowerManager.WakeLock wakeLock;

    public PomodoroExpiryDispatch(PomodoroLiveService service, long expectedAtMs, long queuedAtMs, PowerManager.WakeLock wakeLock) {
        this.service = service;
        this.expectedAtMs = expectedAtMs;
        this.queuedAtMs = queuedAtMs;
        this.wakeLock = wakeLock;
    }

    @Override
    public final void run() {
        PomodoroLiveService service = this.service;
        long expectedAtMs = this.expectedAtMs;
        long enqueuedAt = this.queuedAtMs;
        PowerManager.WakeLock wakeLock = this.wakeLock;
        try {
            try {
                int entries = service.settleOverdueReminders();
                LocalNotifyPlugin plugin = LocalNotifyPlugin.instance;
                // With no plugin instance the app counts as not interactive, so settle_due is
                // dispatched.
                boolean foreground = plugin != null && plugin.isScreenInteractive();
                NotifyDiagnostics.INSTANCE.appendEvent(service, "pomodoro-live-expiry at=" + expectedAtMs + " delay_ms=" + (System.currentTimeMillis() - expectedAtMs) + " queue_ms=" + (SystemClock.elapsedRealtime() - enqueuedAt) + " entries=" + entries + " foreground=" + foreground, "info");
                if (!foreground) {
                    PomodoroLiveService.dispatchNative(service, "settle_due", null, 6);
                }
            } catch (Exception e) {
                NotifyDiagnostics.INSTANCE.appendEvent(service, "pomodoro-live-expiry-failed at=" + expectedAtMs + " error=" + e.getClass().getSimpleName(), "warn");
            }
        } finally {
            // Guarded by isHeld because releasing a reference-counted wake lock that is no longer
            // held throws.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
