package com.cisco.util.ntp;

/**
 * NoReadWritePermissionNTPManagerException is thrown if there is no read/write permissions for the file.
 *
 */
public class NoReadWritePermissionNTPManagerException extends NTPManagerException
{

    /**
     * A fixed serialVersionUID keeps serialized instances compatible across builds while the
     * fields of this class stay the same.
     */
    static private final long   serialVersionUID = 103957293850L;

    /**
     * Always throws IllegalStateException as an empty instance of the exception is invalid.
     * 
     */
    public NoReadWritePermissionNTPManagerException ()
    {
        throw new IllegalStateException ("invalid constructor");
    }

    /**
     * Constructs a NoReadWritePermissionNTPManagerException instance using the given detail message.
     * @param pStrExceptionMessage - the detail message
     */
    public NoReadWritePermissionNTPManagerException (String pStrExceptionMessage)
    {
        super (pStrExceptionMessage);
    }

    /**
     * Constructs a NoReadWritePermissionNTPManagerException instance using the given detail message and cause.
     * @param pStrExceptionMessage - the detail message
     * @param pObjCause - the cause
     */
    public NoReadWritePermissionNTPManagerException (String pStrExceptionMessage, Throwable pObjCause)
    {
        // With a cause, getMessage appends "; nested exception is: " followed by the cause's
        // toString().
        super (pStrExceptionMessage, pObjCause);
    }

}
