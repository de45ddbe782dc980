/*
 * Reports an interrupt during permit allocation, recording the Sync or Async involved and an
 * optional nested cause. Chains of nested attempt exceptions can be walked to find the
 * lowest-level sync.
 */
package com.cisco.lang.sync;

/**
 * This class is a special specialization of InterruptedException which
 * indicates that a {@link Sync} was being acquired when the interrupted 
 * occurred. <p>
 *
 * @see AttemptException 
 * 
 */
public class AttemptInterruptedException extends com.cisco.lang.InterruptedException
    implements AttemptException
{
    private static String getNameFor(Object sync)
    {
        if (sync instanceof Sync)
        {
            return ((Sync)sync).getName();
        }
        else if (sync instanceof Async)
        {
            return ((Async)sync).getName();
        }
        else
        {
            // Anything other than a Sync or Async yields null, which shows as [null] in the
            // message.
            return null;
        }
    }
    
    private final Object sync;

    public AttemptInterruptedException(Sync sync)
    {
        super("interrupted while allocating from ["+sync.getName()+"]");
        this.sync = sync;
    }

    public AttemptInterruptedException(Sync sync, Throwable t)
    {
        super("interrupted while allocating from ["+sync.getName()+"]", t);
        this.sync = sync;
    }

    public AttemptInterruptedException(Async async)
    {
        super("interrupted while allocating from ["+async.getName()+"]");
        this.sync = async;
    }

    public AttemptInterruptedException(Async async, Throwable t)
    {
        super("interrupted while allocating from ["+async.getName()+"]", t);
        this.sync = async;
    }

    /**
     * Turns a timeout into an interrupt report for the same sync and keeps the timeout as the
     * nested cause.
     */
    public AttemptInterruptedException(AttemptTimeoutException e)
    {
        super("interrupted while allocating from ["+getNameFor(e.getSync())+"]", e);
        this.sync = e.getSync();
    }
    
    /**
     * @see AttemptException#getDetail()
     */
    public Throwable getDetail()
    {
        return detail;
    }

    /**
     * @see AttemptException#getSync()
     */
    public Object getSync()
    {
        return sync;
    }

    /**
     * @see AttemptException#getLowLevelSync()
     */
    public Object getLowLevelSync()
    {
        // Follows getDetail while it returns another AttemptException and reports the sync of the
        // last one. With no nested attempt exception, the result is this exception's own sync.
        AttemptException detail = this;
        while (detail.getDetail() instanceof AttemptException)
        {
            detail = (AttemptException)detail.getDetail();
        }
        return detail.getSync();
    }
}
