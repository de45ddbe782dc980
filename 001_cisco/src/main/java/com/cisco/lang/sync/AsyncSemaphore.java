package com.cisco.lang.sync;

import java.util.LinkedList;

/**
 * An implementation of {@link Async} which only allows permits
 * to be allocated if the number of permits available is > 0.
 * Acquiring a permit unit decrements the number of permits
 * available, likewise releasing a permit unit increments
 * the number of permits available.  Permits can only be
 * released by the {@link AsyncPermit} (or underlying permit)
 * created when the request succeeded.  If a permit is released
 * by another sync, or already released, the release
 * is ignored (or an exception raised), to avoid bloating
 * the number of permits available.
 * 
 */
public class AsyncSemaphore extends Async
{
    private final Object lock = new Object();
    private final LinkedList requesters = new LinkedList();
    private final String name;
    /**
     * Serial number source for SemPermit. It is guarded by this object's monitor, not by lock.
     */
    long count = 0;
    
    private long permits;
    /**
     * Can go negative after setPermits lowers the total while permits are out. For example, with
     * permits 5 and all 5 out, setPermits(2) gives available 0 + 2 - 5 = -3. Three releases are
     * then absorbed before any permit is handed out again.
     */
    private long available;

    /**
     * Always throws. A permit count must be given.
     */
    protected AsyncSemaphore()
    {
        throw new IllegalStateException("invalid constructor");
    }

    /**
     * Creates a new semaphore with the given number of
     * permits available.
     *
     * @see #getPermits
     */
    public AsyncSemaphore(long permits)
    {
        this(permits, null);
    }

    /**
     * Creates a new semaphore with the given number of
     * permits available.  The name is only used on
     * <code>toString()</code> calls to uniquely
     * identify/describe a particular instance.
     *
     * @see #getPermits
     * @see #getName
     */
    public AsyncSemaphore(long permits, String name)
    {
        // Zero is allowed. Every request then queues until setPermits raises the total.
        if (permits < 0)
        {
            throw new IllegalArgumentException("invalid number of permits: "+permits);
        }
        this.name = name;
        this.permits = this.available = permits;
    }

    /**
     * Requests a semaphore permit, in an asynchronous fashion.  If available,
     * the return is returned immidiately, or null is returned.  The
     * {@link Requester} will be called later if/when the permit
     * becomes available.  <p>
     *
     * This permit will increase the available count by one when
     * it is {@link AsyncPermit#release released}.  If it is not
     * possible to {@link AsyncPermit#release} a permit, the
     * <code>Requester</code> will have to be canceled {@link #unacquire}.
     * 
     * @see #unacquire
     */
    protected Object acquire(Async.Requester requester, PermitCollection.Collector collector)
        throws InterruptedException
    {
        // observe and reset interrupt
        if (Thread.interrupted())
        {
            throw new AttemptInterruptedException(this);
        }

        if (collector != null)
        {
            return collector.acquire(this, requester);
        }
        
        synchronized (lock)
        {
            if (available > 0)
            {
                available--;
                return new SemPermit();
            }
            // A null requester is accepted only when a permit can be granted at once.
            if (requester == null)
            {
                throw new NullPointerException("invalid null requester");
            }
            requesters.add(requester);
            return null;
        }
    }

