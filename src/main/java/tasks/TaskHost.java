package tasks;

import java.util.concurrent.Executor;

/** An owner of the executor that its update tasks run on. */
public class TaskHost {
    public final Executor executor;

    public TaskHost(Executor executor) {
        this.executor = executor;
    }
}
