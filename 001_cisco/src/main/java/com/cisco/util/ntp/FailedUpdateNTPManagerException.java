package com.cisco.util.ntp;

/**
 * FailedUpdateNTPManagerException is thrown if there is a problem updating the NTP server.
 *
 */
public class FailedUpdateNTPManagerException extends NTPManagerException
{

    /**
     * A fixed serialVersionUID keeps serialized instances compatible across builds while the
     * fields stay the same.
     */
    static private final long   serialVersionUID = 7938309294L;

    /**
     * Always throws IllegalStateException as an empty instance of the exception is invalid.
     */
    public FailedUpdateNTPManagerException ()
    {
        throw new IllegalStateException ("invalid constructor");
    }

    /**
     * Constructs a FailedUpdateNTPManagerException instance using the given detail message.
     * @param pStrExceptionMessage - the detail message
     */
    public FailedUpdateNTPManagerException (String pStrExceptionMessage)
    {
        super (pStrExceptionMessage);
    }

    /**
     * Constructs a FailedUpdateNTPManagerException instance using the given detail message and cause.
     * @param pStrExceptionMessage - the detail message
     * @param pObjCause - the cause
     */
    public FailedUpdateNTPManagerException (String pStrExceptionMessage, Throwable pObjCause)
    {
        // With a cause, getMessage appends "; nested exception is: " and the cause's toString().
        super (pStrExceptionMessage, pObjCause);
    }

}
