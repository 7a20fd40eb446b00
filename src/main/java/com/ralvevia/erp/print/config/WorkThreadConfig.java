/*
 * Runs submitted tasks one at a time, in submission order, on one shared background thread.
 */
package com.ralvevia.erp.print.config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 工作线程池
 */
public class WorkThreadConfig {

    private static final ExecutorService PRINT_EXECUTOR = Executors.newSingleThreadExecutor();

    public static void exec(Runnable runnable) {
        PRINT_EXECUTOR.execute(runnable);
    }
}
