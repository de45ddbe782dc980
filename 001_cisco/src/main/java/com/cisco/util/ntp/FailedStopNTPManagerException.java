package com.cisco.util.ntp;

/**
 * FailedStopNTPManagerException is thrown if there is a problem stopping the NTP service.
 *
 */
public class FailedStopNTPManagerException extends NTPManagerException
{

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields are unchanged.
     */
    static private final long   serialVersionUID = 10486620495L;

    /**
     * Always throws IllegalStateException as an empty instance of the exception is invalid.
     * 
     */
    public FailedStopNTPManagerException ()
    {
        throw new IllegalStateException ("invalid constructor");
    }

    /**
     * Constructs a FailedStopNTPManagerException instance using the given detail message.
     * @param pStrExceptionMessage - the detail message
     */
    public FailedStopNTPManagerException (String pStrExceptionMessage)
    {
        super (pStrExceptionMessage);
    }

    /**
     * Constructs a FailedStopNTPManagerException instance using the given detail message and cause.
     * @param pStrExceptionMessage - the detail message
     * @param pObjCause - the cause
     */
    public FailedStopNTPManagerException (String pStrExceptionMessage, Throwable pObjCause)
    {
        // The cause is kept, and getMessage appends its toString() after "; nested exception is:
        // ".
        super (pStrExceptionMessage, pObjCause);
    }

}
