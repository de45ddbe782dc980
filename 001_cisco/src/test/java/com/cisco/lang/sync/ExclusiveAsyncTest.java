/*
 * Checks ExclusiveAsync, which hands out one permit from whichever of its child Async sources is
 * free, trying the children in array order. Each granted permit is an AsyncPermit whose async
 * field names the child that issued it, and the same object is handed back to the ExclusiveAsync
 * to release. When every child is busy, acquire either waits up to the timeout given to the
 * constructor, or returns null and leaves the request queued for the requester (timeouts -1 and
 * 0). Pool is a child whose single permit the test places by hand, so a permit can turn up while a
 * request is pending.
 */
package com.cisco.lang.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExclusiveAsyncTest {

    /** a child whose free permit the test sets directly */
    static class Pool extends AbstractAsync {
        /**
         * Holds at most one permit; getPermit hands it out and clears the field, so a second call
         * returns null until setPermit or the test puts one back.
         */
        Object free;

        protected Object getPermit() {
            Object p = free;
            free = null;
            return p;
        }

        protected void setPermit(Object permit) {
            free = permit;
        }

        public String getName() {
            return "pool";
        }
    }

    @Test
    public void takesAFreeChildPreferringEarlierOnes() throws Exception {
        AsyncSemaphore a = new AsyncSemaphore(1, "a"), b = new AsyncSemaphore(1, "b");
        // The 2000 ms timeout bounds how long acquire may block while both children are busy.
        ExclusiveAsync ex = new ExclusiveAsync(new Async[] { a, b }, 2000);
        // The name joins the children's names with " | " in array order.
        assertEquals("a | b", ex.getName());
        AsyncSemaphoreTest.Taker t = new AsyncSemaphoreTest.Taker();
        AsyncPermit p = (AsyncPermit)ex.acquire(t);
        assertSame(a, p.async);
        AsyncPermit q = (AsyncPermit)ex.acquire(t);
        assertSame(b, q.async);
        // Each child had one permit and both are now out, so the sum is 0.
        assertEquals(0, a.available() + b.available());

        // both busy: a comes free after 50 ms, and acquire returns it without waiting out 2 s
        MultiSyncTest.releaseLater(ex, p);
        long start = System.currentTimeMillis();
        AsyncPermit r = (AsyncPermit)ex.acquire(t);
        // The release arrives about 50 ms later, so finishing well under 1000 ms shows acquire
        // woke as soon as a came free rather than waiting out the timeout.
        assertTrue(System.currentTimeMillis() - start < 1000);
        assertSame(a, r.async);
        ex.release(r);
        ex.release(q);
        assertEquals(2, a.available() + b.available());
        // Every grant here came back directly from acquire, so nothing was delivered through the
        // requester.
        assertTrue(t.got.isEmpty());
    }

    @Test
    public void pendingRequestIsServedLaterOrCancelled() throws Exception {
        AsyncSemaphore b = new AsyncSemaphore(1, "b");
        Pool pool = new Pool();
        // With a timeout of -1, acquire does not block: the empty pool and the held b leave it
        // returning null with the request queued.
        ExclusiveAsync ex = new ExclusiveAsync(new Async[] { pool, b }, -1);
        AsyncSemaphoreTest.Taker t = new AsyncSemaphoreTest.Taker();
        Object held = b.acquire(t);
        assertNull(ex.acquire(t));
        b.release(held);
        // Releasing b serves the queued request through the Taker, which is why b still shows 0
        // available afterwards.
        AsyncPermit p = (AsyncPermit)t.got.poll();
        assertSame(b, p.async);
        assertEquals(0, b.available());

        // cancelled while pending; the pool's permit that turns up meanwhile goes back to it
        AsyncSemaphoreTest.Taker u = new AsyncSemaphoreTest.Taker();
        assertNull(ex.acquire(u));
        pool.free = "x";
        ex.unacquire(u);
        assertEquals("x", pool.free);
        ex.release(p);
        assertEquals(1, b.available());
        // The withdrawn request never received a permit.
        assertTrue(u.got.isEmpty());
    }

    /**
     * The JUnit timeout fails the test if a zero timeout blocks instead of queuing.
     */
    @Test(timeout = 5000)
    public void zeroTimeoutQueuesTheRequestWithoutWaiting() throws Exception {
        AsyncSemaphore a = new AsyncSemaphore(0, "a");
        ExclusiveAsync ex = new ExclusiveAsync(new Async[] { a }, 0);
        AsyncSemaphoreTest.Taker t = new AsyncSemaphoreTest.Taker();
        assertNull(ex.acquire(t));
        // The Taker's queue is checked with no wait, so the grant must reach it while setPermits
        // is still running.
        a.setPermits(1);
        assertEquals(1, t.got.size());
    }
}