    /**
     * Cancels an unfulfilled asynchronous permit request.  If the request
     * was still pending, an available permit is returned, or an
     * {@link AttemptTimeoutException} is thrown if there is none.  If the
     * request was no longer pending, null is returned.
     * 
     * @see #acquire
     */
    protected Object unacquire(Async.Requester requester, PermitCollection.Collector collector)
        throws AttemptTimeoutException
    {
        if (collector != null)
        {
            return collector.unacquire(this, requester);
        }
        
        synchronized (lock)
        {
            // Gives a permit only if the requester was still queued. If it was already served or
            // unknown, the result is null.
            if (requesters.remove(requester))
            {
                if (available > 0)
                {
                    available--;
                    return new SemPermit();
                }
                else
                {
                    throw new AttemptTimeoutException(this);
                }
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Releases an unused permit.  If the permit was not allocated by this
     * semaphore, or was already released, the release is ignored.  Otherwise
     * the permit is handed to the next waiting requester, if any.
     *
     * @throws IllegalArgumentException if the permit is not a semaphore permit
     *
     * @see #available
     */
    public void release(Object permit)
    {
        if (permit instanceof SemPermit)
        {
            SemPermit p = (SemPermit)permit;
            boolean needed = false;
            do
            {
                Async.Requester requester;
                synchronized (lock)
                {
                    // A permit that is already released, or that belongs to another semaphore, is
                    // ignored and leaves available unchanged. Double releases therefore cannot
                    // inflate the count.
                    if (!p.release(this))
                    {
                        return;
                    }
                    available++;
                    // If the count is still 0 or less after a shrink, the permit is absorbed.
                    if (available > 0)
                    {
                        if (requesters.isEmpty())
                        {
                            return;
                        }
                        requester = (Async.Requester)requesters.removeFirst();
                    }
                    else
                    {
                        return;
                    }
                    available--;
                    // The same SemPermit object goes to the next requester, marked unreleased and
                    // given a new serial number.
                    p.reacquire();
                }
                try
                {
                    // Called outside lock. If the requester declines, the permit is unreleased
                    // again, so the next pass releases it once more and offers it to the following
                    // requester.
                    needed = requester.acquired(this, p);
                }
                catch (OutOfMemoryError e)
                {
                    throw e;
                }
                catch (StackOverflowError e)
                {
                    throw e;
                }
                catch (ThreadDeath t)
                {
                    throw t;
                }
                catch (Throwable t)
                {
                    // a failing requester is skipped; offer the permit to the next one
                    needed = false;
                }
            } while (!needed);
        }
        else
        {
            // A null permit fails on getClass() with NullPointerException rather than this
            // exception.
            throw new IllegalArgumentException("invalid permit type: "+permit.getClass());
        }
    }

    /**
     * Returns the human-readable name of this semaphore.  The name
     * is only used on <code>toString()</code> calls to uniquely
     * identify/describe a particular instance.
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * Returns the number of permits currently available for allocation.
     */
    public long available()
    {
        synchronized (lock)
        {
            return available;
        }
    }
    
    /**
     * Returns the total number of permits in the sync.  Since
     * permits can be allocated between construction and this
     * call, this may differ from the number of permits available.
     *
     * @see #available
     */
    public long getPermits()
    {
        return permits;
    }

    /**
     * Sets the number of permits in the sync -- used to update
     * the number available by the difference between the current
     * number of permits and the new number being set.  If the
     * sync currently has waiting requesters, newly available
     * permits are handed to them.
     *
     * @see #getPermits
     * 
     * @throws IllegalArgumentException if the number of permits
     *         is <0
     */
    public void setPermits(long permits)
    {
        if (permits < 0)
        {
            throw new IllegalArgumentException("invalid number of permits: "+permits);
        }

        Async.Requester requester;
        SemPermit p;
        synchronized (lock)
        {
            // Shifts available by the change in the total. For example, with permits 5 and
            // available 2, setPermits(8) gives available 5.
            available += permits - this.permits;
            this.permits = permits;
            if (!requesters.isEmpty() && available > 0)
            {
                requester = (Async.Requester)requesters.removeFirst();
                available--;
                p = new SemPermit();
            }
            else
            {
                return;
            }
        }

        // Callbacks run outside lock. A declined permit is offered to the next requester without
        // touching available.
        for (;;)
        {
            boolean needed = false;
            try
            {
                needed = requester.acquired(this, p);
            }
            catch (OutOfMemoryError e)
            {
                throw e;
            }
            catch (StackOverflowError e)
            {
                throw e;
            }
            catch (ThreadDeath t)
            {
                throw t;
            }
            catch (Throwable t)
            {
                // a failing requester is skipped; offer the permit to the next one
            }
    
            if (needed)
            {
                // The permit was kept, so a fresh one is made for the next requester if any count
                // is left.
                p = null;
            }
            synchronized (lock)
            {
                if (p == null)
                {
                    if (available > 0 && !requesters.isEmpty())
                    {
                        available--;
                        p = new SemPermit();
                    }
                    else
                    {
                        return;
                    }
                }
                
                if (!requesters.isEmpty())
                {
                    requester = (Async.Requester)requesters.removeFirst();
                }
                else
                {
                    // Nobody is left to take the declined permit, so its unit returns to available
                    // and the object is marked spent.
                    available++;
                    p.release();
                    return;
                }
            }
        }
    }

    class SemPermit
    {
        private boolean released = false;
        private long count;
        
        SemPermit()
        {
            // Takes the semaphore monitor while callers already hold lock. Nothing may take them
            // in the opposite order.
            synchronized (AsyncSemaphore.this)
            {
                count = ++AsyncSemaphore.this.count;
            }
        }

        void release()
        {
            released = true;
        }
        
        /**
         * Succeeds only once, and only for the semaphore that created the permit.
         */
        boolean release(AsyncSemaphore sem)
        {
            if (released || sem != AsyncSemaphore.this)
            {
                return false;
            }
            released = true;
            return true;
        }
        
        /**
         * Sets released back to false and gives the permit a new serial number.
         */
        void reacquire()
        {
            // must be called with the lock held
            released = false;
            synchronized (AsyncSemaphore.this)
            {
                count = ++AsyncSemaphore.this.count;
            }
        }

        public String toString()
        {
            return String.valueOf(count);
        }
    }
}
