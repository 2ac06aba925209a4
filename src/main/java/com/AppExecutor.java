package com;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background executor: one pool for the start-up and I/O tasks.
 */
public class AppExecutor {
    private static final AppExecutor instance = new AppExecutor();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static AppExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
