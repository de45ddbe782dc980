/*
 * Unchecked exception raised by NativeSync when a native lock call returns a primary code it
 * reports as an error, carrying that code and the secondary one.
 */
package com.cisco.util;

public class NativeLockException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
    
    
    /**
     * A code stays at this value when the constructor used does not take it, so -1 means no native
     * code was supplied.
     */
    public static final long NOT_ASSIGNED = -1;

    private long errorType = NOT_ASSIGNED;
    private long secErrorType = NOT_ASSIGNED;

    public NativeLockException(){ super(); }

    public NativeLockException(String s){ super(s); }

    public NativeLockException(String s, Throwable th){ super(s, th); }

    public NativeLockException(long errorType){ this.errorType = errorType; }

    public NativeLockException(long errorType, long secErrorType)
    {
        this.errorType = errorType;
        this.secErrorType = secErrorType;
    }

    public long getErrorType(){ return errorType; }
    public long getSecErrorType(){ return secErrorType; }
}
