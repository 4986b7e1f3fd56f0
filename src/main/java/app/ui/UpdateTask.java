package app.ui;

import tasks.TaskHost;

/** Applies one update request on its host's executor. */
public final class UpdateTask implements Runnable {
    public final UpdateRequest request;

    /** The host's executor runs the task; the task needs only the request. */
    public UpdateTask(UpdateRequest request, TaskHost host) {
        this.request = request;
    }

    @Override
    public void run() {
        request.apply();
    }
}
