package com.cisco.event;

import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import com.cisco.util.Collections;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This abstract class is the base class for the {@link EventQueue} implementations.
 *
 * <p>
 * This base class maintains an interface to a thread scheduler and the logging
 * facility, and provides methods for creating/destroying event dispatch
 * threads.
 *
 * @see SimpleEventQueue
 * @see ComplexEventQueue
 */
public abstract class AbstractEventQueue implements EventQueue {

    /**
     * Static counter for assigning unique ids to each event queue instance.
     */
    private static int idGenerator = 0;

    /**
     * This field contains a log writer that event messages are sent to.
     */
    private EventLogger logger = new NullLogger();

    /**
     * This field contains the id for this {@link EventQueue} instance.
     */
    protected final int id;

    /**
     * The event listener map.
     */
    private final EventListenerMap map;

    /**
     * The event scheduler.
     */
    private final Schedulor schedulor;

    /**
     * The scheduling thread.
     */
    private Thread schedulorThread;

    /**
     * Factory for new dispatch threads, replaceable through setThreadFactory.
     */
    private ThreadFactory threadFactory;

    /**
     * Live dispatchers keyed by their thread's hashCode. The map is synchronized because dispatch
     * threads add and remove themselves without holding the queue lock.
     */
    private final SortedMap threads;

    /**
     * Count of dispatch threads blocked in wait on the queue monitor. It is guarded by that
     * monitor, and postEvent notifies only when it is positive.
     */
    private int sleepingThreads;

    /**
     * Suffix for dispatch thread names. It is incremented by DispatchThreadFactory, which runs
     * under the queue lock when reached through createDispatchThreads.
     */
    private int threadIdGenerator;

    /**
     * Sole constructor.  Initializes all fields and creates the scheduler.
     */
    protected AbstractEventQueue(EventListenerMap map) {

        // assign the queue id
        id = idGenerator++;

        // check map
        if(map == null) throw new NullPointerException("invalid null map");
        // The map is shared with callers. All listener add and remove methods delegate to it.
        this.map = map;

        // initialize variables
        schedulorThread = null;
        threadFactory = new DispatchThreadFactory();
        // Keys are Integer hash codes, so iteration in destroy and setDispatchThreads follows
        // ascending hashCode order.
        threads = Collections.synchronizedSortedMap(new TreeMap());
        sleepingThreads = 0;
        threadIdGenerator = 0;

        // create schedulor
        schedulor = new Schedulor();
        // Scheduler threads are daemons, so pending scheduled events do not keep the JVM alive.
        // Each new one is recorded in schedulorThread so isDispatchThread recognises it; only the
        // latest is remembered.
        schedulor.setThreadFactory(new ThreadFactory() {

            /**
             * Scheduling thread number.
             */
            private int threadNum = 0;

            public Thread newThread(Runnable command) {
                Thread t = new Thread(command, "EventQueue.Schedulor-" + id + "-" + threadNum++);
                t.setPriority(Thread.NORM_PRIORITY);
                t.setDaemon(true);
                schedulorThread = t;
                return t;
            }
        });
    }


    public final synchronized EventLogger getLogger() {
        return logger;
    }

    /**
     * Sets the event queue log writer.
     */
    public final synchronized void setLogger(EventLogger logger) {
        // Only one logger can be registered. Setting another while one is registered throws, but
        // passing null reverts to NullLogger, which destroy relies on.
        if(this.logger instanceof NullLogger && logger != null)
            this.logger = logger;
        else if(logger != null)
            throw new SecurityException("event logger already registered");
        else
            this.logger = new NullLogger();
    }

    /**
     * Returns the total number of outstanding events, queued or scheduled,
     * that have yet to be dispatched.
     */
    public final synchronized int size() {
        // Both counts are read under this lock. Scheduled events count even though they are not
        // yet in the queue.
        return queueSize() + schedulor.size();
    }

    /**
     * Returns the number of events in the queue, excluding scheduled events.
     */
    protected abstract int queueSize();

    /**
     * Stops all dispatch threads managed by <code>this</code>
     * <code>EventQueue</code>, drops the scheduled events and resets the logger.
     *
     * <p>
     * Events posted after invoking this method are not dispatched unless new
     * dispatch threads are created.
     *
     * @see #postEvent(Event)
     */
    public void destroy() {

        // reset the logger and drop the scheduled events
        setLogger(null);
        schedulor.shutDown();

        // stop all dispatching threads
        synchronized(threads) {
            Iterator i = threads.values().iterator();
            // Each dispatcher is removed from the map before it is told to stop.
            // stopDispatching(false) does not wait, so threads may still be finishing their current
            // item when destroy returns.
            while(i.hasNext()) {
                DispatchRunnable d = (DispatchRunnable)i.next();
                i.remove();
                d.stopDispatching(false);
            }
        }
    }


