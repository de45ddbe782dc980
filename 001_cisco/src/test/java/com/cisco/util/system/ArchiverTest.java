package com.cisco.util.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;

import org.junit.Test;

import com.cisco.util.RegistryProperties;
import com.ice.jni.registry.Registry;

public class ArchiverTest {

    @Test
    public void tapeDeviceNamesComeFromTheRegistryDriveList() throws Exception {
        try {
            assertNull(Archiver.getTapeDeviceNames());
            new RegistryProperties("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\NtmsSvc\\Config\\Standalone")
                    .setProperty("DriveList", "Tape0, Changer0,Tape1 ");
            assertArrayEquals(new String[] { "Tape0", "Tape1" }, Archiver.getTapeDeviceNames());
            assertArrayEquals(new String[] { "Tape0", "Tape1" },
                    Archiver.getTapeDeviceNames(InetAddress.getLoopbackAddress()));
        } finally {
            Registry.HKEY_LOCAL_MACHINE.openSubKey("SYSTEM\\CurrentControlSet\\Services", 0)
                    .deleteSubKey("NtmsSvc", true);
        }
    }

    @Test
    public void extractCleansTheStagingDirectoryAndReportsAMissingArchive() throws Exception {
        File archives = File.createTempFile("archives", "");
        archives.delete();
        archives.mkdir();
        File staging = new File(archives, "staging");
        new File(staging, "old/sub").mkdirs();
        new File(staging, "old/sub/f.wav").createNewFile();
        try {
            new Archiver(archives);
            assertEquals(Archiver.DeviceType.LOCAL, Archiver.getDeviceType());
            try {
                Archiver.extractArchive(staging, "Backup.tar");
                fail("extracted a missing archive");
            } catch (FileSystemException e) {
                assertEquals(FileSystemException.ErrorCode.FILE_NOT_FOUND_ERROR, e.getErrorCode());
            }
            assertTrue(staging.isDirectory());
            assertEquals(0, staging.list().length);
            try {
                Archiver.extractArchive(staging, "a\"b");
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
            new Archiver(tmp).createArchive(tmp, "Backup");
            fail("created an archive without Tar.exe");
        } catch (FileSystemException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Tar.exe"));
        }
    }

    @Test
    public void extractionCheckReportsATarFailure() throws Exception {
        try {
            file_operations.checkFileExtraction(new File("staging"), "Backup.tar");
            fail("checked an extraction without Tar.exe");
        } catch (FileSystemException e) {
            assertEquals(FileSystemException.ErrorCode.UNSPECIFIED_ERROR, e.getErrorCode());
        }
    }

    @Test
    public void serverNameToIPKeepsAFolderNamedLikeTheServer() throws Exception {
        String ip = InetAddress.getByName("localhost").getHostAddress();
        assertEquals("\\\\" + ip + "\\localhost_backup",
                new file_operations().serverNameToIPConversion("\\\\localhost\\localhost_backup"));
    }
}
