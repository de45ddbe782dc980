package com.cisco.util.system;

/**
 * class to check whether folder specified is valid on a host
 *
 */
public class CheckFolderValid {
    protected String path = null;
    protected String username = null;
    protected String password = null;
    protected String hostaddress = null;
    
    static {
        System.loadLibrary("CiscoUtil");
    }
    
    /**
     * Constructor for checking a folder on a specified path.
     * @param hostaddress the host name or ip address representing the host.
     * @param path the full path to the file system location.
     * @param username the username to use in accessing the path on the 
     * specified host.
     * @param password the password to use in accessing the path on the 
     * specified host.
     */
    public CheckFolderValid(String hostaddress, String path, String username, String password) {
        if (hostaddress == null) {
            throw new NullPointerException("invalid hostname");
        }
        if (path == null || "".equals(path)) {
            throw new IllegalArgumentException("invalid path");
        }
        if (username == null || "".equals(username)) {
            throw new IllegalArgumentException("invalid username");
        }
        if (password == null) {
            throw new NullPointerException("invalid password");
        }
        this.hostaddress = hostaddress;
        this.path = path;
        this.username = username;
        this.password = password;
    }

    /**
     * check the path
     * @throws FileSystemException error status
     */
    public void check() throws FileSystemException {
        int connecStatus = getFolderValid(this.hostaddress, this.path, this.username,
                this.password);

        if (connecStatus == 1326) {
            throw new FileSystemException(FileSystemException.ErrorCode.PERMISSION_DENIED_ERROR,
                    "1326 - Logon failure: unknown user name or bad password");
        }
        else if (connecStatus == 1219) {
            FileSystem.logger.debug("CheckFolderValid::check - encountered 1219 error - The credentials " +
                            "supplied conflict with an existing set of credentials. Ignoring error and proceeding " +
                            "with backup");
        }
        else if (connecStatus == 67) {
            throw new FileSystemException(FileSystemException.ErrorCode.NETWORK_PATH_NOT_AVAILABLE_ERROR,
                    "67 - The network name cannot be found.");
        }
        else if (connecStatus == 1203) {
            throw new FileSystemException(FileSystemException.ErrorCode.NETWORK_PATH_NOT_AVAILABLE_ERROR,
                    "Error 1203 - No network provider accepted the given network path. Please ensure destination folder exists.");
        }
        else if (connecStatus != 0) {
            throw new FileSystemException(FileSystemException.ErrorCode.UNSPECIFIED_ERROR,
                    connecStatus + " - Unknown error occured while connecting to host");
        }
    }

      //native methods
      
    /**
     * check the folder
     * @param hostaddress
     * @param path
     * @param username
     * @param passwd
     * @return error status
     */
    public static native int getFolderValid(String hostaddress, String path,
            String username, String passwd);

}
