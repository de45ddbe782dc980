/*
 * Checks that FileProperties creates its file, saves changes to it in the background, and reloads
 * when another process rewrites the file: observers get an update notice and the version comes
 * from the #& line. writeFromOtherProcess runs sh so the write really comes from a separate
 * process.
 */
package com.cisco.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FilePropertiesTest {

    /** Writes the file from another process. */
    static void writeFromOtherProcess(File file, String text) throws Exception {
        // printf turns the \n sequences in text into newlines, and the path goes in as $0, so it
        // needs no quoting in the script.
        Process p = new ProcessBuilder("sh", "-c", "printf '" + text + "' > \"$0\"", file.getPath()).start();
        assertEquals(0, p.waitFor());
    }

    /**
     * Polls up to 60 times, 50 ms apart, and returns null if the key is still missing after about
     * 3 seconds.
     */
    static String await(Properties props, String key) throws InterruptedException {
        for (int i = 0; i < 60 && props.getProperty(key) == null; i++)
            Thread.sleep(50);
        return props.getProperty(key);
    }

    @Test
    public void savesOnChangeAndReloadsWhenAnotherProcessEditsTheFile() throws Exception {
        File file = new File(Files.createTempDirectory("fileprops").toFile(), "app.properties");
        FileProperties props = new FileProperties(file);
        // The constructor creates the file even while it holds no properties.
        assertTrue(file.exists());
        props.setProperty("a", "1");
        String text = "";
        // Saving happens in the background, so the file is read again until a=1 appears or about 3
        // seconds pass.
        for (int i = 0; i < 60 && !text.contains("a=1"); i++) {
            Thread.sleep(50);
            text = new String(Files.readAllBytes(file.toPath()), "8859_1");
        }
        assertTrue(text, text.contains("a=1"));

        RegistryPropertiesTest.Queue observer = new RegistryPropertiesTest.Queue();
        props.addObserver(observer);
        writeFromOtherProcess(file, "#& 3\\na=2\\nb=3\\n");
        // next() gives the notice the observer received.
        assertEquals("update", observer.next());
        assertEquals("3", props.getProperty("b"));
        assertEquals("2", props.getProperty("a"));
        // The #& 3 line sets the version.
        assertEquals(3, props.getVersion());
        props.destroy();
    }

    @Test
    public void reloadReadsAFileTheConstructorCreatedEmpty() throws Exception {
        File file = new File(Files.createTempDirectory("fileprops").toFile(), "empty.properties");
        FileProperties props = new FileProperties(file);
        writeFromOtherProcess(file, "k=v\\n");
        // reload is called directly here instead of waiting for a change notice.
        props.reload();
        assertEquals("v", props.getProperty("k"));
        props.destroy();
    }
}
