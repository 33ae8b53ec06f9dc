/*
 * Process-wide single-thread executor. Runnables handed to execute run one at a time, in the order
 * given, on one background thread.
 */
package com.brilavan.tj.dnstatistics.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The statistics module's worker thread. */
public class DNThreadPools {
    private static final DNThreadPools instance = new DNThreadPools();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static DNThreadPools getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
