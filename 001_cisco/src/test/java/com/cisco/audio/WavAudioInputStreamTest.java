/*
 * Checks WavAudioInputStream: the printout of its main method, that reading stops at the end of
 * the data chunk, mark and reset over the data, an odd-sized chunk before the data, a header that
 * arrives in short reads, and rejection of unsupported or damaged input. Test files come from
 * wav(), which reuses the header RawAudioInputStream writes.
 */
package com.cisco.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;

import org.junit.Test;

public class WavAudioInputStreamTest {

    private static byte[] wav(int formatTag, byte[] data, byte[] trailer) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new RawAudioInputStream(new ByteArrayInputStream(data), data.length,
                new AudioFormat(AudioFormat.G711_ULAW)).readAllBytes());
        out.write(trailer);
        byte[] b = out.toByteArray();
        // Bytes 20 and 21 hold the format tag little-endian, so overwriting them keeps the same
        // header layout for any tag, including tags the reader refuses.
        b[20] = (byte) formatTag;
        b[21] = (byte) (formatTag >> 8);
        return b;
    }

    @Test
    public void mainPrintsFormatAndPayloadOfAFile() throws Exception {
        File file = File.createTempFile("silence", ".wav");
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(wav(AudioFormat.G711_ULAW, new byte[] { (byte) 0xAB, 0x01, 0x7F }, new byte[0]));
        fos.close();
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(outBytes, true));
            System.setErr(new PrintStream(errBytes, true));
            // Standard output and error are swapped for buffers and restored in finally, so a
            // failing main does not leave them redirected.
            WavAudioInputStream.main(new String[] { file.getPath() });
        } finally {
            System.setOut(out);
            System.setErr(err);
            file.delete();
        }
        assertFalse(errBytes.toString(), errBytes.toString().contains("Error"));
        assertTrue(outBytes.toString(), outBytes.toString().contains("formatTag: 7"));
        // The payload is expected as lowercase hex without leading zeros, so 0x01 prints as 1.
        assertTrue(outBytes.toString(), outBytes.toString().contains("ab 1 7f"));
    }

    @Test
    public void dataChunkEndsTheStreamAndResetRereadsIt() throws Exception {
        byte[] data = new byte[] { 10, 20, 30, 40 };
        BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(
                wav(AudioFormat.G711_ALAW, data, new byte[] { 99, 99 })));
        in.skip(4);
        in.mark(200);
        WavAudioInputStream wav = new WavAudioInputStream(in);
        assertEquals(10, wav.read());
        // This reset comes before any mark on the wav stream, yet the following mark and read
        // still give 10, so reset leaves the stream at the first data byte rather than before the
        // header.
        wav.reset();
        wav.mark(200);
        assertEquals(10, wav.read());
        wav.reset();
        // The two trailing 99 bytes lie past the data chunk and must not appear.
        assertArrayEquals(data, AudioTestSupport.readAll(wav));
        assertEquals(-1, wav.read());
        assertEquals(0, wav.skip(1));
    }

    @Test
    public void oddSizedChunkIsPaddedAndAHeaderInPiecesIsRead() throws Exception {
        byte[] b = wav(AudioFormat.G711_ULAW, new byte[] { 1, 2, 3 }, new byte[0]);
        b[42] = 3; // a "fact" chunk of 3 bytes and its pad byte
        // Splitting after byte 6 makes the first read of the RIFF size return only its first 2
        // bytes, so the header reader must keep reading until each field is complete.
        WavAudioInputStream wav = AudioTestSupport.openWav(new SequenceInputStream(
                new ByteArrayInputStream(b, 0, 6), new ByteArrayInputStream(b, 6, b.length - 6)));
        assertArrayEquals(new byte[] { 1, 2, 3 }, AudioTestSupport.readAll(wav));
    }

    @Test
    public void unsupportedCodecAndBrokenHeaderAreWrongFormats() throws Exception {
        byte[] adpcm = wav(2, new byte[] { 1 }, new byte[0]);
        byte[] broken = wav(AudioFormat.G711_ULAW, new byte[] { 1 }, new byte[0]);
        // Replacing the first letter of the WAVE id breaks the RIFF form type.
        broken[8] = 'X';
        // Thirty bytes end inside the header.
        byte[] truncated = new byte[30];
        System.arraycopy(adpcm, 0, truncated, 0, truncated.length);
        byte[][] cases = { adpcm, broken, truncated };
        for (int i = 0; i < cases.length; i++) {
            try {
                AudioTestSupport.openWav(new ByteArrayInputStream(cases[i]));
                // The case index in the message shows which input was wrongly accepted.
                fail("case " + i);
            } catch (WrongAudioFormatException expected) {
            }
        }
    }
}
