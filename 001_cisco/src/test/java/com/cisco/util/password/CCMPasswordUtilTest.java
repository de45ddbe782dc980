/*
 * Checks that getPassword returns 32 bytes, gives the same bytes for the same user and password
 * even from a new instance, and gives different bytes when either input changes.
 */
package com.cisco.util.password;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class CCMPasswordUtilTest {

    @Test
    public void sameUserAndPasswordGiveTheSameEncryptedBytes() {
        CCMPasswordUtil util = new CCMPasswordUtil();
        byte[] first = util.getPassword("ccmadmin", "pass");
        assertEquals(32, first.length);
        assertArrayEquals(first, new CCMPasswordUtil().getPassword("ccmadmin", "pass"));
        assertFalse(Arrays.equals(first, util.getPassword("other", "pass")));
        assertFalse(Arrays.equals(first, util.getPassword("ccmadmin", "pass2")));
    }
}
