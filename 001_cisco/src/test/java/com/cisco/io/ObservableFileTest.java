/*
 * Checks that an ObservableFile calls update on its FileObservers when a separate process writes
 * the file and when the file is deleted. It also checks that an instance restored through Java
 * serialization still notifies observers added after it is read back. Callbacks arrive on another
 * thread, so each observer pushes into a blocking queue that the test polls with a timeout, and
 * each test ends with destroy.
 */
package com.cisco.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** ObservableFile and its FileMonitor. */
public class ObservableFileTest {

    @Test
    public void observerHearsOfAnotherProcessWritingTheFile() throws Exception {
        java.io.File dir = Files.createTempDirectory("observable").toFile();
        final ObservableFile file = new ObservableFile(dir, "watched.txt");
        // update adds the file itself and failure adds the string "failure". assertSame against
        // the file therefore tells a real update apart from a failure or a poll that timed out
        // with null.
        final BlockingQueue events = new ArrayBlockingQueue(100);
        file.addObserver(new FileObserver() {
            public void update(ObservableFile f) { events.add(f); }
            public void failure(ObservableFile f) { events.add("failure"); }
        });

        // the monitor thread starts watching a moment after addObserver: write until it hears
        Object heard = null;
        for (int i = 0; i < 10 && heard == null; i++) {
            // The path goes in as $0 rather than inside the command string, so the shell does not
            // parse any characters in it; a nonzero exit fails before polling.
            Process p = new ProcessBuilder("sh", "-c", "echo hello > \"$0\"", file.getPath()).start();
            assertEquals(0, p.waitFor());
            heard = events.poll(300, TimeUnit.MILLISECONDS);
        }
        assertSame(file, heard);

        // Events left over from the write loop are dropped, so the next poll can only see the
        // deletion.
        events.clear();
        file.delete();
        assertSame(file, events.poll(3, TimeUnit.SECONDS));
        file.destroy();
    }

    @Test
    public void deserializedFileStillTellsItsObservers() throws Exception {
        java.io.File dir = Files.createTempDirectory("observable").toFile();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new ObservableFile(dir, "kept.txt"));
        out.close();
        ObservableFile file = (ObservableFile) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        final BlockingQueue events = new ArrayBlockingQueue(100);
        file.addObserver(new FileObserver() {
            public void update(ObservableFile f) { events.add(f); }
            public void failure(ObservableFile f) { events.add("failure"); }
        });
        file.createNewFile();
        assertSame(file, events.poll(3, TimeUnit.SECONDS));
        file.destroy();
    }
}
