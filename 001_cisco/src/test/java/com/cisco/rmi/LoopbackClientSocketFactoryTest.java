/*
 * Checks that the client socket factory connects to the loopback address at the given port,
 * whatever host name it is handed, and that a failed connect is tried again before the error
 * surfaces.
 */
package com.cisco.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class LoopbackClientSocketFactoryTest {

    @Test
    public void connectsToTheLoopbackWhateverTheHost() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address. That port is reused
        // below once the server is closed, so nothing listens on it any more.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(LoopbackClientSocketFactory.LOOPBACK_ADDRESS));
        int port = server.getLocalPort();
        try {
            Socket client = new LoopbackClientSocketFactory().createSocket("some.other.host", port);
            Socket accepted = server.accept();
            client.getOutputStream().write(42);
            assertEquals(42, accepted.getInputStream().read());
            assertEquals(LoopbackClientSocketFactory.LOOPBACK_ADDRESS, client.getInetAddress().getHostAddress());
            client.close();
            accepted.close();
        } finally {
            server.close();
        }
        // Any two separately created factories compare equal.
        assertTrue(new LoopbackClientSocketFactory().equals(new LoopbackClientSocketFactory()));

        // nobody listens any more: three tries, then the last error
        long start = System.currentTimeMillis();
        try {
            new LoopbackClientSocketFactory().createSocket(null, port);
            fail();
        } catch(IOException e) {
            // At least 700 ms must pass, so the factory waits between its three tries. A null host
            // is handled like any other name.
            assertTrue(System.currentTimeMillis() - start >= 700);
        }
    }
}
