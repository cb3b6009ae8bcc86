package ysdk.shell.impl.core.base.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a worker pool (execute) or on the UI thread (runOnUiThread, postDelayed).
 */
public final class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * A cached pool reuses idle threads and starts new ones, without limit, when all are busy.
     */
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ysdk-worker");
        // Daemon threads don't keep the JVM alive.
        t.setDaemon(true);
        return t;
    });

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /** Runs the task on a worker thread. */
    public void execute(Runnable r) {
        workers.execute(r);
    }

    /** Runs the task on the UI thread: at once when called there, else posted. */
    public void runOnUiThread(Runnable r) {
        // Compares loopers, so a caller on the UI thread runs the task before this returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /** Runs the task on the UI thread after the delay. */
    public void postDelayed(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }
}
