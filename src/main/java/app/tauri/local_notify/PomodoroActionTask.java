/*
 * Runs one pomodoro action against PomodoroLiveBridge and logs its queue wait, native time and
 * result. On success it replaces the stored pomodoro alarms with the returned ones, then posts a
 * PomodoroRenderRunnable to the service's main handler. On a null or failed response, or an
 * exception, it invokes finishCallback itself.
 */
package app.tauri.local_notify;


import android.os.SystemClock;
import kotlin.jvm.functions.Function0;

public final class PomodoroActionTask implements Runnable {
    public final PomodoroLiveService service;
    public final String action;
    /**
     * An elapsedRealtime stamp from when the task was queued, used for queue_ms.
     */
    public final long queuedAtMs;
    public final Function0 finishCallback;
    /**
     * Not used here; it is passed through to PomodoroRenderRunnable.
     */
    public final boolean sticky;

    public PomodoroActionTask(PomodoroLiveService service, String action, long queuedAtMs, Function0 finishCallback, boolean sticky) {
        this.service = service;
        this.action = action;
        this.queuedAtMs = queuedAtMs;
        this.finishCallback = finishCallback;
        this.sticky = sticky;
    }

    @Override
    public final void run() {
        PomodoroLiveService service = this.service;
        String action = this.action;
        long queuedAtMs = this.queuedAtMs;
        Function0 finishCallback = this.finishCallback;
        boolean sticky = this.sticky;
        try {
            NotifyDiagnostics.INSTANCE.appendEvent(service,
                "pomodoro-live-action-start action=" + action
                    + " queue_ms=" + (SystemClock.elapsedRealtime() - queuedAtMs),
                "info");
            // Only these two actions call settleOverdueReminders before dispatching.
            if ("sync".equals(action) || "settle_due".equals(action)) {
                service.settleOverdueReminders();
            }
            long nativeStartedAt = SystemClock.elapsedRealtime();
            PomodoroLiveResponse response = PomodoroLiveBridge.INSTANCE.dispatch(action);
            // error 只记录冒号前的错误码
            NotifyDiagnostics.INSTANCE.appendEvent(service,
                "pomodoro-live-action action=" + action
                    + " ok=" + (response == null ? null : response.ok)
                    + " active=" + ((response == null ? null : response.live) != null)
                    + " alarms=" + (response == null ? 0 : response.alarms.size())
                    + " native_ms=" + (SystemClock.elapsedRealtime() - nativeStartedAt)
                    + " error=" + (response != null && response.error != null
                        ? response.error.split(":", 2)[0]
                        : (response == null ? "no-response" : "none")),
                response == null || !response.ok ? "warn" : "info");
            if (response == null || !response.ok) {
                finishCallback.invoke();
            } else {
                // Alarms are replaced on this thread before the main-thread post. finishCallback
                // is handed to the response task instead of being invoked here.
                ReminderStore.INSTANCE.replacePomodoroAlarms(service, response.alarms, ReminderStore.loadPomodoroUi(service));
                service.mainHandler.post(new PomodoroRenderRunnable(
                    service, action, SystemClock.elapsedRealtime(), response, sticky, finishCallback));
            }
        } catch (Exception error) {
            NotifyDiagnostics.INSTANCE.appendEvent(service,
                "pomodoro-live-action-failed action=" + action + " error=" + error.getClass().getSimpleName(),
                "warn");
            finishCallback.invoke();
        }
    }
}
