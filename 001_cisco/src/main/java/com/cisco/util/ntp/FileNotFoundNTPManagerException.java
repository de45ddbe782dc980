package com.cisco.util.ntp;

/**
 * FileNotFoundNTPManagerException is thrown if the file "ntp.conf" cannot be found.
 *
 */
public class FileNotFoundNTPManagerException extends NTPManagerException
{

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields are unchanged.
     */
    static private final long   serialVersionUID = 40869294585L;

    /**
     * Always throws IllegalStateException as an empty instance of the exception is invalid.
     * 
     */
    public FileNotFoundNTPManagerException ()
    {
        throw new IllegalStateException ("invalid constructor");
    }

    /**
     * Constructs a FileNotFoundNTPManagerException instance using the given detail message.
     * @param pStrExceptionMessage - the detail message
     */
    public FileNotFoundNTPManagerException (String pStrExceptionMessage)
    {
        super (pStrExceptionMessage);
    }

    /**
     * Constructs a FileNotFoundNTPManagerException instance using the given detail message & cause.
     * @param pStrExceptionMessage - the detail message
     * @param pObjCause - the cause
     */
    public FileNotFoundNTPManagerException (String pStrExceptionMessage, Throwable pObjCause)
    {
        // The cause is kept, and getMessage appends its toString() after "; nested exception is:
        // ".
        super (pStrExceptionMessage, pObjCause);
    }

}
