/*
 * Checks that FileSystem.getLastModifiedUser reports the owner that java.nio gives for a file or a
 * directory. It must return null for a path that no longer exists and for null.
 */
package com.cisco.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;

import org.junit.Test;

public class FileSystemTest {

    @Test
    public void lastModifiedUserIsTheOwner() throws Exception {
        java.io.File dir = Files.createTempDirectory("fstest").toFile();
        java.io.File file = new java.io.File(dir, "f.txt");
        Files.write(file.toPath(), new byte[] {1});
        String owner = Files.getOwner(file.toPath()).getName();
        assertEquals(owner, FileSystem.getLastModifiedUser(file));
        assertEquals(owner, FileSystem.getLastModifiedUser(dir));
        // The file goes before the directory, because java.io.File.delete fails on a non-empty
        // directory.
        file.delete();
        dir.delete();
        assertNull(FileSystem.getLastModifiedUser(file));
        assertNull(FileSystem.getLastModifiedUser(null));
    }
}
