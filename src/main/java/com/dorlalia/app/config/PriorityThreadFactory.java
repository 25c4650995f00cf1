/*
 * Creates threads that first apply a fixed Android priority to themselves and then run the given
 * task.
 */
package com.dorlalia.app.config;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {
    private final int priority;

    public PriorityThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(() -> runWithPriority(r));
    }

    private void runWithPriority(Runnable r) {
        try {
            // setThreadPriority affects the calling thread, so it must run inside the new thread.
            android.os.Process.setThreadPriority(priority);
        } catch (Throwable ignored) {
            // the task still runs if the priority cannot be set
        }
        r.run();
    }
}
