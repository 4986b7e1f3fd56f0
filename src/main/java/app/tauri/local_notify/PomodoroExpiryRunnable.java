/*
 * Handles the moment a pomodoro phase's timer expires. It logs how late delivery was, completes
 * the elapsed phase on the service, takes a settle wake lock and hands the follow-up work to the
 * service executor as a PomodoroExpiryDispatch. That dispatch owns the lock and releases it. If
 * the executor rejects the task, the lock is released here instead, so it is never left held.
 */
package app.tauri.local_notify;

import android.os.PowerManager;
import android.os.SystemClock;

public final class PomodoroExpiryRunnable implements Runnable {
    /**
     * scheduledAtMs is compared with elapsedRealtime and scheduledUptimeMs with uptimeMillis at
     * run time. expectedAtMs is compared with wall-clock currentTimeMillis.
     */
    public final long scheduledAtMs;
    public final long scheduledUptimeMs;
    public final PomodoroLiveService service;
    public final long expectedAtMs;

    public PomodoroExpiryRunnable(long scheduledAtMs, long scheduledUptimeMs, PomodoroLiveService service, long expectedAtMs) {
        this.scheduledAtMs = scheduledAtMs;
        this.scheduledUptimeMs = scheduledUptimeMs;
        this.service = service;
        this.expectedAtMs = expectedAtMs;
    }

    @Override
    public final void run() {
        long expectedAt = this.scheduledAtMs;
        long expectedUptimeMs = this.scheduledUptimeMs;
        PomodoroLiveService service = this.service;
        long expectedAtMs = this.expectedAtMs;
        long delivered = SystemClock.elapsedRealtime();
        long sinceScheduleMs = delivered - expectedAt;
        long actualSinceScheduleMs = SystemClock.uptimeMillis() - expectedUptimeMs;
        // elapsedRealtime counts deep sleep and uptimeMillis does not, so their difference is time
        // spent asleep. For example, 60000 ms elapsed but only 15000 ms of uptime gives
        // sleep_since_schedule_ms=45000.
        NotifyDiagnostics.INSTANCE.appendEvent(service, "pomodoro-live-expiry-enter at=" + expectedAtMs + " delay_ms=" + (System.currentTimeMillis() - expectedAtMs) + " since_schedule_ms=" + sinceScheduleMs + " sleep_since_schedule_ms=" + (sinceScheduleMs - actualSinceScheduleMs) + " " + NotifyDiagnostics.runtimeStateSummary(service), "info");
        // The phase is completed before the wake lock and dispatch, so the state change does not
        // depend on the executor accepting the task.
        service.completeElapsedPhase();
        PowerManager.WakeLock acquireSettleWakeLock = service.acquireSettleWakeLock();
        long enqueuedAt = SystemClock.elapsedRealtime();
        try {
            // From here the dispatch is responsible for releasing the wake lock.
            service.executor.execute(new PomodoroExpiryDispatch(service, expectedAtMs, enqueuedAt, acquireSettleWakeLock));
        } catch (Exception e) {
            if (acquireSettleWakeLock.isHeld()) {
                acquireSettleWakeLock.release();
            }
            NotifyDiagnostics.INSTANCE.appendEvent(service, "pomodoro-live-expiry-dispatch-failed at=" + expectedAtMs + " error=" + e.getClass().getSimpleName(), "warn");
        }
    }
}
