/*
 * Tests SynchronizedGroup, which locks arbitrary objects per thread. A holder can lock an object
 * again, other threads are kept out, and each held lock shows up through the iterator as a
 * LockInfo. An array of objects is locked all together or not at all. otherThreadGets probes from
 * a fresh thread with a 30 ms attempt and releases anything it got, so each probe leaves the group
 * as it was.
 */
package com.cisco.lang.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SynchronizedGroupTest {

    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * group.
     */
    private final SynchronizedGroup group = new SynchronizedGroup();

    private boolean otherThreadGets(final Object what) throws Exception {
        FutureTask f = new FutureTask(new Callable() {
            public Object call() throws Exception {
                // An Object[] goes to the multi-object attempt, and anything else to the
                // single-object one.
                boolean got = (what instanceof Object[]) ? group.attempt((Object[])what, 30) : group.attempt(what, 30);
                if(got) group.releaseAll();
                return Boolean.valueOf(got);
            }
        });
        new Thread(f).start();
        return ((Boolean)f.get(2, TimeUnit.SECONDS)).booleanValue();
    }

    @Test
    public void locksAreReentrantPerThread() throws Exception {
        Object a = "a", b = "b";
        group.acquire(a);
        group.acquire(a);
        // This thread holds a twice, so another thread's attempt fails.
        assertFalse(otherThreadGets(a));
        Iterator i = group.iterator();
        SynchronizedGroup.LockInfo info = (SynchronizedGroup.LockInfo)i.next();
        assertSame(a, info.getLock());
        assertSame(Thread.currentThread(), info.getThread().getThread());
        assertFalse(i.hasNext());
        group.release(a);
        // One of the two holds is released, so a is still locked.
        assertFalse(otherThreadGets(a));
        group.release(a);
        assertTrue(otherThreadGets(a));

        // several objects are locked all together or not at all
        group.acquire(b);
        // a is free and b is held, so the pair fails; the next probe getting a shows the failed
        // attempt kept nothing.
        assertFalse(otherThreadGets(new Object[] { a, b }));
        assertTrue(otherThreadGets(a));
        // b is now held twice by this thread, and a once.
        group.acquire(new Object[] { a, b });
        // This drops one of b's two holds, so b stays locked.
        group.release(b);
        assertFalse(otherThreadGets(b));
        // releaseAll frees a and b whatever hold counts remain.
        group.releaseAll(new Object[] { a, b });
        assertTrue(otherThreadGets(new Object[] { a, b }));
        assertFalse(group.iterator().hasNext());
    }

    @Test
    public void waiterGetsTheLockOnRelease() throws Exception {
        final Object a = "a";
        group.acquire(a);
        FutureTask f = new FutureTask(new Callable() {
            public Object call() throws Exception {
                // Blocks on a, and only then takes a and "b" together once the main thread
                // releases a.
                group.acquire(new Object[] { a, "b" });
                group.release(new Object[] { a, "b" });
                return "done";
            }
        });
        new Thread(f).start();
        Thread.sleep(50);
        assertFalse(f.isDone());
        group.release(a);
        assertEquals("done", f.get(2, TimeUnit.SECONDS));
    }
}
