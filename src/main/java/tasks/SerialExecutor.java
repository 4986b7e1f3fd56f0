package tasks;

import app.tauri.dispatch.TaskRunnable;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/** Runs the commands given to it one at a time, in order, on another executor. */
public final class SerialExecutor implements Executor {
    private final Executor executor;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable command) {
        tasks.add(new TaskRunnable(4, this, command));
        if (active == null) scheduleNext();
    }

    /** Hands the next queued command to the executor, if any. */
    public synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) executor.execute(active);
    }
}
