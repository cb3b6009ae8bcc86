/*
 * Supplies the thread factory and rejection policy used by the pools in ThreadPools: threads get
 * readable names and are non-daemon, and a rejected task makes the pool discard its oldest queued
 * task and log.
 */
package com.valdanor.executor;

import com.valdanor.log.PapmLog;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {

    /**
     * Shared by every factory, so the first factory built is pool 1, the next pool 2, and so on,
     * while threadNumber counts per factory, giving names such as IO-pool-1-thread-1 then
     * IO-pool-1-thread-2.
     */
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    private final String namePrefix;
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    NamedThreadFactory(String poolName) {
        namePrefix = poolName + "-pool-" + poolNumber.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new NamedThread(runnable, namePrefix + threadNumber.getAndIncrement());
    }

    static class NamedThread extends Thread {
        // Delegate constructor, which allows caller to specify target/runnable
        NamedThread(Runnable target, String name) {
            // A null group takes the default thread group, and stack size 0 leaves the stack size
            // to the runtime.
            super(null, target, name, 0);
            setDaemon(false);
        }
    }

    static class LoggingRejectPolicy implements RejectedExecutionHandler {
        private final RejectedExecutionHandler delegate = new ThreadPoolExecutor.DiscardOldestPolicy();

        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
            // Logging runs after the delegate, whether it dropped a queued task or found the
            // executor already shut down.
            delegate.rejectedExecution(runnable, threadPoolExecutor);
            PapmLog.info("PAPRejectedExecution", "rejectedExecution");
        }
    }
}
