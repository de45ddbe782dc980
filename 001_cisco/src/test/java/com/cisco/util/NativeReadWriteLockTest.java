/*
 * Checks the cross-process read/write lock by running a second JVM as a lock holder that is driven
 * one line at a time over its stdin and stdout, while this process takes locks on the same name
 * with timed attempts. startHolder must run before holder(cmd) is used. Each holder call blocks
 * until the child prints its answer, so every command has taken effect before the test goes on.
 * tearDown kills the child and deletes the file at the lock path for NAME. The last test starts no
 * child; it checks argument errors and what logging prints to standard output.
 */
package com.cisco.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;

import org.junit.After;
import org.junit.Test;

public class NativeReadWriteLockTest {

    /** unique per run, so parallel builds on this machine don't share the lock */
    static final String NAME = "NativeReadWriteLockTest." + ProcessHandle.current().pid();

    /**
     * Runs in a second JVM: reads commands from stdin (r, w: acquire; ur, uw: release; d:
     * destruct) and answers each with the result.
     */
    public static class Holder {
        public static void main(String[] args) throws Exception {
            // The first constructor argument names the requester; the logging test shows it as
            // "for test" in the acquire and release lines.
            NativeReadWriteLock lock = new NativeReadWriteLock("holder", args[0]);
            NativeSync r = (NativeSync) lock.readLock(), w = (NativeSync) lock.writeLock();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String cmd; (cmd = in.readLine()) != null; ) {
                // Any command other than r, w, ur or uw falls through to destruct, so "d" is never
                // matched itself. Each result is printed as "true" or "false", one line per
                // command, which is exactly what holder() reads back.
                boolean result = cmd.equals("r") ? r.acquireLock() : cmd.equals("w") ? w.acquireLock()
                    : cmd.equals("ur") ? r.releaseLock() : cmd.equals("uw") ? w.releaseLock() : lock.destruct();
                System.out.println(result);
            }
        }
    }

    private Process holder;
    private PrintWriter toHolder;
    private BufferedReader fromHolder;

    /**
     * Resolves the directory or jar a class was loaded from, so the child's classpath can be built
     * without knowing the build layout.
     */
    private static String path(Class c) throws Exception {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    private void startHolder() throws Exception {
        // The classpath joins the test classes, the lock classes and the library holding Sync, the
        // three places the child needs classes from.
        String cp = path(Holder.class) + File.pathSeparator + path(NativeReadWriteLock.class)
            + File.pathSeparator + path(EDU.oswego.cs.dl.util.concurrent.Sync.class);
        // The child uses this JVM's java binary and java.library.path, so it finds native code the
        // same way; its stderr is inherited so its errors show up here, while stdout stays a pipe
        // for answers.
        holder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", cp,
            Holder.class.getName(), NAME).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Autoflush is on so each command reaches the child at once; otherwise holder() would wait
        // forever for the reply to a command still sitting in the buffer.
        toHolder = new PrintWriter(holder.getOutputStream(), true);
        fromHolder = new BufferedReader(new InputStreamReader(holder.getInputStream()));
    }

    private String holder(String cmd) throws Exception {
        toHolder.println(cmd);
        // Returns null if the child has exited, which fails the equality check against "true".
        return fromHolder.readLine();
    }

    @After
    public void tearDown() {
        // holder is null in errorsAndLogging, which never starts a child.
        if (holder != null) holder.destroy();
        new File("/tmp/CiscoUtil-locks/" + NAME + ".lock").delete();
    }

    @Test
    public void writerInAnotherProcessExcludesReadersAndWriters() throws Exception {
        startHolder();
        NativeReadWriteLock lock = new NativeReadWriteLock("test", NAME);
        NativeSync r = (NativeSync) lock.readLock(), w = (NativeSync) lock.writeLock();

        assertEquals("true", holder("w"));
        long t0 = System.currentTimeMillis();
        // With the child holding the write lock, the read attempt must fail and must have waited
        // out close to its full 200 ms timeout (at least 190 ms) rather than returning at once;
        // the zero-timeout write attempt after it fails without waiting.
        assertFalse(r.attempt(200));
        assertTrue(System.currentTimeMillis() - t0 >= 190);
        assertFalse(w.attempt(0));
        assertEquals("true", holder("uw"));
        // Once the child has released, a write attempt allowed up to 1000 ms succeeds.
        assertTrue(w.attempt(1000));
        assertTrue(w.releaseLock());

        // many readers across processes, but no writer beside them
        assertEquals("true", holder("r"));
        assertTrue(r.attempt(0));
        // Both processes now hold a read lock, so a writer must be kept out until both have
        // released.
        assertFalse(w.attempt(100));
        assertTrue(r.releaseLock());
        assertEquals("true", holder("ur"));
        // acquireLock has no timeout, so if either reader were still counted here the test would
        // hang rather than fail.
        assertTrue(w.acquireLock());
        assertTrue(w.releaseLock());
        lock.destruct();
    }

    @Test
    public void destructDropsTheLocksItHolds() throws Exception {
        startHolder();
        assertEquals("true", holder("w"));
        // Destructing in the child while it holds the write lock must give the lock up, so this
        // process gets the write lock within 1000 ms.
        assertEquals("true", holder("d"));
        NativeReadWriteLock lock = new NativeReadWriteLock("test", NAME);
        assertTrue(((NativeSync) lock.writeLock()).attempt(1000));
        // a second lock object in this process is a requester of its own
        NativeReadWriteLock other = new NativeReadWriteLock("other", NAME);
        assertFalse(((NativeSync) other.readLock()).attempt(0));
        assertTrue(lock.destruct());
        // After lock.destruct drops the write lock, the other object can take a read lock at once.
        assertTrue(((NativeSync) other.readLock()).attempt(0));
        other.destruct();
    }

    @Test
    public void errorsAndLogging() throws Exception {
        NativeSync w = (NativeSync) new NativeReadWriteLock("test", NAME).writeLock();
        // Releasing a lock that is not held returns false instead of throwing; a negative timeout,
        // by contrast, throws IllegalArgumentException.
        assertFalse(w.releaseLock());       // not held
        try {
            w.attempt(-1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        StringBuilder longName = new StringBuilder();
        while (longName.length() < 300) longName.append("LongName.");
        try {
            ((NativeSync) new NativeReadWriteLock("test", longName.toString()).readLock()).acquireLock();
            fail();
        } catch (NativeLockException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("lock name too long"));
        }

        // System.out is swapped for a buffer because the third constructor argument turns on
        // logging printed there; the finally block restores it even if an assertion inside fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            NativeReadWriteLock logged = new NativeReadWriteLock("test", NAME, true);
            assertTrue(((NativeSync) logged.readLock()).acquireLock());
            assertTrue(((NativeSync) logged.readLock()).releaseLock());
        } finally {
            System.setOut(out);
        }
        String text = log.toString();
        // The captured text must hold a line calling NAME an invalid lock name, a line from the
        // native side, and one line each for the read acquire and release naming the requester.
        assertTrue(text, text.contains("NativeReadWriteLock: invalid lock name: " + NAME));
        assertTrue(text, text.contains("NativeLockAccessor: [native]: "));
        assertTrue(text, text.contains("acquire read lock " + NAME + " for test"));
        assertTrue(text, text.contains("release read lock " + NAME + " for test"));
    }
}
