package com.cisco.util;

import EDU.oswego.cs.dl.util.concurrent.Sync;

/**
 * Read or write Sync backed by a native lock.
 */
public class NativeSync implements Sync
{
    public static final char READ = 'r';
    public static final char WRITE = 'w';

    /**
     * Timeouts are in milliseconds and capped at Integer.MAX_VALUE, about 24.8 days.
     */
    public static final long MAX_TIMEOUT = Integer.MAX_VALUE;

    private NativeReadWriteLock parent = null;

    private char type = READ;
    private String jobjId = "";
    private String requesterId = "";
    private String lockName = "";
    private boolean enableLog = false;

    private NativeSync()
    {
        throw new IllegalStateException("invalid constructor");
    }

    /**
     * Only READ selects the read calls; any other type char uses the write calls.
     */
    protected NativeSync(NativeReadWriteLock parent,
            char type, String jobjId, String requesterId, String lockName, boolean enableLog)
    {
        this.parent = parent;
        this.jobjId = jobjId;
        this.type = type;
        this.requesterId = requesterId;
        this.lockName = lockName;
        this.enableLog = enableLog;
    }

    /**
     * Acquire the native lock.
     *
     * @return <code>true</code> if acquired, else <code>false</code>.
     * @throws NativeLockException if the native lock reports an error.
     */
    public synchronized boolean acquireLock() throws NativeLockException, InterruptedException
    {
        // No timeout here: the outcome is whatever the native acquire reports, decoded by
        // handleResult.
        long result = ( type == READ ) ?
                        NativeLockAccessor.getInstance().acquireReadLock(
                                jobjId, requesterId, lockName, enableLog)
                        : NativeLockAccessor.getInstance().acquireWriteLock(
                                jobjId, requesterId, lockName, enableLog);

        return handleResult(result);
    }

    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException - not supported.
     */
    public synchronized void acquire() throws InterruptedException, UnsupportedOperationException
    {
    	  // The Sync acquire() and release() always throw; callers use acquireLock() and
    	  // releaseLock() instead.
    	  throw new UnsupportedOperationException("invalid method");
    }

    /**
     * Attempt to acquire resource.
     *
     * @param msecs - number of milliseconds to wait; values above MAX_TIMEOUT are reduced to it.
     * @return <code>true</code> if acquired, else <code>false</code>.
     * @throws IllegalArgumentException if msecs is negative.
     */
    public synchronized boolean attempt(long msecs) throws NativeLockException, InterruptedException
    {
        // Oversized values are clamped with a warning rather than rejected; the warning prints
        // only when the parent's logging is enabled.
        if ( msecs > MAX_TIMEOUT )
        {
            parent.warning("timeout value reduced from " + msecs + " to " + MAX_TIMEOUT);
            msecs = MAX_TIMEOUT;
        }
        if  ( msecs < 0 )
        {
            // Zero passes through to the native call unchanged.
            throw new IllegalArgumentException("timeout value cannot be negative.  timeout = "+msecs);
        }

        long result = ( type == READ ) ?
                        NativeLockAccessor.getInstance().acquireReadLock(
                                jobjId, requesterId, lockName, enableLog, msecs)
                        : NativeLockAccessor.getInstance().acquireWriteLock(
                                jobjId, requesterId, lockName, enableLog, msecs);

        return handleResult(result);
    }

    /**
     * Return resource - release.
     */
    public synchronized boolean releaseLock() throws NativeLockException
    {
        long result = ( type == READ ) ?
                            NativeLockAccessor.getInstance().releaseReadLock(
                                    jobjId, requesterId, lockName, enableLog)
                            : NativeLockAccessor.getInstance().releaseWriteLock(
                                    jobjId, requesterId, lockName, enableLog);

        return handleResult(result);
    }

    public synchronized void release() throws UnsupportedOperationException
    {
    	throw new UnsupportedOperationException("invalid method");
    }

    /** decode result and throw exception accordingly */
    private boolean handleResult(long nativeMethodResult) throws NativeLockException
    {
        // With CODEC 1000000, 2000015 gives result 2 and secResult 15; 100000000 gives TRUE with
        // secResult 0.
        long result = decodeResult(nativeMethodResult);
        long secResult = decodeSecResult(nativeMethodResult);

        // handle result codes
        if ( result == NativeLockAccessor.NLE_INVALID_LOCK_NAME )
        {
            throw new NativeLockException("lock name too long.  lock name: " + lockName);
        }
        else if ( result == NativeLockAccessor.NLE_OTHERS )
        {
            throw new NativeLockException("native lock throws unexpected exception.");
        }
        else if ( result == NativeLockAccessor.TRUE || result == NativeLockAccessor.FALSE )
        {
            return ( result == NativeLockAccessor.TRUE ) ? true : false;
        }
        else  // native error
        {
            // Any other primary code, including 0, reaches the caller in the exception together
            // with the secondary code.
            throw new NativeLockException(result, secResult);
        }
    }

    /** decode result code from the result of invoke of native method */
    private long decodeResult(long nativeMethodResult)
    {
        // Long division truncates toward zero, so a negative result such as -5 decodes to primary
        // 0 and secondary -5 and lands in the native-error branch.
        return nativeMethodResult / NativeLockAccessor.CODEC;
    }

    /** decode secondary result code from the result of invoke of native method */
    private long decodeSecResult(long nativeMethodResult)
    {
        return nativeMethodResult % NativeLockAccessor.CODEC;
    }
}
