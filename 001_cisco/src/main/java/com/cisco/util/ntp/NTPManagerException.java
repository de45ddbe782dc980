package com.cisco.util.ntp;

/**
 * NTPManagerException is the base exception for NTPManager failures.
 * 
 * 
 */
public class NTPManagerException extends Exception
{

    static private final long   serialVersionUID = 8238989420L;

    /**
     * Constructs a NTPManagerException instance using the given detail message.
     * @param pStrExceptionMessage - the detail message
     */
    public NTPManagerException (String pStrExceptionMessage)
    {
        super (pStrExceptionMessage);
    }

    /**
     * Constructs a NTPManagerException instance using the given detail message and cause.
     * @param pStrExceptionMessage - the detail message
     * @param pObjCause - the cause
     */
    public NTPManagerException (String pStrExceptionMessage, Throwable pObjCause)
    {
        super (pStrExceptionMessage, pObjCause);
    }

    /**
     * Always throws IllegalStateException as an empty instance of the exception is invalid.
     * 
     */
    public NTPManagerException ()
    {
        // A subclass constructor with no explicit super(...) call runs this one and fails, so
        // every subclass constructor must pass a message.
        throw new IllegalStateException ("invalid constructor");
    }

    /**
     * Returns the exceptions 'cause'.
     * @return Throwable - the 'cause'
     */
    public Throwable getRootCause ()
    {
        return getCause ();
    }

    /**
     * Returns the exceptions' message.
     * @return String - the message
     */    
    public String getMessage ()
    {
        Throwable cause = getCause ();

        if (cause == null)
        {
            return super.getMessage ();
        }
        else
        {
            // Example: message "read failed" with cause new IOException("denied") gives "read
            // failed; nested exception is: java.io.IOException: denied".
            return super.getMessage () + "; nested exception is: " + cause.toString ();
        }
    }

}
