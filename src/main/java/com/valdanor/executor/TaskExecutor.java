/*
 * Single-method contract through which callers hand a Runnable to some executor for later running.
 */
package com.valdanor.executor;

public interface TaskExecutor {

    void execute(Runnable runnable);
}
