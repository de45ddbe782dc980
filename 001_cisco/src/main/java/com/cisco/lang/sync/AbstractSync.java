/*
 * Blocking permit allocation on this object's own monitor. Subclasses supply getPermit, which
 * returns null when nothing is free, and setPermit, which takes a permit back. acquire waits with
 * no limit and attempt waits until a deadline, both looping on getPermit under the monitor.
 * release stores the permit and wakes one waiter. With a collector, a permit it already holds for
 * this sync is reused, and a new permit is passed to collector.add after the monitor is left.
 */
package com.cisco.lang.sync;

public abstract class AbstractSync extends Sync
{
    protected Object acquire(PermitCollection.Collector collector)
        throws InterruptedException
    {
        // observe and reset interrupt
        if (Thread.interrupted())
        {
            // Thread.interrupted clears the flag, so a pending interrupt becomes an exception here
            // before any permit is taken.
            throw new AttemptInterruptedException(this);
        }
        
        if (collector != null)
        {
            SyncPermit permit = collector.get(this);
            if (permit != null)
            {
                collector.add(permit);
                return permit;
            }
        }
        
        Object permit;
        synchronized (this)
        {
            try
            {
                // This is a loop because a woken thread may find the permit already taken by
                // another caller.
                while ((permit = getPermit()) == null)
                {
                    wait();
                }
                if (collector == null)
                {
                    return permit;
                }
            }
            catch (AttemptInterruptedException e)
            {
                // isAvailable wakes only one waiter, so if the woken thread was the interrupted
                // one, this notify passes the wake-up on and a released permit is not left
                // unclaimed.
                notify();
                throw e;
            }
            catch (InterruptedException e)
            {
                notify();
                throw new AttemptInterruptedException(this, e);
            }
        }

        return collector.add(this, permit);
    }
    
    protected Object attempt(long timeout, PermitCollection.Collector collector)
        throws AttemptTimeoutException, InterruptedException
    {
        long end = System.currentTimeMillis();
        // A timeout of zero or less leaves end at now, so getPermit is checked once and the call
        // then times out. With timeout 500 at time 1000, end is 1500, and a check at 1300 waits
        // 200 more.
        if (timeout > 0)
        {
            end += timeout;
        }

        // observe and reset interrupt
        if (Thread.interrupted())
        {
            throw new AttemptInterruptedException(this);
        }
        
        if (collector != null)
        {
            SyncPermit permit = collector.get(this);
            if (permit != null)
            {
                collector.add(permit);
                return permit;
            }
        }
        
        Object permit;
        synchronized (this)
        {
            try
            {
                for (;;)
                {
                    permit = getPermit();
                    if (permit != null)
                    {
                        if (collector == null)
                        {
                            return permit;
                        }
                        else
                        {
                            break;
                        }
                    }
                    long waitTime = end - System.currentTimeMillis();
                    if (waitTime <= 0)
                    {
                        throw new AttemptTimeoutException(this);
                    }
                    wait(waitTime);
                }
            }
            catch (AttemptInterruptedException e)
            {
                notify();
                throw e;
            }
            catch (InterruptedException e)
            {
                notify();
                throw new AttemptInterruptedException(this, e);
            }
        }

        return collector.add(this, permit);
    }
    
    protected abstract Object getPermit()
        throws InterruptedException;

    protected abstract void setPermit(Object permit);

    protected synchronized void isAvailable(Object permit)
    {
        setPermit(permit);
        notify();
    }

    public synchronized void release(Object permit)
    {
        isAvailable(permit);
    }
}
