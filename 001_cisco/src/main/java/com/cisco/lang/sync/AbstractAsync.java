package com.cisco.lang.sync;

import java.util.LinkedList;

/**
 * Base for Async syncs whose permits come from getPermit/setPermit. Requesters waiting for a
 * permit are kept in FIFO order and guarded by lock.
 */
public abstract class AbstractAsync extends Async
{
    protected final Object lock = new Object();
    protected final LinkedList requesters = new LinkedList();

    /**
     * Requests a permit, in an asynchronous fashion.  If available,
     * the return is returned immidiately, or null is returned.  The
     * {@link Requester} will be called later if/when the permit
     * becomes available.  <p>
     *
     * The returned permit could be from another request/thread 
     * which is
     * waiting for a permit.
     * 
     * @see #unacquire
     */
    protected Object acquire(Requester requester, PermitCollection.Collector collector)
        throws InterruptedException
    {
        // observe and reset interrupt
        if (Thread.interrupted())
        {
            throw new AttemptInterruptedException(this);
        }

        if (collector != null)
        {
            // With a collector, the whole request is delegated and lock is not taken.
            return collector.acquire(this, requester);
        }
        
        synchronized (lock)
        {
            try
            {
                Object permit = getPermit();
                if (permit != null)
                {
                    return permit;
                }
                // A null requester is accepted only when a permit can be granted at once.
                // Otherwise it fails here.
                if (requester == null)
                {
                    throw new NullPointerException("invalid null requester");
                }
                // Queued at the tail. isAvailable serves requesters from the head.
                requesters.add(requester);
                return null;
            }
            catch (AttemptInterruptedException e)
            {
                // shouldn't happen, but ...
                throw e;
            }
            catch (InterruptedException e)
            {
                // Plain interrupts from getPermit are wrapped to name this sync. The catch above
                // keeps an already wrapped one from being wrapped twice.
                throw new AttemptInterruptedException(this, e);
            }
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
    protected Object unacquire(Requester requester, PermitCollection.Collector collector)
        throws AttemptTimeoutException
    {
        if (collector != null)
        {
            return collector.unacquire(this, requester);
        }
        
        synchronized (lock)
        {
            // Returns true only if the requester was still waiting. If it was already served or
            // never queued, the result is null.
            if (requesters.remove(requester))
            {
                try
                {
                    Object permit = getPermit();
                    if (permit != null)
                    {
                        return permit;
                    }
                }
                catch (InterruptedException e)
                {
                    // shouldn't happen, but ...
                    Thread.currentThread().interrupt();
                }
                throw new AttemptTimeoutException(this);
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Returns null when no permit is free.
     */
    protected abstract Object getPermit()
        throws InterruptedException;

    protected abstract void setPermit(Object permit);

    /**
     * Offers a freed permit to queued requesters in order. Only when none is left or none accepts
     * it is the permit stored with setPermit.
     */
    protected void isAvailable(Object permit)
    {
        for (;;)
        {
            Requester requester;
            synchronized (lock)
            {
                if (requesters.isEmpty())
                {
                    setPermit(permit);
                    return;
                }
                requester = (Requester)requesters.removeFirst();
            }
            
            boolean needed = false;
            try
            {
                // Called outside lock, so other threads can queue or cancel while a requester's
                // callback runs.
                needed = requester.acquired(this, permit);
            }
            catch (OutOfMemoryError e)
            {
                // Fatal errors propagate. The permit in hand is then neither handed out nor
                // stored.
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

            // A false return means the requester declined the permit, so the loop offers it to the
            // next one.
            if (needed)
            {
                return;
            }
        }
    }

    /**
     * Releases permit back to the sync.  This method does not block.
     */
    public void release(Object permit)
    {
        isAvailable(permit);
    }
}