    /**
     * Updates the {@link ThreadFactory}.
     */
    protected final synchronized ThreadFactory setThreadFactory(ThreadFactory factory) {
        // Swapping the factory affects only threads created afterwards. The previous factory is
        // returned so a caller can restore it.
        if(factory == null) throw new NullPointerException("null factory");
        ThreadFactory old = threadFactory;
        threadFactory = factory;
        return old;
    }

    /**
     * Returns the {@link ThreadFactory}.
     */
    protected final ThreadFactory getThreadFactory() {
        return threadFactory;
    }


    /**
     * Returns whether the current thread is an event dispatch or schedulor
     * thread.
     */
    public final boolean isDispatchThread() {
        Thread t = Thread.currentThread();
        // The lookup uses the same hashCode key that DispatchRunnable.run registers under.
        return threads.containsKey(t.hashCode()) || schedulorThread == t;
    }

    /**
     * Creates and starts a new event dispatch thread using {@link
     * #getThreadFactory}. This convenience method is not synchronized thus
     * the caller must manually synchronize.
     */
    protected final void createDispatchThread() {
        // This method is unsynchronized: it reads threadFactory and advances threadIdGenerator, so
        // callers must hold the queue lock, as createDispatchThreads does.
        DispatchRunnable r = new DispatchRunnable();
        Thread t = threadFactory.newThread(r);
        r.thisThread = t;
        threads.put(t.hashCode(), r);
        t.start();
    }

    /**
     * Creates and starts a number of new event dispatch threads using {@link
     * #getThreadFactory}.
     */
    protected final synchronized void createDispatchThreads(int num) {
        if(num < 0) throw new IllegalArgumentException("negative number");
        for(int i = 0; i < num; i++)
            createDispatchThread();
    }

    /**
     * Adjusts the number of dispatch threads to the requested number,
     * creating new threads or stopping existing ones as needed.
     */
    protected final synchronized void setDispatchThreads(int num) {
        if(num < 0) throw new IllegalArgumentException("negative number");
        // For example, 3 running and num 1 gives diff -2, so two dispatchers are stopped. With 1
        // running and num 3, two are created.
        int diff = num - threads.size();
        if(diff > 0)
            createDispatchThreads(diff);
        else if(diff < 0) {
            synchronized(threads) {
                Iterator i = threads.values().iterator();
                // Counts j from 0 down to diff + 1, stopping exactly -diff dispatchers in key order.
                for(int j = 0; j > diff; j--) {
                    DispatchRunnable d = (DispatchRunnable)i.next();
                    i.remove();
                    d.stopDispatching(false);
                }
            }
            // This wakes sleeping dispatchers so the stopped ones see their cleared flag and
            // leave.
            notifyAll();
        }
    }


    public final void addEventListener(EventListener l, Class event) {
        map.add(l, event);
    }

    public final void addEventListener(EventListener l, Class event, Object source) {
        map.add(l, event, source);
    }

    public final boolean removeEventListener(EventListener l) {
        return map.remove(l);
    }

    public final boolean removeEventListener(EventListener l, Class event) {
        return map.remove(l, event);
    }

    public final boolean removeEventListener(EventListener l, Class event, Object source) {
        return map.remove(l, event, source);
    }

    public final boolean removeAllEventListeners(Class event, Object source) {
        return map.removeAll(event, source);
    }

    public final boolean removeAllEventListeners(Object source) {
        return map.removeAll(source);
    }


    /**
     * Posts an event to the event queue to be dispatched. A sleeping dispatch
     * thread is woken if the inserted event can be dispatched.
     *
     * @param event  an {@link Event} instance
     *
     * @see #destroy
     * @see #scheduleEvent(Event, long)
     * @see #scheduleEvent(Event, Date)
     */
    public final void postEvent(Event event) {
        // postingEvent and postedEvent are paired. The finally makes sure postedEvent is logged
        // even if insertEvent throws.
        logger.postingEvent(event);
        try {
            synchronized(this) {
                // Only one sleeper is woken, and only when insertEvent says the new item can be
                // dispatched now. A chained or coalesced event needs no thread.
                if(insertEvent(event) && sleepingThreads > 0)
                    notify();
            }
        } finally {
            logger.postedEvent(event);
        }
    }

