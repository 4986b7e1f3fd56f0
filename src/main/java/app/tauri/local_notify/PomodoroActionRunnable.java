/*
 * Runs one queued pomodoro action. "sync" and "settle_due" settle overdue reminders first, then
 * the action goes to PomodoroLiveBridge and the result and timings are logged. A missing or failed
 * response, or any exception, calls the finish callback and stops. On success the stored pomodoro
 * alarms are replaced with the response's alarms, and rendering is posted to the service's main
 * handler together with the finish callback.
 */
package app.tauri.local_notify;

import android.os.SystemClock;
import kotlin.jvm.functions.Function0;

public final class PomodoroActionRunnable implements Runnable {
    public final PomodoroLiveService service;
    public final String action;
    public final long queuedAt;
    public final Function0 finishCallback;
    public final boolean pendingFlag;

    public PomodoroActionRunnable(PomodoroLiveService service, String action, long queuedAt, Function0 finishCallback, boolean pendingFlag) {
        this.service = service;
        this.action = action;
        this.queuedAt = queuedAt;
        this.finishCallback = finishCallback;
        this.pendingFlag = pendingFlag;
    }

    @Override
    public final void run() {
        PomodoroLiveService service = this.service;
        String action = this.action;
        long queuedAt = this.queuedAt;
        Function0 finishCallback = this.finishCallback;
        boolean pendingFlag = this.pendingFlag;

        String errorLevel;
        PomodoroLiveService instance = PomodoroLiveService.instance;
        errorLevel = "warn";
        String infoLevel = "info";
        NotifyDiagnostics diagnostics = NotifyDiagnostics.INSTANCE;

        try {
            long startedAt = SystemClock.elapsedRealtime();
            // queue_ms is startedAt minus queuedAt, so queuedAt must come from the elapsedRealtime
            // clock for it to mean time spent waiting.
            diagnostics.appendEvent(service, "pomodoro-live-action-start action=" + action + " queue_ms=" + (startedAt - queuedAt), "info");

            if (action.equals("sync") || action.equals("settle_due")) {
                service.settleOverdueReminders();
            }

            long nativeStartedAt = SystemClock.elapsedRealtime();
            PomodoroLiveResponse response = PomodoroLiveBridge.INSTANCE.dispatch(action);
            String actionResult = "pomodoro-live-action action=" + action + " ok=" + (response != null ? response.ok : null) + " active=" + ((response != null ? response.live : null) != null) + " alarms=" + (response != null ? response.alarms.size() : 0) + " native_ms=" + (SystemClock.elapsedRealtime() - nativeStartedAt) + " error=";

            String errorText;
            // The error text is cut at the first colon, so "Timeout: 5s" is logged as "Timeout". A
            // null response logs "no-response", and a response without an error logs "none".
            if (response != null && (errorText = response.error) != null) {
                // Keep only the part of the error before the first ':'.
                int colonIndex = errorText.indexOf(58, 0);
                if (colonIndex != -1) {
                    errorText = errorText.substring(0, colonIndex);
                }
            } else if (response == null) {
                errorText = "no-response";
            } else {
                errorText = "none";
            }

            diagnostics.appendEvent(service, actionResult + errorText, response == null || !response.ok ? "warn" : infoLevel);

            // Every exit hands off finishCallback: it is called directly here and in the catch,
            // and on success it goes to PomodoroRenderRunnable.
            if (response == null || !response.ok) {
                ((PomodoroLiveService$dispatchNative$finish$1) finishCallback).invoke();
                return;
            }

            ReminderStore store = ReminderStore.INSTANCE;
            PomodoroLiveUi ui = ReminderStore.loadPomodoroUi(service);
            // Alarm replacement runs before rendering is posted, and renderStartedAt is taken
            // after it, so that timing covers only the handoff to the render step.
            store.replacePomodoroAlarms(service, response.alarms, ui);
            long renderStartedAt = SystemClock.elapsedRealtime();
            service.mainHandler.post(new PomodoroRenderRunnable(service, action, renderStartedAt, response, pendingFlag, finishCallback));
            return;

        } catch (Exception error) {
            diagnostics.appendEvent(service, "pomodoro-live-action-failed action=" + action + " error=" + error.getClass().getSimpleName(), errorLevel);
            ((PomodoroLiveService$dispatchNative$finish$1) finishCallback).invoke();
            return;
        }
    }
}
