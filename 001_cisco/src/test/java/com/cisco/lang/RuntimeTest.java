/*
 * Covers the class-context, class-loader ancestry, process id and thread-dump helpers in Runtime.
 * The dump is checked in a child JVM whose standard output, merged with stderr, is captured and
 * searched for the expected text.
 */
package com.cisco.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RuntimeTest {

    /** runs in a JVM of its own, whose stdout receives the thread dump */
    public static class Dump {
        /**
         * The test expects 0 from the first call, which carries a message, and 1 from the
         * immediate second call.
         */
        public static void main(String[] args) throws Exception {
            int first = Runtime.dumpThreads("dump requested");
            int again = Runtime.dumpThreads();
            System.out.println("results " + first + " " + again);
            Thread.sleep(500);
        }
    }

    /**
     * Returns the classpath entry, a directory or jar, that the class was loaded from. It is used
     * to give the child JVM the test classes, Runtime and the library holding ClockDaemon.
     */
    private static String path(Class c) throws Exception {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    @Test
    public void classContextStartsAtTheCaller() {
        Class[] context = Runtime.getClassContext();
        assertSame(RuntimeTest.class, context[0]);
        // The parent of the system class loader must count as an ancestor of the loader of this
        // test class.
        assertTrue(Runtime.isAncestorOf(ClassLoader.getSystemClassLoader().getParent(), RuntimeTest.class));
    }

    @Test
    public void processIdComesFromTheNativeLibrary() {
        assertEquals(ProcessHandle.current().pid(), Runtime.getCurrentProcessId());
    }

    @Test
    public void threadDumpIsTakenAndThrottled() throws Exception {
        String cp = path(Dump.class) + File.pathSeparator + path(Runtime.class) + File.pathSeparator
            + path(EDU.oswego.cs.dl.util.concurrent.ClockDaemon.class);
        // java.library.path is passed on so the child JVM searches the same directories for native
        // libraries as this one.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", cp, Dump.class.getName());
        // Merging stderr into stdout leaves one stream to drain, so the child cannot stall on a
        // full stderr pipe while stdout is read.
        pb.redirectErrorStream(true);
        Process p = pb.start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for(int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        assertTrue(p.waitFor(10, TimeUnit.SECONDS));
        String text = out.toString();
        assertTrue(text, text.contains("results 0 1"));
        assertTrue(text, text.contains("dump requested"));
        assertTrue(text, text.contains("Full thread dump"));
    }
}
