package com.cisco.util.system;

import java.io.File;

/**
 * SystemUtil
 * 
 */     

public class SystemUtil {
    
    public static final String WINDOWS_OS = "Win"; 
    public static final String LINUX_OS   = "Linux";
    
    private static String rootDirectory;  // root directory of all execution
 
    static {
        // Runs on first use of the class. If the native library cannot be found, an
        // UnsatisfiedLinkError stops class initialization.
        System.loadLibrary("CiscoUtil");
        rootDirectory = "";
    }
    
    /**
     * Disk information lookup; only prints a warning.
     *
     * @param dirName The name of the directory (ignored)
     *
     * @return always null
     *
     * @see DiskInfo 
     */
    public static DiskInfo getDiskInfo(String dirName) 
    throws SystemErrorException {
        // Callers must handle a null result.
        System.err.println( "*** WARNING: SystemUtil.getDiskInfo() is called..." );
        return null;
    }

    /**
     * Identifies the type of operating system in use
     * 
     * @return WINDOWS_OS, LINUX_OS, or an error string for other systems.
     */
    public static String getOS() {
        String osname = System.getProperty("os.name");
        
        // A prefix match accepts any Windows version name. Windows is tested before Linux.
        boolean winex = osname.startsWith(WINDOWS_OS);
        boolean linuxex = osname.startsWith(LINUX_OS);
        
        if (winex) {
            return WINDOWS_OS;
        } else if (linuxex) {
            return LINUX_OS;
        }    
        
        // Returns a string rather than null, so a comparison with the constants fails instead of
        // throwing.
        return "ERROR: Unsupported OS";
    }

    /**
     * setRootDir
     *
     * @param root absolute path to the execution root dir
     */
    public static void setRootDir( String root ) {
        rootDirectory = root;
    }
    
    /**
     * getRoot - returns the root directory of the execution
     *
     * @return File root directory where execution takes place
     */
    public static File getRoot() {
        // The field starts as "", not null, so the user.dir fallback applies only after
        // setRootDir(null).
        File rootFile = ( rootDirectory == null ) ? 
            new File(System.getProperty("user.dir")) : new File(rootDirectory);
        return rootFile;
    }
}
