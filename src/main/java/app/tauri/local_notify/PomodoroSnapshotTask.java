/*
 * Runnable, posted to the pomodoro live service's main handler, that applies a bridge reply to the
 * live notification. A reply with no live snapshot stops the session. A reply with a snapshot has
 * the service render its notification from it. Both switch branches do the same thing, so every
 * kind, including the 1 posted by PomodoroLiveTask, leads to the same result.
 */
package app.tauri.local_notify;

public final class PomodoroSnapshotTask implements Runnable {
    public final int kind;
    public final PomodoroLiveResponse response;
    /**
     * Holds the pomodoro live service whose notification or session is acted on.
     */
    public final PomodoroLiveService invoke;

    public PomodoroSnapshotTask(PomodoroLiveResponse pomodoroLiveResponse, PomodoroLiveService pomodoroLiveService, int kind) {
        this.kind = kind;
        this.response = pomodoroLiveResponse;
        this.invoke = pomodoroLiveService;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                PomodoroLiveResponse response = this.response;
                PomodoroLiveService service = this.invoke;
                boolean running = PomodoroLiveService.instance != null;
                PomodoroLiveSnapshot snapshot = response.live;
                if (snapshot == null) {
                    service.stopSession();
                    return;
                } else {
                    service.renderNotification(snapshot);
                    return;
                }
            default:
                PomodoroLiveResponse response2 = this.response;
                PomodoroLiveService service2 = this.invoke;
                boolean running2 = PomodoroLiveService.instance != null;
                PomodoroLiveSnapshot snapshot2 = response2.live;
                if (snapshot2 == null) {
                    service2.stopSession();
                    return;
                } else {
                    service2.renderNotification(snapshot2);
                    return;
                }
        }
    }
}
