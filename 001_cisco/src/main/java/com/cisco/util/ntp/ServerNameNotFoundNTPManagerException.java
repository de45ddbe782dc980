package com.cisco.util.ntp;

/**
 * ServerNameNotFoundNTPManagerException is thrown if the server name cannot be found.
 *
 */
public class ServerNameNotFoundNTPManagerException extends NTPManagerException
{

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields are unchanged.
     */
    static private final long   serialVersionUID = 9847856293L;

    /**
     * Always throws IllegalStateException as an empty instance of the exception is invalid.
     * 
     */
    public ServerNameNotFoundNTPManagerException ()
    {
        throw new IllegalStateException ("invalid constructor");
    }

    /**
     * Constructs a ServerNameNotFoundNTPManagerException instance using the given detail message.
     * @param pStrExceptionMessage - the detail message
     */
    public ServerNameNotFoundNTPManagerException (String pStrExceptionMessage)
    {
        super (pStrExceptionMessage);
    }

    /**
     * Constructs a ServerNameNotFoundNTPManagerException instance using the given detail message and cause.
     * @param pStrExceptionMessage - the detail message
     * @param pObjCause - the cause
     */
    public ServerNameNotFoundNTPManagerException (String pStrExceptionMessage, Throwable pObjCause)
    {
        // The cause is kept, and getMessage appends its toString() after "; nested exception is:
        // ".
        super (pStrExceptionMessage, pObjCause);
    }

}
