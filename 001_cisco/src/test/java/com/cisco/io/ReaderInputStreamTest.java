/*
 * Checks that ReaderInputStream yields exactly the bytes that String.getBytes gives for the same
 * text in the named charset, whatever chunk size is read. This includes surrogate pairs and
 * multi-byte characters cut by chunks or lying across a 4096-character mark. Single-byte read must
 * return values 0 to 255, and an empty reader must give -1 at once.
 */
package com.cisco.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;

import org.junit.Test;

public class ReaderInputStreamTest {

    /**
     * Drains the stream with reads of at most chunk bytes until -1, so a small chunk forces many
     * partial reads.
     */
    static byte[] readAll(InputStream in, int chunk) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[chunk];
        for (int n; (n = in.read(b, 0, chunk)) != -1;)
            out.write(b, 0, n);
        return out.toByteArray();
    }

    @Test
    public void readsTheEncodedCharacters() throws Exception {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 1000; i++)
            text.append("caf\u00e9 ").append(i).append('\n');
        String s = text.toString();
        assertArrayEquals(s.getBytes("UTF-8"),
                          readAll(new ReaderInputStream(new StringReader(s), "UTF-8"), 4096));
        assertArrayEquals(s.getBytes("UTF-8"),
                          readAll(new ReaderInputStream(new StringReader(s), "UTF-8"), 7));
    }

    @Test
    public void charactersSplitAcrossReadsOrChunksAreWhole() throws Exception {
        // In UTF-8 the surrogate pair encodes to four bytes and é to two, so reads of 3 and 1
        // bytes must cut inside characters.
        String s = "a\ud83d\ude00b\u00e9";
        assertArrayEquals(s.getBytes("UTF-8"), readAll(new ReaderInputStream(new StringReader(s), "UTF-8"), 3));
        assertArrayEquals(s.getBytes("UTF-8"), readAll(new ReaderInputStream(new StringReader(s), "UTF-8"), 1));
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 4095; i++)
            text.append('x');
        // 4095 x's followed by a two-char surrogate pair place the pair across the 4096th
        // character, where a 4096-char read would split it.
        s = text.append("\ud83d\ude00").toString();
        assertArrayEquals(s.getBytes("UTF-8"), readAll(new ReaderInputStream(new StringReader(s), "UTF-8"), 4096));
        assertEquals(-1, new ReaderInputStream(new StringReader(""), "UTF-8").read());
    }

    @Test
    public void singleBytesAreUnsigned() throws Exception {
        // U+00FF is byte 0xff in ISO-8859-1, and read must return 255, not the signed -1 that
        // would look like end of stream.
        ReaderInputStream in = new ReaderInputStream(new StringReader("\u00ffa"), "ISO-8859-1");
        assertEquals(0xff, in.read());
        assertEquals('a', in.read());
        assertEquals(-1, in.read());
        assertEquals("ISO-8859-1", in.getEncoding());
    }
}
