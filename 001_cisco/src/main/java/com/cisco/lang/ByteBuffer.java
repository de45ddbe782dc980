/*
 * Collects bytes in an array that doubles when an append overflows it; getBytes returns a copy
 * trimmed to the written length, and every method locks the instance.
 */
package com.cisco.lang;

import java.io.UnsupportedEncodingException;

public class ByteBuffer {
    private byte [] byteArray = null;
    private int end = 0;
    private int size = 0;

    public ByteBuffer (int capacity) {
        byteArray = new byte[capacity];
        size = capacity;
    }

    public ByteBuffer () {
        this(10);
    }

    public synchronized void append(String s) {
        try {
            append(s.getBytes("ASCII"));
        } catch (UnsupportedEncodingException ex) {
            byte[] bytes = new byte[s.length()];
            for (int i = 0; i < s.length(); i++)
                bytes[i] = (byte)'?';

            append(bytes);
        }
    }

    public synchronized void append(byte [] data) {
        try {
            int i = end;
            // Overflow is found by the bounds exception; bytes copied before it stay, but end is
            // unchanged, so the retry rewrites them from the same position.
            for (int j = 0; i < end + data.length; j++, i++)
                byteArray[i] = data[j];

            end += data.length;
        } catch (ArrayIndexOutOfBoundsException ex) {
            // grow by doubling; an empty buffer must still grow
            size = Math.max(size * 2, 1);
            byte[] tempArray = new byte[size];
            for (int i = 0; i < end; i++)
                tempArray[i] = byteArray[i];

            byteArray = tempArray;
            tempArray = null;
            // The retry may grow again: with size 10 and end 8, appending 30 bytes grows the array
            // to 20, then 40.
            append(data);
        }
    }

    public synchronized byte [] getBytes() {
        byte [] tempArray = new byte[end];
        for (int i = 0; i < end; i++)
            tempArray[i] = byteArray[i];

        return tempArray;
    }

}
