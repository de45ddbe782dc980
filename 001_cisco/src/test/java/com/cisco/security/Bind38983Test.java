/*
 * Starts Bind38983 as separate JVMs and reads their merged output line by line. It checks that the
 * first run holds port 38983 and closes a client connection straight after accepting it. A second
 * run must fail to bind and still exit with status 0. The holding process is destroyed in finally
 * once it has started.
 */
package com.cisco.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.Test;

public class Bind38983Test {

    private static Process start() throws Exception {
        // Uses the running JVM's own java binary and class path, so the child process loads the
        // same classes.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                Bind38983.class.getName());
        // Standard error is merged into standard output, so a listen failure shows up on the one
        // stream that is read.
        pb.redirectErrorStream(true);
        return pb.start();
    }

    @Test
    public void holdsThePortAndClosesEachConnection() throws Exception {
        Process holder = null;
        BufferedReader out = null;
        // another build on this machine may hold the port for a moment
        for (int attempt = 0; holder == null && attempt < 10; attempt++) {
            Process p = start();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = r.readLine();
            // Up to ten starts, half a second apart. A run whose first line is not the accept
            // message is waited for until it exits before the next try.
            if (line != null && line.startsWith("Now accepting")) {
                holder = p;
                out = r;
            } else {
                p.waitFor();
                Thread.sleep(500);
            }
        }
        assertTrue("port 38983 stayed busy", holder != null);
        try {
            Socket s = new Socket(InetAddress.getLoopbackAddress(), 38983);
            // read returns -1 because the holder closes the connection as soon as it has accepted
            // it.
            assertEquals(-1, s.getInputStream().read());
            s.close();
            assertEquals("Just after accepting client connections", out.readLine());
            assertEquals("closed client socket", out.readLine());

            Process second = start();
            String line = new BufferedReader(new InputStreamReader(second.getInputStream())).readLine();
            // The port is busy, so the second run prints the listen failure and exits with status
            // 0.
            assertTrue(line, line.startsWith("Could not listen on port: 38983"));
            assertEquals(0, second.waitFor());
        } finally {
            // destroy is followed by waitFor, so the child has ended before the test returns.
            holder.destroy();
            holder.waitFor();
        }
    }
}
