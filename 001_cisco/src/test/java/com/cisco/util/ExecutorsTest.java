/*
 * Checks ThreadPoolFactory, QueuedExecutor and IndirectExecutor, using latches that hold tasks
 * until the test releases them. A one-thread pool hands its idle thread out again and gives no
 * thread while that one is busy. A queued executor with a one-slot BoundedBuffer makes attempt
 * time out when the slot is full, and it runs the tasks it accepts in the order they were given.
 */
package com.cisco.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import EDU.oswego.cs.dl.util.concurrent.BoundedBuffer;

import org.junit.Test;

public class ExecutorsTest {

    /**
     * Waits up to 5 seconds for go, then counts down done; a go latch with count 0 lets the task
     * finish at once.
     */
    private static Runnable await(final CountDownLatch go, final CountDownLatch done) {
        return new Runnable() {
            public void run() {
                try {
                    go.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                done.countDown();
            }
        };
    }

    @Test
    public void threadPoolFactoryReusesIdleThreads() throws Exception {
        // The argument 1 caps the pool at one thread, which the null result further down relies
        // on.
        ThreadPoolFactory pool = new ThreadPoolFactory(1);
        CountDownLatch go = new CountDownLatch(0);
        CountDownLatch done = new CountDownLatch(1);
        Thread t1 = pool.newThread(await(go, done));
        t1.start();
        assertTrue(done.await(5, TimeUnit.SECONDS));

        // the only thread is handed out again once it is idle
        CountDownLatch hold = new CountDownLatch(1);
        CountDownLatch done2 = new CountDownLatch(1);
        // attemptThread waits up to 2000 ms and returns the very Thread object t1, reused once its
        // first task has ended.
        Thread t2 = pool.attemptThread(await(hold, done2), 2000);
        assertSame(t1, t2);
        t2.start();
        assertEquals(1, pool.getPoolSize());
        // while it is busy no other thread may be made
        assertNull(pool.attemptThread(await(go, new CountDownLatch(1)), 100));
        hold.countDown();
        assertTrue(done2.await(5, TimeUnit.SECONDS));

        pool.shutdownNow();
        // Waits up to 5000 ms and returns true once the pool has terminated.
        assertTrue(pool.awaitTerminationAfterShutdown(5000));
    }

    @Test
    public void queuedExecutorRunsInOrderAndAttemptTimesOut() throws Exception {
        // The one-slot buffer holds at most one waiting task besides the one running.
        QueuedExecutor q = new QueuedExecutor(new BoundedBuffer(1));
        // The runner thread comes from a ThreadPoolFactory.
        q.setThreadFactory(new ThreadPoolFactory());
        final List order = Collections.synchronizedList(new ArrayList());
        final CountDownLatch hold = new CountDownLatch(1);
        final CountDownLatch began = new CountDownLatch(1);
        q.execute(new Runnable() {
            public void run() {
                began.countDown();
                try {
                    hold.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
        });
        // once the runner holds the first task the one-slot buffer is empty
        assertTrue(began.await(5, TimeUnit.SECONDS));
        // a takes the one free slot.
        assertTrue(q.attempt(record(order, "a"), 1000));
        long t0 = System.currentTimeMillis();
        // With the slot full, attempt for b waits about 150 ms and returns false; b never runs, as
        // the final order list shows.
        assertFalse(q.attempt(record(order, "b"), 150));
        // 10 ms of slack covers timer granularity.
        assertTrue(System.currentTimeMillis() - t0 >= 140);
        hold.countDown();
        // c goes in behind a, and the runner takes tasks in order.
        q.execute(record(order, "c"));

        // IndirectExecutor returns only after the command has run
        new IndirectExecutor(q).execute(record(order, "d"));
        // d ran before execute returned, and the queue is first in first out, so a and c have
        // already run.
        assertEquals(java.util.Arrays.asList("a", "c", "d"), order);
        // Lets the runner finish what is queued and then stop.
        q.shutdownAfterProcessingCurrentlyQueuedTasks();
    }

    private static Runnable record(final List order, final String name) {
        return new Runnable() {
            public void run() {
                order.add(name);
            }
        };
    }
}
