/*
 * Checks that the WAV header stream, given a data length and an A-law format, yields a complete
 * header. The test expects the header plus the raw bytes to read back as a WAV stream with the
 * same format and samples.
 */
package com.cisco.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;

import org.junit.Test;

public class WavHeaderAudioInputStreamTest {

    @Test
    public void headerFollowedByRawAlawReadsBackAsWav() throws Exception {
        byte[] raw = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
        WavHeaderAudioInputStream header = new WavHeaderAudioInputStream(raw.length,
                new AudioFormat(AudioFormat.G711_ALAW));
        // The header's full length is taken before reading, so it can be compared with the bytes
        // actually read.
        int length = header.available();
        byte[] bytes = AudioTestSupport.readAll(header);
        assertEquals(length, bytes.length);
        // The little-endian size at offset 4 counts the whole file minus the 8 bytes of tag and
        // size field. With 10 raw bytes the expected value is the header length plus 2.
        assertEquals(length + raw.length - 8, AudioTestSupport.intLE(bytes, 4));
        assertEquals(-1, header.read());

        // Joining the header bytes and then the raw bytes gives a stream that looks like a whole
        // WAV file.
        WavAudioInputStream wav = AudioTestSupport.openWav(new SequenceInputStream(
                new ByteArrayInputStream(bytes), new ByteArrayInputStream(raw)));
        assertEquals(AudioFormat.G711_ALAW, wav.getAudioFormat().getFormatTag());
        assertArrayEquals(raw, AudioTestSupport.readAll(wav));
    }
}
