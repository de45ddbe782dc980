/*
 * Checks SingleReaderWriterPreferenceReadWriteLock, which admits one reader at a time. A second
 * reader blocks until the first releases, a write attempt fails while a reader holds the lock, and
 * a held write lock turns readers away.
 */
package com.cisco.lang.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SingleReaderWriterPreferenceReadWriteLockTest {

    @Test
    public void oneReaderAtATimeAndTheNextIsWoken() throws Exception {
        final SingleReaderWriterPreferenceReadWriteLock lock = new SingleReaderWriterPreferenceReadWriteLock();
        lock.readLock().acquire();
        FutureTask reader = new FutureTask(new Callable() {
            public Object call() throws Exception {
                lock.readLock().acquire();
                lock.readLock().release();
                return "read";
            }
        });
        new Thread(reader).start();
        // The 50 ms sleep lets the second reader reach its acquire, and isDone being false shows
        // it is blocked there.
        Thread.sleep(50);
        assertFalse(reader.isDone());
        // A 20 ms write attempt fails while the read lock is held.
        assertFalse(lock.writeLock().attempt(20));
        lock.readLock().release();
        assertEquals("read", reader.get(2, TimeUnit.SECONDS));
        // Once the woken reader has taken and released the lock, the write attempt succeeds.
        assertTrue(lock.writeLock().attempt(20));
        assertFalse(lock.readLock().attempt(20));
        lock.writeLock().release();
    }
}
