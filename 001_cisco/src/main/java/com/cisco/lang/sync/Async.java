package com.cisco.lang.sync;

/**
 * Non-blocking allocator. A permit is returned at once, or delivered later through
 * Requester.acquired.
 */
public abstract class Async
{
    protected abstract Object acquire(Requester requester, PermitCollection.Collector collector)
        throws InterruptedException;

    protected abstract Object unacquire(Requester requester, PermitCollection.Collector collector)
        throws AttemptTimeoutException;

    /**
     * Returns an human printable name of the given permit.  The format of the
     * string is defined by the specific implementation.
     */
    protected String getPermitName(Object permit)
    {
        return String.valueOf(permit);
    }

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
    public final Object acquire(Requester requester)
        throws InterruptedException
    {
        return acquire(requester, null);
    }

    /**
     * Cancels an unfulfilled asynchronous permit request.  If a permit
     * was already given out (but not yet acquired by the Requester)
     * then it will be {@link #release}d.  <p>
     *
     * Note that this method is <code>void</code> because any exceptions
     * are predicated on the type of permit being returned, however if
     * the requested permit was eventually granted, they would occur in
     * the future, instead of
     * during the <code>unacquire</code> method -- it is important that
     * any <code>release</code> exceptions happen in a controlled, deterministic
     * fashion to avoid unexpected error conditions.
     * 
     * @see #acquire
     */
    public final void unacquire(Requester requester)
    {
        // A non-null permit means the request was still queued but a permit became free before the
        // cancel. It is handed straight back.
        try
        {
            Object permit = unacquire(requester, null);
            if (permit != null)
            {
                release(permit);
            }
        }
        catch (AttemptTimeoutException e)
        {
            //ignore timeout exceptions - the requester is no longer 
            //present, so we don't care
        }
    }

    /**
     * Releases permit back to the sync.
     */
    public abstract void release(Object permit);

    /**
     * Returns an human readable name for this asynchronous permit allocator.
     */
    public abstract String getName();

    public String toString()
    {
        return getName();
    }

    /**
     * Callback for delivered permits. Return true to keep the permit, or false to decline it so
     * the sync offers it to the next requester.
     */
    public static interface Requester
    {
        public boolean acquired(Async async, Object permit);
    }
    
    /**
     * Compares wrapped requesters by identity, ignoring their own equals and hashCode.
     */
    static class IdentityRequester
    {
        public final Requester requester;
        
        IdentityRequester(Requester requester)
        {
            this.requester = requester;
        }

        public int hashCode()
        {
            return System.identityHashCode(requester);
        }
        
        public boolean equals(Object obj)
        {
            // Only compare with other IdentityRequester instances. Any other type throws
            // ClassCastException.
            return ((IdentityRequester)obj).requester == requester;
        }

        public String toString()
        {
            return String.valueOf(requester);
        }
    }
}
