/*
 * Unchecked exception that carries an integer error code along with its message, returned by
 * getErrorCode.
 */
package com.cisco.util.system;

public class SystemErrorException extends RuntimeException {
    private int error = 0;
    
    public SystemErrorException( int error, String msg ) {
        super( msg );
        this.error = error;
    }

    public int getErrorCode() {
        return error;
    }
}
