/*
 * Runs the given task on a new thread and returns without waiting for it to finish.
 */
package com.ralvevia.erp.print.util;

public class AsyncUtil {
    public static void runAsync(Runnable backgroundTask) {
        Thread thread = new Thread(backgroundTask);
        thread.start();
    }
}
