package com.cisco.lang.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MultiAsyncTest {

    @Test
    public void grantsAllChildPermitsAtOnceOrLater() throws Exception {
        AsyncSemaphore a = new AsyncSemaphore(1, "a"), b = new AsyncSemaphore(1, "b");
        MultiAsync ma = new MultiAsync(new Async[] { a, b });
        AsyncSemaphoreTest.Taker t = new AsyncSemaphoreTest.Taker();
        AsyncPermit[] p = (AsyncPermit[])ma.acquire(t);
        assertEquals(2, p.length);
        ma.release(p);
        assertEquals(2, a.available() + b.available());

        // b busy: a is held for the request, and both arrive together once b is free
        Object held = b.acquire(new AsyncSemaphoreTest.Taker());
        assertNull(ma.acquire(t));
        assertEquals(0, a.available());
        b.release(held);
        p = (AsyncPermit[])t.got.poll();
        assertNotNull(p);
        assertEquals(2, p.length);
        ma.release(p);
        assertEquals(2, a.available() + b.available());

        // a cancelled request gives a back
        held = b.acquire(new AsyncSemaphoreTest.Taker());
        assertNull(ma.acquire(t));
        ma.unacquire(t);
        assertEquals(1, a.available());
        b.release(held);
        assertTrue(t.got.isEmpty());
        assertEquals(2, a.available() + b.available());

        // a requester that declines the set leaves every permit free
        held = b.acquire(new AsyncSemaphoreTest.Taker());
        assertNull(ma.acquire(t));
        t.keep = false;
        b.release(held);
        assertEquals(2, a.available() + b.available());
    }
}
