/*
 * Checks JVMDiagnostic's heap dump, class histogram and VM option setting against the running JVM
 * itself. The heap test expects main with no arguments to write heap.hprof in the working
 * directory, readable only by its owner. The option test reads the value back through the same
 * HotSpotDiagnosticMXBean that it restores in finally.
 */
package com.cisco.util.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Test;

import com.sun.management.HotSpotDiagnosticMXBean;

public class JVMDiagnosticTest {

    @Test
    public void mainDumpsTheHeapToTheDefaultFileAndReportsARefusedName() throws Exception {
        File heap = new File("heap.hprof");
        File bin = new File("heap.bin");
        // Removes a dump left by an earlier run, so the length check proves this call wrote the
        // file.
        heap.delete();
        try {
            JVMDiagnostic.main(new String[0]);
            assertTrue(heap.length() > 0);
            // The dump must be readable and writable by its owner only.
            assertEquals(PosixFilePermissions.fromString("rw-------"), Files.getPosixFilePermissions(heap.toPath()));
            // Java 17 refuses a name without .hprof; main reports it instead of throwing
            JVMDiagnostic.main(new String[] { bin.getPath(), "false" });
            // A refused file name must not throw out of main, and no file of that name may be
            // created.
            assertFalse(bin.exists());
        } finally {
            heap.delete();
        }
    }

    @Test
    public void histogramAndVMOption() throws Exception {
        File histo = File.createTempFile("histo", ".txt");
        HotSpotDiagnosticMXBean bean = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
        String old = bean.getVMOption("HeapDumpPath").getValue();
        try {
            // The histogram is taken of this process by its own pid, so a common class such as
            // String is sure to appear in it.
            assertTrue(JVMDiagnostic.dumpHistogram((int) ProcessHandle.current().pid(), histo.getPath()));
            assertTrue(new String(Files.readAllBytes(histo.toPath())).contains("java.lang.String"));

            JVMDiagnostic.setVMOption("HeapDumpPath", histo.getParent());
            assertEquals(histo.getParent(), bean.getVMOption("HeapDumpPath").getValue());
        } finally {
            // Restoring the earlier HeapDumpPath keeps the changed option from leaking into later
            // tests in the same JVM.
            bean.setVMOption("HeapDumpPath", old);
            histo.delete();
        }
    }
}