    /**
     * Posts an event after the given delay. The delay is a minimum and is
     * treated as a relative time interval from the time when this method is
     * called. A non-positive delay posts the event immediately.
     *
     * @param event    an {@link Event} instance to be posted
     * @param timeout  the minimum delay, in milliseconds, before posting the
     *                 given <code>event</code>
     *
     * @see #destroy
     * @see #postEvent(Event)
     * @see #scheduleEvent(Event, Date)
     */
    public final void scheduleEvent(Event event, long timeout) {
        // A zero or negative delay posts synchronously on the caller's thread, bypassing the
        // scheduler.
        if(timeout <= 0)
            postEvent(event);
        else
            schedulor.executeAfterDelay(timeout, new EventRunnable(event));
    }

    /**
     * Posts an event at the given date, or immediately if the date is
     * <code>null</code> or in the past.
     *
     * @param event  an {@link Event} instance to be posted
     * @param date   the date to post the event
     *
     * @see #destroy
     * @see #postEvent(Event)
     * @see #scheduleEvent(Event, long)
     */
    public final void scheduleEvent(Event event, Date date) {
        if(date != null && date.getTime() > System.currentTimeMillis())
            schedulor.executeAt(date, new EventRunnable(event));
        else
            postEvent(event);
    }

    public final void invokeLater(Runnable runnable) {
        postEvent(new InvocationEvent(runnable));
    }

    public final void invokeAndWait(Runnable runnable) throws InterruptedException, InvocationTargetException {
        // A dispatch thread blocking here could be the very thread needed to run the event, so it
        // might never be woken.
        if(isDispatchThread())
            throw new Error("Cannot call invokeAndWait from an event dispatch thread");
        Object lock = new Object();
        InvocationEvent event = new InvocationEvent(runnable, lock, true);
        // The event is posted while lock is held, so a notify on lock issued after the runnable
        // finishes cannot arrive before wait begins.
        synchronized(lock) {
            postEvent(event);
            lock.wait();
        }
        // An exception thrown by the runnable is handed back to the caller wrapped in
        // InvocationTargetException.
        Exception e = event.getException();
        if(e != null) throw new InvocationTargetException(e);
    }


    /**
     * Returns the next item to dispatch, or <code>null</code> if none is
     * available.
     */
    protected abstract Item getNextItem();

    /**
     * Unsynchronized convenience method for inserting events.
     *
     * @param event  event to add to the queue
     *
     * @return  <em>true</em> if a dispatch thread should be woken to dispatch
     *          the {@link Event} otherwise <em>false</em>
     */
    protected abstract boolean insertEvent(Event event);


    /**
     * Returns a string representation of this event queue.
     *
     * @return  a string representation of this event queue
     */
    public String toString() {
        return "EventQueue-" + id;
    }


    // -----------------------------------------------------------------------
    // EventRunnable class
    // -----------------------------------------------------------------------

    /**
     * This class provides a {@link Runnable} object to post an {@link Event}
     * to the <code>EventQueue</code>.
     */
    private class EventRunnable implements Runnable {

        /**
         * Contains the event to post.
         */
        private final Event event;

        /**
         * Sole constructor.
         */
        private EventRunnable(Event event) {
            this.event = event;
        }

        public void run() {
            // This runs on the scheduler thread when the delay expires. It enters the queue like
            // any other post.
            postEvent(event);
        }
    }


    // ------------------------------------------------------------------------
    // DispatchThread class
    // ------------------------------------------------------------------------

    /**
     * This {@link Runnable} dispatches queued events, either as
     * {@link ActiveEvent} instances or to the registered
     * {@link EventListener} instances.
     *
     * <p>
     * Multiple <code>DispatchRunnable</code> instances can be created to
     * process the event queue.
     * 
     * @see AbstractEventQueue#getNextItem()
     * @see ActiveEvent#dispatch()
     * @see Event#dispatchEvent(EventListener, EventListenerMap)
     * @see EventQueue#postEvent(Event)
     */
    protected class DispatchRunnable implements Runnable {

        /**
         * This field is used to maintain a reference to the thread running this
         * dispatch class.
         */
        protected Thread thisThread;

        /**
         * This field flags whether the dispatching should continue processing
         * events or should stop processing events as soon as possible.
         */
        protected boolean dispatching = true;

        /**
         * This field references the item being dispatched.
         */
        protected Item item = null;

        /**
         * Sole constructor.
         */
        protected DispatchRunnable() {
        }

