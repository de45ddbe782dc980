/*
 * Checks that CCMEncryptionUtil turns a password into something different that decrypt brings
 * back. It also checks that malformed encrypted text makes decrypt throw an unchecked exception,
 * not return a wrong value.
 */
package com.cisco.util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CCMEncryptionUtilTest {

    @Test
    public void encryptThenDecryptGivesThePassword() {
        String encrypted = CCMEncryptionUtil.encrypt("Passw0rd!");
        assertNotEquals("Passw0rd!", encrypted);
        assertEquals("Passw0rd!", CCMEncryptionUtil.decrypt(encrypted));
        // A single space comes back from encrypt as itself rather than as cipher text, and null
        // goes through decrypt as null.
        assertEquals(" ", CCMEncryptionUtil.encrypt(" "));
        assertNull(CCMEncryptionUtil.decrypt(null));
    }

    @Test
    public void damagedInputFailsWithARuntimeException() {
        String encrypted = CCMEncryptionUtil.encrypt("Passw0rd!");
        // "zz" is not valid encrypted text at all, and the second case cuts a genuine encrypted
        // value two characters short.
        String[] bad = { "zz", encrypted.substring(0, encrypted.length() - 2) };
        for (int i = 0; i < bad.length; i++) {
            try {
                CCMEncryptionUtil.decrypt(bad[i]);
                fail(bad[i]);
            } catch (RuntimeException expected) {
            }
        }
    }
}
