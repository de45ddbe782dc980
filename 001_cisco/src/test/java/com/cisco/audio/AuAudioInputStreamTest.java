/*
 * Checks that AuAudioInputStream reads the header fields of an AU stream, stops at the declared
 * data size rather than at the end of the input, and rejects an unsupported encoding or a
 * too-short header. Each stream is built in memory by au(), which varies only the encoding field.
 */
package com.cisco.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class AuAudioInputStreamTest {

    /** An AU file from its ".snd" magic, with a 4-byte annotation and 5 data bytes. */
    private static byte[] au(int encoding) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes(".snd");
        // The data offset 28 is the six 4-byte header fields plus the 4-byte annotation, so
        // getAnnotationField is expected to be 28 - 24 = 4.
        out.writeInt(28);
        out.writeInt(5);
        out.writeInt(encoding);
        out.writeInt(8000);
        out.writeInt(1);
        out.writeBytes("note");
        // Eight bytes follow but the header declares 5, so the three 9s must never be read.
        out.write(new byte[] { 1, 2, 3, 4, 5, 9, 9, 9 });
        return bytes.toByteArray();
    }

    @Test
    public void readsTheHeaderAndStopsAtTheEndOfTheData() throws Exception {
        AuAudioInputStream in = new AuAudioInputStream(new ByteArrayInputStream(au(AudioFormat.AU_G711_ALAW)));
        assertEquals(AudioFormat.AU_G711_ALAW, in.getAudioFormat().getFormatTag());
        assertEquals(8000, in.getSampleRate());
        assertEquals(1, in.getChannels());
        assertEquals(4, in.getAnnotationField());
        byte[] buff = new byte[10];
        assertEquals(5, in.read(buff));
        assertEquals(5, buff[4]);
        assertEquals(0, in.available());
        // Reads past the end keep returning -1 and never reach the trailing bytes.
        assertEquals(-1, in.read());
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(buff));
    }

    @Test
    public void unsupportedEncodingAndShortHeaderAreWrongFormats() throws Exception {
        try {
            new AuAudioInputStream(new ByteArrayInputStream(au(3)));
            fail("16-bit linear PCM is not supported");
        } catch (WrongAudioFormatException expected) {
        }
        try {
            new AuAudioInputStream(new ByteArrayInputStream(new byte[10]));
            fail("short header");
        } catch (WrongAudioFormatException expected) {
        }
    }
}
