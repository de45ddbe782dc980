/*
 * Checks the WAV output of SilenceAudioInputStream: its length for A-law and G.729, the format tag
 * and sizes in its header, the G.729 bytes around mark and reset, and that an AU format is
 * refused.
 */
package com.cisco.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SilenceAudioInputStreamTest {

    @Test
    public void alawGetsItsOwnHeaderAndEndsAtTheSilence() throws Exception {
        SilenceAudioInputStream in = new SilenceAudioInputStream(10, new AudioFormat(AudioFormat.G711_ALAW));
        byte[] all = AudioTestSupport.readAll(in);
        int header = AudioFormat.getHeader(AudioFormat.G711_ALAW).length;
        // 10 ms gives 80 bytes of silence, 8 bytes per millisecond.
        assertEquals(header + 80, all.length);
        // Offset 20 is the low byte of the format tag in the fmt chunk.
        assertEquals(AudioFormat.G711_ALAW, all[20]);
        assertEquals(all.length - 8, AudioTestSupport.intLE(all, 4));
        assertEquals(80, AudioTestSupport.intLE(all, header - 4));
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(new byte[4], 0, 0));
    }

    @Test
    public void g729RoundsHalvesUpAndMarkSkipKeepTheBlockCycle() throws Exception {
        AudioFormat g729 = new AudioFormat(AudioFormat.G729);
        int header = AudioFormat.getHeader(AudioFormat.G729).length;
        SilenceAudioInputStream in = new SilenceAudioInputStream(1235, g729);
        // 1235 ms is 123.5 blocks of 10 ms, which rounds up to 124 blocks of 10 bytes, 1240 bytes.
        assertEquals(header + 1240, in.available());

        in.skip(header + 3);
        assertEquals(0xA0, in.read());
        // The mark falls at the fifth byte of a block, so reset must restore the position within
        // the repeating block pattern, not just the byte count.
        in.mark(0);
        byte[] first = new byte[12];
        in.read(first);
        in.reset();
        byte[] again = new byte[12];
        in.read(again);
        assertEquals(first[0], again[0]);
        assertEquals(first[11], again[11]);
        assertEquals(0x00, first[0]);
        assertEquals((byte) 0xFA, first[1]);
        in.close();
        try {
            in.read();
            fail("read after close");
        } catch (java.io.IOException expected) {
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void auFormatIsRefused() throws Exception {
        new SilenceAudioInputStream(10, new AudioFormat(AudioFormat.AU_G711_ULAW));
    }
}
