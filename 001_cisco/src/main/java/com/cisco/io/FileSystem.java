package com.cisco.io;

/**
 * FileSystem api is intended to provide access to the filesystem-specific
 * functions that are absent in the Java specification.
 */
public final class FileSystem
{
    /**
     * Loaded unconditionally, unlike the monitoring classes. Without the native library, the first
     * use of this class fails with an error.
     */
    static
    {
        System.loadLibrary("CiscoUtil");
    }

    private static native String getLastModifiedUser0(String path,
                                                      boolean isDirectory);

    /**
     * <p> Get the name of the last user who modified the file or directory
     * denoted by this abstract pathname.</p>
     *
     * @return it could be null if given file/directory removed.
     */
    public static String getLastModifiedUser(java.io.File f)
    {
        // Null for a null or missing path. The absolute path and the directory flag are passed to
        // native code.
        if( f != null && f.exists() ) {
            return getLastModifiedUser0(f.getAbsolutePath(), f.isDirectory());
        } else {
            return null;
        }
    }

    private FileSystem()
    {
    }
}

/*
 * Local Variables:
 * java-continued-method-indentation: 4
 * java-continued-statement-indentation: 4
 * java-indent-level: 4
 * java-auto-newline: nil
 * java-auto-hungry-initial: nil
 * java-auto-hungry-toggle: nil
 * c-argdecl-indent: 4
 * c-brace-offset: 0
 * c-continued-statement-offset: 4
 * c-indent-level: 4
 * End:
 */
