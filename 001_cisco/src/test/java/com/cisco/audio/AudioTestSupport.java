/*
 * Helpers shared by the audio tests: open a WAV stream past its RIFF id, drain any stream, and
 * read little-endian header fields.
 */
package com.cisco.audio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a WAV stream back the way WavAudioInputStream's callers do. */
final class AudioTestSupport {

    private AudioTestSupport() {
    }

    /** Skips the "RIFF" id, which the WavAudioInputStream constructor expects read. */
    static WavAudioInputStream openWav(InputStream in) throws IOException, WrongAudioFormatException {
        byte[] riff = new byte[4];
        if (in.read(riff) != 4 || !"RIFF".equals(new String(riff, "US-ASCII"))) {
            throw new IOException("not a RIFF stream");
        }
        return new WavAudioInputStream(in);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The 7-byte buffer forces any stream longer than 7 bytes to be read in several calls that
        // end at arbitrary offsets.
        byte[] buff = new byte[7];
        int len;
        while ((len = in.read(buff)) != -1) {
            out.write(buff, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * RIFF sizes are little-endian: bytes 0x10, 0x27, 0, 0 give 10000.
     */
    static int intLE(byte[] b, int pos) {
        return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8 | (b[pos + 2] & 0xFF) << 16 | (b[pos + 3] & 0xFF) << 24;
    }
}
