package executors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the screens' work off the main thread, on one shared pool. */
public final class BackgroundExecutor {
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    private BackgroundExecutor() {
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
