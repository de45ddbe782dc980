/*
 * Checks MultiLayeredSync, which takes its layers one after another in array order ("low" before
 * "high") and returns one permit per layer in an array. With SyncSemaphore layers, a timed attempt
 * that cannot get the higher layer gives the lower one back. With AsyncSemaphore layers, acquire
 * blocks until every layer is free. It keeps the lower layer while waiting for the higher one, and
 * gives it back if interrupted. The async test reuses the thread helpers from MultiSyncTest and
 * SyncSemaphoreTest.
 */
package com.cisco.lang.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MultiLayeredSyncTest {

    @Test
    public void syncLayersAreTakenBottomUpAndGivenBackOnTimeout() throws Exception {
        SyncSemaphore low = new SyncSemaphore(1, "low"), high = new SyncSemaphore(1, "high");
        MultiLayeredSync ml = new MultiLayeredSync(new Sync[] { low, high });
        // The name joins the layer names with ", " in array order.
        assertEquals("low, high", ml.getName());
        Object p = ml.acquire();
        // With Sync layers the result is a SyncPermit array, one entry per layer.
        assertEquals(2, ((SyncPermit[])p).length);
        assertEquals(0, low.available() + high.available());
        ml.release(p);
        assertEquals(2, low.available() + high.available());

        // Holding high lets the attempt take low but not high, so the timeout path must hand low
        // back.
        Object held = high.acquire();
        try {
            ml.attempt(50);
            fail();
        } catch(AttemptTimeoutException e) { }
        assertEquals(1, low.available());
        high.release(held);
    }

    @Test
    public void asyncLayersWaitAndGiveBackOnInterrupt() throws Exception {
        AsyncSemaphore low = new AsyncSemaphore(1, "low"), high = new AsyncSemaphore(1, "high");
        final MultiLayeredSync ml = new MultiLayeredSync(new Async[] { low, high });
        Object held = high.acquire(new AsyncSemaphoreTest.Taker());
        // high comes free about 50 ms later on another thread, so the acquire below blocks briefly
        // and then gets both layers.
        MultiSyncTest.releaseLater(high, held);
        Object p = ml.acquire();
        // With Async layers the result is an AsyncPermit array instead.
        assertEquals(2, ((AsyncPermit[])p).length);
        assertEquals(0, low.available() + high.available());
        ml.release(p);

        held = high.acquire(new AsyncSemaphoreTest.Taker());
        // The one-element array lets the Callable publish its own thread so the test thread can
        // interrupt it.
        final Thread[] waiter = new Thread[1];
        FutureTask f = new FutureTask(new Callable() {
            public Object call() throws Exception {
                waiter[0] = Thread.currentThread();
                try {
                    return ml.acquire();
                } catch(AttemptInterruptedException e) {
                    return e;
                }
            }
        });
        new Thread(f).start();
        // the waiter holds the low layer while it waits for the high one
        for(long end = System.currentTimeMillis() + 2000; low.available() != 0 && System.currentTimeMillis() < end; Thread.sleep(5));
        // Fails if, within the 2 s poll, the waiter never took low; that proves it holds the lower
        // layer while blocked on the higher one.
        assertEquals(0, low.available());
        SyncSemaphoreTest.interruptWhenWaiting(waiter);
        assertTrue(f.get(2, TimeUnit.SECONDS) instanceof AttemptInterruptedException);
        // The interrupted acquire gave low back.
        assertEquals(1, low.available());
        high.release(held);
        // The withdrawn request did not swallow high's released permit.
        assertEquals(1, high.available());
    }
}
