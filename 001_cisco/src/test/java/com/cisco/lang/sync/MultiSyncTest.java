/*
 * Tests MultiSync, which takes one permit from every Async child as a unit and records each
 * granted set in the MultiPermits group it was given until that set is released. A timed attempt
 * that cannot get every child hands back those it took. releaseLater is a helper, also used by
 * other tests, that returns a permit from another thread after about 50 ms.
 */
package com.cisco.lang.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Iterator;

import org.junit.Test;

public class MultiSyncTest {

    /**
     * The sleep gives the caller time to start waiting before the release; an interrupt only cuts
     * the sleep short and the permit is still released.
     */
    static void releaseLater(final Async async, final Object permit) {
        new Thread() {
            public void run() {
                try { Thread.sleep(50); } catch(InterruptedException e) { }
                async.release(permit);
            }
        }.start();
    }

    @Test
    public void takesEveryPermitOrNone() throws Exception {
        AsyncSemaphore a = new AsyncSemaphore(1, "a"), b = new AsyncSemaphore(1, "b");
        MultiPermits group = new MultiPermits();
        MultiSync ms = new MultiSync(group, new Async[] { a, b });
        // The name joins the children's names with " & ".
        assertEquals("a & b", ms.getName());

        AsyncPermit[] p = (AsyncPermit[])ms.acquire();
        assertEquals(2, p.length);
        assertEquals(0, a.available() + b.available());
        // The group holds the set while it is taken, and releasing it empties the group again.
        assertTrue(group.iterator().hasNext());
        ms.release(p);
        assertFalse(group.iterator().hasNext());
        assertEquals(2, a.available() + b.available());

        // b is held elsewhere: the attempt gives a back when it times out
        Object held = b.acquire(new AsyncSemaphoreTest.Taker());
        try {
            ms.attempt(50);
            fail();
        } catch(AttemptTimeoutException e) { }
        // a was given back when the attempt timed out, while b is still held elsewhere.
        assertEquals(1, a.available());

        releaseLater(b, held);
        // Blocks until b's delayed release, then returns both permits together.
        p = (AsyncPermit[])ms.acquire();
        assertEquals(2, p.length);
        ms.release(p);
        assertEquals(2, a.available() + b.available());
    }

    @Test
    public void groupsCanBeReleasedWhileWalkingThem() throws Exception {
        // Two permits allow two separate one-permit sets, so the group holds two entries to walk.
        AsyncSemaphore a = new AsyncSemaphore(2, "a");
        MultiPermits group = new MultiPermits();
        MultiSync ms = new MultiSync(group, new Async[] { a });
        ms.acquire();
        ms.acquire();
        // Releasing each set while the group's own iterator is still in use must leave the walk
        // intact and return both permits.
        for(Iterator i = group.iterator(); i.hasNext(); )
            ms.release(i.next());
        assertEquals(2, a.available());
    }
}
