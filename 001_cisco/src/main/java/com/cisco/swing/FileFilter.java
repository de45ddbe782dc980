package com.cisco.swing;

import java.io.File;

/**
 * Accepts every non-file, such as a directory, so the user can still browse.
 */
public class FileFilter
    extends javax.swing.filechooser.FileFilter
{
    /**
     * The file extension list.
     */
    private final String[] exts;


    /**
     * The description of files matching this filter.
     */
    private final String description;


    /**
     * Creates a file filter using the specified file extension.
     *
     * @param ext
     *
     */
    public FileFilter(String ext) {
    this(ext, null);
    }


    /**
     * Creates a file filter using the specified file extension and
     * description.
     *
     * @param ext
     * @param description
     *
     */
    public FileFilter(String ext, String description) {
    this(new String[] { ext }, description);
    }


    /**
     * Creates a file filter using the specified file extensions.
     *
     * @param exts
     *
     */
    public FileFilter(String[] exts) {
    this(exts, null);
    }


    /**
     * Creates a file filter using the specified file extensions and
     * description.
     *
     * @param exts
     * @param description
     *
     */
    public FileFilter(String[] exts, String description) {
    // A null array or element throws NullPointerException, and an empty array throws
    // IllegalArgumentException.
    if (exts == null) {
        throw new NullPointerException("invalid null list of extensions");
    } else if (exts.length == 0) {
        throw new IllegalArgumentException("invalid empty list of extensions");
    } else {
        this.exts = new String[exts.length];
        for (int i = 0; i < exts.length; ++i) {
        String ext = exts[i];
        if (ext == null) {
            throw new NullPointerException("invalid null extension");
        } else {
            // Extensions are stored lower-cased and matched against the lower-cased name as plain
            // suffixes. So "txt" without a dot also matches "mytxt".
            ext = ext.toLowerCase();
            this.exts[i] = ext;
        }
        }
    }

    if (description != null) {
        this.description = description;
    } else if (this.exts.length == 1) {
        // Leading dots are stripped only from the name part. ".txt" gives "TXT Files (*.txt)", and
        // "txt" gives "TXT Files (*txt)".
        String ext = this.exts[0];
        while (ext.startsWith(".")) {
        ext = ext.substring(1);
        }
        this.description = ext.toUpperCase() + " Files (*" + this.exts[0] + ")";
    } else {
        this.description = "All Supported Files";
    }
    }


    public boolean accept(File file) {
    if (!file.isFile()) {
        return true;
    }
    String name = file.getName().toLowerCase();
    for (int i = 0; i < exts.length; ++i) {
        if (name.endsWith(exts[i])) {
        return true;
        }
    }
    return false;
    }


    public String getDescription() {
    return description;
    }
	
}
