/*
 * Stores passwords for two users in a temporary properties file through one ShadowAccessor, then
 * reads them back through a fresh accessor on the same path. It checks that the file does not hold
 * the plain text, while getPassword returns it unchanged, including non-ASCII characters.
 */
package com.cisco.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ShadowAccessorTest {

    @Test
    public void storedPasswordsReadBackEncrypted() throws Exception {
        File file = File.createTempFile("extusers", ".properties");
        try {
            Map<String, String> users = new HashMap<String, String>();
            users.put(ShadowAccessor.WALLBOARD_USER, "s3cret");
            users.put(ShadowAccessor.HR_USER, "\u00e9t\u00e9");
            assertTrue(new ShadowAccessor(file.getPath()).storePasswords(users));

            ShadowAccessor again = new ShadowAccessor(file.getPath());
            String stored = again.getUsersProp().getProperty(ShadowAccessor.WALLBOARD_USER);
            // The raw property value must not contain the plain password.
            assertFalse(stored.contains("s3cret"));
            assertEquals("s3cret", again.getPassword(ShadowAccessor.WALLBOARD_USER));
            assertEquals("\u00e9t\u00e9", again.getPassword(ShadowAccessor.HR_USER));
            // A user that was never stored, and the empty name, both give null.
            assertNull(again.getPassword(ShadowAccessor.WORKFORCE_USER));
            assertNull(again.getPassword(""));
        } finally {
            file.delete();
        }
    }
}
