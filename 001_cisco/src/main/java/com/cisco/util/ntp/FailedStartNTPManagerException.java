package com.cisco.util.ntp;

/**
 * FailedStartNTPManagerException is thrown if there is a problem starting the NTP service.
 *
 */
public class FailedStartNTPManagerException extends NTPManagerException
{

    /**
     * A fixed serialVersionUID keeps serialized instances compatible across builds while the
     * fields stay the same.
     */
    static private final long   serialVersionUID = 8350293858760L;

    /**
     * Always throws IllegalStateException as an empty instance of the exception is invalid.
     * 
     */
    public FailedStartNTPManagerException ()
    {
        throw new IllegalStateException ("invalid constructor");
    }

    /**
     * Constructs a FailedStartNTPManagerException instance using the given detail message.
     * @param pStrExceptionMessage - the detail message
     */
    public FailedStartNTPManagerException (String pStrExceptionMessage)
    {
        super (pStrExceptionMessage);
    }

    /**
     * Constructs a FailedStartNTPManagerException instance using the given detail message and cause.
     * @param pStrExceptionMessage - the detail message
     * @param pObjCause - the cause
     */
    public FailedStartNTPManagerException (String pStrExceptionMessage, Throwable pObjCause)
    {
        // With a cause, getMessage appends "; nested exception is: " followed by the cause's
        // toString().
        super (pStrExceptionMessage, pObjCause);
    }

}
