/*
 * Checks that ByteBuffer grows from zero capacity, keeps appended strings and arrays in order, and
 * stores é as '?'.
 */
package com.cisco.lang;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ByteBufferTest {

    @Test
    public void appendGrowsAndKeepsOrder() throws Exception {
        ByteBuffer buffer = new ByteBuffer(0);
        buffer.append("ab");
        buffer.append(new byte[] { 1, 2, 3, 4, 5 });
        buffer.append("\u00e9");
        assertArrayEquals(new byte[] { 'a', 'b', 1, 2, 3, 4, 5, '?' }, buffer.getBytes());
    }
}
