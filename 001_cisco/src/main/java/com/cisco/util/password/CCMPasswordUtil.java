package com.cisco.util.password;

/**
 * This class provides the native encryption functionality for password
 */
public class CCMPasswordUtil {
    
    // static block to load the native library
    static
    {
        System.loadLibrary("Cal");
    }

    /*
     * This native method is used for generating encrypted password from the
     * clear text password @param userID user ID @param plainTxtPassword
     * password that should be encrypted @return byte[] encrypted password
     */
    public native byte[] getPassword(String userID, String plainTxtPassword);
}
