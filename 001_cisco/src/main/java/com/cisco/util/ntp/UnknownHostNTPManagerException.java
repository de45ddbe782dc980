package com.cisco.util.ntp;

/**
 * UnknownHostNTPManagerException is thrown if the host is not known.
 *
 */
public class UnknownHostNTPManagerException extends NTPManagerException
{

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields are unchanged.
     */
    static private final long   serialVersionUID = 10938574829L;

    /**
     * Always throws IllegalStateException as an empty instance of the exception is invalid.
     * 
     */
    public UnknownHostNTPManagerException ()
    {
        throw new IllegalStateException ("invalid constructor");
    }

    /**
     * Constructs a UnknownHostNTPManagerException instance using the given detail message.
     * @param pStrExceptionMessage - the detail message
     */
    public UnknownHostNTPManagerException (String pStrExceptionMessage)
    {
        super (pStrExceptionMessage);
    }

    /**
     * Constructs a UnknownHostNTPManagerException instance using the given detail message and cause.
     * @param pStrExceptionMessage - the detail message
     * @param pObjCause - the cause
     */
    public UnknownHostNTPManagerException (String pStrExceptionMessage, Throwable pObjCause)
    {
        // The cause is kept, and getMessage appends its toString() after "; nested exception is:
        // ".
        super (pStrExceptionMessage, pObjCause);
    }

}
