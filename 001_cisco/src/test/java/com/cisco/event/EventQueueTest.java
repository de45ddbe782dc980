/*
 * Checks the event queues and the listener map. It covers delivery by event class and source,
 * scheduled events, invokeLater and invokeAndWait, coalescing, serial dispatch of
 * SingleThreadModel events, logger callbacks and errors, destroy, and listener removal. Listeners
 * are Recorders that collect delivered events in a blocking queue, so a test waits for dispatch on
 * the queue's threads with a bounded poll.
 */
package com.cisco.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class EventQueueTest {

    /**
     * next waits at most two seconds and returns null if nothing arrives.
     */
    static class Recorder implements EventListener {
        final BlockingQueue events = new LinkedBlockingQueue();

        Event next() throws InterruptedException {
            return (Event)events.poll(2, TimeUnit.SECONDS);
        }
    }

    static class Ping extends Event {
        Ping(Object source, int id) { super(source, id); }

        /**
         * Delivery casts the listener to Recorder, so any other listener type raises a
         * ClassCastException during dispatch.
         */
        protected void dispatchEvent(EventListener l, EventListenerMap map) {
            ((Recorder)l).events.add(this);
        }
    }

    static class Pong extends Ping {
        Pong(Object source, int id) { super(source, id); }
    }

    static class Merged extends Ping implements Coalesceable {
        Merged(Object source, int id) { super(source, id); }
    }

    /** records the order and the most dispatches seen running at once */
    static class Serial extends Ping implements SingleThreadModel {
        static int running, most;
        static final List order = new ArrayList();

        Serial(Object source, int id) { super(source, id); }

        protected void dispatchEvent(EventListener l, EventListenerMap map) {
            synchronized(Serial.class) { most = Math.max(most, ++running); }
            try { Thread.sleep(20); } catch(InterruptedException e) { }
            synchronized(Serial.class) { running--; order.add(new Integer(getID())); }
        }
    }

    private EventQueue queue;

    @After
    public void destroy() {
        // Tests that destroy the queue themselves set the field to null, which skips this.
        if(queue != null) queue.destroy();
    }

    private static List listeners(EventListenerMap map, Event e) {
        List list = new ArrayList();
        for(Iterator i = map.get(e); i.hasNext();) list.add(i.next());
        return list;
    }

    @Test
    public void simpleQueueDeliversBySourceAndClassAndSchedules() throws Exception {
        queue = new SimpleEventQueue();
        Object a = "a", b = "b";
        Recorder all = new Recorder(), onA = new Recorder();
        queue.addEventListener(all, Ping.class);
        queue.addEventListener(onA, Ping.class, a);

        Pong pong = new Pong(b, 1);
        queue.postEvent(pong);
        assertSame(pong, all.next());
        Ping ping = new Ping(a, 2);
        queue.postEvent(ping);
        assertSame(ping, all.next());
        assertSame(ping, onA.next());
        assertTrue(onA.events.isEmpty());

        Ping later = new Ping(a, 3);
        while(queue.size() > 0) Thread.sleep(1);
        long start = System.currentTimeMillis();
        queue.scheduleEvent(later, 150);
        assertEquals(1, queue.size());
        assertSame(later, all.next());
        // The 10 ms slack allows for clock granularity against the 150 ms delay.
        assertTrue(System.currentTimeMillis() - start >= 140);
        assertSame(later, onA.next());
        Ping dated = new Ping(b, 4);
        start = System.currentTimeMillis();
        queue.scheduleEvent(dated, new Date(start + 100));
        assertSame(dated, all.next());
        assertTrue(System.currentTimeMillis() - start >= 90);

        // Each remove reports whether something was removed, so a second removal of the same
        // listener returns false.
        assertTrue(queue.removeAllEventListeners(a));
        assertTrue(queue.removeEventListener(all));
        assertFalse(queue.removeEventListener(all));
        // The test expects the Ping to be handled before the runnable, so when the runnable has
        // run, a missed delivery would already be visible.
        final CountDownLatch ran = new CountDownLatch(1);
        queue.postEvent(new Ping(a, 5));
        queue.invokeLater(new Runnable() { public void run() { ran.countDown(); } });
        assertTrue(ran.await(2, TimeUnit.SECONDS));
        assertTrue(all.events.isEmpty() && onA.events.isEmpty());
    }

    @Test
    public void invokeAndWaitRunsOnDispatchThreadAndHandsBackExceptions() throws Exception {
        queue = new SimpleEventQueue();
        final Object[] seen = new Object[2];
        queue.invokeAndWait(new Runnable() {
            public void run() {
                seen[0] = Thread.currentThread();
                try {
                    queue.invokeAndWait(this);
                } catch(Throwable t) {
                    seen[1] = t;
                }
            }
        });
        assertNotNull(seen[0]);
        assertTrue(seen[0] != Thread.currentThread());
        assertTrue(seen[1] instanceof Error);

        final IllegalStateException boom = new IllegalStateException("boom");
        try {
            queue.invokeAndWait(new Runnable() { public void run() { throw boom; } });
            fail();
        } catch(InvocationTargetException e) {
            assertSame(boom, e.getCause());
        }
    }

    @Test
    public void complexQueueCoalescesQueuedEventsAndSerialisesSingleThreadModel() throws Exception {
        // Two blocking runnables occupy both dispatch threads, so the events that follow stay
        // queued and can coalesce.
        queue = new ComplexEventQueue(2);
        Recorder r = new Recorder();
        queue.addEventListener(r, Ping.class);
        final CountDownLatch hold = new CountDownLatch(1);
        final CountDownLatch busy = new CountDownLatch(2);
        Runnable block = new Runnable() {
            public void run() {
                busy.countDown();
                try { hold.await(); } catch(InterruptedException e) { }
            }
        };
        queue.invokeLater(block);
        queue.invokeLater(block);
        assertTrue(busy.await(2, TimeUnit.SECONDS));

        Merged first = new Merged("s", 1);
        queue.postEvent(first);
        queue.postEvent(new Merged("s", 1));
        queue.postEvent(new Merged("s", 1));
        Merged other = new Merged("s", 2);
        queue.postEvent(other);
        Merged elsewhere = new Merged("t", 1);
        queue.postEvent(elsewhere);
        // The three Merged events with source s and id 1 collapse into one. The id 2 and source t
        // events differ and stay separate, giving 3 events plus the 2 blockers.
        assertEquals(5, queue.size()); // two blockers and three events
        hold.countDown();
        List got = new ArrayList();
        for(int i = 0; i < 3; i++) got.add(r.next());
        assertTrue(got.contains(first) && got.contains(other) && got.contains(elsewhere));
        assertNull(r.events.poll(100, TimeUnit.MILLISECONDS));

        // two dispatch threads, yet one source's SingleThreadModel events run one at a time
        for(int i = 0; i < 4; i++) queue.postEvent(new Serial("s", i));
        long end = System.currentTimeMillis() + 2000;
        while(Serial.order.size() < 4 && System.currentTimeMillis() < end) Thread.sleep(10);
        assertEquals("[0, 1, 2, 3]", Serial.order.toString());
        assertEquals(1, Serial.most);
    }

    @Test
    public void loggerSeesPostingDispatchingAndErrors() throws Exception {
        queue = new SimpleEventQueue();
        final List log = Collections.synchronizedList(new ArrayList());
        EventLogger logger = new EventLogger() {
            public void postingEvent(Event e) { log.add("posting " + e.getID()); }
            public void postedEvent(Event e) { log.add("posted " + e.getID()); }
            public void dispatchingEvent(Event e, long q) { log.add("dispatching " + e.getID()); }
            public void dispatchedEvent(Event e, EventListener l, long q, long d) { log.add("to listener " + e.getID()); }
            public void dispatchedEvent(Event e, long q, long d) {
                synchronized(log) { log.add("dispatched " + e.getID()); log.notifyAll(); }
            }
            public void dispatchError(Event e, EventListener l, Throwable t) { log.add("error " + t.getMessage()); }
            public void dispatchError(ActiveEvent ae, Throwable t) { log.add("active error " + t.getMessage()); }
        };
        // A second setLogger call is refused with a SecurityException, and the first logger stays
        // in place.
        queue.setLogger(logger);
        try {
            queue.setLogger(new NullLogger());
            fail();
        } catch(SecurityException e) { }
        assertSame(logger, queue.getLogger());

        queue.addEventListener(new Recorder(), Ping.class);
        // This listener is not a Recorder, so its dispatch fails and should produce exactly one
        // error entry.
        queue.addEventListener(new EventListener() { }, Ping.class); // Ping can't serve it
        queue.postEvent(new Ping("s", 7));
        // The dispatched callback notifies on the log, so the wait ends once event 7 is fully
        // dispatched or after two seconds.
        synchronized(log) {
            long end = System.currentTimeMillis() + 2000;
            while(!log.contains("dispatched 7") && System.currentTimeMillis() < end) log.wait(100);
        }
        assertEquals("posting 7", log.get(0));
        assertTrue(log.contains("posted 7"));
        assertTrue(log.indexOf("dispatching 7") < log.indexOf("to listener 7"));
        // Both listeners are reported as receiving event 7, including the one whose dispatch
        // failed.
        assertEquals(2, count(log, "to listener 7"));
        assertEquals(1, count(log, "error"));
        assertTrue(log.lastIndexOf("to listener 7") < log.indexOf("dispatched 7"));

        log.clear();
        // An exception thrown by a runnable is reported through the ActiveEvent error callback.
        queue.invokeLater(new Runnable() { public void run() { throw new RuntimeException("late"); } });
        synchronized(log) {
            long end = System.currentTimeMillis() + 2000;
            while(log.size() < 5 && System.currentTimeMillis() < end) log.wait(100);
        }
        assertTrue(log.contains("active error late"));
    }

    private static int count(List list, String prefix) {
        int n = 0;
        for(Iterator i = list.iterator(); i.hasNext();) if(((String)i.next()).startsWith(prefix)) n++;
        return n;
    }

    @Test
    public void destroyDropsScheduledEventsAndKeepsALogger() throws Exception {
        queue = new SimpleEventQueue();
        Recorder r = new Recorder();
        queue.addEventListener(r, Ping.class);
        queue.scheduleEvent(new Ping("s", 1), 100);
        queue.destroy();
        assertNotNull(queue.getLogger());
        assertEquals(0, queue.size());
        assertNull(r.events.poll(250, TimeUnit.MILLISECONDS));
        // Posting after destroy still queues the event, even though it is never dispatched.
        queue.postEvent(new Ping("s", 2)); // no dispatcher left, but posting still works
        assertEquals(1, queue.size());
        // The queue is already destroyed, so clearing the field keeps the @After method from
        // destroying it again.
        queue = null;
    }

    @Test
    public void removingOneEventClassKeepsTheOthers() {
        EventListenerMapImpl map = new EventListenerMapImpl();
        Recorder l = new Recorder();
        map.add(l, Ping.class);
        map.add(l, Merged.class);
        Object[] sources = new Object[10];
        for(int i = 0; i < sources.length; i++) map.add(l, Pong.class, sources[i] = new Object());

        // Removing only the Ping registration keeps the others. Merged is a Ping subclass but
        // still reaches l through its own registration.
        assertTrue(map.remove(l, Ping.class));
        assertTrue(listeners(map, new Ping("x", 0)).isEmpty());
        assertEquals(1, listeners(map, new Merged("x", 0)).size());
        for(int i = 0; i < sources.length; i++)
            assertEquals(1, listeners(map, new Pong(sources[i], 0)).size());

        // every remaining registration is still known, so removing them all leaves nothing
        assertTrue(map.remove(l));
        assertTrue(listeners(map, new Merged("x", 0)).isEmpty());
        for(int i = 0; i < sources.length; i++)
            assertTrue(listeners(map, new Pong(sources[i], 0)).isEmpty());
        assertFalse(map.remove(l));
    }

    @Test
    public void listenerAddedTwiceIsRemovedWhole() {
        queue = new SimpleEventQueue();
        Object a = "a";
        Recorder l = new Recorder(), m = new Recorder();
        queue.addEventListener(l, Ping.class, a);
        queue.addEventListener(l, Ping.class, a);
        queue.addEventListener(m, Ping.class, a);
        assertTrue(queue.removeEventListener(l, Ping.class, a));
        queue.addEventListener(l, Ping.class, a);
        queue.addEventListener(l, Ping.class, a);
        assertTrue(queue.removeAllEventListeners(a));
        assertFalse(queue.removeEventListener(l));
    }
}
