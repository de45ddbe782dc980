package com.cisco.lang.sync;

/**
 * A specialization of {@link Permit} used by {@link Async} syncs. 
 * 
 */
public class AsyncPermit extends Permit
{
    /**
     * The sync from which the permit was allocated.
     */
    public final Async async;

    /**
     * Always throws. Subclasses must use the (Async, Object) constructor.
     */
    protected AsyncPermit()
    {
        throw new IllegalStateException("invalid constructor");
    }

    /**
     * Constructs a permit from a given user-defined permit.
     */
    public AsyncPermit(Async async, Object permit)
    {
        super(permit);
        this.async = async;
    }

    final Object getSync()
    {
        return async;
    }

    /**
     * Releases the permit back to the sync.  If this permit
     * has been cloned, only when the last reference is released
     * will the permit actually be released by the sync.
     */
    public synchronized void release()
    {
        // Calling this when ref is already 0 is an error.
        if (ref == 0)
        {
            throw new IllegalStateException("permit no longer allocated");
        }
        
        // Only the call that takes ref from 1 to 0 passes the permit on. A wrapped Permit releases
        // itself, and any other permit goes back to async.
        if (--ref == 0)
        {
            if (permit instanceof Permit)
            {
                ((Permit)permit).release();
            }
            else
            {
                // permit was acquired using the actual permit object
                async.release(permit);
            }
        }
    }

    public String toString()
    {
        if (permit instanceof Permit)
        {
            return ((Permit)permit).toString() + "(" + ref + ")";
        }
        else
        {
            // For a semaphore named pool with a permit numbered 3 and ref 1, this gives pool.3(1).
            return async + "." + async.getPermitName(permit) + "(" + ref + ")";
        }
    }
}
