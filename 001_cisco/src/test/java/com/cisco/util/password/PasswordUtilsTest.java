/*
 * Checks that encryptPassword produces hex text and that decryptPassword reverses it, including
 * the empty string.
 */
package com.cisco.util.password;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PasswordUtilsTest {

    @Test
    public void encryptIsXorHexAndDecryptReversesIt() {
        // 'a' ^ 'o' = 0x0e, 'b' ^ 'c' = 0x01
        assertEquals("0e01", PasswordUtils.encryptPassword("ab"));
        String longer = "a password longer than the key";
        // A password longer than the key must still round-trip.
        assertEquals(longer, PasswordUtils.decryptPassword(PasswordUtils.encryptPassword(longer)));
        assertEquals("", PasswordUtils.decryptPassword(""));
    }

    @Test
    public void nonAsciiPasswordRoundTrips() {
        // Characters outside ASCII must come back unchanged.
        assertEquals("pässwörd", PasswordUtils.decryptPassword(PasswordUtils.encryptPassword("pässwörd")));
    }
}
