package com.cisco.io;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Random;

/**
 * The <code>Cisco File</code> class is intended to provide additional
 * utility methods absent in Java file class.
 */
public class File extends java.io.File
{

    /**
     * This lock is held while computing the location File for the temporary
     * directory.
     */
    private static final Object tmpDirLock = new Object();

    /**
     * Counter used to generate random temporary directory names.
     */
    private static int counter = -1;

    /**
     * The location for temporary directories.
     */
    private static String tmpdir = null;

    static final long serialVersionUID = 232323230002342344L;

    /**
     * Written first by writeObject. readObject rejects any other value.
     */
    private static final int CURRENT_VERSION = 1;

    private static int getVersionID()
    {
        return CURRENT_VERSION;
    }

    /**
     * <p> Generates a random directory name.  The form of temporary directory
     * names depends upon the values of the <code>prefix</code> and
     * <code>suffix</code> arguments.  A numeric string, generated from a
     * random number seed, is inserted between the prefix and suffix.
     * </p>
     *
     * @param prefix The prefix string to be used in generating the name
     * @param suffix The suffix string to be used in generating the name
     * @param dir The directory that the temporary  directory will be  created in
     *
     * @return the generated directory name.
     */
    private static File generateDir(String prefix, String suffix, File dir) throws IOException
    {
        // On first use, counter starts at a random value in 0..65535 and is then only incremented,
        // so names in one run are sequential, e.g. 4660 then 4661. Past Integer.MAX_VALUE it
        // becomes negative and the name gains a '-'. Callers hold tmpDirLock.
        if (counter == -1) {
            counter = new Random().nextInt() & 0x0000FFFF;
        }
        counter++;

        // Still doesn't guarantee that there will be no name for name clash
        return new File(dir, prefix + Integer.toString(counter) + suffix);
    }

