package com.cisco.util.ntp;

/**
 * ServiceNotFoundNTPManagerException is thrown if the NTP service is not found.
 *
 */
public class ServiceNotFoundNTPManagerException extends NTPManagerException
{

    /**
     * A fixed serialVersionUID keeps serialized instances compatible across builds while the
     * fields stay the same.
     */
    static private final long   serialVersionUID = 928476904L;

    /**
     * Always throws IllegalStateException as an empty instance of the exception is invalid.
     * 
     */
    public ServiceNotFoundNTPManagerException ()
    {
        throw new IllegalStateException ("invalid constructor");
    }

    /**
     * Constructs a ServiceNotFoundNTPManagerException instance using the given detail message.
     * @param pStrExceptionMessage - the detail message
     */
    public ServiceNotFoundNTPManagerException (String pStrExceptionMessage)
    {
        super (pStrExceptionMessage);
    }

    /**
     * Constructs a ServiceNotFoundNTPManagerException instance using the given detail message and cause.
     * @param pStrExceptionMessage - the detail message
     * @param pObjCause - the cause
     */
    public ServiceNotFoundNTPManagerException (String pStrExceptionMessage, Throwable pObjCause)
    {
        // With a cause, getMessage appends "; nested exception is: " and the cause's toString().
        super (pStrExceptionMessage, pObjCause);
    }

}