        /**
         * Stops this dispatcher by clearing the dispatching flag and
         * interrupting its thread, optionally waiting for the thread to end.
         */
        protected void stopDispatching(boolean wait) {
            dispatching = false;
            // The interrupt wakes a thread sleeping in dispatchNextEvent, which then returns
            // false.
            thisThread.interrupt();
            // A thread joining itself would never return, so the join is skipped when a dispatcher
            // stops itself.
            if(wait && Thread.currentThread() != thisThread) {
                boolean interrupted = false;
                while(thisThread.isAlive())
                    try { thisThread.join(); } catch(InterruptedException e) { interrupted = true; }
                if(interrupted) Thread.currentThread().interrupt();
            }
        }

        /**
         * Kills the dispatching of the current event immediately if dispatching.
         */
        protected final synchronized void killDispatching() {
            if(isDispatching()) {
                // This raises ThreadDeath inside the dispatch thread. run catches it and
                // notifies this object; wait releases the monitor so that notify can get in.
                thisThread.stop();
                try { wait(); } catch(InterruptedException e) { }
            }
        }

        /**
         * Whether the dispatch thread is dispatching.
         */
        public final boolean isDispatching() {
            // True only while an item is actually being handled, not while the thread sleeps for
            // one.
            return dispatching && item != null;
        }

        /**
         * Waits for the next item in the queue and dispatches it.
         *
         * <p>
         * Do not call this method while the <code>EventQueue</code> is locked
         * by this thread or deadlock will occur as soon as another thread
         * attempts to post an event.
         *
         * @return  <code>false</code> if dispatching was stopped or the thread
         *          was interrupted while waiting, otherwise <code>true</code>
         *
         * @see ActiveEvent#dispatch()
         * @see Event#dispatchEvent(EventListener, EventListenerMap)
         * @see EventQueue#postEvent(Event)
         */
        protected boolean dispatchNextEvent() {
            try {
                while(true) {

                    // get the next event
                    synchronized(AbstractEventQueue.this) {
                        // Checked under the queue lock so a stop request issued before sleeping is
                        // never missed.
                        if(!dispatching) return false;
                        item = getNextItem();

                        // wait for event
                        if(item == null) {
                            try {
                                // The try/finally keeps sleepingThreads accurate even when the
                                // wait is interrupted.
                                ++sleepingThreads;
                                AbstractEventQueue.this.wait();
                            } catch(InterruptedException e) {
                                // Interruption while sleeping ends this dispatcher; run returns on
                                // false.
                                return false;
                            } finally {
                                --sleepingThreads;
                            }
                        }
                    }

                    // stop waiting once an item is available
                    if(item != null) break;
                }

                // dispatch the item
                item.dispatch();
                return true;

            } finally {
                // Clearing item makes isDispatching report false after every dispatch, including
                // one that threw.
                item = null;
            }
        }

        /**
         * Repeatedly executes the <code>dispatchNextEvent</code> method.
         *
         * @see #dispatchNextEvent
         */
        public final void run() {
            if(thisThread == null) {
                thisThread = Thread.currentThread();
                // The key is the autoboxed hashCode; the removal in the finally below uses the same
                // value.
                threads.put(thisThread.hashCode(), this);
            }
            try {
                while(dispatching) {
                    try {
                        // Thread.interrupted clears a stray interrupt so the loop rechecks
                        // dispatching instead of entering a wait that would end at once.
                        if(!Thread.interrupted() && !dispatchNextEvent()) return;
                    } catch(ThreadDeath t) {
                        // After a killed dispatch the item is cleared and killDispatching is
                        // woken. The loop then continues with the next event.
                        item = null;
                        synchronized(this) {
                            notify();
                        }
                    }
                }
            } finally {
                threads.remove(new Integer(thisThread.hashCode()));
            }
        }
    }


    // ------------------------------------------------------------------------
    // DispatchThreadFactory class
    // ------------------------------------------------------------------------

    /**
     * This class is the default {@link ThreadFactory} for
     * {@link AbstractEventQueue}.
     */
    protected class DispatchThreadFactory implements ThreadFactory {

        public Thread newThread(Runnable command) {
            // Names combine the queue id and a per-queue counter, e.g.
            // "EventQueue.DispatchThread-2-0".
            Thread t = new Thread(command, "EventQueue.DispatchThread-" + id + "-" + threadIdGenerator++);
            t.setDaemon(true);
            return t;
        }
    }


    // ------------------------------------------------------------------------
    // Item class
    // ------------------------------------------------------------------------

