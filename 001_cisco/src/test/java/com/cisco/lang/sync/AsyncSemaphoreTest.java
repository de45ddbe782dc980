/*
 * Exercises AsyncSemaphore, whose acquire returns a permit at once or null and may later hand a
 * permit to the Requester's acquired callback. AsyncSync wraps it in blocking acquire and timed
 * attempt calls. The checks cover waiters served in turn, a decline passing the permit on, a
 * double release being ignored, unacquire withdrawing a request, added permits going to waiters
 * first, and an interrupted acquire withdrawing its request.
 */
package com.cisco.lang.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AsyncSemaphoreTest {

    /** keeps (or declines) what it is given */
    static class Taker implements Async.Requester {
        final BlockingQueue got = new LinkedBlockingQueue();
        boolean keep = true;

        /**
         * Returning false refuses the permit; kept permits are queued for the test to inspect.
         */
        public boolean acquired(Async async, Object permit) {
            if(keep) got.add(permit);
            return keep;
        }
    }

    @Test
    public void requestersAreServedInTurnAndMayDecline() throws Exception {
        AsyncSemaphore sem = new AsyncSemaphore(1, "pool");
        Taker a = new Taker(), b = new Taker(), c = new Taker();
        Object p = sem.acquire(a);
        assertNotNull(p);
        assertNull(sem.acquire(b));
        assertNull(sem.acquire(c));
        b.keep = false;
        // b is waiting first but declines, so the released permit goes to c and none returns to
        // the pool.
        sem.release(p);
        assertTrue(b.got.isEmpty());
        assertEquals(1, c.got.size());
        assertEquals(0, sem.available());
        Object q = c.got.poll();
        sem.release(q);
        sem.release(q); // released twice: ignored
        assertEquals(1, sem.available());

        // a cancelled request is not served
        Object r = sem.acquire(a);
        assertNull(sem.acquire(c));
        // c withdraws its pending request, so releasing r leaves the permit in the pool instead of
        // handing it to c.
        sem.unacquire(c);
        sem.release(r);
        assertTrue(c.got.isEmpty());
        assertEquals(1, sem.available());

        // new permits go to the waiters first
        Object s = sem.acquire(a);
        assertNull(sem.acquire(c));
        // Raising permits from 1 to 2 adds one, which goes straight to the waiting c and leaves
        // none available until s is released.
        sem.setPermits(2);
        assertEquals(1, c.got.size());
        assertEquals(0, sem.available());
        sem.release(s);
        assertEquals(1, sem.available());
    }

    @Test
    public void asyncSyncWaitsForAPermit() throws Exception {
        final AsyncSemaphore sem = new AsyncSemaphore(1, "pool");
        final AsyncSync sync = new AsyncSync(sem);
        final Object p = sync.acquire();
        try {
            // The only permit is held, so a 50 ms attempt ends in AttemptTimeoutException.
            sync.attempt(50);
            fail();
        } catch(AttemptTimeoutException e) { }

        new Thread() {
            public void run() {
                try { Thread.sleep(50); } catch(InterruptedException e) { }
                sync.release(p);
            }
        }.start();
        // The helper thread releases p after about 50 ms, well inside the 2000 ms attempt, so a
        // permit arrives.
        Object q = sync.attempt(2000);
        assertNotNull(q);

        // interrupted while waiting: the request is withdrawn
        final Thread[] waiter = new Thread[1];
        FutureTask f = new FutureTask(new Callable() {
            public Object call() throws Exception {
                waiter[0] = Thread.currentThread();
                try {
                    return sync.acquire();
                } catch(AttemptInterruptedException e) {
                    return e;
                }
            }
        });
        new Thread(f).start();
        SyncSemaphoreTest.interruptWhenWaiting(waiter);
        assertTrue(f.get(2, TimeUnit.SECONDS) instanceof AttemptInterruptedException);
        sync.release(q);
        // The interrupted request took nothing, so releasing q restores the single permit.
        assertEquals(1, sem.available());
    }
}
