/*
 * Tests MsgQ reads and peeks that select messages by integer ID, including timeouts, interrupts
 * and posts from other threads. Helper threads post a message after a delay, or post and remove
 * one while the reader is in a timed wait. A timeout of 0 returns null when nothing matches, and a
 * positive timeout that runs out throws MsgQTimeoutException. A read that starts with the thread
 * already interrupted returns null.
 */
package com.cisco.util.msgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MsgQTest {

    /**
     * Msg carries only an ID and a text; toString returns the text, which the assertions compare.
     */
    static class Msg implements Message {
        final int id;
        final String text;
        Msg(int id, String text) { this.id = id; this.text = text; }
        public int getID() { return id; }
        public String toString() { return text; }
    }

    /** Keeps the queue's own debug output off the test log. */
    static class QuietMsgQ extends MsgQ {
        public void debugMessage(String msg) { }
        public void debugMessage(String msg, Throwable th) { }
    }

    /**
     * The message is posted even if the sleep is interrupted, because the catch block is empty.
     */
    private static void postLater(final IMsgQ q, final Message m, final long delay) {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                }
                q.post(m);
            }
        }.start();
    }

    /** Once the calling thread waits, posts a message of ID 7 and removes it before the reader runs. */
    private static void postAndRemoveWhileWaiting(final IMsgQ q) {
        final Thread reader = Thread.currentThread();
        new Thread() {
            public void run() {
                try {
                    while (reader.getState() != Thread.State.TIMED_WAITING) Thread.sleep(5);
                } catch (InterruptedException e) {
                }
                // Holding q's monitor across both calls keeps the post and the removal together
                // for any code that also locks q.
                synchronized (q) {
                    q.post(new Msg(7, "removed"));
                    q.removeType(7);
                }
            }
        }.start();
    }

    @Test
    public void readAndPeekByIdWithTimeout() throws Exception {
        IMsgQ q = new QuietMsgQ();
        Msg a = new Msg(1, "a"), b = new Msg(2, "b"), c = new Msg(1, "c");
        q.post(a);
        q.post(b);
        q.post(c);
        // Peeking with several IDs returns the first match without taking it, so b is still there
        // for the next read.
        assertSame(b, q.peek(new int[] { 2, 3 }, 0));
        assertSame(b, q.read(new int[] { 2 }, 0));
        // Of the two ID-1 messages, a was posted first and is returned, which leaves c.
        assertSame(a, q.read(new int[] { 1 }, 0));
        assertNull(q.read(new int[] { 2 }, 0));
        assertSame(c, q.peek());
        assertSame(c, q.read());

        // a waiting reader is woken only by a message it asked for
        postLater(q, new Msg(5, "other"), 50);
        Msg wanted = new Msg(7, "wanted");
        postLater(q, wanted, 150);
        // The ID-5 message posted at 50 ms does not end the wait; ID 7 at 150 ms does, and the
        // ID-5 message is still queued for read(0).
        assertSame(wanted, q.read(new int[] { 7 }, 2000));
        assertEquals("other", q.read(0).toString());

        q.post(new Msg(9, "x"));
        q.post(new Msg(9, "y"));
        // removeType drops both ID-9 messages, so the queue is empty.
        q.removeType(9);
        assertNull(q.peek(0));
        try {
            // No ID-4 message arrives within 100 ms, so the read throws.
            q.read(new int[] { 4 }, 100);
            fail();
        } catch (MsgQTimeoutException expected) {
        }
    }

    @Test
    public void timedOutReadOfAnyMessageDoesNotAffectLaterReadById() throws Exception {
        IMsgQ q = new QuietMsgQ();
        try {
            // Both reads on an empty queue must time out before the read by ID is tried.
            q.read(50);
            fail();
        } catch (MsgQTimeoutException expected) {
        }
        try {
            q.peek(50);
            fail();
        } catch (MsgQTimeoutException expected) {
        }
        postLater(q, new Msg(1, "wrong"), 50);
        Msg right = new Msg(2, "right");
        postLater(q, right, 150);
        // After those timeouts the read by ID still skips the ID-1 message and waits for ID 2.
        assertSame(right, q.read(new int[] { 2 }, 2000));
    }

    @Test
    public void interruptedReadByIdDoesNotAffectLaterRead() throws Exception {
        IMsgQ q = new QuietMsgQ();
        // With the interrupt flag set beforehand, the read returns null. Thread.interrupted then
        // shows the flag is still set and clears it.
        Thread.currentThread().interrupt();
        assertNull(q.read(new int[] { 5 }, 2000));
        assertTrue(Thread.interrupted());
        // The late ID-5 message must not satisfy a read for ID 9.
        q.post(new Msg(5, "late"));
        try {
            q.read(new int[] { 9 }, 300);
            fail();
        } catch (MsgQTimeoutException expected) {
        }
    }

    @Test
    public void messageRemovedBeforeTheWokenReaderRunsIsNotReturned() throws Exception {
        IMsgQ q = new QuietMsgQ();
        postAndRemoveWhileWaiting(q);
        try {
            // The ID-7 message is removed before the reader can take it, so the read times out.
            // The second half checks the same for a read of any message.
            q.read(new int[] { 7 }, 300);
            fail();
        } catch (MsgQTimeoutException expected) {
        }
        postAndRemoveWhileWaiting(q);
        try {
            q.read(300);
            fail();
        } catch (MsgQTimeoutException expected) {
        }
    }
}
