/*
 * A checked exception for file-system operations that carries an int error code beside its
 * message. Callers read the code with getErrorCode and can turn it into a readable name with
 * ErrorCode.getErrorCodeAsString.
 */
package com.cisco.util.system;

/**
 * Provide a common error/exception handling interface to Unix/Windows file system
 * based operations.
 */

public class FileSystemException extends Exception {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
     * the fields stay compatible.
     */
    static final long serialVersionUID = 555888111098712305L;

    /**
     * Enumerated error codes
     */
    public static final class ErrorCode {
        /**
         * FIRST_ERROR_CODE and LAST_ERROR_CODE repeat the values of UNSPECIFIED_ERROR and
         * NETWORK_CONNECTION_ERROR, so the defined codes form the gapless range 1 to 10. They are
         * not used as case labels below, which avoids duplicate-label errors in the switch.
         */
        public static final int FIRST_ERROR_CODE = 1;
        public static final int UNSPECIFIED_ERROR = 1;
        public static final int FILE_NOT_FOUND_ERROR = 2;
        public static final int FILE_ALREADY_OPEN_ERROR = 3;
        public static final int DEVICE_I_O_ERROR = 4;
        public static final int DISK_FULL_ERROR = 5;
        public static final int PERMISSION_DENIED_ERROR = 6;
        public static final int PATH_FILE_ACCESS_ERROR = 7;
        public static final int PATH_NOT_FOUND_ERROR = 8;
        public static final int NETWORK_PATH_NOT_AVAILABLE_ERROR = 9;
        public static final int NETWORK_CONNECTION_ERROR = 10;
        public static final int LAST_ERROR_CODE = 10;

        /**
         * Maps each code from 1 to 10 to its constant name. Any other value, such as 0 or 11,
         * falls through to "Unknown Error " plus the number, for example "Unknown Error 11".
         */
        public static String getErrorCodeAsString(int errCode) {
            switch (errCode) {
                case FileSystemException.ErrorCode.UNSPECIFIED_ERROR:
                    return "UNSPECIFIED_ERROR";
                case FileSystemException.ErrorCode.FILE_NOT_FOUND_ERROR:
                    return "FILE_NOT_FOUND_ERROR";
                case FileSystemException.ErrorCode.FILE_ALREADY_OPEN_ERROR:
                    return "FILE_ALREADY_OPEN_ERROR";
                case FileSystemException.ErrorCode.DEVICE_I_O_ERROR:
                    return "DEVICE_I_O_ERROR";
                case FileSystemException.ErrorCode.DISK_FULL_ERROR:
                    return "DISK_FULL_ERROR";
                case FileSystemException.ErrorCode.PERMISSION_DENIED_ERROR:
                    return "PERMISSION_DENIED_ERROR";
                case FileSystemException.ErrorCode.PATH_FILE_ACCESS_ERROR:
                    return "PATH_FILE_ACCESS_ERROR";
                case FileSystemException.ErrorCode.PATH_NOT_FOUND_ERROR:
                    return "PATH_NOT_FOUND_ERROR";
                case FileSystemException.ErrorCode.NETWORK_PATH_NOT_AVAILABLE_ERROR:
                    return "NETWORK_PATH_NOT_AVAILABLE_ERROR";
                case FileSystemException.ErrorCode.NETWORK_CONNECTION_ERROR:
                    return "NETWORK_CONNECTION_ERROR";
            }

            return "Unknown Error " + errCode;
        }
    }
    
    /**
     * default error code
     */
    private int error = ErrorCode.UNSPECIFIED_ERROR;

    /**
     * The code is stored without a range check, so a value outside 1 to 10 is kept and later reads
     * as Unknown Error in getErrorCodeAsString.
     */
    public FileSystemException(int error, String msg) {
        super(msg);
        this.error = error;
    }

    /**
     * Publicly accessible method for getting the error codes defined in this class.
     * @return the error code
     */
    public int getErrorCode() {
        // Returns the code given to the constructor; since the only constructor always sets it,
        // the UNSPECIFIED_ERROR default on the field is never what is returned.
        return this.error;
    }
}
