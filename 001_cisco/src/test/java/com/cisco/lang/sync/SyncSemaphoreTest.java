/*
 * Exercises SyncSemaphore. A timed attempt on an empty semaphore throws AttemptTimeoutException
 * naming it, and an interrupt during acquire throws AttemptInterruptedException. A waiting attempt
 * is served by a release, a repeated release is ignored, and setPermits sets the count. An object
 * the semaphore did not issue is rejected. start and interruptWhenWaiting are helpers that other
 * tests also call.
 */
package com.cisco.lang.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SyncSemaphoreTest {

    /**
     * Runs the Callable on a new thread and returns the FutureTask, so the caller can read the
     * result with a timeout.
     */
    static FutureTask start(Callable c) {
        FutureTask f = new FutureTask(c);
        new Thread(f).start();
        return f;
    }

    /** interrupts the thread once it waits */
    static void interruptWhenWaiting(Thread[] waiter) throws InterruptedException {
        // Polls every 5 ms for up to 2 s for the waiter to publish its thread and reach WAITING;
        // after the loop it interrupts in either case.
        for(long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(5))
            if(waiter[0] != null && waiter[0].getState() == Thread.State.WAITING) break;
        waiter[0].interrupt();
    }

    @Test
    public void acquireAttemptReleaseAndInterrupt() throws Exception {
        final SyncSemaphore sem = new SyncSemaphore(1, "sem");
        Object p = sem.acquire();
        assertEquals(0, sem.available());
        try {
            sem.attempt(50);
            fail();
        } catch(AttemptTimeoutException e) {
            // The exception reports the semaphore that timed out.
            assertSame(sem, e.getSync());
        }

        // a waiting thread that is interrupted gives up without a permit
        final Thread[] waiter = new Thread[1];
        FutureTask interrupted = start(new Callable() {
            public Object call() throws Exception {
                waiter[0] = Thread.currentThread();
                try {
                    return sem.acquire();
                } catch(AttemptInterruptedException e) {
                    return e;
                }
            }
        });
        interruptWhenWaiting(waiter);
        Object e = interrupted.get(2, TimeUnit.SECONDS);
        assertTrue(e instanceof AttemptInterruptedException);
        // The interrupt exception also names the semaphore.
        assertSame(sem, ((AttemptInterruptedException)e).getSync());

        // a waiting attempt gets the permit as soon as it is released
        FutureTask attempt = start(new Callable() {
            public Object call() throws Exception {
                return sem.attempt(2000);
            }
        });
        // The sleep lets the attempt thread start waiting before p is released.
        Thread.sleep(50);
        sem.release(p);
        Object q = attempt.get(2, TimeUnit.SECONDS);
        assertNotNull(q);
        sem.release(p); // released twice: ignored
        // The count stays 0 because q, the permit the attempt received, is still out.
        assertEquals(0, sem.available());
        sem.release(q);
        assertEquals(1, sem.available());

        // From 1 available this yields 3, so setPermits sets the count rather than adding to it.
        sem.setPermits(3);
        assertEquals(3, sem.available());
        try {
            // A value the semaphore did not issue throws IllegalArgumentException.
            sem.release("not a permit");
            fail();
        } catch(IllegalArgumentException iae) { }
    }
}
