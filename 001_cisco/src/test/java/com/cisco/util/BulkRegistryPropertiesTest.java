/*
 * Exercises BulkRegistryProperties on keys under the RegistryPropertiesTest root. A writable
 * instance stores properties and a version that a plain RegistryProperties on the same key later
 * reads. An instance built without the flag is read-only. An instance given a host address opens
 * the key through that host. Writes reach the store asynchronously, so awaitValue polls before the
 * value is checked.
 */
package com.cisco.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.net.InetAddress;

import org.junit.Test;

public class BulkRegistryPropertiesTest {

    /**
     * Every key in these tests lies in the bulk subkey of the shared test root.
     */
    static final String ROOT = RegistryPropertiesTest.ROOT + "bulk\\";

    /** Waits for the asynchronous store to reach the registry. */
    static String awaitValue(String key, String name) throws InterruptedException {
        // Polls through one RegistryProperties up to 60 times, 50 ms apart, which is about 3
        // seconds, and returns null if the value never shows up.
        RegistryProperties reg = new RegistryProperties(key);
        for (int i = 0; i < 60 && reg.getProperty(name) == null; i++)
            Thread.sleep(50);
        return reg.getProperty(name);
    }

    @Test
    public void readWriteInstanceStoresItsWorkspaceAndVersion() throws Exception {
        // true makes this instance writable; the one-argument constructor used below gives a
        // read-only one.
        BulkRegistryProperties bulk = new BulkRegistryProperties(ROOT + "rw", true);
        bulk.setVersion(10);
        bulk.setProperty("a", "1");
        bulk.setProperty("n", "dword:000000ff");
        assertEquals("dword:000000ff", awaitValue(ROOT + "rw", "n"));
        // setVersion reaches the key itself, where a plain RegistryProperties reads it.
        assertEquals(10, new RegistryProperties(ROOT + "rw").getVersion());

        BulkRegistryProperties read = new BulkRegistryProperties(ROOT + "rw");
        assertEquals("1", read.getProperty("a"));
        assertEquals(10, read.getVersion());
        try {
            // Writing through the read-only instance throws IllegalStateException.
            read.setProperty("b", "2");
            fail("read-only by default");
        } catch (IllegalStateException e) {}
    }

    @Test
    public void remoteInstanceReadsTheHostsKey() throws Exception {
        // The value is written first through the local key, so the loopback instance has something
        // to read.
        new RegistryProperties(ROOT + "remote").setProperty("ServiceName", "eth0");
        BulkRegistryProperties remote =
            new BulkRegistryProperties(InetAddress.getLoopbackAddress(), ROOT + "remote");
        assertEquals("eth0", remote.getProperty("ServiceName"));
        assertNotNull(remote.getInetAddress());

        // 192.0.2.1 (TEST-NET-1) is not this machine: the connection fails without contacting it
        try {
            // For an address that is not this machine, the constructor throws
            // IllegalArgumentException instead of opening the local key.
            new BulkRegistryProperties(InetAddress.getByAddress(new byte[] { (byte)192, 0, 2, 1 }),
                                       ROOT + "remote");
            fail("must connect to the host, not open the local key");
        } catch (IllegalArgumentException e) {}
    }
}
