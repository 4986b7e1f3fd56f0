package app.ui;

import tasks.TaskHost;

/** Applies one update request on its host's executor. */
public final class UpdateTask implements Runnable {
    public final UpdateRequest request;
    public final TaskHost host;

    public UpdateTask(UpdateRequest request, TaskHost host) {
        this.request = request;
        this.host = host;
    }

    @Override
    public void run() {
        request.apply();
    }
}
