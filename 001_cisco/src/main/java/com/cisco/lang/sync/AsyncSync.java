/*
 * Turns an Async, which either returns a permit at once or calls a Requester back later, into
 * blocking acquire and attempt calls. Each call registers a new RequesterImpl. If no permit comes
 * back at once, the caller waits on this AsyncSync's monitor. The callback stores the permit under
 * that same monitor and wakes all waiters, and each waiter rechecks only its own requester. On
 * interrupt or deadline the requester is marked done and the request is withdrawn through
 * unacquire.
 */
package com.cisco.lang.sync;

/**
 * An implementation of {@link Sync} which converts asynchronous
 * aquisition into synchronous acquisition.  <p>
 * 
 */
public class AsyncSync extends Sync
{
    private final Async async;

    private AsyncSync()
    {
        throw new IllegalStateException("invalid constructor");
    }

    /**
     * Creates a new synchronous wrapper around an asynchronous sync.
     */
    public AsyncSync(Async async)
    {
        this.async = async;
    }

    protected Object acquire(PermitCollection.Collector collector)
        throws InterruptedException
    {
        RequesterImpl requester = new RequesterImpl();
        InterruptedException error = null;
        Object permit;
        if ((permit = async.acquire(requester, collector)) != null)
        {
            return permit;
        }
        synchronized (this)
        {
            try
            {
                while ((permit = requester.getPermit()) == null)
                {
                    wait();
                }
                return permit;
            }
            catch (InterruptedException e)
            {
                // Once done is set, any later acquired call returns false, so a permit arriving
                // after this point is offered to another requester instead of being lost.
                requester.done();
                
                // A permit stored before done was set already belongs to this caller, so it is
                // kept and the interrupt flag is restored instead of thrown.
                if ((permit = requester.getPermit()) != null)
                {
                    Thread.currentThread().interrupt();
                    return permit;
                }

                error = e;
            }
        }

        try
        {
            // A non-null result is a permit obtained while withdrawing the request; the caller
            // keeps it and the interrupt flag is set again.
            if ((permit = async.unacquire(requester, collector)) != null)
            {
                // unacquire was too late - probably is really an allocation
                Thread.currentThread().interrupt();
                return permit;
            }
        }
        catch (AttemptTimeoutException e)
        {
            // No permit was free at withdrawal. The interrupt is still reported, wrapping the
            // timeout so getLowLevelSync can reach its sync.
            throw new AttemptInterruptedException(e);
        }
        throw new AttemptInterruptedException(async, error);
    }

    protected Object attempt(long timeout, PermitCollection.Collector collector)
        throws AttemptTimeoutException, InterruptedException
    {
        long end = System.currentTimeMillis();
        // A timeout of zero or less sets the deadline to now, so only a permit from async.acquire
        // or one already delivered can succeed.
        if (timeout > 0)
        {
            end += timeout;
        }
        RequesterImpl requester = new RequesterImpl();
        InterruptedException error = null;
        Object permit;
        if ((permit = async.acquire(requester, collector)) != null)
        {
            return permit;
        }
        synchronized (this)
        {
            try
            {
                for (;;)
                {
                    if ((permit = requester.getPermit()) != null)
                    {
                        return permit;
                    }
                    long waitTime = end - System.currentTimeMillis();
                    if (waitTime <= 0)
                    {
                        break;
                    }
                    wait(waitTime);
                }
            }
            catch (InterruptedException e)
            {
                if ((permit = requester.getPermit()) != null)
                {
                    Thread.currentThread().interrupt();
                    return permit;
                }

                error = e;
            }
            
            // This point is reached after a timeout or an interrupt with no permit. From here
            // acquired refuses permits, so only unacquire can still yield one.
            requester.done();
        }

        try
        {
            if ((permit = async.unacquire(requester, collector)) != null)
            {
                // unacquire was too late - probably is really an allocation
                if (error != null)
                {
                    // The interrupt flag is restored only if the wait was interrupted; a plain
                    // timeout that still got a permit returns normally.
                    Thread.currentThread().interrupt();
                }
                return permit;
            }
        }
        catch (AttemptTimeoutException e)
        {
            // When both an interrupt and a timeout apply, the interrupt takes precedence.
            if (error != null)
            {
                throw new AttemptInterruptedException(e);
            }
            else
            {
                throw e;
            }
        }
        if (error != null)
        {
            throw new AttemptInterruptedException(async, error);
        }
        else
        {
            throw new AttemptTimeoutException(async);
        }
    }

    /**
     * @see Async#getPermitName
     */
    protected String getPermitName(Object permit)
    {
        return async.getPermitName(permit);
    }

    /**
     * @see Async#release
     */
    public void release(Object permit)
    {
        async.release(permit);
    }

    /**
     * Returns the name of the underlying async sync.
     */
    public String getName()
    {
        return async.getName();
    }

    public String toString()
    {
        return async.toString();
    }

    /**
     * Per-call callback. permit and done are written only while holding the AsyncSync monitor, the
     * same monitor under which the waiting caller reads them.
     */
    private final class RequesterImpl implements Async.Requester
    {
        private final String name;
        private Object permit = null;
        private boolean done = false;

        public RequesterImpl()
        {
            this.name = Thread.currentThread().getName();
        }

        public Object getPermit()
        {
            return permit;
        }

        public void done()
        {
            synchronized (AsyncSync.this)
            {
                done = true;
            }
        }
        
        public boolean acquired(Async async, Object permit)
        {
            synchronized (AsyncSync.this)
            {
                if (done)
                {
                    return false;
                }
                else
                {
                    this.permit = permit;
                    done = true;
                    // notifyAll is used because several callers may wait on this monitor, each for
                    // its own requester.
                    AsyncSync.this.notifyAll();
                    return true;
                }
            }
        }

        public String toString()
        {
            return "AS:"+name;
        }
    }
}
