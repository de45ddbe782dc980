/*
 * Drives WindowsServiceManager.main the way a command line would, with an option and a service
 * name, and compares everything it prints. The status it reports is checked before start, after
 * start and after stop. The nanoTime suffix gives each run a service name no earlier run used.
 */
package com.cisco.util.service;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class WindowsServiceManagerTest {

    private static String run(String option, String name) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // System.out is swapped for an in-memory stream here and put back in finally, so a
            // throwing main cannot leave output redirected for later tests.
            System.setOut(new PrintStream(bytes, true));
            WindowsServiceManager.main(new String[] { option, name });
        } finally {
            System.setOut(out);
        }
        // Normalising line separators lets the expected strings use "\n" on any platform.
        return bytes.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    public void mainStartsStopsAndReportsAService() {
        String name = "H7Test" + System.nanoTime();
        try {
            assertEquals("status: 2\nSuccessful\n", run("-status", name));
            assertEquals("Successful\n", run("-start", name));
            assertEquals("status: 4\nSuccessful\n", run("-status", name));
            assertEquals("Successful\n", run("-stop", name));
            // The upper-case option must give the same kind of report as the lower-case one.
            assertEquals("status: 1\nSuccessful\n", run("-STATUS", name));
            assertEquals("Failed\n", run("-status", "no/such"));
        } finally {
            // Deletes the file the test expects for this service under TMPDIR, or /tmp when unset,
            // in a WindowsServices folder named by the lower-cased service name.
            String tmp = System.getenv("TMPDIR");
            new File(new File(tmp == null ? "/tmp" : tmp, "WindowsServices"), name.toLowerCase()).delete();
        }
    }
}
