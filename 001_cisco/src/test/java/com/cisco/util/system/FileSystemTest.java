/*
 * Tests FileSystem copy and move and the split.ini helpers of file_operations, each test inside
 * its own temp directory that is deleted in finally. The first test copies one file through the
 * command-line entry point, then a whole tree through copyFile. The split test hides split.ini in
 * one of two subfolders. It checks that the search finds it and that a bar-split check publishes a
 * folder name through the folderNameBars system property. The move test needs a catalog file to
 * exist first.
 */
package com.cisco.util.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

public class FileSystemTest {

    /**
     * Reserves a unique name with createTempFile, then replaces the file with a directory of that
     * name.
     */
    private static File tempDir() throws Exception {
        File dir = File.createTempFile("filesystem", "");
        dir.delete();
        dir.mkdir();
        return dir;
    }

    private static void write(File file, String text) throws Exception {
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
    }

    @Test
    public void mainCopiesAFileAndCopyFileCopiesATree() throws Exception {
        File dir = tempDir();
        try {
            File src = new File(dir, "backup.tar");
            write(src, "archive data");
            File dst = new File(dir, "out/copy.tar");
            // The destination's parent folder "out" does not exist yet, so the copy has to create
            // it.
            FileSystem.main(new String[] { src.getPath(), dst.getPath(), "1000" });
            assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(dst.toPath()));

            File tree = new File(dir, "tree/sub");
            tree.mkdirs();
            write(new File(tree, "a.wav"), "a");
            // Passing -1 as the last argument still copies nested folders along with their files.
            FileSystem.copyFile(new File(dir, "tree"), new File(dir, "treecopy"), -1);
            assertEquals("a", new String(Files.readAllBytes(new File(dir, "treecopy/sub/a.wav").toPath())));
        } finally {
            file_operations.delFile(dir);
        }
    }

    @Test
    public void splitIniIsFoundInAnySubfolder() throws Exception {
        File dir = tempDir();
        try {
            new File(dir, "a").mkdir();
            new File(dir, "b").mkdir();
            write(new File(dir, "a/x.txt"), "x");
            write(new File(dir, "b/x.txt"), "x");
            // split.ini goes into the subfolder listed last
            File[] listed = dir.listFiles();
            // Taking the subfolder from listFiles order, rather than a fixed name, shows the
            // search finds split.ini wherever it sits.
            File splitIni = new File(listed[listed.length - 1], "split.ini");
            write(splitIni, "[FileList]\nNames=one.tar|two.tar\n");

            assertTrue(file_operations.isSplitIniPresent(dir));
            // TWO.tar in upper case still matches two.tar, the second name in the Names list.
            assertTrue(file_operations.checkIfSplittedByBars("C:\\STI\\Backup\\TWO.tar"));
            // The expected value is a Split\Folder2 path under the folder holding split.ini; the 2
            // matches the position of two.tar in Names.
            assertEquals(splitIni.getParent() + "\\Split\\Folder2", System.getProperty("folderNameBars"));
        } finally {
            file_operations.delFile(dir);
        }
    }

    @Test
    public void moveFileOfA50ArchiveRemovesTheSource() throws Exception {
        File dir = tempDir();
        // on Linux the catalog is a file of that literal name in the working directory; empty means 5.0
        File catalog = new File("C:\\STI\\Backup\\00Catalog.ini");
        // made records whether this test created the catalog, so finally deletes only a file it
        // created.
        boolean made = catalog.createNewFile();
        try {
            File src = new File(dir, "backup.tar");
            write(src, "archive data");
            File dst = new File(dir, "moved/backup.tar");
            FileSystem.moveFile(src, dst);
            assertEquals("archive data", new String(Files.readAllBytes(dst.toPath())));
            // A move must leave no source file behind once the copy is in place.
            assertFalse(src.exists());
        } finally {
            if (made) {
                catalog.delete();
            }
            file_operations.delFile(dir);
        }
    }
}
