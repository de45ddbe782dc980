/*
 * Checks that RawAudioInputStream puts a WAV header in front of raw audio bytes, with or without a
 * known size, and that the result reads back through WavAudioInputStream byte for byte. It also
 * covers the empty payload, and skip, mark and reset once past the header.
 */
package com.cisco.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class RawAudioInputStreamTest {

    private static byte[] payload(int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            // Each byte is i * 7, so neighbouring bytes differ and a shifted or dropped byte fails
            // the array comparisons.
            b[i] = (byte) (i * 7);
        }
        return b;
    }

    @Test
    public void rawG711BecomesAWavFileWithItsSize() throws Exception {
        byte[] raw = payload(100);
        RawAudioInputStream in = new RawAudioInputStream(new ByteArrayInputStream(raw), raw.length,
                new AudioFormat(AudioFormat.G711_ULAW));
        byte[] wav = AudioTestSupport.readAll(in);
        // The header length is taken as whatever precedes the payload, so these checks hold for
        // any header size the stream writes.
        int header = wav.length - raw.length;
        // Offset 4 holds the RIFF size, which leaves out the 4-byte id and the size field itself.
        assertEquals(wav.length - 8, AudioTestSupport.intLE(wav, 4));
        // The last field before the payload is the data chunk size, here the 100 bytes passed in.
        assertEquals(100, AudioTestSupport.intLE(wav, header - 4));

        WavAudioInputStream back = AudioTestSupport.openWav(new ByteArrayInputStream(wav));
        assertEquals(AudioFormat.G711_ULAW, back.getAudioFormat().getFormatTag());
        assertArrayEquals(raw, AudioTestSupport.readAll(back));
    }

    @Test
    public void rawALawGetsTheALawHeader() throws Exception {
        byte[] raw = payload(20);
        RawAudioInputStream in = new RawAudioInputStream(new ByteArrayInputStream(raw), raw.length,
                new AudioFormat(AudioFormat.G711_ALAW));
        WavAudioInputStream back = AudioTestSupport.openWav(in);
        assertEquals(AudioFormat.G711_ALAW, back.getAudioFormat().getFormatTag());
        assertArrayEquals(raw, AudioTestSupport.readAll(back));
    }

    @Test
    public void rawG729WithoutSizeIsReadToTheEnd() throws Exception {
        byte[] raw = payload(30);
        RawAudioInputStream in = new RawAudioInputStream(new ByteArrayInputStream(raw),
                new AudioFormat(AudioFormat.G729));
        WavAudioInputStream back = AudioTestSupport.openWav(in);
        assertEquals(AudioFormat.G729, back.getAudioFormat().getFormatTag());
        assertEquals(10, back.getAudioFormat().getBlockAlign());
        assertArrayEquals(raw, AudioTestSupport.readAll(back));
    }

    @Test
    public void emptyPayloadStillGivesTheHeaderThenEnd() throws Exception {
        RawAudioInputStream in = new RawAudioInputStream(new ByteArrayInputStream(new byte[0]),
                new AudioFormat(AudioFormat.G711_ULAW));
        byte[] buff = new byte[200];
        int header = AudioFormat.getHeader(AudioFormat.G711_ULAW).length;
        // The 200-byte buffer is larger than the header, so one read returns the whole header and
        // the next finds no data.
        assertEquals(header, in.read(buff, 0, buff.length));
        assertEquals(-1, in.read(buff, 0, buff.length));
        assertEquals(-1, in.read(buff, 0, buff.length));
    }

    @Test
    public void skipAndResetAfterTheHeaderKeepTheStreamData() throws Exception {
        byte[] raw = payload(10);
        RawAudioInputStream in = new RawAudioInputStream(new ByteArrayInputStream(raw),
                new AudioFormat(AudioFormat.G711_ULAW));
        int header = AudioFormat.getHeader(AudioFormat.G711_ULAW).length;
        assertEquals(header, in.skip(header));
        in.mark(10);
        assertEquals(raw[0], (byte) in.read());
        // After reading raw[0], skipping 2 passes raw[1] and raw[2], so the next read is raw[3];
        // reset then returns to the mark before raw[0].
        assertEquals(2, in.skip(2));
        assertEquals(raw[3], (byte) in.read());
        in.reset();
        assertEquals(raw[0], (byte) in.read());
    }
}