    /**
     * This class enqueues an {@link Event} for dispatch.
     * 
     * @see Event#dispatchDone(EventListenerMap)
     * @see Event#dispatchEvent(EventListener, EventListenerMap)
     * @see Event#getID()
     */
    protected abstract class Item {

        /**
         * Event to dispatch.
         */
        protected Event event = null;

        /**
         * Class of the event, cached for performance.
         */
        protected Class eventClass;

        /**
         * The event id value.
         */
        protected int id;

        /**
         * The event source value.
         */
        protected Object source;

        /**
         * Whether <code>this</code> <code>Item</code> has been taken for dispatching.
         */
        private boolean dispatching = false;

        /**
         * System time the <code>Item</code> was created.
         */
        public final long time = System.currentTimeMillis();

        /**
         * Assigns the event of this item. The source is only taken from the
         * first event assigned.
         */
        protected void set(Event event) {
            // The source is fixed by the first event. A coalesced replacement never changes it,
            // and coalescing matches on it.
            if(this.event == null) source = event.getSource();
            if(this.event != event) {
                this.event = event;
                eventClass = event.getClass();
                id = event.getID();
            }
        }

        public final Event getEvent() {
            return event;
        }

        /**
         * Returns whether this item has been taken for dispatching.
         *
         * @see #isDispatchable()
         */
        public boolean isDispatching() {
            return dispatching;
        }

        /**
         * Marks this item as dispatching and returns <code>true</code>, or
         * returns <code>false</code> if it is already dispatching. This method
         * is not synchronized; callers must hold the queue lock.
         *
         * @see #isDispatching()
         */
        public boolean isDispatchable() {
            // A test-and-set without its own locking. Under the queue lock it ensures only one
            // dispatcher takes each item.
            if(dispatching) return false;
            dispatching = true;
            return true;
        }

        /**
         * Dispatches this <code>Item</code>.
         */
        protected final void dispatch() {

            // log dispatching event
            long now = System.currentTimeMillis();
            // Time spent queued, from item creation to dispatch start. An item created at 1000 and
            // dispatched at 1250 has waited 250 ms.
            long qtime = now - time;
            try {
                logger.dispatchingEvent(event, qtime);

                // dispatch
                if(event instanceof ActiveEvent) {
                    try {
                        ((ActiveEvent)event).dispatch();
                    } catch(ThreadDeath t) {
                        throw t;
                    } catch(OutOfMemoryError t) {
                        throw t;
                    } catch(StackOverflowError t) {
                        throw t;
                    } catch(Throwable t) {
                        logger.dispatchError((ActiveEvent)event, t);
                    }
                } else {
                    Iterator i = map.get(event);
                    while(i.hasNext()) {
                        // Timed per listener; the finally logs the time even when the listener
                        // throws.
                        long start = System.currentTimeMillis();
                        EventListener l = (EventListener)i.next();
                        try {
                            event.dispatchEvent(l, map);
                        } catch(ThreadDeath t) {
                            throw t;
                        } catch(OutOfMemoryError t) {
                            throw t;
                        } catch(StackOverflowError t) {
                            throw t;
                        } catch(Throwable t) {
                            logger.dispatchError(event, l, t);
                        } finally {
                            logger.dispatchedEvent(event, l, qtime, System.currentTimeMillis() - start);
                        }
                    }
                    // Reached only for non-active events, after every listener has been called.
                    event.dispatchDone(map);
                }

            } finally {

                // log dispatch event
                logger.dispatchedEvent(event, qtime, System.currentTimeMillis() - now);

                // remove the item
                synchronized(AbstractEventQueue.this) {
                    // The item is always removed under the queue lock, even if dispatching failed.
                    remove();
                }
            }
        }

        /**
         * Removes this item from the queue. This method is implemented in the
         * specific queue representation by the subclasses of <code>Item</code>.
         *
         * <p>
         * This method is called by {@link #dispatch()} while holding the
         * queue lock.
         */
        public abstract void remove();

        /**
         * Returns a string representation of this {@link Item}.
         * 
         * @return  a string representation of this {@link Item}
         */
        public String toString() {
            return "{event=<" + event + ">" + paramString() + "}";
        }

        /**
         * Returns a string containing all the parameters of this {@link Item}.
         * This method is called by {@link #toString()} and is used by subclasses
         * to append more information to the output of the <code>toString</code>
         * method.
         * 
         * @return  a string containing all the parameters of this {@link Item}
         * @see #toString()
         */
        public String paramString() {
            return "";
        }
    }
}
