/*
 * Shared background pool that runs tasks such as LoadTask off the main thread.
 */
package app.ui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ================================================
 * 后台线程池
 * ================================================
 */
public class TaskExecutor {
    /**
     * At most three tasks run at once; more wait in the pool's unbounded queue.
     */
    public static final ExecutorService pool = Executors.newFixedThreadPool(3);

    public static void execute(Runnable task) {
        pool.execute(task);
    }
}
