package com.valdanor.workthread;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ConcurrentHashMap;

public class WorkThreadManager {
    private static volatile WorkThreadManager instance;

    final private HandlerThread workThread;

    final private Handler workHandler;

    private WorkThreadManager() {
        new ConcurrentHashMap<>();
        // Priority 10 is passed to the HandlerThread as its thread priority.
        workThread = new HandlerThread("Papm.WorkThread", 10);
        // The thread must be started before getLooper(), which blocks until the looper exists.
        workThread.start();

        // All posts through this handler run serially on the single work thread.
        workHandler = new Handler(workThread.getLooper());
        new ConcurrentHashMap<>();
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

    /**
     * The handler is final, so the lock adds no guarantee beyond what the constructor already
     * published.
     */
    public synchronized Handler getWorkHandler() {
        return workHandler;
    }
}
