/*
 * Checks which thread each executor from AsyncExecutors and WorkThreadManager uses, and the order
 * in which it runs tasks. Tasks on worker threads report back through latches with a five-second
 * limit. The main handler's task runs only when the test idles Robolectric's main looper.
 */
package com.valdanor.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.valdanor.workthread.WorkThreadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AsyncExecutorsTest {

    /**
     * Runs one task and returns the name of the thread it ran on; the test fails if the task has
     * not run within 5 seconds.
     */
    private static String threadOf(TaskExecutor runner) throws InterruptedException {
        final AtomicReference<String> name = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        runner.execute(() -> {
            name.set(Thread.currentThread().getName());
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return name.get();
    }

    @Test
    public void eachRunnerRunsTasksOnItsNamedThreads() throws Exception {
        assertTrue(threadOf(AsyncExecutors.getIoRunner()).matches("IO-pool-\\d+-thread-\\d+"));
        // The background runner's threads carry the same IO-pool name pattern as the IO runner's.
        assertTrue(threadOf(AsyncExecutors.getBackgroundRunner()).matches("IO-pool-\\d+-thread-\\d+"));
        // The single runner's thread is always number 1 of its pool.
        assertTrue(threadOf(AsyncExecutors.getSingleRunner()).matches("Single-pool-\\d+-thread-1"));
    }

    @Test
    public void singleRunnerKeepsSubmissionOrderOnOneThread() throws Exception {
        final List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        final Set<String> threads = Collections.synchronizedSet(new HashSet<>());
        final CountDownLatch done = new CountDownLatch(50);
        // All 50 tasks are queued at once, so any reordering or second thread would show in the
        // checks below.
        for (int i = 0; i < 50; i++) {
            final int n = i;
            AsyncExecutors.getSingleRunner().execute(() -> {
                order.add(n);
                threads.add(Thread.currentThread().getName());
                done.countDown();
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 50; i++) {
            assertEquals(i, (int) order.get(i));
        }
        assertEquals(1, threads.size());
    }

    @Test
    public void mainHandlerRunsOnTheMainLooper() {
        final AtomicReference<Looper> ranOn = new AtomicReference<>();
        AsyncExecutors.getMainHandler().post(() -> ranOn.set(Looper.myLooper()));
        // post only queues the task; nothing runs until the main looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals(Looper.getMainLooper(), ranOn.get());
    }

    @Test
    public void workHandlerRunsTasksInOrderOnThePapmWorkThread() throws Exception {
        final List<String> seen = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch done = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            final int n = i;
            WorkThreadManager.getInstance().getWorkHandler().post(() -> {
                seen.add(n + ":" + Thread.currentThread().getName());
                done.countDown();
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Both tasks ran on Papm.WorkThread, in the order they were posted.
        assertEquals("0:Papm.WorkThread", seen.get(0));
        assertEquals("1:Papm.WorkThread", seen.get(1));
    }
}
