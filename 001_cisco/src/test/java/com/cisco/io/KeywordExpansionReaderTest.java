/*
 * Runs one sample through KeywordExpansionReader, which works on chars, and
 * KeywordExpansionStream, which works on bytes. It reads in small chunks so that keywords straddle
 * read boundaries, and compares the output with a hand-expanded result. A third test checks that a
 * zero-length read returns 0, that skip counts expanded characters, and that skip returns 0 at the
 * end.
 */
package com.cisco.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** KeywordExpansionReader and KeywordExpansionStream. */
public class KeywordExpansionReaderTest {

    /**
     * %NAME% is replaced when the map has NAME, %% becomes a single %, and %unknown% passes
     * through unchanged. A trailing % with no closing delimiter, as in "%cut", stays as written.
     */
    static final String TEXT = "Hello %USER%, 100%% at %HOME% and %unknown%\n\nline %USER% %cut";
    static final String EXPANDED = "Hello bob, 100% at /home/bob and %unknown%\n\nline bob %cut";

    static Map map() {
        Map map = new HashMap();
        map.put("USER", "bob");
        map.put("HOME", "/home/bob");
        return map;
    }

    @Test
    public void readerExpandsKeywords() throws Exception {
        Reader in = new KeywordExpansionReader(new StringReader(TEXT), map());
        StringBuffer out = new StringBuffer();
        // A five-char buffer makes %HOME% and its value /home/bob span several read calls.
        char[] buf = new char[5];
        for (int n; (n = in.read(buf, 0, buf.length)) > 0;)
            out.append(buf, 0, n);
        assertEquals(EXPANDED, out.toString());

        KeywordExpansionReader dollar = new KeywordExpansionReader(new StringReader("$USER$!"), map());
        // setDelimiter makes $ the marker, so $USER$ expands to bob.
        dollar.setDelimiter('$');
        StringBuffer single = new StringBuffer();
        for (int c; (c = dollar.read()) != -1;)
            single.append((char)c);
        assertEquals("bob!", single.toString());
    }

    @Test
    public void streamExpandsKeywords() throws Exception {
        KeywordExpansionStream in = new KeywordExpansionStream(new ByteArrayInputStream(TEXT.getBytes()), map());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[5];
        for (int n; (n = in.read(buf, 0, buf.length)) > 0;)
            out.write(buf, 0, n);
        assertEquals(EXPANDED, out.toString());
    }

    @Test
    public void nothingIsSkippedOrReadPastTheEnd() throws Exception {
        Reader reader = new KeywordExpansionReader(new StringReader("%USER%"), map());
        assertEquals(0, reader.read(new char[0]));
        // skip counts output characters: %USER% expands to bob, so skipping 5 yields 3 and a
        // second skip yields 0.
        assertEquals(3, reader.skip(5));
        assertEquals(0, reader.skip(5));

        KeywordExpansionStream in = new KeywordExpansionStream(new ByteArrayInputStream("%USER%".getBytes()), map());
        assertEquals(0, in.read(new byte[0]));
        assertEquals(3, in.skip(5));
        assertEquals(0, in.skip(5));
        assertEquals(0, in.available());
    }
}
