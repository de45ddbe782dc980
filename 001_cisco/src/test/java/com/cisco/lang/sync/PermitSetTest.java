/*
 * Covers PermitSet, which holds permits keyed by the Sync or Async they came from. Acquiring a
 * source that is already held returns the same permit and counts the acquire; the permit goes back
 * to its source only when every count is released. It accepts plain, timed and wrapped async
 * sources. release(source) and releaseAll give permits back. The set's collector is the requester
 * that takes permits from an Async source on the set's behalf, and it keeps a permit handed over
 * just as its request is withdrawn.
 */
package com.cisco.lang.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PermitSetTest {

    @Test
    public void eachAcquireOfTheSameSyncIsCounted() throws Exception {
        SyncSemaphore sem = new SyncSemaphore(1, "sem");
        PermitSet set = new PermitSet();
        Permit[] first = set.acquire(sem);
        // This does not block on a one-permit semaphore because the set reuses the permit it
        // already holds.
        Permit[] second = set.acquire(sem);
        assertEquals(1, first.length);
        assertEquals(1, second.length);
        assertSame(first[0], second[0]);
        assertEquals(0, sem.available());
        // The first release only drops the count from two to one, so the semaphore stays at 0 and
        // get still finds the permit.
        first[0].release();
        assertEquals(0, sem.available());
        assertSame(second[0], set.get(sem));
        second[0].release();
        assertEquals(1, sem.available());
        // After the last release the entry is gone and the set is empty.
        assertNull(set.get(sem));
        assertTrue(set.isEmpty());
    }

    @Test
    public void keepsSyncAndAsyncPermitsUntilReleased() throws Exception {
        SyncSemaphore s1 = new SyncSemaphore(1, "s1"), s2 = new SyncSemaphore(1, "s2");
        final AsyncSemaphore as = new AsyncSemaphore(1, "as");
        PermitSet set = new PermitSet();
        set.acquire(s1);
        // The timed attempt returns an array with one permit.
        assertEquals(1, set.attempt(100, s2).length);

        // the async permit is delivered later, through the set's own requester
        MultiSyncTest.releaseLater(as, as.acquire(new AsyncSemaphoreTest.Taker()));
        // Blocks until releaseLater frees as. The permit is then stored under the Async itself
        // rather than under the AsyncSync wrapper, as the get below shows.
        Permit[] ap = set.acquire(new AsyncSync(as));
        assertEquals(1, ap.length);
        assertSame(ap[0], set.get(as));
        assertEquals(0, as.available());

        // Releasing one held source returns a non-null result and frees it at once, leaving the
        // others held.
        assertNotNull(set.release(s1));
        assertEquals(1, s1.available());
        assertNull(set.get(s1));
        // releaseAll returns everything still held, both the sync and the async permits.
        set.releaseAll();
        assertEquals(1, s2.available());
        assertEquals(1, as.available());
        assertTrue(set.isEmpty());
    }

    @Test
    public void aWithdrawnRequestKeepsThePermitHandedOver() throws Exception {
        ExclusiveAsyncTest.Pool pool = new ExclusiveAsyncTest.Pool();
        PermitSet set = new PermitSet();
        AsyncSemaphoreTest.Taker t = new AsyncSemaphoreTest.Taker();
        // The pool is empty, so the request stays pending and acquire returns null.
        assertNull(set.collector.acquire(pool, t));
        pool.free = "x";
        // The permit placed in the pool is taken out by unacquire and returned to the caller as p,
        // rather than being left in the pool.
        AsyncPermit p = set.collector.unacquire(pool, t);
        assertNull(pool.free);
        p.release();
        // Releasing p puts the pool's permit back.
        assertEquals("x", pool.free);
    }
}
