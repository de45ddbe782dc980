/*
 * Exercises File.createTempDir: the name carries the given prefix and suffix, and the two-argument
 * form puts it in java.io.tmpdir. Repeated calls in one parent give distinct directories.
 * delete(false) refuses a tree with content while delete(true) removes all of it, and a parent
 * that does not exist raises IOException.
 */
package com.cisco.io;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;

public class FileTest {

    @Test
    public void createsAndDeletesTemporaryDirectories() throws Exception {
        File dir = File.createTempDir("cisco", ".d");
        assertTrue(dir.isDirectory());
        assertTrue(dir.getName().startsWith("cisco") && dir.getName().endsWith(".d"));
        assertTrue(dir.getParentFile().equals(new java.io.File(System.getProperty("java.io.tmpdir"))));

        File inner = File.createTempDir("sub", null, dir);
        assertNotEquals(inner, File.createTempDir("sub", null, dir));
        new FileWriter(new java.io.File(inner, "f")).close();

        assertFalse(dir.delete(false));
        assertTrue(dir.delete(true));
        assertFalse(dir.exists());
    }

    /**
     * The timeout turns an endless retry on a parent that cannot exist into a failure rather than
     * a hung run.
     */
    @Test(expected = IOException.class, timeout = 10000)
    public void missingDirectoryFailsInsteadOfLooping() throws Exception {
        File.createTempDir("cisco", null, new File("/nonexistent/cisco"));
    }
}
