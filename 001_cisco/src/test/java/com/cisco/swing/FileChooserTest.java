/*
 * Checks that FileFilter matches by extension without regard to case and lets directories through.
 * It also checks the descriptions for one and for several extensions and the rejection of an empty
 * list. It then drives a FileChooser opened on a temporary folder. The chooser part runs in a
 * FutureTask on the event thread, and get() afterwards carries any failure from there back to the
 * test thread.
 */
package com.cisco.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileChooserTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void chooserFiltersAndApprovesTheSelectedFile() throws Exception {
        File notes = dir.newFile("notes.TXT");
        File image = dir.newFile("image.png");
        File sub = dir.newFolder("sub");
        FileFilter f = new FileFilter(".txt");
        // The label shows the extension in upper case, while the pattern keeps it in lower case.
        assertEquals("TXT Files (*.txt)", f.getDescription());
        // notes.TXT matches ".txt", so case is ignored. The folder passes as well.
        assertTrue(f.accept(notes));
        assertFalse(f.accept(image));
        assertTrue(f.accept(sub));
        // Several extensions share one fixed description.
        assertEquals("All Supported Files", new FileFilter(new String[] {"a", "b"}).getDescription());
        try {
            new FileFilter(new String[0]);
            fail();
        } catch (IllegalArgumentException e) {
        }

        // on the event thread, where the chooser's directory loader hands over its files
        FutureTask onEventThread = new FutureTask(() -> {
            FileChooser fc = new FileChooser(dir.getRoot().getPath(), FileSystemView.getFileSystemView());
            fc.setFileFilter(f);
            // Both sides are compared as canonical files, so two different spellings of the same
            // folder still match.
            assertEquals(dir.getRoot().getCanonicalFile(), fc.getCurrentDirectory().getCanonicalFile());
            assertFalse(fc.accept(image));
            final List commands = new ArrayList();
            fc.addActionListener(e -> commands.add(e.getActionCommand()));
            fc.setSelectedFile(notes);
            // approveSelection fires one action with APPROVE_SELECTION as its command and keeps
            // the selected file.
            fc.approveSelection();
            assertEquals("[" + JFileChooser.APPROVE_SELECTION + "]", commands.toString());
            assertEquals(notes, fc.getSelectedFile());
            return null;
        });
        SwingUtilities.invokeAndWait(onEventThread);
        // FutureTask catches what its body throws, so invokeAndWait alone would hide a failed
        // assertion; get throws it again here.
        onEventThread.get();
    }
}
