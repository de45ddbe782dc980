/*
 * Reports that a permit could not be obtained in time from a Sync or Async, keeping the sync and
 * an optional nested detail throwable. The detail sits in its own field and is not passed to the
 * Exception constructor, so getMessage and the printStackTrace overloads add it to the output
 * themselves.
 */
package com.cisco.lang.sync;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A specialization of <code>Exception</code> which indicates that 
 * a {@link Sync#attempt(long, PermitCollection)} or {@link
 * Async#acquire(Async.Requester, PermitCollection.Collector)} 
 * request timed out before successfully acquiring the
 * sync.  Also see {@link AttemptInterruptedException}. <p>
 *
 * All <code>AttemptException</code>s are designed to support
 * chaining of detail exceptions.
 *
 *
 * @see AttemptException 
 * 
 */
public class AttemptTimeoutException extends Exception 
    implements AttemptException
{
    /**
     * Set by the two-argument constructors. When it is null there is no nested cause, and the
     * message and stack traces show this exception alone.
     */
    public Throwable detail;
    private final Object sync;

    public AttemptTimeoutException(Sync sync)
    {
        super("timed out allocating from ["+sync.getName()+"]");
        this.sync = sync;
    }

    public AttemptTimeoutException(Sync sync, Throwable t)
    {
        super("timed out allocating from ["+sync.getName()+"]");
        this.sync = sync;
        this.detail = t;
    }

    public AttemptTimeoutException(Async async)
    {
        super("timed out allocating from ["+async.getName()+"]");
        this.sync = async;
    }

    public AttemptTimeoutException(Async async, Throwable t)
    {
        super("timed out allocating from ["+async.getName()+"]");
        this.sync = async;
        this.detail = t;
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
        AttemptException detail = this;
        // Same walk as in AttemptInterruptedException: returns the sync of the deepest chained
        // attempt exception.
        while (detail.getDetail() instanceof AttemptException)
        {
            detail = (AttemptException)detail.getDetail();
        }
        return detail.getSync();
    }

    public String getMessage()
    {
        if (detail == null)
        {
            return super.getMessage();
        }
        return super.getMessage() + "; nested exception is: \n\t" + detail.toString();
    }

    public void printStackTrace()
    {
        // Goes through the PrintStream overload so the nested trace also reaches standard error.
        printStackTrace(System.err);
    }

    public void printStackTrace(PrintStream ps)
    {
        // Holding the stream's lock keeps both traces together when other threads that also lock
        // the stream print at the same time.
        synchronized (ps)
        {
            super.printStackTrace(ps);
            if (detail != null)
            {
                ps.print("\n\tnested stack trace is: \n\t");
                detail.printStackTrace(ps);
            }
        }
    }

    public void printStackTrace(PrintWriter pw)
    {
        synchronized (pw)
        {
            super.printStackTrace(pw);
            if (detail != null)
            {
                pw.print("\n\tnested stack trace is: \n\t");
                detail.printStackTrace(pw);
            }
        }
    }
}
