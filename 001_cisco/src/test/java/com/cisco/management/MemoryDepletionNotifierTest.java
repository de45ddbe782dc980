/*
 * Checks the singleton MemoryDepletionNotifier. A threshold of 0 is rejected. Heap threshold
 * notifications reach each listener as lowOnMemory with the configured fraction and as
 * memoryUsageExceededThreshold with the used and max values. A listener may remove itself while a
 * notification is being delivered. The listener writes to a blocking queue so the test can wait
 * for events that arrive on another thread.
 */
package com.cisco.management;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.MemoryNotificationInfo;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.Notification;

import org.junit.Test;

public class MemoryDepletionNotifierTest {

    @Test
    public void reportsThresholdsCrossedByTheHeap() throws Exception {
        final BlockingQueue got = new LinkedBlockingQueue();
        MemoryLowNotificationListener listener = new MemoryLowNotificationListener() {
            public void lowOnMemory(double fraction) {
                // Only whether used lies in the range from just above 0 up to max is recorded, not
                // the raw numbers.
                got.add("low " + fraction);
            }

            public void memoryUsageExceededThreshold(long used, long max) {
                got.add("used " + (used > 0 && used <= max));
            }
        };
        MemoryDepletionNotifier notifier = MemoryDepletionNotifier.getInstance();
        try {
            // A threshold of 0 throws IllegalArgumentException.
            notifier.setPercentageUsageThreshold(0);
            fail();
        } catch(IllegalArgumentException e) { }
        notifier.addListener(listener);
        try {
            // a tiny fraction of the old generation, which a full collection fills at once
            notifier.setPercentageUsageThreshold(0.0001);
            notifier.setPercentageCollectionUsageThreshold(0.0001);
            byte[][] keep = new byte[64][];
            // 64 arrays of 64 KiB each keep about 4 MiB reachable across the collection.
            for(int i = 0; i < keep.length; i++) keep[i] = new byte[64 * 1024];
            System.gc();
            // Waits up to 5 s for each of two events, whose order is not fixed, so the check below
            // joins them.
            Object first = got.poll(5, TimeUnit.SECONDS), second = got.poll(5, TimeUnit.SECONDS);
            // Touching keep after System.gc keeps the arrays reachable through the collection.
            assertTrue(keep.length > 0);
            String both = first + " " + second;
            // 0.0001 prints as 1.0E-4 through string concatenation of a double.
            assertTrue(both, both.contains("low 1.0E-4") && both.contains("used true"));
            assertTrue(notifier.isMemoryUsageThresholdExceeded());
        } finally {
            // The notifier is a shared singleton, so the listener is removed even when an
            // assertion fails.
            notifier.removeListener(listener);
        }
    }

    @Test
    public void aListenerMayRemoveItselfWhenTold() {
        final MemoryDepletionNotifier notifier = MemoryDepletionNotifier.getInstance();
        MemoryLowNotificationListener once = new MemoryLowNotificationListener() {
            public void lowOnMemory(double fraction) {
                notifier.removeListener(this);
            }

            public void memoryUsageExceededThreshold(long used, long max) { }
        };
        notifier.addListener(once);
        // The collection-threshold notification is delivered directly with null handback, which
        // reaches lowOnMemory in the listener.
        notifier.handleNotification(new Notification(
            MemoryNotificationInfo.MEMORY_COLLECTION_THRESHOLD_EXCEEDED, notifier, 1), null);
        // false shows the listener had already removed itself during delivery.
        assertFalse(notifier.removeListener(once));
    }
}
