package com.cisco.lang.ref;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import com.cisco.lang.Expirable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A specialization of {@link Reference} which will automatically release
 * the referrent after a certain period of time.  The referrent can optionally
 * be an instance of {@link Expirable}, in which case
 * the timeout will be periodically renewed until the referrent determines
 * that it has expired.
 */
public class TimedReference extends Reference
{
    /**
     * One clock shared by every TimedReference. All expiry checks run on its thread.
     */
    private static final ClockDaemon clockDaemon = new ClockDaemon();
    static
    {
        // Daemon threads, so a pending timer never keeps the JVM alive.
        clockDaemon.setThreadFactory(new ThreadFactory()
        {
            private int threadNum = 0;
            public Thread newThread(Runnable command)
            {
                Thread t = new Thread(command, "TimedReference.clock.daemon-"+threadNum++);
                t.setPriority(Thread.MIN_PRIORITY + 1);
                t.setDaemon(true);
                return t;
            }
        });
    }

    private static final ReferenceQueue queue = new ReferenceQueue();
    
    /**
     * Handle of the pending clock task. It is null when no task is scheduled or the task was
     * cancelled.
     */
    private Object timerId = null;
    
    /**
     * Construct a new <code>TimedReference</code> wrapping the given
     * obj to expire in timeout milliseconds, unless it can be renewed.
     * The <code>obj</code> argument can be any object, however if it
     * is an instance of <code>Expirable</code>, that interface will be used
     * to determine when the timeout should be renewed. 
     *
     * @param obj  the object to reference
     * @param timeout  the timeout in milliseconds
     */
    public TimedReference(Object obj, long timeout)
    {
        super(obj);
        initTimer(timeout);
    }

    /**
     * Construct a new <code>TimedReference</code> wrapping the given
     * obj to expire in timeout milliseconds, unless it can be renewed.
     * The object will be enqueued on the given ReferenceQueue when
     * it is released.  
     *
     * @see #TimedReference(java.lang.Object, long)
     */
    public TimedReference(Object obj, long timeout, ReferenceQueue queue)
    {
        super(obj, queue);
        initTimer(timeout);
    }

    private void initTimer(long timeout)
    {
        if (timeout < 0)
        {
            throw new IllegalArgumentException("negative timeout value: "+timeout);
        }
        // A timeout of 0 means the reference never expires, so no task is scheduled. A null
        // referent gets no task either.
        if (timeout != 0 && referent != null)
        {
            // The task holds this reference only weakly, so a pending timer does not keep the
            // TimedReference reachable.
            timerId = clockDaemon.executeAfterDelay(timeout, new Timer(timeout, this));
        }
    }
    
    /**
     * Resets the referrent to allow it to be garbage-collected.  
     * Once called, the reference should not be used again.
     */
    public void clear()
    {
        super.clear();
        Object timerId = this.timerId;
        if(timerId != null)
        {
            // Cancels under this monitor. Timer renews only while holding the same monitor and
            // only if timerId is still set, so no renewal can follow a clear().
            synchronized (this)
            {
                this.timerId = null;
                ClockDaemon.cancel(timerId);
            }
        }
    }

    private static class Timer implements Runnable
    {
        private final long timeout;
        private final WeakReference ref;

        private Timer(long timeout, TimedReference ref)
        {
            this.timeout = timeout;
            this.ref = new WeakReference(ref);
        }

        public void run()
        {
            // The TimedReference itself has been collected, so there is nothing to release.
            TimedReference tref = (TimedReference)ref.get();
            if (tref == null)
            {
                return;
            }
            
            Object ref = tref.get();
            // The reference was already cleared or enqueued elsewhere. The task just forgets its
            // handle.
            if (ref == null || tref.isEnqueued())
            {
                tref.timerId = null;
            }
            else
            {
                // An Expirable that has not expired is checked again after the same timeout, for
                // as long as it reports itself live.
                if (ref instanceof Expirable && !(((Expirable)ref).hasExpired()))
                {
                    synchronized (tref)
                    {
                        // A null timerId means clear() ran meanwhile, so the task is not renewed.
                        if (tref.timerId != null)
                        {
                            tref.timerId = clockDaemon.executeAfterDelay(timeout, this);
                        }
                    }
                }
                else
                {
                    // Nulled before clear() so that clear() does not try to cancel the task that
                    // is running right now.
                    tref.timerId = null;
                    tref.clear();
                    // Enqueues onto the queue given at construction, if any.
                    tref.enqueue();
                }
                tref = null;
            }
        }
    }
}
