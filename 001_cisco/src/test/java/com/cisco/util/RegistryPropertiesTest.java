/*
 * Runs RegistryProperties against the live registry under a test key in the current user's hive.
 * Writes go through one handle and are checked through another, read-only handle. This covers
 * typed values, subkeys, the version, export and deletion. Later tests cover observers on a key
 * and on its tree, a remote handle on the loopback address, and main's conversion of .properties
 * files into .reg files.
 */
package com.cisco.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RegistryPropertiesTest {

    /**
     * The trailing backslash lets each test append its own subkey name.
     */
    static final String ROOT = "HKEY_CURRENT_USER\\Software\\CiscoTest\\";

    /** An observer that queues what it is told. */
    static class Queue implements PropertiesObserver {
        /**
         * The queue holds at most 100 events, and add throws once it is full.
         */
        final BlockingQueue events = new ArrayBlockingQueue(100);
        public void update(ObservableProperties props) { events.add("update"); }
        public void failure(ObservableProperties props) { events.add("failure"); }
        /**
         * Waits up to 3 seconds and returns null on timeout, so a missing notification fails the
         * assertEquals instead of hanging.
         */
        Object next() throws InterruptedException { return events.poll(3, TimeUnit.SECONDS); }
    }

    @Test
    public void storesReadsEnumeratesAndDeletesValues() throws Exception {
        RegistryProperties props = new RegistryProperties(ROOT + "values");
        props.setProperty("name", "C:\\tmp");
        // A "dword:" string is stored as an integer value: the read-only handle gets Integer 10
        // back. A byte array reads back as a "hex:" string, and a String array reads back as a
        // String array.
        props.setProperty("count", "dword:0000000a");
        props.put("bin", new byte[] { 1, (byte)0xff });
        props.put("multi", new String[] { "a", "b" });
        props.setVersion(3);
        new RegistryProperties(ROOT + "values\\sub").setProperty("inner", "x");

        // The second argument opens the key read-only, as the IllegalStateException from
        // setProperty below shows.
        RegistryProperties read = new RegistryProperties(ROOT + "values", true);
        assertEquals("C:\\tmp", read.getProperty("name"));
        assertEquals(new Integer(10), read.get("count"));
        assertEquals("hex:01,ff", read.getProperty("bin"));
        assertArrayEquals(new String[] { "a", "b" }, (String[])read.get("multi"));
        assertEquals(3, read.getVersion());
        assertEquals(5, read.size());
        assertEquals("x", read.getPropertyKey("sub").getProperty("inner"));
        assertEquals(4, read.getProperties().size());
        try {
            read.setProperty("other", "y");
            fail("read-only");
        } catch (IllegalStateException e) {}

        StringWriter out = new StringWriter();
        read.export(out);
        String reg = out.toString();
        assertTrue(reg, reg.startsWith("REGEDIT4"));
        assertTrue(reg, reg.contains("[HKEY_CURRENT_USER\\Software\\CiscoTest\\values]"));
        assertTrue(reg, reg.contains("\"name\"=\"C:\\\\tmp\""));
        assertTrue(reg, reg.contains("\"count\"=dword:0000000a"));
        assertTrue(reg, reg.contains("\"multi\"=hex(7):61,00,62,00,00"));
        assertTrue(reg, reg.contains("[HKEY_CURRENT_USER\\Software\\CiscoTest\\values\\sub]"));

        // Removals through the writer handle are seen through the read-only one, so reads reach
        // the registry rather than a copy; remove("sub") deletes the subkey, and clear leaves the
        // version at 3.
        props.remove("name");
        props.remove("sub");
        assertNull(read.getProperty("name"));
        assertNull(read.getPropertyKey("sub"));
        props.clear();
        assertTrue(read.isEmpty());
        assertEquals(3, read.getVersion());
    }

    @Test
    public void observersHearOfChangesToTheKeyAndTree() throws Exception {
        RegistryProperties watched = new RegistryProperties(ROOT + "watched");
        Queue keyObserver = new Queue(), treeObserver = new Queue();
        watched.addObserver(keyObserver);
        // The true argument adds a tree observer, which also hears changes in subkeys; the plain
        // one watches only this key.
        watched.addObserver(treeObserver, true);
        Thread.sleep(200); // the monitor threads start waiting for changes

        // another handle on the same key changes a value
        new RegistryProperties(ROOT + "watched").setProperty("a", "1");
        assertEquals("update", keyObserver.next());
        assertEquals("update", treeObserver.next());
        // Both queues are emptied so that events from the first change cannot satisfy later
        // assertions.
        keyObserver.events.clear();
        treeObserver.events.clear();

        // a change of a value below the key reaches the tree observer
        RegistryProperties below = new RegistryProperties(ROOT + "watched\\below");
        // Cleared again after opening below, so that only the change made by setProperty is
        // counted.
        treeObserver.events.clear();
        below.setProperty("b", "2");
        assertEquals("update", treeObserver.next());
        // Detaches both observers before the test ends.
        watched.clearObservers();
    }

    @Test
    public void remoteKeyOfThisHostIsTheSameTreeWithoutMonitoring() throws Exception {
        new RegistryProperties(ROOT + "remote").setProperty("IPAddress", "hex(7):31,2e,32,00,00");
        // A remote handle on the loopback address reaches the same tree: a value written locally
        // is read through it, and a value written through it is read locally. It does not support
        // monitoring, so addObserver throws MonitoringNotSupportedException.
        RegistryProperties remote = new RegistryProperties(InetAddress.getLoopbackAddress(), ROOT + "remote");
        assertEquals("hex(7):31,2e,32,00,00", remote.getProperty("IPAddress"));
        remote.setProperty("written", "remotely");
        assertEquals("remotely", new RegistryProperties(ROOT + "remote").getProperty("written"));
        assertFalse(remote.supportsMonitoring());
        try {
            remote.addObserver(new Queue());
            fail("remote keys are not monitored");
        } catch (MonitoringNotSupportedException e) {}

        // 192.0.2.1 (TEST-NET-1) is not this machine: connecting fails without contacting it
        InetAddress other = InetAddress.getByAddress(new byte[] { (byte)192, 0, 2, 1 });
        try {
            // Constructing a handle for another host fails at once with IllegalArgumentException.
            new RegistryProperties(other, ROOT + "remote");
            fail("no registry on another host");
        } catch (IllegalArgumentException e) {}
    }

    @Test
    public void mainConvertsPropertiesFilesToRegFiles() throws Exception {
        File dir = Files.createTempDirectory("regmain").toFile();
        File pdir = new File(dir, "p"), rdir = new File(dir, "r");
        pdir.mkdir();
        rdir.mkdir();
        FileWriter w = new FileWriter(new File(pdir, "app.properties"));
        w.write("#& 2\nhost=server\nport=dword:00000050\n");
        w.close();

        // -key gives the root, -pdir the source folder, -rdir the output folder, and each base
        // name maps app.properties to app.reg under a subkey named after the file.
        RegistryProperties.main(new String[] { "-key", "HKEY_LOCAL_MACHINE\\Software\\Cisco",
            "-pdir", pdir.getPath(), "-rdir", rdir.getPath(), "app" });

        String reg = new String(Files.readAllBytes(new File(rdir, "app.reg").toPath()), "8859_1");
        assertTrue(reg, reg.startsWith("REGEDIT4"));
        assertTrue(reg, reg.contains("[HKEY_LOCAL_MACHINE\\Software\\Cisco\\app.properties]"));
        assertTrue(reg, reg.contains("\"host\"=\"server\""));
        assertTrue(reg, reg.contains("\"port\"=\"dword:00000050\""));
        // The "#&" line becomes the version dword 2, while port stays a quoted string here, unlike
        // the dword value that setProperty stored as an integer.
        assertTrue(reg, reg.contains("\"" + RegistryProperties.VERSION_KEY + "\"=dword:00000002"));
    }
}
