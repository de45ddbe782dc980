/*
 * Writes network card entries into the host registry through RegistryProperties, runs
 * InetAddresses.main, captures what it prints and checks both the printout and getAllByName. Each
 * card key names a service, and that service's interface key holds a static IP list and a DHCP
 * address. The finally block restores System.out and deletes both trees so later runs start clean.
 */
package com.cisco.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.cisco.text.NumberFormat;
import com.cisco.util.RegistryProperties;
import com.ice.jni.registry.Registry;

public class InetAddressesTest {

    /**
     * Writes the card's ServiceName and, under that service's interface key, IPAddress as a
     * one-entry multi-string plus DhcpIPAddress.
     */
    private static void seed(String card, String service, String ip, String dhcpIp) {
        new RegistryProperties(InetAddresses.NETWORKCARDS_REGKEY + card).setProperty("ServiceName", service);
        RegistryProperties tcp = new RegistryProperties(InetAddresses.NETWORKINTERFACE_REGKEY + service);
        tcp.setProperty("IPAddress", NumberFormat.toMultiString(new String[] { ip }));
        tcp.setProperty("DhcpIPAddress", dhcpIp);
    }

    @Test
    public void mainReadsTheCardAddressesFromTheHostRegistry() throws Exception {
        seed("2", "{A-CARD}", "127.0.0.5", "127.0.0.6");
        // a card without a static address falls back to its DHCP address
        seed("7", "{B-CARD}", "0.0.0.0", "127.0.0.9");
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // An autoflushing stream makes each println land in bytes at once.
            System.setOut(new PrintStream(bytes, true));
            InetAddresses.main(new String[] { "127.0.0.1" });
            // The addresses come back in this order: card 2's static address, then card 7's DHCP
            // address.
            assertArrayEquals(new String[] { "127.0.0.5", "127.0.0.9" }, InetAddresses.getAllByName("localhost"));
        } finally {
            // System.out is restored before the registry cleanup, so output goes back to the
            // console even if the deletes throw.
            System.setOut(out);
            Registry.HKEY_LOCAL_MACHINE.openSubKey("SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", 0)
                    .deleteSubKey("NetworkCards", true);
            Registry.HKEY_LOCAL_MACHINE.openSubKey("SYSTEM\\CurrentControlSet\\Services\\Tcpip\\Parameters", 0)
                    .deleteSubKey("Interfaces", true);
        }
        String text = bytes.toString();
        // The header names the argument and the count of two entries, and each address follows on
        // its own numbered line.
        assertTrue(text, text.startsWith("127.0.0.1 has 2 entries in the registry"));
        assertTrue(text, text.contains("IP Addr 1: 127.0.0.5"));
        assertTrue(text, text.contains("IP Addr 2: 127.0.0.9"));
        // Any exception printed by main would fail the test here.
        assertEquals(text, -1, text.indexOf("Exception"));
    }
}
