/*
 * Keeps one lazily created background-priority HandlerThread for the process and exposes a handler
 * whose posted work runs serially on that thread.
 */
package com.valdanor.workthread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class WorkThreadManager {
    /**
     * Volatile so that the double-checked getInstance sees a fully constructed manager.
     */
    private static volatile WorkThreadManager instance;

    final private HandlerThread workThread;

    final private Handler workHandler;

    private WorkThreadManager() {
        workThread = new HandlerThread("Papm.WorkThread", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started first, because getLooper hands back its looper only once the
        // thread is running.
        workThread.start();

        workHandler = new Handler(workThread.getLooper());
    }

    public static WorkThreadManager getInstance() {
        if (instance == null) {
            synchronized (WorkThreadManager.class) {
                if (instance == null) {
                    instance = new WorkThreadManager();
                }
            }
        }
        return instance;
    }

    public synchronized Handler getWorkHandler() {
        return workHandler;
    }
}
