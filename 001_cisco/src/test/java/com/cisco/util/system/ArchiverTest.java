/*
 * Exercises Archiver and file_operations in four ways: reading tape drive names from a registry
 * DriveList value, emptying the staging folder before extraction, mapping tar failures to
 * FileSystemException codes, and building the exact tar command lines for local and tape archives.
 * The end-to-end test runs Job in a child JVM. There, PATH finds shell scripts named Tar.exe and
 * mt.exe first, so the arguments Archiver passes can be logged and compared. Registry keys and
 * temp folders are removed in finally blocks, so a failed assertion leaves nothing behind for the
 * next run.
 */
package com.cisco.util.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.Test;

import com.cisco.util.RegistryProperties;
import com.ice.jni.registry.Registry;

public class ArchiverTest {

    @Test
    public void tapeDeviceNamesComeFromTheRegistryDriveList() throws Exception {
        try {
            // Before any DriveList value exists, the lookup gives null, not an empty array.
            assertNull(Archiver.getTapeDeviceNames());
            // The value mixes stray spaces with a changer entry, and the expected result keeps
            // only the trimmed Tape entries, in their order.
            new RegistryProperties("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\NtmsSvc\\Config\\Standalone")
                    .setProperty("DriveList", "Tape0, Changer0,Tape1 ");
            assertArrayEquals(new String[] { "Tape0", "Tape1" }, Archiver.getTapeDeviceNames());
            // The overload that takes a host address gives the same list for the loopback address.
            assertArrayEquals(new String[] { "Tape0", "Tape1" },
                    Archiver.getTapeDeviceNames(InetAddress.getLoopbackAddress()));
        } finally {
            // Deletes the whole NtmsSvc key recursively, so the null check at the start holds
            // again on the next run.
            Registry.HKEY_LOCAL_MACHINE.openSubKey("SYSTEM\\CurrentControlSet\\Services", 0)
                    .deleteSubKey("NtmsSvc", true);
        }
    }

    @Test
    public void extractCleansTheStagingDirectoryAndReportsAMissingArchive() throws Exception {
        // createTempFile reserves a unique name, and the delete and mkdir that follow turn it into
        // a directory.
        File archives = File.createTempFile("archives", "");
        archives.delete();
        archives.mkdir();
        File staging = new File(archives, "staging");
        // Nested leftover content lets the test see that extraction clears staging, subfolders
        // included.
        new File(staging, "old/sub").mkdirs();
        new File(staging, "old/sub/f.wav").createNewFile();
        try {
            Archiver archiver = new Archiver(archives);
            // Constructing a tape Archiver must succeed even with no tape drive attached.
            new Archiver("Tape0");
            assertEquals(Archiver.DeviceType.LOCAL, archiver.getDeviceType());
            try {
                archiver.extractArchive(staging, "Backup.tar");
                fail("extracted a missing archive");
            } catch (FileSystemException e) {
                assertEquals(FileSystemException.ErrorCode.FILE_NOT_FOUND_ERROR, e.getErrorCode());
            }
            // Staging is left as an empty directory although the archive was missing, so it is
            // cleared before the archive is looked for.
            assertTrue(staging.isDirectory());
            assertEquals(0, staging.list().length);
            try {
                // A double quote in the archive name is refused with UNSPECIFIED_ERROR, not
                // FILE_NOT_FOUND_ERROR.
                archiver.extractArchive(staging, "a\"b");
                fail("quote in archive name");
            } catch (FileSystemException e) {
                assertEquals(FileSystemException.ErrorCode.UNSPECIFIED_ERROR, e.getErrorCode());
            }
        } finally {
            file_operations.delFile(archives);
        }
    }

    @Test
    public void createReportsWhyTarFailed() throws Exception {
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        try {
            // With no Tar.exe to run, the exception message has to name the tool.
            new Archiver(tmp).createArchive(tmp, "Backup");
            fail("created an archive without Tar.exe");
        } catch (FileSystemException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Tar.exe"));
        }
    }

    /** Creates a local archive in args[0], then one on the tape drive Tape1, both from args[1]. */
    public static class Job {
        /**
         * Runs in a child JVM. args[0] is the local archive folder and args[1] is the staging
         * path, relative to the child's working directory.
         */
        public static void main(String[] args) throws Exception {
            Archiver local = new Archiver(new File(args[0]));
            Archiver tape = new Archiver("Tape1");
            local.createArchive(new File(args[1]), "Backup");
            tape.createArchive(new File(args[1]));
        }
    }

    @Test
    public void eachArchiverWritesToItsOwnDeviceFromTheStagingDirectory() throws Exception {
        File dir = File.createTempFile("archives", "");
        dir.delete();
        dir.mkdir();
        try {
            // Tar.exe logs its arguments, mt.exe finds a tape
            File log = new File(dir, "tar.log");
            // The script appends its arguments to tar.log, one line per call, so the order of the
            // calls shows in the log.
            Files.write(new File(dir, "Tar.exe").toPath(), ("#!/bin/sh\necho \"$*\" >> " + log + "\n").getBytes());
            Files.write(new File(dir, "mt.exe").toPath(), "#!/bin/sh\n".getBytes());
            new File(dir, "Tar.exe").setExecutable(true);
            new File(dir, "mt.exe").setExecutable(true);
            ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                    System.getProperty("java.class.path"), Job.class.getName(), dir.getPath(), "staging");
            // Putting dir first on PATH makes the child run these scripts instead of any real
            // tools.
            pb.environment().put("PATH", dir + File.pathSeparator + System.getenv("PATH"));
            // The child's output is thrown away, so the log file is the only thing the test
            // checks.
            pb.directory(dir).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
            assertEquals(0, pb.start().waitFor());
            // Local call: -c with --atime-preserve and Backup.tar joined to the folder by a
            // backslash. Tape call: -cvf on the device name. Both name the relative staging
            // folder, and the local call comes first.
            assertEquals("-c --atime-preserve -f \"" + dir + "\\Backup.tar\" \"staging\"\n-cvf \"Tape1\" \"staging\"\n",
                    new String(Files.readAllBytes(log.toPath())));
        } finally {
            file_operations.delFile(dir);
        }
    }

    @Test
    public void extractionCheckReportsATarFailure() throws Exception {
        try {
            // With no Tar.exe available, checking an extraction fails with UNSPECIFIED_ERROR.
            file_operations.checkFileExtraction(new File("staging"), "Backup.tar");
            fail("checked an extraction without Tar.exe");
        } catch (FileSystemException e) {
            assertEquals(FileSystemException.ErrorCode.UNSPECIFIED_ERROR, e.getErrorCode());
        }
    }

    @Test
    public void serverNameToIPKeepsAFolderNamedLikeTheServer() throws Exception {
        String ip = InetAddress.getByName("localhost").getHostAddress();
        // Only the host part becomes an address, and the folder named localhost_backup keeps the
        // host name inside it.
        assertEquals("\\\\" + ip + "\\localhost_backup",
                new file_operations().serverNameToIPConversion("\\\\localhost\\localhost_backup"));
    }
}
