/*
 * Hands out shared task runners, each wrapping one executor built by ThreadPools once during class
 * initialization, plus a lazily created handler for the main looper. Callers submit work through
 * TaskExecutor.execute, and any throwable raised while submitting is passed to ExceptionHandler
 * instead of reaching the caller.
 */
package com.valdanor.executor;

import android.os.Handler;
import android.os.Looper;

import com.valdanor.exception.ExceptionHandler;

import java.util.concurrent.Executor;

/**
 * 任务执行需要转换线程 异步执行不能阻塞时用此类
 */
public class AsyncExecutors {

    /**
     * Field initializers run in textual order before the static block, so the IO and background
     * pools are built before the single-thread pool.
     */
    private static final TaskExecutor ioRunner = new ExecutorRunner(ThreadPools.getIoExecutor());

    private static final TaskExecutor backgroundRunner = new ExecutorRunner(ThreadPools.getBackgroundExecutor());

    private static final TaskExecutor singleRunner;

    static {
        // 计算线程池与新线程执行器在此创建后即丢弃
        ThreadPools.getComputationExecutor();
        singleRunner = new ExecutorRunner(ThreadPools.getSingleExecutor());
        ThreadPools.getNewExecutor();
    }


    public static TaskExecutor getIoRunner() {
        return ioRunner;
    }

    public static TaskExecutor getBackgroundRunner() {
        return backgroundRunner;
    }

    public static Handler getMainHandler() {
        return MainHandlerHolder.mainHandler;
    }

    public static TaskExecutor getSingleRunner() {
        return singleRunner;
    }

    /**
     * The holder class is initialized on the first getMainHandler call, so the main-looper handler
     * is created only then.
     */
    static class MainHandlerHolder {
        static final Handler mainHandler = new Handler(Looper.getMainLooper());
    }

    static class ExecutorRunner implements TaskExecutor {

        private final Executor executor;

        ExecutorRunner(Executor executor) {
            this.executor = executor;
        }

        @Override
        public void execute(Runnable runnable) {
            try {
                executor.execute(runnable);
            } catch (Throwable t) {
                ExceptionHandler.getInstance().handle(t);
            }
        }
    }
}
