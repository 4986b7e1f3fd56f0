/*
 * Handles reaching the expected pomodoro end. It logs lateness and how much of the time since
 * arming the device slept, then tells the service through completeElapsedPhase. It then takes a wake lock
 * and hands a PomodoroExpiryDispatch to the service executor. The wake lock goes to that task and is
 * released here only if the executor rejects it.
 */
package app.tauri.local_notify;

import android.os.PowerManager;
import android.os.SystemClock;

public final class PomodoroExpiryTask implements Runnable {
    /**
     * Baselines from elapsedRealtime and uptimeMillis, taken when the alarm was armed.
     */
    public final long armedElapsedMs;
    public final long armedUptimeMs;
    public final PomodoroLiveService service;
    public final long expectedAtMs;

    public PomodoroExpiryTask(long armedElapsedMs, long armedUptimeMs, PomodoroLiveService service, long expectedAtMs) {
        this.armedElapsedMs = armedElapsedMs;
        this.armedUptimeMs = armedUptimeMs;
        this.service = service;
        this.expectedAtMs = expectedAtMs;
    }

    @Override
    public final void run() {
        long armedElapsedMs = this.armedElapsedMs;
        long armedUptimeMs = this.armedUptimeMs;
        PomodoroLiveService service = this.service;
        long expectedAtMs = this.expectedAtMs;
        long sinceScheduleMs = SystemClock.elapsedRealtime() - armedElapsedMs;
        // Uptime stops during deep sleep. For example, 600_000 ms elapsed and 420_000 ms uptime
        // give 180_000 ms of sleep.
        long sinceUptimeMs = SystemClock.uptimeMillis() - armedUptimeMs;
        // elapsed 与 uptime 之差即为期间的睡眠时长
        NotifyDiagnostics.INSTANCE.appendEvent(service,
            "pomodoro-live-expiry-enter at=" + expectedAtMs
                + " delay_ms=" + (System.currentTimeMillis() - expectedAtMs)
                + " since_schedule_ms=" + sinceScheduleMs
                + " sleep_since_schedule_ms=" + (sinceScheduleMs - sinceUptimeMs)
                + " " + NotifyDiagnostics.runtimeStateSummary(service),
            "info");
        service.completeElapsedPhase();
        PowerManager.WakeLock wakeLock = service.acquireSettleWakeLock();
        long queuedAtMs = SystemClock.elapsedRealtime();
        try {
            // The dispatch task receives the wake lock.
            service.executor.execute(new PomodoroExpiryDispatch(service, expectedAtMs, queuedAtMs, wakeLock));
        } catch (Exception rejected) {
            // The lock is released only when it is still held, so a lock that has already timed
            // out is not released again.
            if (wakeLock.isHeld()) wakeLock.release();
            NotifyDiagnostics.INSTANCE.appendEvent(service,
                "pomodoro-live-expiry-dispatch-failed at=" + expectedAtMs
                    + " error=" + rejected.getClass().getSimpleName(),
                "warn");
        }
    }
}