    /**
     * Reads java.io.tmpdir once, in a privileged block, so the caller needs no property
     * permission. The value is cached, so later changes to the property are not seen.
     */
    private static String getTempDir()
    {
        if (tmpdir == null) {
            tmpdir = (String)AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() { return System.getProperty("java.io.tmpdir"); } });
        }
        return tmpdir;
    }

    /**
     * <p> Creates a new directory in the specified directory,
     * using the given prefix and suffix strings to generate its name.
     * </p>
     * <p/>
     * <p> If the <code>directory</code> argument is <code>null</code> then the
     * system-dependent default temporary-file directory will be used.  The
     * default temporary-file directory is specified by the system property
     * <code>java.io.tmpdir</code>.
     * </p>
     *
     * @param prefix The prefix string to be used in generating the file's name; must be at least three characters long
     * @param suffix The suffix string to be used in generating the file's name; may be <code>null</code>, in
     * which case no suffix will be used
     * @param directory The directory in which the file is to be created, or <code>null</code> if
     * the default temporary-file directory is to be used
     *
     * @return An abstract pathname denoting a newly-created empty directory
     *
     * @throws IllegalArgumentException If the <code>prefix</code> argument contains fewer than three characters
     * @throws IOException If a directory cannot be created
     * @throws SecurityException If a security manager exists and its <code>{@link java.lang.SecurityManager#checkWrite}</code>
     * method does not allow a file to be created
     */
    public static File createTempDir(String prefix,
                                     String suffix,
                                     File directory) throws IOException
    {

        if (prefix == null)
            throw new NullPointerException("invlaid null prefix");
        if (prefix.length() < 3)
            throw new IllegalArgumentException("prefix string too short: " + prefix);
        if (suffix == null)
            suffix = "";

        // Make sure there are no race conditions with multiple threads accessing tmpDir

        synchronized (tmpDirLock) {

            File tmpDir;

            // Create the temporary file in either the default temporary-file directory
            // or the given directory.

            if (directory == null) {
                directory = new File(getTempDir());
            }

            // mkdir() returns false when the name already exists, so a name taken by another
            // thread or process is skipped in favour of the next counter value.
            for (; ;) {
                tmpDir = generateDir(prefix, suffix, directory);
                if (tmpDir.mkdir()) {
                    return tmpDir;
                }
                if (!tmpDir.exists()) {
                    throw new IOException("cannot create directory: " + tmpDir.getPath());
                }
            }
        }
    }

    /**
     * Creates an empty directory in the default temporary-file directory
     * using the given prefix and suffix.
     *
     * @see File#createTempDir(java.lang.String,java.lang.String,java.io.File)
     */
    public static File createTempDir(String prefix, String suffix) throws IOException
    {
        return createTempDir(prefix, suffix, null);
    }

    /**
     * Creates an empty directory in the default temporary-file directory
     * using the given prefix and no suffix.
     * @param prefix The prefix string to be used in generating the file's name; must be at least three characters long
     * @return An abstract pathname denoting a newly-created empty directory
     * @throws IllegalArgumentException If the <code>prefix</code> argument contains fewer than three characters
     * @throws IOException If a directory cannot be created
     * @throws SecurityException If a security manager exists and its <code>{@link java.lang.SecurityManager#checkWrite}</code>
     * method does not allow a file to be created
     */
    public static File createTempDir(String prefix) throws IOException
    {
        return createTempDir(prefix, null, null);
    }

    public File(String pathname)
    {
        super(pathname);
    }

    public File(String parent, String child)
    {
        super(parent, child);
    }

    public File(java.io.File parent, String child)
    {
        super(parent, child);
    }

    public File(URI uri)
    {
        super(uri);
    }

    /**
     * Without recursion, or for a plain file, this is delete(). Otherwise a directory's entries
     * are deleted depth first, because a non-empty directory cannot be removed. If list() returns
     * null, the children are skipped. One failed entry makes the result false, but deletion of the
     * rest continues.
     */
    public boolean delete(boolean recursive)
    {
        if (!recursive || isFile()) {
            return delete();
        } else {
            String[] ss = this.list();
            boolean ret = true;
            if (ss != null) {
                for (int i = 0; i < ss.length; i++) {
                    if (!(new File(this.getPath(), ss[i])).delete(recursive)) {
                        ret = false;
                    }
                }
            }
            return (delete() && ret);
        }
    }

    /**
     * Same recursion as delete(true), for any java.io.File. isDirectory() follows symbolic links,
     * so a link to a directory has its target's contents deleted before the link itself.
     */
    public static boolean deleteFile(java.io.File fileobj)
    {
        boolean ret = true;

        if (fileobj.isDirectory()) {
            String children[] = fileobj.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    if (!deleteFile(new File(fileobj, children[i]))) {
                        ret = false;
                    }
                }
            }
        }

        return fileobj.delete() && ret;
    }

    //
    // Serialization support
    //

    /**
     * @serialData An int version number, followed by the data of that
     * version.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {

        // Stream format: an int version, then that version's data. A different version is rejected
        // with IOException. The path itself is restored by java.io.File's own serialization.
        int v = in.readInt();
        if (v == getVersionID()) {
            readObjectCurrentVersion(in);
        } else {
            readObjectIncompatibleVersion(v, in);
        }
    }

    /**
     * @see #readObject(java.io.ObjectInputStream)
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeInt(getVersionID());
        writeObjectCurrentVersion(out);
    }

    /**
     * Version 1 adds no fields beyond the version int.
     */
    private void readObjectCurrentVersion(ObjectInputStream in) throws IOException, ClassNotFoundException
    {

    }

    /**
     * @see #readObjectCurrentVersion(java.io.ObjectInputStream)
     */
    private void writeObjectCurrentVersion(ObjectOutputStream out) throws IOException
    {

    }

    /**
     * @see #readObjectCurrentVersion(java.io.ObjectInputStream)
     */
    private void readObjectIncompatibleVersion(int version, ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        throw new IOException("unsupported version format: " + version);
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
