/*
 * Builds the executors behind AsyncExecutors, and each static getter creates a new executor on
 * every call. Getters go through one lazily created instance, which resolveDelegate swaps for an
 * instance of providerClass when one is set and can be constructed; otherwise the default factory
 * methods here are used.
 */
package com.valdanor.executor;

import com.valdanor.exception.ExceptionHandler;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池复用 线程池自管理
 */
class ThreadPools {

    private static ThreadPools instance = null;
    private static Class<? extends ThreadPools> providerClass = null;

    private ThreadPools delegate = null;

    static Executor getNewExecutor() {
        return getInstance().resolveDelegate().createNewThreadExecutor();
    }

    static Executor getSingleExecutor() {
        return getInstance().resolveDelegate().createSingleExecutor();
    }

    static Executor getIoExecutor() {
        return getInstance().resolveDelegate().createIoExecutor();
    }

    static Executor getComputationExecutor() {
        return getInstance().resolveDelegate().createComputationExecutor();
    }

    static Executor getBackgroundExecutor() {
        return getInstance().resolveDelegate().createBackgroundExecutor();
    }

    /**
     * 默认实现不需要加同步, 更改了东西需要修改这里，并自行考虑线程安全
     */
    private ThreadPools resolveDelegate() {
        // Construction is attempted on each call until it succeeds: if it throws, delegate stays
        // null, the error is reported, and this instance is used for that call.
        if (delegate == null && providerClass != null) {
            try {
                delegate = providerClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionHandler.getInstance().handle(e);
            }
        }

        if (delegate != null) {
            return delegate;
        }
        return this;
    }

    private static ThreadPools getInstance() {
        if (instance == null) {
            synchronized (ThreadPools.class) {
                if (instance == null) {
                    instance = new ThreadPools();
                }
            }
        }
        return instance;
    }

    Executor createNewThreadExecutor() {
        return new Executor() {
            // One factory per returned executor, so every thread it starts shares one pool number.
            ThreadFactory threadFactory = new NamedThreadFactory("New");

            @Override
            public void execute(Runnable runnable) {
                // Every task gets its own fresh thread; nothing is queued or reused.
                threadFactory.newThread(runnable).start();
            }
        };
    }

    Executor createSingleExecutor() {
        // One thread with an unbounded queue runs tasks one at a time in submission order.
        return new ThreadPoolExecutor(1,
                1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("Single"),
                new NamedThreadFactory.LoggingRejectPolicy());
    }

    Executor createIoExecutor() {
        // With no core threads and a SynchronousQueue, each task is handed straight to an idle
        // thread or a new thread is started, and idle threads exit after 60 seconds.
        return new ThreadPoolExecutor(
                0, Integer.MAX_VALUE, // thread numbers may be explosive, should limite numbers.
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new NamedThreadFactory("IO"),
                new NamedThreadFactory.LoggingRejectPolicy());
    }

    /**
     * 计算密集型，线程数为 cpu 核数
     */
    Executor createComputationExecutor() {
        int numberOfCpuCores = Runtime.getRuntime().availableProcessors();
        // Fixed size equal to the processor count: 8 processors give 8 threads, and further tasks
        // wait in the unbounded queue.
        return new ThreadPoolExecutor(numberOfCpuCores, numberOfCpuCores,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("Computation"),
                new NamedThreadFactory.LoggingRejectPolicy());
    }

    /**
     * 与 IO 线程池配置相同
     */
    Executor createBackgroundExecutor() {
        return new ThreadPoolExecutor(
                0, Integer.MAX_VALUE, // thread numbers may be explosive, should limite numbers.
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new NamedThreadFactory("IO"),
                new NamedThreadFactory.LoggingRejectPolicy());
    }
}
