/*
 * Tests WinRemoteConnection against this machine and against another address. main connects and
 * then disconnects, and its log lines are compared word for word, including the admin share path
 * built from the drive letter. Standard output and standard error both go to one buffer, so
 * nothing printed escapes the checks. For a host that isn't this machine, connect must fail with
 * NETWORK_PATH_NOT_AVAILABLE_ERROR and leave the connection marked as not connected.
 */
package com.cisco.util.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;

import org.junit.Test;

public class WinRemoteConnectionTest {

    @Test
    public void mainConnectsAndDisconnectsToThisMachine() {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(bytes, true));
            System.setErr(new PrintStream(bytes, true));
            // The arguments are host, user, password and path. The d:\backup path turns into the
            // d$ share of the host in the expected log.
            WinRemoteConnection.main(new String[] { "127.0.0.1", "admin", "secret", "d:\\backup" });
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        String text = bytes.toString();
        assertTrue(text, text.contains("Connecting ... RemoteConnection - hostAddress:/127.0.0.1, "
                + "connPath:\\\\127.0.0.1\\d$\\backup, path:d:\\backup, user:admin, connected:false"));
        assertTrue(text, text.contains("Disconnecting ... RemoteConnection - hostAddress:/127.0.0.1, "
                + "connPath:\\\\127.0.0.1\\d$\\backup, path:d:\\backup, user:admin, connected:true"));
        assertFalse(text, text.contains("Exception"));
        // The password must appear nowhere in the output, even though it was passed to main.
        assertFalse(text, text.contains("secret"));
    }

    @Test
    public void unknownShareMapsToNetworkPathNotAvailable() throws Exception {
        // a documentation address, never contacted: the stand-in only checks it is not this machine's
        InetAddress other = InetAddress.getByAddress("other", new byte[] { (byte) 192, 0, 2, 1 });
        WinRemoteConnection conn = new WinRemoteConnection(other, "admin", "secret");
        // With no path given, the connection path defaults to the root of the c$ share.
        assertEquals("\\\\192.0.2.1\\c$\\", conn.getConnectionPath());
        try {
            conn.connect();
            fail("connected to " + other);
        } catch (FileSystemException e) {
            assertEquals(FileSystemException.ErrorCode.NETWORK_PATH_NOT_AVAILABLE_ERROR, e.getErrorCode());
        }
        // A failed connect must leave isConnected false.
        assertFalse(conn.isConnected());
    }
}
